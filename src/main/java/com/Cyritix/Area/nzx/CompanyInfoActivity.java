/*
 * Shows a stock's background text and a button carrying its homepage address. When the shared
 * portfolio from MyApplication already holds a non-empty background, onCreate fills the views from
 * it and marks the load complete. Otherwise it starts a RefreshQuotes fetch with
 * REFRESH_COMPANY_INFO, and setResult fills the views when the data arrives. loadCompleted decides
 * whether the refresh menu item shows a spinner or is hidden, whichever of the menu and the result
 * comes first.
 */
package com.Cyritix.Area.nzx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.task.RefreshQuotes;

public class CompanyInfoActivity extends AppCompatActivity implements AsyncActivity{
    private static final String TAG = "com.Cyritix.Area.nzx." + CompanyInfoActivity.class.getSimpleName();
    public static final String STOCK_NUMBER = "stock";
    public static final String COMPANY_NAME = "name";

    private MenuItem refreshItem;
    /**
     * Held so the homepage button can read quote.homepage when clicked.
     */
    private StockQuote quote;
    private boolean loadCompleted = false;
    private TextView textView_background;
    private Button button_homepage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);

        Bundle extras = getIntent().getExtras();
        // Expects the launching intent to carry extras with the stock code and the company name.
        String stockNumber = extras.getString(STOCK_NUMBER);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(extras.getString(COMPANY_NAME));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textView_background = (TextView) findViewById(R.id.company_info_text_background);
        button_homepage = (Button) findViewById(R.id.company_info_btn_homepage);
        button_homepage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored until a quote with a homepage has been loaded.
                        if (quote != null && quote.homepage != null) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            // The homepage string is parsed as a URI and opened with ACTION_VIEW,
                            // which is normally handled by a browser.
                            browserIntent.setData(Uri.parse(quote.homepage));
                            startActivity(browserIntent);
                        }
                    }
                }
        );

        Portfolio portfolio = MyApplication.getPortfolio();
        // A background that is null or empty counts as not loaded and leads to a fetch; any other
        // text is used as it is.
        if (portfolio.quote.background == null || portfolio.quote.background.isEmpty()) {
            loadCompleted = false;
            RefreshQuotes task = new RefreshQuotes(this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{RefreshQuotes.REFRESH_COMPANY_INFO, stockNumber});
        }
        else {
            loadCompleted = true;
            quote = portfolio.quote;
            textView_background.setText(quote.background);
            // The button's label is the homepage address itself.
            button_homepage.setText(quote.homepage);
        }
    }

    @Override
    public void setResult(Portfolio portfolio) {
        loadCompleted = true;
        quote = portfolio.quote;
        textView_background.setText(quote.background);
        button_homepage.setText(quote.homepage);

        // refreshItem is still null if the menu has not been built yet; onCreateOptionsMenu then
        // sees loadCompleted and hides the item itself.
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
        getMenuInflater().inflate(R.menu.company_info, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        // A finished load hides the item, and one still running shows the progress layout in its
        // place.
        if (loadCompleted) {
            refreshItem.setVisible(false);
        }
        else
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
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
