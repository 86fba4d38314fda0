/*
 * Fetches recent prices for one stock in the background and lists them. onCreate starts
 * RefreshQuotes in its recent-price mode with the stock number, and setResult, the AsyncActivity
 * callback, hands the returned portfolio's quote to the adapter. refreshCompleted and refreshItem
 * let the result and the options menu arrive in either order, with the spinner showing only during
 * the fetch.
 */
package com.Cyritix.Area.nzx;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyritix.Area.nzx.adapter.HistoricPriceAdapter;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.task.RefreshQuotes;

/**
 * Lists the recent daily prices of the stock passed in the extras, newest first.
 */
public class HistoricPriceActivity extends AppCompatActivity implements AsyncActivity {
    public static final String STOCK_NUMBER = "stock";
    public static final String COMPANY_NAME = "name";

    private HistoricPriceAdapter adapter;
    private MenuItem refreshItem;
    private boolean refreshCompleted = false;
    private TextView textView_emptyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historic_price);
        Bundle extras = getIntent().getExtras();
        String stockNumber = extras.getString(STOCK_NUMBER);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(extras.getString(COMPANY_NAME));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textView_emptyList = (TextView) findViewById(R.id.historic_price_text_empty);
        ListView listView = (ListView) findViewById(R.id.historic_price_list_view);
        // While the adapter has no rows the empty-text view shows instead, with its layout text
        // until setResult replaces it.
        listView.setEmptyView(textView_emptyList);
        // An empty placeholder quote until the result replaces it.
        adapter = new HistoricPriceAdapter(this, new StockQuote());
        listView.setAdapter(adapter);

        refreshCompleted = false;
        // The first parameter picks the task's mode and the second is the stock it loads; the
        // thread pool keeps this fetch from waiting behind other AsyncTasks.
        new RefreshQuotes(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{RefreshQuotes.REFRESH_RECENT_PRICE, stockNumber});
    }

    @Override
    public void setResult(Portfolio portfolio) {
        refreshCompleted = true;
        // Set only once a result is in, so this text shows for an empty result and not during the
        // fetch.
        textView_emptyList.setText("No record found.");
        // The service lists the prices newest first.
        adapter.setData(portfolio.quote);
        if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
    }

    /**
     * Required by AsyncActivity; this screen draws no chart, so the body is empty.
     */
    @Override
    public void setChart(Bitmap bitmap) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.company_info, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        // The result came before the menu was built, so the refresh item is hidden at once.
        if (refreshCompleted) {
            refreshItem.setVisible(false);
        } else {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
