/*
 * Lists the dividend records of one stock, named in the launching intent, on a screen locked to
 * portrait. onCreate gives the adapter a placeholder quote with an empty dividend list and starts
 * a RefreshQuotes fetch with REFRESH_DIVIDENDS. setResult passes the fetched quote to the adapter,
 * sets the empty-list message and hides the progress item. refreshCompleted tells
 * onCreateOptionsMenu whether the fetch has already finished.
 */
package com.Cyritix.Area.nzx;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyritix.Area.nzx.adapter.DividendAdapter;
import com.Cyritix.Area.nzx.domain.Dividend;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.task.RefreshQuotes;

import java.util.ArrayList;

public class DividendActivity extends AppCompatActivity implements AsyncActivity{
    private static final String TAG = "com.Cyritix.Area.nzx." + DividendActivity.class.getSimpleName();
    public static final String STOCK_NUMBER = "stock";
    public static final String COMPANY_NAME = "name";

    private StockQuote quote;
    private DividendAdapter adapter;
    private MenuItem refreshItem;
    private boolean refreshCompleted = false;
    private TextView textView_emptyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dividend);

        // Fixes the screen to portrait whatever the device's rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle extras = getIntent().getExtras();
        // Expects the launching intent to carry extras with the stock code and the company name.
        String stockNumber = extras.getString(STOCK_NUMBER);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(extras.getString(COMPANY_NAME));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        textView_emptyList = (TextView) findViewById(R.id.dividend_text_empty);
        ListView listView = (ListView) findViewById(R.id.dividend_list_view);
        // The empty view is attached at once, but its message is set only in setResult, so until
        // then it shows whatever the layout gives it.
        listView.setEmptyView(textView_emptyList);
        ArrayList<Dividend> dividends = new ArrayList<>();
        // A placeholder quote with an empty dividend list lets the adapter draw an empty list
        // before any data arrives.
        quote = new StockQuote();
        quote.dividends = dividends;
        adapter = new DividendAdapter(this, quote);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    // Taps on a row do nothing.
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    }
                }
        );

        refreshCompleted = false;
        RefreshQuotes task = new RefreshQuotes(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{RefreshQuotes.REFRESH_DIVIDENDS, stockNumber});
    }

    @Override
    public void setResult(Portfolio portfolio) {
        refreshCompleted = true;
        textView_emptyList.setText("No dividend record found.");
        // The adapter takes the whole quote, not just its dividend list.
        adapter.setData(portfolio.quote);
        // refreshItem is still null if the menu has not been built yet; onCreateOptionsMenu then
        // sees refreshCompleted and hides the item.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
    }

    @Override
    public void setChart(Bitmap bitmap) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dividend, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        // Progress is shown only if the fetch has not finished yet. Once finished, the item is
        // hidden, as setResult does.
        if (!refreshCompleted)
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        else
            refreshItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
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
