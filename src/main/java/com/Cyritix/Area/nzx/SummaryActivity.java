/*
 * Shows a market summary list for the category picked in the toolbar spinner, with pull-to-refresh
 * and a long-press menu for adding a stock to the stored portfolio. Spinner choices, swipes and
 * onNavigationItemSelected all go through refresh, which starts a RefreshQuotes task for the
 * matching entry of summaryCodes. The result arrives in setResult, which hands the quotes to the
 * RecyclerView adapter, stops the swipe indicator and, 1.5 seconds later, asks the adapter to
 * reset its backgrounds. The spinner position is saved with the instance state and restored on
 * recreation, which reselects it and so reloads that category.
 */
package com.Cyritix.Area.nzx;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import com.Cyritix.Area.nzx.adapter.StockQuotesAdapter;
import com.Cyritix.Area.nzx.db.PortfolioDB;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.task.RefreshQuotes;
import android.support.v7.widget.DividerItemDecoration;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SummaryActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AsyncActivity {
    public static final String SUMMARY = "s";
    public static final String TAG = "com.Cyritix.Area.nzx.SummaryActivity";
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    private SearchView searchView;
    private Menu mMenu;

    private StockQuotesAdapter adapter;
    private List<StockQuote> stockQuotes;
    private Spinner mSpinner;
    /**
     * Index into summaryCodes, written before every spinner- or navigation-driven refresh and read
     * by refresh.
     */
    private int currentPosition = 0;
    private SwipeRefreshLayout mSwipeLayout;
    private String[] summaryCodes;
    /**
     * Set to false when a load starts and to true when its result arrives.
     */
    boolean refreshCompleted = false;
    private MenuItem searchMenuItem = null;

    private void showbanner(){
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        AdView adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_320_50);
        adContainer.addView(adView);
        AdSettings.addTestDevice("HASHED ID");
        adView.loadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_summary);
        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // summaryCodes is indexed by the spinner position, so it must match
        // R.array.summary_dropdown_options in length and order. Otherwise
        // summaryCodes[currentPosition] can throw or fetch the wrong list.
        summaryCodes = getResources().getStringArray(R.array.summary_dropdown_code);

        // The action bar's themed context keeps the spinner text styled for the toolbar; the
        // closed view and the dropdown rows use different layouts.
        ArrayAdapter<CharSequence> mSpinnerAdapter = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(),
                R.array.summary_dropdown_options, android.R.layout.simple_spinner_dropdown_item);
        mSpinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        mSpinner = (Spinner) findViewById(R.id.toolbar_spinner);
        mSpinner.setAdapter(mSpinnerAdapter);
        // The spinner reports its initial selection once laid out, so this listener also triggers
        // the first load.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                currentPosition = position;
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Refresh Layout
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.summary_swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
        mSwipeLayout.setOnRefreshListener(this);
        // Offsets are in pixels: the indicator starts 200 above the top and settles 16 below it.
        mSwipeLayout.setProgressViewOffset(false, -200, 16);

        // The adapter starts on an empty list and receives each new list through setData.
        stockQuotes = new ArrayList<>();
        adapter = new StockQuotesAdapter(stockQuotes);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.summary_list_view);

        // use a linear layout manager
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }


    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void setChart(Bitmap chart) {
    }

    public void refresh() {
        refreshCompleted = false;
        // The swipe indicator is shown for spinner and navigation refreshes too, not only for
        // pulls.
        mSwipeLayout.setRefreshing(true);
        RefreshQuotes refreshQuotes = new RefreshQuotes(this);
        // Sends the code of the current category. Any refresh, swipe or spinner, always
        // targets currentPosition.
        refreshQuotes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RefreshQuotes.REFRESH_BURSA_SUMMARY, summaryCodes[currentPosition]);
    }

    @Override
    public void setResult(Portfolio portfolio) {
        refreshCompleted = true;
        // The field is replaced by the task's list, so the list built in onCreate is no longer
        // referenced here.
        stockQuotes = portfolio.quotes;
        // Update the adapter
        adapter.setData(stockQuotes);
        // Stop refresh indicator
        mSwipeLayout.setRefreshing(false);
        // A Handler built with no looper argument posts to the looper of the thread calling
        // setResult; resetBackground runs 1500 ms after the new data is handed to the adapter.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.resetBackground();
            }
        }, 1500);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.summary, menu);
        return true;
    }

    /**
     * Same effect as picking the item in the spinner: store the position and reload.
     */
    public boolean onNavigationItemSelected(int position, long itemId) {
        // When the given dropdown item is selected, refresh its quotes.
        currentPosition = position;
        refresh();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Navigates to the parent activity declared for this one in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            // Settings is consumed without any action.
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the summary list gets the add-to-portfolio menu.
        if (v.getId()== R.id.summary_list_view) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.popup_menu_add_portfolio, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The tapped quote is looked up in the adapter by the position carried in the menu info.
        StockQuote stockQuote = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        switch (item.getItemId()) {
            case R.id.pop_add_portfolio:
                PortfolioDB portfolioDB = new PortfolioDB(this);
                // Stores the stock number and code, then raises the shared
                // MyApplication.portfolioHasChanged flag for code elsewhere to read.
                portfolioDB.insertPortfolio(stockQuote.stockNumber, stockQuote.stockCode);
                MyApplication.portfolioHasChanged = true;
                Toast.makeText(this,stockQuote.stockCode + " added." , Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this,"portfolio added" , Toast.LENGTH_LONG).show();
                break;
        }

        return true;
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore the previously serialized current dropdown position.
        if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
            if (mSpinner != null) {
                // Selecting a position fires the spinner listener, which reloads that category.
                mSpinner.setSelection(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialize the current dropdown position.
        if (mSpinner != null) {
            // Only the spinner position is saved; the list itself is reloaded through the spinner
            // on recreation.
            outState.putInt(STATE_SELECTED_NAVIGATION_ITEM,
                    mSpinner.getSelectedItemPosition());
        }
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
