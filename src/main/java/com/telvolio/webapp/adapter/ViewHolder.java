/*
 * Inflates a list row and caches its child views. get reuses the holder stored in a recycled row's
 * tag, or inflates a new row when there is none. findView looks each id up in the row once and
 * then serves it from the SparseArray cache.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 用于listview holder
 *
 */
public class ViewHolder {

    /**
     * Maps a view id to the child view found under it in convertView.
     */
    private final SparseArray<View> views;

    @SuppressWarnings("unused")
    private final Context context;

    private int position;

    private View convertView;
    Object tag;

    protected ViewHolder(Context context, ViewGroup parent, int layoutId,
                      int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<View>();

        convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);

        // The holder is stored as the row's tag, so get can recover it when the row is recycled.
        convertView.setTag(this);
    }

    /**
     * 获取ViewHolder
     *
     * @param context
     * @param convertView
     * @param parent
     * @param layoutId
     * @param position
     */
    static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {
        // A null convertView means no row can be reused, so a new one is inflated.
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId,
                    position);
        }
        // The recycled row keeps its cached views, and only the position is updated.
        ViewHolder existingHelper = (ViewHolder) convertView.getTag();
        existingHelper.position = position;
        return existingHelper;
    }

    /**
     * 查找每一个item view中的ui
     *
     * @param viewId
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment.
        return (T) findCachedView(viewId);
    }

    /**
     * Returns this so several setText calls can be chained on one holder.
     */
    public ViewHolder setText(int resId, String text) {
        TextView textView = findView(resId);
        textView.setText(text);
        return this;
    }

    /**
     * 获取convert view
     *
     */
    public View getConvertView() {
        return convertView;
    }

    protected <T extends View> T findCachedView(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = convertView.findViewById(resId);
            // An id that is not in the row is stored as null, so the next call for it searches the
            // row again.
            views.put(resId, view);
        }
        @SuppressWarnings("unchecked")
        T viewCast = (T) view;
        return viewCast;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
