/*
 * Shows a legend for a holdings chart, where each item is a pipe-delimited string that getView
 * splits into a colour index, stock code, amount and percentage. Rows reuse cached views through a
 * ViewHolder kept in the row tag. isEnabled returns false, so rows are not selectable or
 * clickable.
 */
package com.Cyritix.Area.nzx.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.util.Constant;

import java.util.List;

public class HoldingGraphAdapter extends BaseAdapter {
	private static final String TAG = HoldingGraphAdapter.class.getName();

    private List<String> holdings;
    private LayoutInflater mInflater;
    Activity context;

	public HoldingGraphAdapter(Activity context, List<String> holdings) {
		this.context = context;
		this.holdings = holdings;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * The list is stored without a null check, and getCount needs it to be non-null.
	 */
	public void setData(List<String> holdings){
		this.holdings = holdings;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		String item = holdings.get(position);
		// split takes a regex, so the pipe is escaped. Each item needs at least four fields: for
		// example "2|ABC|1,000|12.5" gives colour index 2, code ABC, amount 1,000 and the text
		// 12.5%.
		String[] items = item.split("\\|");
		
		if (convertView == null) {
            convertView = mInflater.inflate(R.layout.holding_graph_item, null);
            holder = new ViewHolder();
            
            holder.text_color = (TextView) convertView.findViewById(R.id.holding_graph_item_color);
            holder.text_stockCode = (TextView) convertView.findViewById(R.id.holding_graph_item_stock_code);
            holder.text_amount = (TextView) convertView.findViewById(R.id.holding_graph_item_amount);
            holder.text_percent = (TextView) convertView.findViewById(R.id.holding_graph_item_percentage);
            
            convertView.setTag(holder);
        } else {
            // Get holder back...much faster than inflate
            holder = (ViewHolder) convertView.getTag();
        }
		
		// items[0] must parse as an integer index inside Constant.HOLO_COLORS; a non-number or
		// out-of-range index throws here.
		holder.text_color.setBackgroundColor(Color.parseColor(Constant.HOLO_COLORS[Integer.parseInt(items[0])]));
    	holder.text_stockCode.setText(items[1]);
    	holder.text_amount.setText(items[2]);
    	// The char '%' is appended by string concatenation, so it shows as a percent sign rather
    	// than a number.
    	holder.text_percent.setText(items[3] + '%');
        
        return convertView;
	}
	
	static class ViewHolder {
		TextView text_color;
		TextView text_stockCode;
		TextView text_amount;
		TextView text_percent;
	}
	
	/**
	 * Every row is reported disabled, so taps on legend rows do nothing.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
