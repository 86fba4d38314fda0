/*
 * Shows the officers of one company in a portrait screen whose toolbar title is the company name
 * from the launching intent. If the shared portfolio's current quote already holds officers, the
 * list shows them at once. Otherwise an empty quote backs the list while a RefreshQuotes task
 * fetches officers for the given stock number and passes a Portfolio back through setResult. The
 * loadCompleted flag lets that callback and menu creation run in either order: the refresh item
 * spins while loading and is hidden once loading is done.
 */
package com.Cyritix.Area.nzx;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyritix.Area.nzx.adapter.OfficersAdapter;
import com.Cyritix.Area.nzx.domain.Officer;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.task.RefreshQuotes;

import java.util.ArrayList;

public class OfficerActivity extends AppCompatActivity implements AsyncActivity {
    private static final String TAG = "com.Cyritix.Area.nzx.OfficerActivity";
    public static final String STOCK_NUMBER = "stock";
    public static final String COMPANY_NAME = "name";

    private OfficersAdapter adapter;
    private StockQuote quote;
    private TextView textView_empty;
    private MenuItem refreshItem;
    private boolean loadCompleted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_officer);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, since both the stock number and the company name are read
        // from them without a null check.
        String stock_number = extras.getString(STOCK_NUMBER);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitle(extras.getString(COMPANY_NAME));
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        textView_empty = (TextView)findViewById(R.id.officers_text_empty);

        ListView officersListView = (ListView)findViewById(R.id.officers_list_view);
        officersListView.setEmptyView(textView_empty);
        quote = MyApplication.getPortfolio().quote;
        // Reads officers from the portfolio's current quote, so that quote must not be null here;
        // an empty or null officer list triggers a fetch.
        if (quote.officers != null && quote.officers.size() > 0) {
            loadCompleted = true;
            adapter = new OfficersAdapter(this, MyApplication.getPortfolio().quote);
            officersListView.setAdapter(adapter);
        }else{
            //loading
            ArrayList<Officer> officers = new ArrayList<>();
            // A new empty StockQuote backs the list while loading, so the portfolio's shared quote
            // is left unchanged.
            quote = new StockQuote();
            quote.officers = officers;
            adapter = new OfficersAdapter(this, quote);
            officersListView.setAdapter(adapter);

            loadCompleted = false;
            RefreshQuotes task = new RefreshQuotes(this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RefreshQuotes.REFRESH_OFFICERS, stock_number);
        }
    }


    @Override
    public void setChart(Bitmap bitmap) {
    }

    @Override
    public void setResult(Portfolio result) {
        // The message is set only when a result arrives, so it shows as the list's empty view only
        // if the fetch gave no officers.
        textView_empty.setText("Sorry, information not available.");
        loadCompleted = true;
        // With null officers the adapter keeps its empty list and the message above shows instead.
        if (result.quote.officers != null ){
            adapter.setData(result.quote);
        }
        // If the menu is not built yet, onCreateOptionsMenu hides the item later because
        // loadCompleted is now true.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.company_info, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        if(!loadCompleted){
            // Swaps the refresh icon for a spinner until setResult clears it.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }else{
            if (refreshItem != null) {
                refreshItem.setActionView(null);
                refreshItem.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The Home/Up button closes this screen.
        switch(item.getItemId()) {
            // The Up button closes this screen.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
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
