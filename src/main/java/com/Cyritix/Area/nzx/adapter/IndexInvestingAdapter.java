/*
 * Lists market index quotes with name, last value, percent change and change, choosing the
 * optional flag by the quote's country name rather than its code. Rows bind into cached ViewHolder
 * views. When flags are on, getFlagName looks up the country in a static map filled once at class
 * load; a miss falls back to us.png, or to nz.png when the company name contains NZX. The last
 * value is coloured by the sign of the parsed change, with day or night resources chosen by
 * Util.isDarkScreen(), and isEnabled returning false keeps rows unclickable.
 */
package com.Cyritix.Area.nzx.adapter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.util.Log;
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

public class IndexInvestingAdapter extends BaseAdapter {
	private static final String TAG = IndexInvestingAdapter.class.getName();

    private List<StockQuote> stockQuotes;
    private LayoutInflater mInflater;
    Activity context;
    /**
     * Read on every getView call; flags are shown by default.
     */
    private boolean showingFlag = true;
    
    /**
     * Shared by all instances and filled once when the class loads.
     */
    private static Map<String, String> flags = populateFlags();

	public IndexInvestingAdapter(Activity context, List<StockQuote> stockQuotes) {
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
	 * Affects only rows bound after the call, since no redraw is requested here.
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
    	
    	if (showingFlag) {
    		// Visibility is reset in both branches because a recycled row may carry the other
    		// state from its last binding.
    		holder.image_view_flag.setVisibility(View.VISIBLE);
			AssetManager assMngr = MyApplication.getContext().getAssets();
			try {
				Log.d(TAG, "country=" + quote.country);
				// HashMap.get accepts a null country and returns null, which sends it down the
				// fallback path below.
				String flag = getFlagName(quote.country);
				Log.d(TAG, "flag=" + flag + " " + quote.country);
				// Fallback order is map hit, then nz.png if companyName contains "NZX", then
				// us.png; for example an unknown country with the name "NZX 50" gets nz.png. A
				// null companyName here throws, and the catch clears the image.
				if (flag == null) {
					flag = "us.png";
					if (quote.companyName.contains("NZX")){
						flag = "nz.png";
					}
				}
				
				// An exception while opening or reading the asset clears the image in the catch
				// rather than keeping a stale flag.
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
        	// Null or non-numeric change text throws here; the empty catch leaves the neutral
        	// colour.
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
        // Only the last value is coloured; the other text views keep whatever colour they already
        // have.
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
	 * Every row is reported disabled, so list taps are ignored.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	
	private static String getFlagName(String country) {
		return flags.get(country);
	}
	
	/**
	 * Keys are full English country names compared exactly, so any difference in spelling or case
	 * misses and takes the fallback in getView.
	 */
	private static Map<String, String> populateFlags() {
		// country name -> flag asset
		final Map<String, String> map = new HashMap<String, String>();
		//America
		map.put("United States", "us.png");
		//Canada
		map.put("Canada", "ca.png");
		//Brazil
		map.put("Brazil", "br.png");
		//Belgium
		map.put("Belgium", "be.png");
		//Mexico
		map.put("Mexico", "mx.png");
		//Europe
		map.put("Germany", "de.png");	//Germany
		map.put("United Kingdom", "gb.png");	//UK
		map.put("France", "fr.png");	//France
		map.put("Euro Zone", "eu.png");	//Euro Zone
		map.put("Netherlands", "nl.png");	//Netherlands
		map.put("Spain", "es.png");	//Spain
		map.put("Italy", "it.png");//Italy
		map.put("Switzerland", "ch.png");	//Switzerland
		map.put("Sweden", "se.png");//Sweden
		map.put("Russia", "ru.png");//Russia
		//Turkey
		map.put("Turkey", "tr.png");
		//Israel
		map.put("Israel", "il.png");
		//Saudi Arabia
		map.put("Saudi Arabia", "sa.png");
		//Asia Pacific
		map.put("Japan", "jp.png");	//Japan
		map.put("Australia", "au.png");	//Australia
		map.put("China", "cn.png");//China
		map.put("Hong Kong", "hk.png");//Hong Kong
		map.put("Taiwan", "tw.png");	//Taiwan
		map.put("Singapore", "sg.png");	//Singapore
		map.put("South Korea", "kr.png");	//South Korea
		map.put("Indonesia", "id.png");	//Indonesia
		map.put("India", "in.png");	//India
		map.put("Malaysia", "my.png");	//Malaysia
		map.put("Sri Lanka", "lk.png");
		//Europe other
		map.put("Portugal", "pt.png");
		map.put("Austria", "at.png");	//Austria
		map.put("Denmark", "dk.png");	//Denmark
		map.put("Poland", "pl.png");	//Poland
		map.put("Hungary", "hu.png");	//Hungary
		//Asia
		map.put("Philippines", "ph.png");	//Philippines
		map.put("Pakistan", "pk.png");	//Pakistan
		map.put("Vietnam", "vn.png");	//Vietnam
		map.put("Thailand", "th.png");	//Thailand
		map.put("New Zealand", "nz.png");	//New Zealand
		
		return map;
	}
}
