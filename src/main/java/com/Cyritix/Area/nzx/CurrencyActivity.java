/*
 * Shows a list of currency quotes that can be refreshed by a swipe, with a native ad above it.
 * onCreate starts the ad request, wires the swipe layout and the list, and then fetches at once.
 * refresh sets refreshDone to false and starts a RefreshQuotes task with REFRESH_CURRENCY, and
 * setResult hands portfolio.currencies to the adapter, sets refreshDone to true and stops the
 * indicator. The ad loads on its own path through a listener that adds the rendered view to the
 * layout.
 */
package com.Cyritix.Area.nzx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.Cyritix.Area.nzx.adapter.CurrencyAdapter;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.task.RefreshQuotes;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

import java.util.ArrayList;
import java.util.List;

public class CurrencyActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AsyncActivity{
    private static final String TAG = "com.Cyritix.Area.nzx." + CurrencyActivity.class.getSimpleName();
    private SwipeRefreshLayout mSwipeLayout;
    private CurrencyAdapter adapter;
    private List<StockQuote> currencies;
    /**
     * Static, so the flag belongs to the class and is shared by every instance of this screen.
     */
    static boolean refreshDone = false;
    private NativeAd nativeAd;

    /**
     * Builds a native ad from the placement id in R.string.fb_nativ and registers a listener
     * before calling loadAd, so that the load result has somewhere to go.
     */
    private void showNativeAd(){
        nativeAd = new NativeAd(this, getString(R.string.fb_nativ));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed ad load is only logged, and the screen carries on without an ad.
                Log.i("error","msg-->" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Each loaded ad is rendered with the 300-tall template and added to
                // R.id.MainContainer; showNativeAd runs once per onCreate.
                View adView = NativeAdView.render(CurrencyActivity.this, nativeAd, NativeAdView.Type.HEIGHT_300);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.MainContainer);
                nativeAdContainer.addView(adView);
            }

            // Clicks, impressions and media downloads need no handling here.
            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The ad is requested before the list is set up and does not depend on the quote fetch.
        showNativeAd();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.currency_swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_red_dark);

        mSwipeLayout.setOnRefreshListener(this);

        mSwipeLayout.setProgressViewOffset(false, -200, 16);

        currencies = new ArrayList<>();
        adapter = new CurrencyAdapter(this, currencies);
        ListView listView = (ListView) findViewById(R.id.currency_list_view);
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Unlike the commodity screen, the first fetch starts here in onCreate.
        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    public void refresh() {
        refreshDone = false;
        mSwipeLayout.setRefreshing(true);
        // A new task starts on every call and earlier ones are not cancelled, so each result that
        // arrives replaces the list.
        RefreshQuotes task = new RefreshQuotes(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{RefreshQuotes.REFRESH_CURRENCY, ""});
    }

    @Override
    public void setResult(Portfolio portfolio) {
        refreshDone = true;
        // The adapter is given the currencies list of the Portfolio.
        adapter.setData(portfolio.currencies);
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void setChart(Bitmap bitmap) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_currency, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_news) {
            // News opens with an empty stock code and a fixed title, and the source key picks
            // currency headlines.
            intent = new Intent(this, HeadlineActivity.class);
            intent.putExtra("stock", "");
            intent.putExtra("name", "Currencies News");
            intent.putExtra("source", "yahoo_currency");
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_settings) {
            // Consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
