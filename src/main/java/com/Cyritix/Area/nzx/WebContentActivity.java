/*
 * Loads a URL taken from the launching intent into a WebView and shows an indeterminate spinner in
 * the toolbar until the page reports full progress.
 */
package com.Cyritix.Area.nzx;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebContentActivity extends AppCompatActivity {

    public static final String NEWS_URL = "url";
    public static final String NEWS_TYPE = "type";
    private static final String TAG = WebContentActivity.class.getName();

    private WebView webView;
    private MenuItem refreshItem;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);


        Bundle extras = getIntent().getExtras();

        // Expects the extras bundle to carry the address under NEWS_URL.
        String url = extras.getString(NEWS_URL);
        webView = (WebView) findViewById(R.id.web_content_webView);
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebChromeClient reports 0 to 100 while the window progress scale runs to 10000,
                // hence the factor of 100; at 100 the spinner item is cleared and hidden if the
                // menu exists by then.
                WebContentActivity.this.setProgress(newProgress * 100);
                if (newProgress == 100) {
                    if (refreshItem != null) {
                        refreshItem.setActionView(null);
                        refreshItem.setVisible(false);
                    }
                }
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_content, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        // The spinner is set as soon as the menu exists and is removed by onProgressChanged.
        refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any further action.
        if (id == R.id.action_settings) {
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
