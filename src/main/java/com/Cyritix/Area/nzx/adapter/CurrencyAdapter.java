/*
 * Shows exchange rates in a non-clickable list, one row per currency-pair quote. Each quote's
 * stockCode is read as a six-letter pair: the first three letters are the reference currency and
 * the next three the base currency. quote.last is taken as the price of one reference unit in base
 * units. Each row shows the reference currency's name, the rate in both directions and a flag
 * image loaded from the app's assets. Names and flag file names come from a static table keyed by
 * three-letter code, which all instances share along with the rate formatter.
 */
package com.Cyritix.Area.nzx.adapter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.domain.StockQuote;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrencyAdapter extends BaseAdapter {

    private final static String TAG = "com.Cyritix.Area.nzx.adapter.CurrencyAdapter";

    /**
     * Four decimal places with at least one integer digit, so a rate of 0.6 prints as 0.6000.
     */
    private static DecimalFormat rateFormatter = new DecimalFormat("#0.0000");
    /**
     * Built once at class load. Each value is "name|flag file" and is split on the pipe by
     * getCurrencyName and getFlagName.
     */
    private static Map<String, String> currency = populateCurrency();
    private List<StockQuote> currencies;
    Activity context;
    private LayoutInflater mInflater;

    public CurrencyAdapter(Activity context, List<StockQuote> currencies) {
        this.context = context;
        this.currencies = currencies;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<StockQuote> data) {
        currencies = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currencies.size();
    }

    @Override
    public Object getItem(int position) {
        return currencies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StockQuote quote = currencies.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.currency_item, null);
            holder = new ViewHolder();
            holder.image_view_flag = (ImageView) convertView.findViewById(R.id.currency_item_flag);
            holder.text_code = (TextView) convertView.findViewById(R.id.currency_item_code);
            holder.text_to = (TextView) convertView.findViewById(R.id.currency_item_to);
            holder.text_from = (TextView) convertView.findViewById(R.id.currency_item_from);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Example: "AUDNZD" with last "1.0850" gives reference AUD and base NZD. The to-rate reads
        // "1 AUD = 1.0850 NZD" and the from-rate "1 NZD = 0.9217 AUD" (1 / 1.085 ≈ 0.92166,
        // rounded to four places).
        String referenceCurr = getReferenceCurrencyCode(quote.stockCode);
        String baseCurr = getBaseCurrencyCode(quote.stockCode);
        holder.text_code.setText(getCurrencyName(referenceCurr));
        holder.text_to.setText(getToRate(referenceCurr, baseCurr, quote.last));
        holder.text_from.setText(getFromRate(referenceCurr, baseCurr, quote.last));
        // The flag is decoded from the assets on every bind, including reuse. Any exception while
        // opening or decoding clears the image, so the previous row's flag is not left showing.
        try {
            AssetManager assetManager = MyApplication.getContext().getAssets();
            InputStream inputStream = assetManager.open(getFlagName(referenceCurr));
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            holder.image_view_flag.setImageBitmap(bitmap);
        } catch (Exception e) {
            holder.image_view_flag.setImageBitmap(null);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView image_view_flag;
        TextView text_code;
        TextView text_to;
        TextView text_from;
    }

    /**
     * Every row is disabled, so taps and selection have no effect.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * The pair must have at least three characters, or substring throws
     * StringIndexOutOfBoundsException.
     */
    private static String getReferenceCurrencyCode(String currencyPair) {
        // "AUDNZD"
        return currencyPair.substring(0, 3);
    }

    /**
     * The pair must have at least six characters; anything after the sixth is ignored.
     */
    private static String getBaseCurrencyCode(String currencyPair) {
        // "AUDNZD"
        return currencyPair.substring(3, 6);
    }

    /**
     * The code must be a key of the table; otherwise get returns null and split throws. Example:
     * "NZD" yields "NZD - New Zealand Dollar".
     */
    private static String getCurrencyName(String currencyCode) {
        // currency "New Zealand Dollar|nz.png"
        return currencyCode + " - " + currency.get(currencyCode).split("\\|")[0];
    }

    /**
     * Inverts the quoted rate and formats it to four decimals. last must parse as a double, or
     * parseDouble throws NumberFormatException.
     */
    private static String getFromRate(String referenceCurr, String baseCurr, String last) {
        Double rate = 1 / Double.parseDouble(last);
        return "1 " + baseCurr + " = " + rateFormatter.format(rate) + " " + referenceCurr;
    }

    /**
     * Shows last exactly as received, with no formatting, unlike the inverted rate.
     */
    private static String getToRate(String referenceCurr, String baseCurr, String last) {
        return "1 " + referenceCurr + " = " + last + " " + baseCurr;
    }

    /**
     * Returns the part after the pipe, such as "nz.png" for NZD, which is opened as an asset path.
     */
    private static String getFlagName(String currencyCode) {
        // currency "New Zealand Dollar|nz.png"
        return currency.get(currencyCode).split("\\|")[1];
    }

    /**
     * Twelve currencies. A pair whose reference code is not listed here cannot be bound, because
     * the name lookup fails.
     */
    private static Map<String, String> populateCurrency() {
        Map<String, String> curr = new HashMap<String, String>();
        curr.put("USD", "US Dollar|us.png");

        curr.put("CAD", "Canadian Dollar|ca.png");

        curr.put("GBP", "British Pound|gb.png");
        curr.put("EUR", "Euro|eu.png");

        curr.put("HKD", "Hong Kong Dollar|hk.png");
        curr.put("JPY", "Japanese Yen|jp.png");
        curr.put("AUD", "Australian Dollar|au.png");
        curr.put("NZD", "New Zealand Dollar|nz.png");
        curr.put("CNY", "Chinese Yuan Renminbi|cn.png");
        curr.put("SGD", "Singapore Dollar|sg.png");
        curr.put("MYR", "Malaysia Ringgit|my.png");
        curr.put("INR", "Indian Rupee|in.png");
        return curr;
    }
}
