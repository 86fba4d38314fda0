/*
 * Shows a list of commodity quotes, where the group is picked from a toolbar spinner and the list
 * can also be refreshed by a swipe. Picking a spinner entry stores its position and calls refresh,
 * which starts a RefreshQuotes task with REFRESH_COMMODITY and the code that menuCodes holds at
 * that position. The task reports back through setResult with a Portfolio, whose indices list goes
 * to the adapter before the swipe indicator is stopped. onCreate starts no fetch itself, so the
 * first load comes from the spinner's selection callback.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.Cyritix.Area.nzx.adapter.IndexAdapter;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.task.RefreshQuotes;

import java.util.ArrayList;
import java.util.List;

public class CommodityActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AsyncActivity{
    private static final String TAG = "com.Cyritix.Area.nzx." + CommodityActivity.class.getSimpleName();
    private SwipeRefreshLayout mSwipeLayout;
    private IndexAdapter adapter;
    private List<StockQuote> stockQuotes;
    private Portfolio mPortfolio;
    private RefreshQuotes task; // the latest fetch
    /**
     * Index into menuCodes, written by the spinner listener and read by refresh; it starts at 0,
     * so a swipe before any selection fetches the first code.
     */
    private int currentPosition = 0;
    private String[] menuCodes;
    Spinner mSpinner = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // menuCodes is indexed by the spinner position, so it must match R.array.commodities_type
        // in length and order.
        menuCodes = getResources().getStringArray(R.array.commodities_type_code);
        // The action bar's themed context is used so the dropdown entries are styled like the
        // toolbar, while the labels come from R.array.commodities_type.
        ArrayAdapter<CharSequence> adapter_spinner = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(), R.array.commodities_type, android.R.layout.simple_spinner_dropdown_item);
        adapter_spinner.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        mSpinner = (Spinner) findViewById(R.id.toolbar_spinner);
        mSpinner.setAdapter(adapter_spinner);
        mSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Stored before refresh because refresh reads currentPosition to pick the
                        // code.
                        currentPosition = position;
                        refresh();
                    }

                    // Left empty, so the last position and the list shown stay as they were.
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.commodity_swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_red_dark);

        mSwipeLayout.setOnRefreshListener(this);

        // The indicator starts 200 px above the top and comes to rest 16 px below it, with no
        // scaling.
        mSwipeLayout.setProgressViewOffset(false, -200, 16);

        stockQuotes = new ArrayList<>();
        adapter = new IndexAdapter(this, stockQuotes);
        ListView listView = (ListView) findViewById(R.id.commodity_list_view);
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onRefresh() {
        // A swipe goes through the same refresh path as a spinner change.
        refresh();
    }

    public void refresh() {
        // Set here as well as by the swipe gesture, so the indicator also shows when a spinner
        // change starts the fetch.
        mSwipeLayout.setRefreshing(true);
        if (task != null) task.cancel(false); // a newer fetch replaces one still running
        task = new RefreshQuotes(this);
        // Each call runs a new task on the shared thread pool. A swipe and a spinner change can
        // therefore overlap; only the latest one's result is shown.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{RefreshQuotes.REFRESH_COMMODITY, menuCodes[currentPosition]});
    }

    @Override
    public void setResult(Portfolio portfolio) {
        mPortfolio = portfolio;
        // The commodity quotes come in the indices field of Portfolio, and stockQuotes is pointed
        // at that list rather than filled in place.
        stockQuotes = mPortfolio.indices;
        adapter.setData(stockQuotes);
        // The flag column is turned off for this list.
        adapter.showFlag(false);
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void setChart(Bitmap bitmap) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_commodity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        if (id == R.id.action_news) {
            // News opens with an empty stock code and a fixed title, and the source key picks
            // commodity headlines.
            intent = new Intent(this, HeadlineActivity.class);
            intent.putExtra("stock", "");
            intent.putExtra("name", "Commodities News");
            intent.putExtra("source", "yahoo_commodity");
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_settings) {
            // Consumed with no action.
            return true;
        }

        if (id == android.R.id.home) {
            // Closes this screen and goes back to the previous one instead of starting a parent
            // activity.
            finish();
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
