/*
 * Lists one stock quote's dividends as disabled rows showing type, amount, supplement, imputation,
 * ex-date and pay date. The adapter holds the quote's dividends list by reference, not as a copy.
 * setData switches to another quote's list and redraws. Rows are recycled through a ViewHolder
 * kept in each view's tag.
 */
package com.Cyritix.Area.nzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.domain.Dividend;
import com.Cyritix.Area.nzx.domain.StockQuote;

import java.util.List;

public class DividendAdapter extends BaseAdapter {

    List<Dividend> dataList;
    Context context;
    private LayoutInflater mInflater;

    /**
     * The quote's dividends list must be non-null, since getCount and getView use it without a
     * check.
     */
    public DividendAdapter(Context ctx, StockQuote stockQuote) {
        context = ctx;
        dataList = stockQuote.dividends;
        mInflater = LayoutInflater.from(ctx);
    }

    /**
     * Switches to the new quote's list; the same non-null requirement applies.
     */
    public void setData(StockQuote quote) {
        dataList = quote.dividends;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Dividend dividend = dataList.get(position);

        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied. Each new view gets its holder as its tag for reuse.
            convertView = mInflater.inflate(R.layout.dividend_item, null);
            holder = new ViewHolder();
            holder.type = (TextView) convertView.findViewById(R.id.dividend_text_type);
            holder.amount = (TextView) convertView.findViewById(R.id.dividend_text_amount);
            holder.supp = (TextView) convertView.findViewById(R.id.dividend_text_supp);
            holder.imputation = (TextView) convertView.findViewById(R.id.dividend_text_imputation);
            holder.exDate = (TextView) convertView.findViewById(R.id.dividend_text_exdate);
            holder.pdDate = (TextView) convertView.findViewById(R.id.dividend_text_pddate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // type must be non-null because toUpperCase is called on it; the conversion uses the
        // default locale.
        holder.type.setText(dividend.type.toUpperCase());
        holder.amount.setText(dividend.amount);
        holder.supp.setText(dividend.supplement);
        holder.imputation.setText(dividend.imputation);
        holder.exDate.setText(dividend.exDate);
        holder.pdDate.setText(dividend.payDate);
        return convertView;
    }

    static class ViewHolder {
        TextView type;
        TextView amount;
        TextView supp;
        TextView imputation;
        TextView exDate;
        TextView pdDate;
        TextView subject;
        TextView announcementDate;
    }

    /**
     * Rows are disabled, so the list ignores taps on them.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
