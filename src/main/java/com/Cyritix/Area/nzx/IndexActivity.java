/*
 * Shows a list of index quotes for the market chosen in a toolbar spinner, with pull-to-refresh, a
 * refresh menu action and a native ad added to the main container. Spinner selection, swiping and
 * the refresh action all go through refresh(), which cancels any running RefreshQuotes task and
 * starts one with REFRESH_INDICES and the code at the spinner's position in indices_dropdown_code.
 * The task reports back through setResult from AsyncActivity, which gives the indices list to the
 * adapter and hides the refresh indicator. The spinner is filled from indices_dropdown_options, so
 * that array and the code array must match in length and order.
 */
package com.Cyritix.Area.nzx;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.Cyritix.Area.nzx.adapter.IndexInvestingAdapter;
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

public class IndexActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AsyncActivity {
    private static final String TAG = "com.Cyritix.Area.nzx.IndexActivity";
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
    /**
     * Static, so it is shared by every instance: false while a fetch is running, true once
     * setResult has applied one.
     */
    static boolean refreshDone;
    Menu mMenu;
    private Portfolio mPortfolio;
    /**
     * Spinner position, used as the index into indicesCode.
     */
    private int currentSelection = 0;

    private IndexInvestingAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;
    private List<StockQuote> stockQuotes;
    private RefreshQuotes quoteRefresher; // the latest fetch
    Spinner mSpinner = null;
    private String[] indicesCode;

    private NativeAd nativeAd;
    
    private void showNativeAd(){
        // The placement id comes from the fb_nativ string resource.
        nativeAd = new NativeAd(IndexActivity.this, getString(R.string.fb_nativ));

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("error","msg-->"+adError.getErrorMessage());
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Each loaded ad is rendered with the 300-high template and appended to
                // MainContainer; showNativeAd runs once per onCreate, so one ad is requested per
                // activity creation.
                View adView = NativeAdView.render(IndexActivity.this, nativeAd, NativeAdView.Type.HEIGHT_300);
                LinearLayout adDataLayout=(LinearLayout)findViewById(R.id.MainContainer);
                // Add the Ad view into the ad container.
                adDataLayout.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    private String[] indicesOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // Read in parallel with the options array; refresh() indexes this array with the spinner
        // position.
        indicesCode = getResources().getStringArray(R.array.indices_dropdown_code);
        indicesOptions = getResources().getStringArray(R.array.indices_dropdown_options);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The action bar's themed context styles the spinner text to match the toolbar.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                getSupportActionBar().getThemedContext(),
                R.array.indices_dropdown_options,
                android.R.layout.simple_spinner_dropdown_item);
        spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        mSpinner = (Spinner) findViewById(R.id.toolbar_spinner);
        mSpinner.setAdapter(spinnerAdapter);
        // The spinner reports its initial selection to this listener after layout, so the first
        // fetch starts here; onCreate itself starts none.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // refresh() uses mSwipeLayout, which is assigned further down, so it relies on
                // this callback coming only after onCreate has finished.
                currentSelection = position;
                refresh();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Adding native ad
        showNativeAd();


        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.index_swipe_container);
        // Pick some colors
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,android.R.color.holo_red_dark);
        // Add a listener to grab that pull event
        mSwipeLayout.setOnRefreshListener(this);
        // Starts the indicator 200 px above the top and brings it to rest 16 px below.
        mSwipeLayout.setProgressViewOffset(false, -200, 16);

        // The adapter starts empty; setResult later swaps in the fetched list with setData.
        stockQuotes = new ArrayList<>();
        adapter = new IndexInvestingAdapter(this, stockQuotes);
        ListView listView = (ListView) findViewById(R.id.index_list_view);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Shows the refresh indicator and starts a REFRESH_INDICES fetch for the selected index's code.
     */
    public void refresh() {
        // Cleared before the new fetch starts so the flag reads false for as long as a result is
        // pending.
        refreshDone = false;
        mSwipeLayout.setRefreshing(true);

        if (quoteRefresher != null) quoteRefresher.cancel(false); // a newer fetch replaces one still running
        quoteRefresher = new RefreshQuotes(this);
        // The thread pool executor lets this run alongside other AsyncTasks instead of queuing
        // behind them, so quick repeated refreshes can overlap; only the latest one's result is shown.
        quoteRefresher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{RefreshQuotes.REFRESH_INDICES, indicesCode[currentSelection]});
    }

    @Override
    public void setResult(Portfolio result) {
        refreshDone = true;
        mPortfolio = result;
        // stockQuotes now refers to the fetched list, not the one created in onCreate.
        stockQuotes = mPortfolio.indices;
        adapter.setData(stockQuotes);
        // Flags are shown only when the selected code equals "w", ignoring case.
        adapter.showFlag("w".equalsIgnoreCase(indicesCode[currentSelection]));
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * This screen shows no chart; the empty body only satisfies AsyncActivity.
     */
    @Override
    public void setChart(Bitmap chart) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Moving the spinner to a different position fires its item listener, which refreshes for
        // the restored index.
        if(savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
            if (mSpinner != null) {
                // Set the currently selected option to the value loaded from the Bundle
                mSpinner.setSelection(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(mSpinner != null) {
            // Get the currently elected option index
            int selectedPosition = mSpinner.getSelectedItemPosition();
            // Put the selected option in the outgoing Bundle
            outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, selectedPosition);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.index_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            // Unlike the other handled items, this one falls through to the superclass result
            // instead of returning true.
            case R.id.action_refresh:
                refresh();
                break;
            // The settings item is consumed with no action.
            case R.id.action_settings:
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
