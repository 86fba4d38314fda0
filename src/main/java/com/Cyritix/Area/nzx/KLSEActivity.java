/*
 * Shows market statistics (gainer, loser and unchanged counts plus volume) and a chart picked from
 * a spinner. Each spinner selection or refresh action calls loadData, which starts two tasks on
 * the thread pool: RefreshQuotes with REFRESH_KLSE_INFO_SUMMARY, whose result arrives in
 * setResult, and DownloadChart with the selected chart code, whose bitmap arrives in setChart. The
 * refresh menu item shows a progress view while loading; setResult switches it off, and setChart
 * does not touch it.
 */
package com.Cyritix.Area.nzx;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Cyritix.Area.nzx.domain.Market;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.task.DownloadChart;
import com.Cyritix.Area.nzx.task.RefreshQuotes;

public class KLSEActivity extends AppCompatActivity implements AsyncActivity {
    private static final String TAG = "com.Cyritix.Area.nzx.KLSEActivity";
    /**
     * Spinner position, used as the index into chartOptions.
     */
    private int currentChartOption = 0;
    private String[] chartOptions;

    private TextView upcount_view;
    private TextView downcount_view;
    private TextView unchangecount_view;
    private TextView volume_view;

    private ImageView indexChart;
    private Spinner mSpinner;
    private Menu mMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_klse);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Spinner positions index this array, so it needs at least as many entries as the spinner
        // offers.
        chartOptions = getResources().getStringArray(R.array.chart_klse_dropdown_code);

        upcount_view = (TextView) findViewById(R.id.market_stat_up);
        downcount_view = (TextView) findViewById(R.id.market_stat_down);
        unchangecount_view = (TextView) findViewById(R.id.market_stat_unchanged);
        volume_view = (TextView) findViewById(R.id.market_stat_volume);
        indexChart = (ImageView) findViewById(R.id.market_stat_chart);

        mSpinner = (Spinner) findViewById(R.id.market_stat_spinner);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentChartOption = position;
                loadData();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void loadData() {
        setRefreshActionButtonState(true);
        // No task handles are kept, so repeated loads are not cancelled and each result is applied
        // whenever it arrives.
        new RefreshQuotes(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{RefreshQuotes.REFRESH_KLSE_INFO_SUMMARY, " "});
        DownloadChart downloadChart = new DownloadChart(this);
        downloadChart.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{DownloadChart.DOWNLOAD_KLSE_SUMMARY, chartOptions[currentChartOption]});

    }

    @Override
    public void setResult(Portfolio result) {
        // When the summary is null the views keep their previous text, but the progress indicator
        // is still cleared below.
        Market asx = result.asx;

        if(asx != null) {
            upcount_view.setText(asx.gainers);
            downcount_view.setText(asx.losers);
            unchangecount_view.setText(asx.unchanged);
            volume_view.setText(asx.volume);

            MyApplication.setPortfolio(result);
        }

        setRefreshActionButtonState(false);
    }

    @Override
    public void setChart(Bitmap chart) {
        indexChart.setImageBitmap(chart);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.klse, menu);

        // Switched on here because the first loadData can run before the menu exists, when
        // setRefreshActionButtonState does nothing.
        setRefreshActionButtonState(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.action_refresh:
                loadData();
                return true;
            case R.id.action_settings:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Does nothing until the menu is created or if it lacks action_refresh; true swaps in the
     * progress layout, false restores the default icon.
     */
    public void setRefreshActionButtonState(final boolean refreshing) {
        if (mMenu != null) {
            final MenuItem refreshItem = mMenu.findItem(R.id.action_refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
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
