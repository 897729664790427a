/*
 * Binds a list of LayoutItem menu entries to RecyclerView rows inflated from left_item. Each bind
 * sets the row's icon, text size and colour, click handler and divider colour from the item, and
 * resets values that a recycled row might still hold. Clicks go to the context, which the
 * constructor casts to MenuListener. items is not copied, so changes to the caller's list show up
 * at the next bind or refresh.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.views.MenuListener;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter {
    private List<LayoutItem> items;
    private Context context;
    private MenuListener listener;
    private String textColor;

    /**
     * The cast holds because onCreateViewHolder only ever creates MenuViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((MenuViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MenuAdapter(Context context, List<LayoutItem> items, String textColor) {
        this.context = context;
        this.items = items;
        // The context must implement MenuListener. Otherwise this cast throws ClassCastException.
        this.listener = (MenuListener) context;
        this.textColor = textColor;
    }

    public MenuViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.left_item, parent, false);
        return new MenuViewHolder(itemView);
    }

    public void bindItemViewHolder(MenuViewHolder holder, int position) {
        final LayoutItem item = items.get(position);
        // The more-indicator is hidden on every row.
        holder.moreIndicator.setVisibility(View.GONE);
        if (TextUtils.isEmpty(item.getIconNormal())) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            // The icon stays visible but is cleared when the name resolves to no resource id.
            if (ResourceUtils.getResourceId(context, item.getIconNormal()) > -1) {
                Glide.with(context).load(ResourceUtils.getResourceId(context, item.getIconNormal()))
                        .into(holder.icon);
            } else {
                Glide.with(context).clear(holder.icon);
            }
        }
        if(!TextUtils.isEmpty(item.getTextSize())){
            // The value is parsed as a float and applied in sp. Text that is not a number throws
            // NumberFormatException.
            holder.title.setTextSize(Float.parseFloat(item.getTextSize()));
        } else {
            // The size is reset on every bind, so a recycled row does not keep the previous item's
            // size.
            holder.title.setTextSize(15); // left_item's textSize
        }
        // parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on bad
        // input. When textColor is empty, the colour already on the view is kept.
        if(!TextUtils.isEmpty(textColor)){
            holder.title.setTextColor(Color.parseColor(textColor));
        }
        holder.title.setText(item.getName());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.menuItemClick(item);
                }
            }
        });
        // With no divider colour, the divider stays clear, as in left_item.
        if (!TextUtils.isEmpty(item.getDivider())) {
            int color = Color.parseColor(item.getDivider());
            holder.divider.setBackgroundColor(color);
        } else {
            holder.divider.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binds do not search the layout
     * again.
     */
    static class MenuViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView icon, moreIndicator;
        TextView title;
        View divider;

        public MenuViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rlView);
            icon = (ImageView) itemView.findViewById(R.id.ivLeftMenuIcon);
            title = (TextView) itemView.findViewById(R.id.text);
            divider = itemView.findViewById(R.id.ivDivider);
            moreIndicator = (ImageView) itemView.findViewById(R.id.ivMoreIndicator);
        }
    }
}
