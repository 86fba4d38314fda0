/*
 * Binds news items to rows showing a date, a headline and an HTML summary, and plays an entrance
 * animation on each bind. Headline and summary are parsed as HTML. Images in the summary are
 * resolved through URLImageParser, and when gotNewsURL is set, links in the summary respond to
 * taps. lastPosition remembers the last bound row so the animation direction follows the scroll
 * direction. A null list gives zero rows.
 */
package com.Cyritix.Area.nzx.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.domain.News;
import com.Cyritix.Area.nzx.util.URLImageParser;

import java.util.ArrayList;
import java.util.List;

public class HeadlineAdapter extends BaseAdapter {

    /**
     * Starts at -1 so the first row bound, at position 0 or higher, slides up from the bottom.
     */
    private int lastPosition = -1;
    private List<News> newsList = new ArrayList<News>();
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Read only when a row view is first inflated. Changing it later affects only views created
     * afterwards; recycled views keep their current movement method.
     */
    private boolean gotNewsURL = true;

    public HeadlineAdapter(Context ctx, List<News> list) {
        context = ctx;
        newsList = list;
        mInflater = LayoutInflater.from(ctx);
    }

    public void setData(List<News> list) {
        newsList = list;
        notifyDataSetChanged();
    }

    public void setGotNewsURL(boolean gotURL) {
        gotNewsURL = gotURL;
    }

    @Override
    public boolean isEmpty() {
        return newsList == null || newsList.size() == 0;
    }

    public News getData(int position) {
        return newsList.get(position);
    }

    @Override
    public int getCount() {
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        News news = getData(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.headline_item, null);
            holder = new ViewHolder();
            holder.headlineDate = (TextView) convertView.findViewById(R.id.headline_text_date);
            holder.headline = (TextView) convertView.findViewById(R.id.headline_text_content);
            holder.headlineSummary = (TextView) convertView.findViewById(R.id.headline_text_summary);
            if (gotNewsURL) {
                holder.headlineSummary.setMovementMethod(LinkMovementMethod.getInstance());
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String date = news.newsDate;
        // Visibility is set both ways because the view may have been recycled from a row with the
        // opposite case.
        if (date != null) {
            holder.headlineDate.setText(date);
            holder.headlineDate.setVisibility(View.VISIBLE);
        } else {
            holder.headlineDate.setVisibility(View.GONE);
        }

        // The headline is rendered as HTML, so tags and entities in it are interpreted rather than
        // shown literally.
        holder.headline.setText(Html.fromHtml(news.headline));

        if (news.sypnosis != null) {
            // Html.fromHtml calls the parser for each img tag in the summary. The parser is given
            // this row's summary view and the context.
            holder.headlineSummary.setText(Html.fromHtml(news.sypnosis, new URLImageParser(holder.headlineSummary, context), null));
            holder.headlineSummary.setVisibility(View.VISIBLE);
        } else {
            holder.headlineSummary.setVisibility(View.GONE);
        }

        // for UI only, has no effect on taps
        Animation animation = AnimationUtils.loadAnimation(context,
                (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        // Updated after every bind so the next comparison is made against this row.
        lastPosition = position;
        return convertView;
    }


    static class ViewHolder {
        TextView headlineDate;
        TextView headline;
        TextView headlineSummary;
    }
}
