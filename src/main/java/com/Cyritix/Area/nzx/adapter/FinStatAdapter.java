/*
 * Shows financial statement rows of element and value, with an optional section heading above any
 * row whose section text is non-empty. isEmpty and getCount treat a null list as zero rows. Rows
 * are disabled and recycled through a ViewHolder.
 */
package com.Cyritix.Area.nzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.domain.FinancialData;

import java.util.List;

public class FinStatAdapter extends BaseAdapter {

    List<FinancialData> data;
    Context context;
    private LayoutInflater mInflater;

    public FinStatAdapter(Context ctx, List<FinancialData> fdList) {
        context = ctx;
        data = fdList;
        mInflater = LayoutInflater.from(ctx);
    }

    public void setData(List<FinancialData> fdList) {
        data = fdList;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.size() == 0;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this reads the list without a null check.
        return data.get(position);
    }

    /**
     * Removes from the caller's list in place and does not call notifyDataSetChanged, so the
     * caller must do that for the list view to update.
     */
    public void removeItem(int position) {
        data.remove(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FinancialData fd = data.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fin_stat_item, null);
            holder = new ViewHolder();
            holder.section = (TextView) convertView.findViewById(R.id.fin_stat_section);
            holder.element = (TextView) convertView.findViewById(R.id.fin_stat_element);
            holder.value = (TextView) convertView.findViewById(R.id.fin_stat_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The heading is hidden first on every bind, so a recycled view that showed a heading does
        // not carry it over to a row without one.
        holder.section.setVisibility(View.GONE);
        if (fd.section != null && !fd.section.isEmpty()) {
            holder.section.setText(fd.section);
            holder.section.setVisibility(View.VISIBLE);
        }

        holder.element.setText(fd.element);
        holder.value.setText(fd.value);
        return convertView;
    }

    static class ViewHolder {
        TextView section;
        TextView element;
        TextView value;
    }
}
