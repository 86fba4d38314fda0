/*
 * Shows an announcement fetched in the background. onCreate starts DownloadWebContent with this
 * screen as its AsyncContent, and setContent takes the result: it renders the result as HTML in
 * the WebView, or puts a notice in the empty-text view. The result and the options menu can arrive
 * in either order. Both paths therefore check loadCompleted and refreshItem, so the progress
 * spinner shows only while loading and the refresh item is hidden once done.
 */
package com.Cyritix.Area.nzx;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.Cyritix.Area.nzx.task.DownloadWebContent;

/**
 * Shows one announcement's page, fetched through DownloadWebContent with the type and url
 * extras, as HTML. Its relative links resolve against the NZX site.
 */
public class HeadlineContentActivity extends AppCompatActivity implements AsyncContent {
    public static final String CONTENT_TYPE = "type";
    public static final String CONTENT_URL = "url";
    public static final String COMPANY_NAME = "company_name";
    private static final String BASE_URL = "https://www.nzx.com";

    private WebView webView;
    private TextView textView_empty;
    private MenuItem refreshItem;
    /**
     * Set by setContent; onCreateOptionsMenu reads it when the menu is built after the result has
     * come.
     */
    private boolean loadCompleted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headline_content);
        Bundle extras = getIntent().getExtras();

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // The market-wide list passes no company name; the screen's label stays then.
        if (extras.getString(COMPANY_NAME) != null) {
            toolbar.setTitle(extras.getString(COMPANY_NAME));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.headline_content_webView);
        textView_empty = (TextView) findViewById(R.id.headline_content_empty);

        loadCompleted = false;
        // The thread pool runs this fetch beside other AsyncTasks instead of queueing it on the
        // serial default executor; type and url are passed in that order.
        new DownloadWebContent(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                extras.getString(CONTENT_TYPE), extras.getString(CONTENT_URL));
    }

    @Override
    public void setContent(String content) {
        loadCompleted = true;
        // Null comes when offline or when the fetch failed outright.
        if (content == null) {
            textView_empty.setText("Sorry, content is not available.");
        } else {
            textView_empty.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // loadDataWithBaseURL is used rather than loadUrl because the page arrives as a
            // string; a null history URL keeps none.
            webView.loadDataWithBaseURL(BASE_URL, content, "text/html", "UTF-8", null);
        }
        // Null when the menu is not built yet; onCreateOptionsMenu then hides the item itself,
        // going by loadCompleted.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.company_info, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        if (loadCompleted) {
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
