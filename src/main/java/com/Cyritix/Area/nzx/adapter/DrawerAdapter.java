/*
 * Binds a list of strings to navigation drawer rows, each holding a single title text view. Views
 * are inflated against the parent without being attached, so the item layout's root layout
 * parameters apply. Recycled views reuse the TextView cached in their tag.
 */
package com.Cyritix.Area.nzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Cyritix.Area.nzx.R;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
    /**
     * Held by reference with no setter. A caller that changes this list must notify the list view
     * itself for the rows to update.
     */
    private List<String> mDataSet;

    public DrawerAdapter(Context context, List<String> dataSet) {
        this.mInflater = LayoutInflater.from(context);
        this.mDataSet = dataSet;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_drawer, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mDataSet.get(position));
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
    }
}
