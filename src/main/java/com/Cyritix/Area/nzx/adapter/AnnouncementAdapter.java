/*
 * Feeds a list view with announcement rows, each showing a date, header, type and a colour-coded
 * stock code badge. getView inflates a row only when no recycled view is offered and caches its
 * text views in a ViewHolder stored as the row's tag. On every bind it writes the current position
 * into the badge's tag. The one click listener attached at inflation reads that tag, so it finds
 * the announcement for whichever row the recycled view now shows and opens QuoteDetailActivity for
 * its stock code. setData swaps the whole backing list and triggers a redraw.
 */
package com.Cyritix.Area.nzx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Cyritix.Area.nzx.QuoteDetailActivity;
import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.domain.Announcement;

import java.util.List;

public class AnnouncementAdapter extends BaseAdapter {

    private final static String TAG = "com.Cyritix.Area.nzx.adapter.AnnouncementAdapter";

    private final static String googleDocsUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
    /**
     * Backing list, read directly by getCount, getItem and the click listener, so it must be
     * non-null whenever the list view queries the adapter.
     */
    List<Announcement> dataList;
    Context context;
    private LayoutInflater mInflater;

    /**
     * Keeps the context for starting activities from badge clicks, and builds the inflater once
     * for all rows.
     */
    public AnnouncementAdapter(Context ctx, List<Announcement> data) {
        context = ctx;
        dataList = data;
        mInflater = LayoutInflater.from(ctx);
    }

    /**
     * Replaces the list reference rather than copying it, then notifies the list view so it calls
     * getCount and getView again.
     */
    public void setData(List<Announcement> data) {
        dataList = data;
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
        // The id is just the position, so ids shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Announcement announcement = dataList.get(position);

        ViewHolder holder;
        if (convertView == null) {
            // Runs once per physical row view. The holder and click listener set up here are
            // reused for every later row that view displays.
            convertView = mInflater.inflate(R.layout.announcement_item, null);
            holder = new ViewHolder();
            holder.stockCode = (TextView) convertView.findViewById(R.id.ann_item_stock_code);
            holder.docDate = (TextView) convertView.findViewById(R.id.ann_item_doc_date);
            holder.header = (TextView) convertView.findViewById(R.id.ann_item_header);
            holder.docType = (TextView) convertView.findViewById(R.id.ann_item_doc_type);

            holder.stockCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position from the view's tag instead of the position captured at
                    // inflation, because this listener outlives the first bind and the view may
                    // now show a different row.
                    int position = (Integer) v.getTag();
                    final Announcement announcement = dataList.get(position);
                    Intent i = new Intent(context, QuoteDetailActivity.class);
                    // The detail screen receives the stock code under both the "code" and "number"
                    // keys.
                    i.putExtra("code", announcement.stockCode);
                    i.putExtra("number", announcement.stockCode);
                    context.startActivity(i);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags are refreshed on every bind, including reuse, so the click listener's lookup
        // matches the row currently displayed.
        holder.docType.setTag(Integer.valueOf(position));
        holder.stockCode.setTag(Integer.valueOf(position));

        holder.docDate.setText(announcement.documentDate);
        holder.header.setText(announcement.header);
        holder.docType.setText(announcement.type);

        // A null or empty code hides the badge. The empty check also keeps getCodeBackground from
        // calling charAt(0) on an empty string. VISIBLE is set again because a recycled view may
        // have been hidden for an earlier row.
        if (announcement.stockCode != null && !announcement.stockCode.isEmpty()) {
            int res = getCodeBackground(announcement.stockCode);
            holder.stockCode.setBackgroundResource(res);
            holder.stockCode.setText(announcement.stockCode);
            holder.stockCode.setVisibility(View.VISIBLE);
        } else {
            holder.stockCode.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView stockCode;
        TextView docDate;
        TextView header;
        TextView marketSensitive;
        TextView docType;
    }

    /**
     * Picks a badge drawable from the code's first character, case-sensitively. Each two-letter
     * string pairs a letter with the one eleven places later (A/L, B/M … K/V), plus W/X, and the
     * first match returns. For example, "FBU" starts with F, found in "FQ", so it gets lime.
     * "ZEL", a lowercase start or a digit matches nothing and falls through to grey.
     */
    private int getCodeBackground(String stockCode) {
        int backgroundRes = R.drawable.round_textview_grey;
        char firstChar = stockCode.charAt(0);
        int index = "AL".indexOf(firstChar);
        if (index > -1) {
            return R.drawable.round_textview_blue;
        }

        index = "BM".indexOf(firstChar);
        if (index > -1) {
            return R.drawable.round_textview_brown;
        }

        index = "CN".indexOf(firstChar);
        if (index > -1) {
            return R.drawable.round_textview_cyan;
        }

        index = "DO".indexOf(firstChar);
        if (index > -1) {
            return R.drawable.round_textview_green;
        }

        index = "EP".indexOf(firstChar);
        if (index > -1) {
            return R.drawable.round_textview_indigo;
        }

        index = "FQ".indexOf(firstChar);
        if (index > -1) {
            return R.drawable.round_textview_lime;
        }

        index = "GR".indexOf(firstChar);
        if (index > -1) {
            return R.drawable.round_textview_orange;
        }

        index = "HS".indexOf(firstChar);
        if (index > -1) {
            return R.drawable.round_textview_pink;
        }

        index = "IT".indexOf(firstChar);
        if (index > -1) {
            return R.drawable.round_textview_purple;
        }

        index = "JU".indexOf(firstChar);
        if (index > -1) {
            return R.drawable.round_textview_red;
        }

        index = "KV".indexOf(firstChar);
        if (index > -1) {
            return R.drawable.round_textview_teal;
        }

        index = "WX".indexOf(firstChar);
        if (index > -1) {
            return R.drawable.round_textview_deep_purple;
        }
        return backgroundRes;
    }

}
