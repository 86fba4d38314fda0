/*
 * Feeds a ListView with the officers held in a StockQuote, one row per officer inflated from
 * officer_item. The adapter keeps a reference to the quote's officers list, not a copy, so setData
 * swaps in another quote's list and asks the list to redraw. Rows reuse views through a ViewHolder
 * kept in each row's tag, and every row is reported as disabled.
 */
package com.Cyritix.Area.nzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.domain.Officer;
import com.Cyritix.Area.nzx.domain.StockQuote;

import java.util.List;

public class OfficersAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    List<Officer> dataList;
    Context context;

    /**
     * The quote's officers list must be non-null, because getCount calls size on it with no check.
     */
    public OfficersAdapter(Context context, StockQuote stockQuote) {
        this.context = context;
        dataList = stockQuote.officers;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(StockQuote stockQuote) {
        dataList = stockQuote.officers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false for every position makes rows neither clickable nor selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Officer officer = dataList.get(position);
        ViewHolder holder;

        // A row is inflated only when the list has no view to recycle. Its TextViews are looked up
        // once and cached in the tag, and recycled rows fetch them back from there.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.officer_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.officer_name);
            holder.age = (TextView) convertView.findViewById(R.id.officer_age);
            holder.position = (TextView) convertView.findViewById(R.id.officer_position);
            holder.biography = (TextView) convertView.findViewById(R.id.officer_biography);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Text is set on every bind because a recycled row still shows the previous officer's
        // values.
        holder.name.setText(officer.name);
        holder.position.setText(officer.position);

        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView age;
        TextView position;
        TextView since;
        TextView biography;
    }
}
