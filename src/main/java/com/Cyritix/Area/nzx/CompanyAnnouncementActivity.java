/*
 * Lists the announcements of one stock, whose code and company name come in the launching intent.
 * loadData starts a single RefreshQuotes fetch with REFRESH_ANNOUNCEMENT, and setResult hands the
 * announcements of portfolio.quote to the adapter. Tapping a row opens HeadlineContentActivity on
 * that announcement's url. The spinner in the action bar is tied to two things that can arrive in
 * either order, the menu (mMenu) and the fetch (loadCompleted), and showProgress only shows it
 * once the menu exists and the fetch is still running.
 */
package com.Cyritix.Area.nzx;

import android.content.Intent;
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

import com.Cyritix.Area.nzx.adapter.AnnouncementAdapter;
import com.Cyritix.Area.nzx.domain.Announcement;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.task.DownloadWebContent;
import com.Cyritix.Area.nzx.task.RefreshQuotes;

import java.util.ArrayList;
import java.util.List;

public class CompanyAnnouncementActivity extends AppCompatActivity implements AsyncActivity{
    private static final String TAG = "com.Cyritix.Area.nzx." + CompanyAnnouncementActivity.class.getSimpleName();
    public static final String STOCK_NUMBER = "stock";
    public static final String COMPANY_NAME = "name";
    /**
     * Stays null when the intent carries no extras, and it is then passed on to the fetch as null.
     */
    private String stockNumber = null;
    private String companyName = null;
    private ListView listView;
    private AnnouncementAdapter adapter;
    private List<Announcement> announcements;
    private String annType;
    private Menu mMenu;
    private MenuItem refreshItem;
    private TextView empty = null;
    /**
     * Set to false when a fetch starts and to true in setResult; onCreateOptionsMenu and
     * showProgress read it to decide whether to show the spinner.
     */
    private boolean loadCompleted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_announcement);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            stockNumber = extras.getString(STOCK_NUMBER);
            companyName = extras.getString(COMPANY_NAME);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        empty = (TextView) findViewById(R.id.company_announcement_empty);
        listView = (ListView) findViewById(R.id.company_announcement_list_view);
        announcements = new ArrayList<>();
        adapter = new AnnouncementAdapter(this, announcements);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        Intent intent = new Intent(CompanyAnnouncementActivity.this, HeadlineContentActivity.class);
                        // The adapter's item at the tapped position is cast to Announcement to get
                        // its url.
                        Announcement ann = (Announcement) adapter.getItem(position);
                        intent.putExtra("type", DownloadWebContent.DOWNLOAD_NZX_ANN);
                        intent.putExtra("url", ann.url);
                        intent.putExtra("company_name", companyName);
                        startActivity(intent);
                    }
                }
        );

        loadData();
    }

    private void loadData() {
        // Cleared before showProgress, because showProgress(true) does nothing once a load is
        // marked complete.
        loadCompleted = false;
        // Called from onCreate, mMenu is still null, so nothing shows yet; onCreateOptionsMenu
        // shows the spinner once the menu is built.
        showProgress(true);
        RefreshQuotes task = new RefreshQuotes(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{RefreshQuotes.REFRESH_ANNOUNCEMENT, stockNumber});
    }

    @Override
    public void setResult(Portfolio portfolio) {
        loadCompleted = true;
        // The empty view and its text are set only when results arrive, so "No record found."
        // never shows while the fetch is still running.
        empty.setText("No record found.");
        listView.setEmptyView(empty);
        adapter.setData(portfolio.quote.announcements);
        showProgress(false);
    }

    @Override
    public void setChart(Bitmap bitmap) {

    }

    /**
     * Showing needs both an unfinished load and a built menu, and it keeps the item in
     * refreshItem; hiding only works on an item that was kept this way.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (!loadCompleted && mMenu != null) {
                refreshItem = mMenu.findItem(R.id.action_refresh);
                refreshItem.setVisible(true);
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            }
        }
        else {
            if (refreshItem != null) {
                refreshItem.setActionView(null);
                refreshItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_company_announcement, menu);
        // Covers the usual order, where the menu is built after loadData has started.
        if (!loadCompleted) showProgress(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_settings) {
            // Consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
