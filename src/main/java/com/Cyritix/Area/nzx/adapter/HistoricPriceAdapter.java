/*
 * Lists a quote's recent prices as disabled rows of date, close, day range and volume; each entry
 * is itself a StockQuote. The adapter keeps the parent quote and reads recentPrices through it on
 * every call. So both setData with another quote and changes to that quote's list are seen on the
 * next redraw. A null recentPrices list counts as empty, but the quote itself must be non-null.
 */
package com.Cyritix.Area.nzx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.domain.StockQuote;

public class HistoricPriceAdapter extends BaseAdapter {

    StockQuote stockQuote;
    Context context;
    private LayoutInflater mInflater;

    public HistoricPriceAdapter(Context ctx, StockQuote quote) {
        context = ctx;
        stockQuote = quote;
        mInflater = LayoutInflater.from(ctx);
    }

    public void setData(StockQuote quote) {
        stockQuote = quote;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        return stockQuote.recentPrices == null || stockQuote.recentPrices.size() == 0;
    }

    @Override
    public int getCount() {
        return stockQuote.recentPrices != null ? stockQuote.recentPrices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Reads recentPrices without a null check, unlike getCount and isEmpty.
        return stockQuote.recentPrices.get(position);
    }

    /**
     * Removes from the quote's list in place without notifying, so the caller must call
     * notifyDataSetChanged for the rows to update.
     */
    public void removeItem(int position) {
        stockQuote.recentPrices.remove(position);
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
        final StockQuote quote = stockQuote.recentPrices.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.historic_price_item, null);
            holder = new ViewHolder();
            holder.priceDate = (TextView) convertView.findViewById(R.id.hist_text_date);
            holder.openClose = (TextView) convertView.findViewById(R.id.hist_text_open_close);
            holder.priceRange = (TextView) convertView.findViewById(R.id.hist_text_range);
            holder.volume = (TextView) convertView.findViewById(R.id.hist_text_volume);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.priceDate.setText(quote.date);
        // This view shows only the close price.
        holder.openClose.setText(quote.close);
        // Example: a dayLow of "1.20" and a dayHigh of "1.35" give "(1.20 - 1.35)". A null side
        // appears as "null", because string concatenation converts it.
        holder.priceRange.setText("(" + quote.dayLow + " - " + quote.dayHigh + ")");
        holder.volume.setText(quote.volume);
        return convertView;
    }

    static class ViewHolder {
        TextView priceDate;
        TextView openClose;
        TextView priceRange;
        TextView volume;
        TextView priceChange;
    }

}
