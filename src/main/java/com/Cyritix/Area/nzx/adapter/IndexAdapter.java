/*
 * Lists market index quotes with name, last value, percent change and change, optionally with a
 * country flag image read from the app's assets. The flag is found by looking up the quote's stock
 * code, after Util.getStockNumberWithoutKL, in a static code-to-file map built once when the class
 * loads, with us.png as the fallback. The last value's text colour follows the sign of the change
 * and uses night variants when Util.isDarkScreen() is true. Rows reuse cached views through a
 * ViewHolder tag and are never enabled for clicks.
 */
package com.Cyritix.Area.nzx.adapter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.util.Util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexAdapter extends BaseAdapter {
	private static final String TAG = StockQuotesAdapter.class.getName();

    private List<StockQuote> stockQuotes;
    private LayoutInflater mInflater;
    Activity context;
    /**
     * Read on every getView call; flags are shown by default.
     */
    private boolean showingFlag = true;
    
    /**
     * Built once per class load and shared by all instances; keys are index codes and values are
     * asset file names.
     */
    private static Map<String, String> flags = populateFlags();

	public IndexAdapter(Activity context, List<StockQuote> stockQuotes) {
		this.context = context;
		this.stockQuotes = stockQuotes;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setData(List<StockQuote> stockQuotes){
		this.stockQuotes = stockQuotes;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return stockQuotes.size();
	}

	@Override
	public Object getItem(int position) {
		return stockQuotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Takes effect only on rows bound afterwards, since no notifyDataSetChanged is issued; visible
	 * rows keep their flag state until rebound.
	 */
	public void showFlag(boolean show){
		showingFlag = show;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		StockQuote quote = stockQuotes.get(position);
		
		if (convertView == null) {
            convertView = mInflater.inflate(R.layout.index_item, null);
            holder = new ViewHolder();
            
            holder.image_view_flag = (ImageView) convertView.findViewById(R.id.index_image_view_flag);
            holder.text_name = (TextView) convertView.findViewById(R.id.index_text_name);
        	holder.text_last = (TextView) convertView.findViewById(R.id.index_text_last);
        	holder.text_percent = (TextView) convertView.findViewById(R.id.index_text_percent);
        	holder.text_change = (TextView) convertView.findViewById(R.id.index_text_change);
            
            convertView.setTag(holder);
        } else {
            // Get holder back...much faster than inflate
            holder = (ViewHolder) convertView.getTag();
        }
    	holder.text_name.setText(quote.companyName);
    	holder.text_last.setText(quote.last);
    	holder.text_percent.setText(quote.percentChange);
    	holder.text_change.setText(quote.change);
    	
    	// Visibility is set in both branches because a recycled row may have been shown or hidden
    	// by its previous binding.
    	if (showingFlag) {
    		holder.image_view_flag.setVisibility(View.VISIBLE);
			AssetManager assMngr = MyApplication.getContext().getAssets();
			try {
				// A code missing from the map returns null and falls back to us.png; for example
				// .DJI maps to us.png, and so does any unlisted code.
				String flag = getFlagName(Util.getStockNumberWithoutKL(quote.stockCode));
				if (flag == null){
					flag = "us.png";
				}
				
				// Any exception while opening or reading the asset lands in the catch, which
				// clears the image so a previous row's flag does not linger.
				InputStream ims = assMngr.open(flag);
				Bitmap bmp = BitmapFactory.decodeStream(ims);
				ims.close();
				holder.image_view_flag.setImageBitmap(bmp);
			} catch (Exception e) {				
				holder.image_view_flag.setImageBitmap(null);
			}
		} else {
			holder.image_view_flag.setImageBitmap(null);
			holder.image_view_flag.setVisibility(View.GONE);
		}
    	
    	boolean darkModeOn = Util.isDarkScreen();

    	// change text color;
    	int colorCode = 0;
    	if (darkModeOn)
        	colorCode = ContextCompat.getColor(context, R.color.price_changed_default_night);
        else
        	colorCode = ContextCompat.getColor(context, R.color.price_changed_default);
        
        try {
        	// Double.valueOf throws on null or non-numeric text, such as text containing a comma;
        	// the empty catch then leaves the neutral colour in place.
        	Double change = Double.valueOf(quote.change);
        	if (change > 0){
            	if (darkModeOn)
    	        	colorCode = ContextCompat.getColor(context, R.color.price_changed_gained_night);
    	        else
    	        	colorCode = ContextCompat.getColor(context, R.color.price_changed_gained);
            } else if (change < 0){
            	if (darkModeOn)
	        		colorCode = ContextCompat.getColor(context, R.color.price_changed_loss_night);
    	        else
    	        	colorCode = ContextCompat.getColor(context, R.color.price_changed_loss);
            }
        } catch (Exception e) {
        	
        }
        // Only text_last is recoloured; the percent and change views are not touched here.
        holder.text_last.setTextColor(colorCode);
        
        return convertView;
	}
	
	static class ViewHolder {
		ImageView image_view_flag;
		TextView text_name;
        TextView text_code;
        TextView text_last;
        TextView text_percent;
        TextView text_change;
	}
	
	/**
	 * Every row is reported disabled, so the list does not treat rows as clickable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	
	private static String getFlagName(String code) {
		return flags.get(code);
	}
	
	/**
	 * Several codes share one file, for example NIFTY and SENSEX both give in.png. Keys must match
	 * the code exactly after Util.getStockNumberWithoutKL, including case and any prefix such as
	 * INDEXSP:.
	 */
	private static Map<String, String> populateFlags() {
		final Map<String, String> map = new HashMap<String, String>();
		//America
		map.put(".DJI", "us.png");
		map.put("INDEXSP:.INX", "us.png");
		map.put(".INX", "us.png");
		map.put("RUT", "us.png");
		map.put("VIX", "us.png");
		//Canada
		map.put("OSPTX", "ca.png");
		//Brazil
		map.put("IBOV", "br.png");
		//Mexico
		map.put("IPC", "mx.png");
		//Europe
		map.put("DAX", "de.png");	//Germany
		map.put("UKX", "gb.png");	//UK
		map.put("PX1", "fr.png");	//France
		map.put("SX5E", "eu.png");	//Euro Zone
		map.put("AEX", "nl.png");	//Netherlands
		map.put("IB", "es.png");	//Spain
		map.put("FTSEMIB", "it.png");//Italy
		map.put("SMI", "ch.png");	//Switzerland
		map.put("OMXS30", "se.png");//Sweden
		map.put("MICEXINDEXCF", "ru.png");//Russia
		map.put("RTSI", "ru.png");//Russia
		//Turkey
		map.put("XU100", "tr.png");
		map.put("XSIST", "tr.png");
		//Israel
		map.put("T25", "il.png");
		//Saudi Arabia
		map.put("TASI", "sa.png");
		//Asia Pacific
		map.put("NI225", "jp.png");	//Japan
		map.put("XJO", "au.png");	//Australia
		map.put("000001", "cn.png");//China
		map.put("TAIEX", "tw.png");//China Taiwan
		map.put("STI", "sg.png");	//Singapore
		map.put("KOSPI", "kr.png");	//South Korea
		map.put("IDX Composite", "id.png");	//Indonesia
		map.put("NIFTY", "in.png");	//India
		map.put("SENSEX", "in.png");	//India
		map.put("BURSA", "my.png");	//Malaysia
		map.put("HSI", "cn.png");	//Hong Kong
		//Europe other
		map.put("WIG", "pl.png");	//Poland
		//South America other
		map.put("IAR", "ar.png");	//Argentina
		//Asia other
		map.put("SET", "th.png");	//Thailand
		
		//Europe other
		map.put("ATX", "at.png");	//Austria
		
		return map;
	}
}
