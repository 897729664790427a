/*
 * Serves a list of items to a ListView, with an optional loading footer row. The constructor
 * copies the list it is given. getCount adds one row when showFooter is set, and positions past
 * the data get view type 1, a null item, and a disabled centered ProgressBar. Item rows go through
 * the subclass: createViewHolder supplies a holder, convert fills it, and the holder is tagged
 * with its item.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础的listViewadapter
 *
 */
public abstract class BaseListAdapter<T, H extends ViewHolder> extends
        BaseAdapter {

    protected static final String TAG = BaseListAdapter.class.getSimpleName();

    protected final List<T> data;
    protected final Context context;
    protected final int layoutId;

    protected boolean showFooter = false;

    public BaseListAdapter(Context context, int layoutId, List<T> data) {
        // A copy is made, so later changes to the caller's list do not reach the adapter. A null
        // list becomes an empty list.
        if (data == null) {
            this.data = new ArrayList<T>();
        } else {
            this.data = new ArrayList<T>(data);
        }
        this.context = context;
        this.layoutId = layoutId;
    }

    public BaseListAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    @Override
    public int getCount() {
        int count = data.size();
        // Example: with 10 items and showFooter true, the count is 11 and position 10 is the
        // footer.
        return (showFooter ? count + 1 : count);
    }

    @Override
    public T getItem(int position) {
        // Returns null for the footer position, which getView never passes to convert.
        if (position < data.size()) {
            return data.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected abstract void convert(H holder, T item);

    protected abstract H createViewHolder(int position, View convertView,
                                          ViewGroup parent);

    @Override
    public int getViewTypeCount() {
        // Two view types, so the ListView recycles item rows and footer rows separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? 0 : 1;
    }

    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            H holder = createViewHolder(position, convertView, parent);
            T item = getItem(position);

            convert(holder, item);

            holder.setTag(item);

            return holder.getConvertView();
        } else {
            return getLoadingView(convertView, parent);
        }
    }

    private View getLoadingView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The footer view is built once. A recycled footer convertView is returned as it is.
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setForegroundGravity(Gravity.CENTER);
            frameLayout.addView(new ProgressBar(context));
            convertView = frameLayout;
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // The footer row cannot be clicked or selected.
        return (position < data.size());
    }

    public void addAll(List<T> lists) {
        data.addAll(lists);
        notifyDataSetChanged();
    }
}
