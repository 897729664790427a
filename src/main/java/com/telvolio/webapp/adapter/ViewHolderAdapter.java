/*
 * Plugs the generic ViewHolder into BaseListAdapter, so subclasses only need to implement convert.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ViewHolderAdapter<T> extends BaseListAdapter<T, ViewHolder> {

    public ViewHolderAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public ViewHolderAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data);
    }

    @Override
    protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        // Reuses or inflates a row from the adapter's layoutId through ViewHolder.get.
        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }

}
