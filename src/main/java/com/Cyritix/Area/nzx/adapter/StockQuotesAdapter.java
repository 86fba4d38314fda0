/*
 * Shows a RecyclerView of stock quotes and colours each row by two comparisons: the quote's own
 * change value, and its last price against the price recorded before the latest setData. Prices
 * are kept in two static maps keyed by stock number, so every instance of the adapter shares them
 * and they outlive any one instance. setData records the new prices and rebinds. onBindViewHolder
 * works out the comparison, and ViewHolder.bindQuote sets the text, the colours and the arrow
 * image, choosing night colours when Util.isDarkScreen is true. Tapping a row opens
 * QuoteDetailActivity for that quote.
 */
package com.Cyritix.Area.nzx.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.QuoteDetailActivity;
import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockQuotesAdapter extends RecyclerView.Adapter<StockQuotesAdapter.ViewHolder> {
    private List<StockQuote> mDataset;
    /**
     * Holds the most recent last price per stock number. updateLastPrice adds or overwrites
     * entries and never removes any.
     */
    private static Map<String, String> mLastPrice = new HashMap<String, String>();
    /**
     * The prices recorded before the last setData, which each last price is compared with.
     */
    private static Map<String, String> mPreviousPrice = new HashMap<String, String>();

    /**
     * The constructor records no prices, so until the first setData every comparison returns 0 and
     * rows use the default price colour.
     */
    public StockQuotesAdapter(List<StockQuote> dataset) {
        this.mDataset = dataset;
    }

    public void setData(List<StockQuote> dataset) {
        this.mDataset = dataset;
        // Prices must be recorded before notifyDataSetChanged so that the rebind compares against
        // the newly saved previous prices.
        updateLastPrice();
        this.notifyDataSetChanged();
    }

    /**
     * This inserts into the current list in place and does not record the new quote's price. Its
     * colour therefore comes from whatever previous price is stored for its stock number.
     */
    public void add(StockQuote stockQuote, int insertPosition) {
        mDataset.add(insertPosition, stockQuote);
        notifyItemInserted(insertPosition);
    }

    public void resetBackground() {
        // A fresh empty map makes every comparison return 0, so each last price falls back to the
        // default colour. The recorded prices stay for the next setData.
        mPreviousPrice = new HashMap<String, String>();
        notifyDataSetChanged();
    }

    private void updateLastPrice(){
        // Stores each quote's last price by stock number. If stock numbers repeat, the later
        // quote's value wins. The prices recorded so far are kept to compare with.
        mPreviousPrice = new HashMap<String, String>(mLastPrice);
        // Example: an earlier setData recorded 1.10 for a stock. This call copies that value into
        // mPreviousPrice and stores 1.20, so the row later compares 1.20 with 1.10 and gets 1.
        for (StockQuote quote : mDataset){
            mLastPrice.put(quote.stockNumber, quote.last);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StockQuote stockQuote = mDataset.get(position);
        holder.bindQuote(stockQuote, compareWithPrevious(stockQuote.stockNumber, stockQuote.last));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.quote_item, parent, false);

        return new ViewHolder(itemView);
    }

    public StockQuote getItem(int position) {
        return mDataset.get(position);
    }

    /**
     * Returns 0 when no previous price is stored for the stock number. Otherwise it returns the
     * sign of a numeric comparison between the new and the previous last price.
     */
    private static int compareWithPrevious(String stockNumber, String stockLast) {
        String previousPrice;
        previousPrice = mPreviousPrice.get(stockNumber);
        int compared = 0;
        // Example: a new last of 0.95 against a previous 1.00 gives -1; equal values give 0.
        if (previousPrice != null) {
            compared = Double.compare(Util.convert2double(stockLast), Util.convert2double(previousPrice));
        }

        return compared;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private StockQuote mQuote;
        private TextView mTextStockCode, mTextCodeSuffix, mTextCompanyName;
        private TextView mTextLast, mTextVolume, mTextChanged, mTextChangedPercentage;
        private ImageView mImageView_updown;

        public ViewHolder(View itemView) {
            // The whole row is the click target, and onClick uses the quote stored by the latest
            // bindQuote.
            super(itemView);
            itemView.setOnClickListener(this);
            mTextStockCode = (TextView) itemView.findViewById(R.id.quote_stock_code);
            mTextCodeSuffix = (TextView) itemView.findViewById(R.id.quote_stock_code_suffix);
            mTextCompanyName = (TextView) itemView.findViewById(R.id.quote_company_name);
            mTextLast = (TextView) itemView.findViewById(R.id.quote_last_traded);
            mTextVolume = (TextView) itemView.findViewById(R.id.quote_volume);
            mTextChanged = (TextView) itemView.findViewById(R.id.quote_changed);
            mTextChangedPercentage = (TextView) itemView.findViewById(R.id.quote_changed_percent);
            mImageView_updown = (ImageView) itemView.findViewById(R.id.quote_image_arrow);
        }

        public void bindQuote(StockQuote stockQuote, int lastCompare) {
            // Kept so that onClick opens the quote shown now, since holders are reused for other
            // rows.
            mQuote = stockQuote;
            int codeColor, codeSuffixColor, priceColor;
            int companyColor, volumeColor, changedColor;
            int changedDrawable, imageDrawble;
            double changedPrice = Util.convert2double(stockQuote.change);

            // split takes a regular expression, so the dot is escaped. Example: "ABC.NZ" shows
            // "ABC" with suffix ".NZ". A code with no dot is shown whole with an empty suffix, and
            // a code with two dots shows only its first two parts.
            String[] codes = stockQuote.stockCode.split("\\.");
            if (codes.length > 1) {
                mTextStockCode.setText(codes[0]);
                mTextCodeSuffix.setText("." + codes[1]);
            } else {
                mTextStockCode.setText(stockQuote.stockCode);
                mTextCodeSuffix.setText("");
            }

            mTextCompanyName.setText(stockQuote.companyName);
            mTextLast.setText(stockQuote.last);
            mTextVolume.setText(stockQuote.volume);
            mTextChanged.setText(stockQuote.change);
            mTextChangedPercentage.setText(stockQuote.percentChange);

            Context context = MyApplication.getContext();
            boolean darkScreen = Util.isDarkScreen();

            // set changed percentage color
            if (changedPrice > 0)  {
                changedColor = darkScreen ? R.color.price_changed_gained_night : R.color.price_changed_gained;
                changedDrawable = darkScreen ? R.drawable.oval_green_night : R.drawable.oval_green;
                imageDrawble = R.drawable.ic_price_gained;
            } else if (changedPrice < 0) {
                changedColor = darkScreen ? R.color.price_changed_loss_night : R.color.price_changed_loss;
                changedDrawable = darkScreen ? R.drawable.oval_red_night : R.drawable.oval_red;
                imageDrawble = R.drawable.ic_price_loss;
            } else {
                changedColor = darkScreen ? R.color.price_changed_default_night : R.color.price_changed_default;
                changedDrawable = darkScreen ? R.drawable.oval_grey_night : R.drawable.oval_grey;
                imageDrawble = R.drawable.ic_price_unchanged;
            }
            mTextChanged.setTextColor(ContextCompat.getColor(context, changedColor));
            mImageView_updown.setBackgroundResource(changedDrawable);
            mImageView_updown.setImageResource(imageDrawble);


            // set stock price 'Last' color
            int lastCompared = compareWithPrevious(stockQuote.stockNumber, stockQuote.last);
            priceColor = darkScreen?R.color.price_default_night:R.color.price_default;
            if (lastCompared > 0) {
                priceColor = R.color.price_gained;
            } else if (lastCompared < 0) {
                priceColor = R.color.price_loss;
            }
            mTextLast.setTextColor(ContextCompat.getColor(context, priceColor));

            // set foreground text color
            codeColor = ContextCompat.getColor(context, darkScreen ?R.color.price_code_night : R.color.price_code) ;
            codeSuffixColor = ContextCompat.getColor(context, darkScreen ? R.color.price_code_suffix_night:R.color.price_code_suffix);
            companyColor = ContextCompat.getColor(context, darkScreen ? R.color.price_company_night:R.color.price_company);
            volumeColor = ContextCompat.getColor(context, darkScreen?R.color.price_volume_night:R.color.price_volume);
            mTextStockCode.setTextColor(codeColor);
            mTextCodeSuffix.setTextColor(codeSuffixColor);
            mTextCompanyName.setTextColor(companyColor);
            mTextVolume.setTextColor(volumeColor);
            // The percentage text takes the same colour as the company name.
            mTextChangedPercentage.setTextColor(companyColor);
        }

        @Override
        public void onClick(View v ) {
            // The portfolio's current quote is replaced with an empty StockQuote before the detail
            // screen opens.
            MyApplication.getPortfolio().quote = new StockQuote();

            Intent intent = new Intent(v.getContext(), QuoteDetailActivity.class);
            intent.putExtra("code", this.mQuote.stockCode);
            intent.putExtra("number", this.mQuote.stockNumber);
            // The extras code, number and where, with where set to "p", are passed to
            // QuoteDetailActivity.
            intent.putExtra("where", "p");

            v.getContext().startActivity(intent);
        }
    }

}
