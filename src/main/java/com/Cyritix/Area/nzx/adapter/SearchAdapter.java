/*
 * Lists stock quotes found by a search, showing the code and company name, with a button on each
 * row that adds that quote to the portfolio. A click opens PortfolioDB, inserts the stock number
 * and code, closes the database, sets MyApplication.portfolioHasChanged and shows a toast. The
 * click listener is attached once, when a row view is inflated. It finds its quote through the
 * position stored in the button's tag, which getView refreshes on every bind. showAddButton
 * controls whether the button is shown.
 */
package com.Cyritix.Area.nzx.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.db.PortfolioDB;
import com.Cyritix.Area.nzx.domain.StockQuote;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private static final String TAG = SearchAdapter.class.getCanonicalName();
    private List<StockQuote> stockQuotes;
    private LayoutInflater mInflater;
    private boolean showButton = true;

    Activity context;

    public SearchAdapter(Activity context, List<StockQuote> stockQuotes) {
        this.context = context;
        this.stockQuotes = stockQuotes;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<StockQuote> stockQuotes) {
        this.stockQuotes = stockQuotes;
        this.notifyDataSetChanged();
    }

    /**
     * This does not notify the list, so the new setting applies only to rows bound from then on,
     * for example after the next setData.
     */
    public void showAddButton(boolean show) {
        this.showButton = show;
    }

    @Override
    public int getCount() {
        return stockQuotes.size();
    }

    @Override
    public StockQuote getItem(int position) {
        return stockQuotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockQuote stockQuote = stockQuotes.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_item, null);
            holder = new ViewHolder();
            holder.text_stock_code = (TextView) convertView.findViewById(R.id.search_text_stock_code);
            holder.text_company_name = (TextView) convertView.findViewById(R.id.search_text_company_name);
            holder.btn_add_quote = (ImageButton) convertView.findViewById(R.id.search_btn_add);

            // Recycled views keep this listener, so it must not capture the position of the row it
            // was made for; it reads the button's tag instead.
            holder.btn_add_quote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the position set in getView as a boxed Integer, and the cast
                    // unboxes it.
                    int i = (int) (v.getTag());
                    StockQuote stockQuote = stockQuotes.get(i);

                    // add to portfolio db
                    PortfolioDB db = new PortfolioDB(MyApplication.getContext());
                    // Each click opens and closes its own database connection.
                    db.open();
                    db.insertPortfolio(stockQuote.stockNumber, stockQuote.stockCode);
                    db.close();

                    // set flag to update portfolio view
                    MyApplication.portfolioHasChanged = true;
                    String message = stockQuote.stockCode + " added to portfolio";
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text_stock_code.setText(stockQuote.stockCode);
        holder.text_company_name.setText(stockQuote.companyName);
        // Storing the position here keeps the listener pointing at the quote now shown. For
        // example, a view first made for row 0 and reused for row 7 carries tag 7, so a click adds
        // stockQuotes.get(7).
        holder.btn_add_quote.setTag(position);
        // Visibility is reset to VISIBLE first so that a recycled row hidden earlier comes back
        // when showButton is true.
        holder.btn_add_quote.setVisibility(View.VISIBLE);
        if(showButton == false ) {
            holder.btn_add_quote.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView text_stock_code;
        TextView text_company_name;
        ImageButton btn_add_quote;
    }

}
