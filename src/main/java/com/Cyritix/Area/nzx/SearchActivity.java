/*
 * Lets the user search for stocks and pick one from the results. A picked stock opens its quote
 * detail or, when the activity was launched with search type "A", starts adding a transaction for
 * it. Search submissions and suggestion picks arrive as intents, and handleIntent routes them both
 * at creation and for later intents. A typed query starts a RefreshQuotes task whose matches come
 * back through setResult into the list adapter, while a picked suggestion becomes a one-row list
 * or an add screen at once. The searchCompleted flag and the saved menu keep the toolbar progress
 * indicator in step whether the menu exists before or after the task ends.
 */
package com.Cyritix.Area.nzx;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyritix.Area.nzx.adapter.SearchAdapter;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.task.RefreshQuotes;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity implements AsyncActivity {

    private static final String TAG = SearchActivity.class.getName();
    public static final String SEARCH_TYPE = "search_type";
    public static final String SEARCH_QUERY = "search_query";
    private String searchType;
    private boolean addTransaction = false;
    private ListView mListView = null;
    private SearchAdapter adapter;
    private String query = "";
    /**
     * True while no search task is pending; onCreateOptionsMenu reads it so that a search started
     * before the menu existed still shows the progress indicator.
     */
    private boolean searchCompleted = true;
    private TextView empty;
    private SearchView searchView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Now get the support action bar
        ActionBar actionBar = getSupportActionBar();
        // Enable up navigation
        actionBar.setDisplayHomeAsUpEnabled(true);

        searchType = getIntent().getStringExtra(SearchActivity.SEARCH_TYPE);
        // Fixed for the activity's lifetime: onNewIntent does not recompute it, so a reused
        // instance keeps the mode of its first launch.
        addTransaction = "A".equals(searchType);

        empty = (TextView) findViewById(R.id.search_text_empty);
        mListView = (ListView) findViewById(R.id.search_list_view);
        // The empty view shows only while the adapter has no rows; its text is replaced by
        // setResult after the first finished search.
        mListView.setEmptyView(empty);
        adapter = new SearchAdapter(this, new ArrayList<>());
        mListView.setAdapter(adapter);

        mListView.setItemsCanFocus(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // In add mode the stock code is sent as the "name" extra, while the detail screen
                // receives it as "code".
                StockQuote stockQuote = adapter.getItem(position);
                if (addTransaction) {
                    Intent addIntent = new Intent(SearchActivity.this, AddTrxActivity.class);
                    addIntent.putExtra("name", stockQuote.stockCode);
                    addIntent.putExtra("number", stockQuote.stockNumber);
                    startActivity(addIntent);
                } else {
                    Intent quoteIntent = new Intent(SearchActivity.this, QuoteDetailActivity.class);
                    quoteIntent.putExtra("number", stockQuote.stockNumber);
                    quoteIntent.putExtra("code", stockQuote.stockCode);
                    quoteIntent.putExtra("where", "s");
                    startActivity(quoteIntent);
                }
            }
        });
        // Handled only after the adapter and listener exist, because a view intent fills the
        // adapter immediately.
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent (Intent intent) {
        setIntent(intent); // Otherwise getIntent will return the activity's very first intent
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // Cleared first so that a stale query never survives an intent that carries none, such as
        // a view intent.
        query = null;

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            if (query != null) {
                searchCompleted = false;
                // Shows the spinner now if the menu exists; otherwise onCreateOptionsMenu shows it
                // later from searchCompleted.
                setRefreshActionButtonState(true);
                RefreshQuotes refreshQuotes = new RefreshQuotes(this);
                // Runs on the thread pool executor, so several searches can be in flight at once,
                // and whichever finishes last sets the list.
                refreshQuotes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "10", query);
            } else {
                // A search intent without a query just focuses the search box, if the menu has
                // created it yet.
                if (searchView != null) {
                    searchView.requestFocusFromTouch();
                }
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // For a picked suggestion, the intent data string is used as the stock number and the
            // extra data key as the company name.
            String stockNumber = intent.getDataString();
            String companyName = (String) bundle.get(SearchManager.EXTRA_DATA_KEY);
            // In add mode the stock number fills both extras and this screen finishes, so going
            // back skips the search screen.
            if (addTransaction) {
                Intent addIntent = new Intent(this, AddTrxActivity.class);
                addIntent.putExtra("name", stockNumber);
                addIntent.putExtra("number", stockNumber);
                startActivity(addIntent);
                finish();
            } else {
                // Otherwise the suggestion becomes a single-row result with both code and number
                // set to the stock number.
                ArrayList<StockQuote> results = new ArrayList<>();
                StockQuote quote = new StockQuote();
                quote.stockCode = stockNumber;
                quote.stockNumber = stockNumber;
                quote.companyName = companyName;
                results.add(quote);
                adapter.setData(results);
            }
        }
    }

    @Override
    public void setResult(Portfolio portfolio) {
        searchCompleted = true;
        // The add button is shown for normal searches and hidden in add mode, where tapping a row
        // already starts a transaction.
        adapter.showAddButton(true);
        if (addTransaction) {
            adapter.showAddButton(false);
        }
        empty.setText("No record found.");
        adapter.setData(portfolio.searchResult);
        setRefreshActionButtonState(false);
    }

    @Override
    public void setChart(Bitmap chart) {
    }

    private Menu mMenu;

    /**
     * Swaps the refresh item between a visible indeterminate progress view and a hidden state;
     * does nothing until the menu has been created.
     */
    public void setRefreshActionButtonState(final boolean refreshing) {
        if (mMenu != null) {
            final MenuItem refreshItem = mMenu.findItem(R.id.action_refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    refreshItem.setVisible(true);
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                    refreshItem.setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        mMenu = menu;

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search, menu);
        // Replays the progress state of a search that started before the menu existed, such as one
        // from the launching intent.
        if (!searchCompleted) {
            setRefreshActionButtonState(true);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Get the SearchView and set the searchable configuration
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search field is expanded and not iconified so the screen opens ready for typing, and
        // the soft keyboard is requested visible.
        searchItem.expandActionView();
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchActivity.class)));
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return true;
    }

    private void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up simply finishes, returning to whichever screen started this one.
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
