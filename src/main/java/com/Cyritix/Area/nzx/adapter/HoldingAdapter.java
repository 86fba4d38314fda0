/*
 * Feeds a list of portfolio holdings into a list view, one row per Holding, showing stock code and
 * company, quantity, last price with its change, average price, market value, cost, dividends and
 * unrealized gain or loss. getView reuses recycled rows through a ViewHolder stored as the row's
 * tag, so findViewById runs only when a row is first inflated. Row colours follow the sign of the
 * unrealized gain/loss and of the market price change, and the gain/loss text colour also depends
 * on Util.isDarkScreen(). setData and switchView both call notifyDataSetChanged so the list
 * redraws after the data or the mode changes.
 */
package com.Cyritix.Area.nzx.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.domain.Holding;
import com.Cyritix.Area.nzx.util.Util;

import java.util.ArrayList;
import java.util.List;

public class HoldingAdapter extends BaseAdapter {
	private static final String TAG = HoldingAdapter.class.getName();

    /**
     * Held by reference, so rows are read straight from the caller's list; getCount, getItem and
     * getView all need it to be non-null.
     */
    private List<Holding> holdings;
    private LayoutInflater mInflater;
    Activity context;

	// View switching
	private int whatToShow = 0; //switch button
	
	/**
	 * Precondition: holdings must not be null, because getCount calls size() on it as soon as the
	 * list lays out.
	 */
	public HoldingAdapter(Activity context, List<Holding> holdings) {
		this.context = context;
		this.holdings = new ArrayList<Holding>();
		this.holdings = holdings;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * A null argument keeps the previous list but still triggers a redraw.
	 */
	public void setData(List<Holding> holdings){
		if (holdings != null){
			this.holdings = holdings;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Advances the mode, then forces visible rows to be rebound through getView.
	 */
	public void switchView() {
		whatToShow = switchToNextValue(whatToShow);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return holdings.size();
	}

	@Override
	public Object getItem(int position) {
		return holdings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow a holding when setData reorders or
		// replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		Holding holding = holdings.get(position);
		
		// First use of this row: inflate it and cache every child view in a ViewHolder tagged on
		// the row, so recycled rows skip straight to binding.
		if (convertView == null) {
            convertView = mInflater.inflate(R.layout.holding_item, null);
            holder = new ViewHolder();
            
            holder.view_gain_loss = convertView.findViewById(R.id.holding_item_gain_or_loss);
            holder.text_stock_code = (TextView) convertView.findViewById(R.id.holding_item_stock_code);
            holder.text_quantity = (TextView) convertView.findViewById(R.id.holding_item_quantity);
            holder.text_last_traded = (TextView) convertView.findViewById(R.id.holding_item_last_traded);
            holder.text_avg_price = (TextView) convertView.findViewById(R.id.holding_item_average_price);
            holder.text_mrkt_value = (TextView) convertView.findViewById(R.id.holding_item_market_value);
            holder.text_holding_cost = (TextView) convertView.findViewById(R.id.holding_item_cost);
            holder.text_unrealized_gainloss = (TextView) convertView.findViewById(R.id.holding_item_unrealized_gainloss);
            holder.text_dividend_received = (TextView) convertView.findViewById(R.id.holding_item_dividend_received);
            
            convertView.setTag(holder);
        } else {
            // Get holder back...much faster than inflate
            holder = (ViewHolder) convertView.getTag();
        }

    	// Every field is rewritten on each bind, because a recycled row still shows the previous
    	// holding's values.
    	holder.text_stock_code.setText(holding.stockCode + " - " + holding.company);
    	holder.text_quantity.setText(Util.volumeFormatter.format(holding.quantityOnHand));
    	holder.text_last_traded.setText(holding.marketPrice + "(" + holding.marketPriceChange + ")");
    	holder.text_avg_price.setText(Util.priceFormatter.format(holding.averagePrice));
    	holder.text_mrkt_value.setText(Util.valueFormatter.format(holding.marketValue));
    	holder.text_holding_cost.setText(Util.valueFormatter.format(holding.costValue));
    	holder.text_dividend_received.setText(Util.valueFormatter.format(holding.dividendAmount));
    	// Only a positive value gets an explicit '+'; for example a gain of 150 gives '+', then
    	// the formatted 150, then the formatted percentage in parentheses, while exactly zero gets
    	// no sign.
    	String unrealizedGainLoss = (holding.unrealizedGainLoss > 0 ? "+" : "") + 
    			Util.valueFormatter.format(holding.unrealizedGainLoss) + "(" + 
    			Util.percentFormatter.format(holding.unrealizedGainLossPercentage) + ")";
        holder.text_unrealized_gainloss.setText(unrealizedGainLoss);
        
         boolean darkModeOn = Util.isDarkScreen();
        
        // Three-way split on the sign of the unrealized gain/loss: the text colour comes from a
        // day or night resource pair, and the strip view gets a fixed holo green, red or orange.
        // Exactly zero falls to the orange/default branch.
        int colorCode;
        if (holding.unrealizedGainLoss > 0){
        	if (darkModeOn)
	        	colorCode = ContextCompat.getColor(context, R.color.price_changed_gained_night);
	        else
	        	colorCode = ContextCompat.getColor(context, R.color.price_changed_gained);
        	holder.view_gain_loss.setBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
        } else if (holding.unrealizedGainLoss < 0){
        	if (darkModeOn)
        		colorCode = ContextCompat.getColor(context, R.color.price_changed_loss_night);
	        else
	        	colorCode = ContextCompat.getColor(context, R.color.price_changed_loss);
        	holder.view_gain_loss.setBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
        } else {
        	if (darkModeOn)
	        	colorCode = ContextCompat.getColor(context, R.color.price_changed_default_night);
	        else
	        	colorCode = ContextCompat.getColor(context, R.color.price_changed_default);
        	holder.view_gain_loss.setBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_orange_dark));
        }
        holder.text_unrealized_gainloss.setTextColor(colorCode);
        
        // The last-traded background is picked by the sign of marketPriceChange after
        // Util.convert2double converts it; zero gets the third colour.
        double mktPriceChange = Util.convert2double(holding.marketPriceChange);
        if (mktPriceChange > 0)
        	holder.text_last_traded.setBackgroundColor(Color.parseColor("#9BBD99"));
        else if (mktPriceChange < 0)
        	holder.text_last_traded.setBackgroundColor(Color.parseColor("#CE7878"));
        else
        	holder.text_last_traded.setBackgroundColor(Color.parseColor("#D7BA90"));
        
        return convertView;
	}
	
	/**
	 * Per-row cache of the child views found at inflation, kept as the row's tag.
	 */
	static class ViewHolder {
		View view_gain_loss;
        TextView text_stock_code;
        TextView text_quantity;
        TextView text_last_traded;
        TextView text_avg_price;
        TextView text_mrkt_value;
        TextView text_holding_cost;
        TextView text_unrealized_gainloss;
        TextView text_cost_value;
        TextView text_dividend_received;
        TextView text_realized_gainloss;
	}
	
	/**
	 * Wraps after 3: for example, 3 becomes 4, which exceeds 3 and resets to 0, so values run 0,
	 * 1, 2, 3, 0.
	 */
	private int switchToNextValue(int whatToShow) {
		whatToShow++;
		if (whatToShow > 3)
			whatToShow = 0;
		return whatToShow;
	}
}
