/*
 * Displays one image downloaded from the URL given in the launching intent's IMAGE_URL extra.
 * onCreate starts a DownloadChart task on the thread-pool executor with this activity as its
 * callback, and setChart later puts the bitmap in the ImageView. While the download runs, the
 * refresh menu item shows an indeterminate progress view. The loading flag covers the case where
 * the menu is created after the download has already begun.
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
import android.widget.ImageView;

import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.task.DownloadChart;

public class ImageViewActivity extends AppCompatActivity implements AsyncActivity {
    private static final String TAG = ImageViewActivity.class.getName();

    public static final String IMAGE_URL = "url";

    private ImageView imageView;
    private Menu mMenu;
    private String mImageURL;
    private boolean loading = true;
    private MenuItem refreshItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        Intent parentIntent = getIntent();

        // The activity must be started with extras carrying IMAGE_URL, since getExtras() is
        // dereferenced directly.
        mImageURL = parentIntent.getExtras().getString(IMAGE_URL);

        //Change My_Toolbar as the default actionbar of windows
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        //Show or hide the Title of the Activity
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //Enable a button which navigate back to the main/parent activity
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageView = (ImageView) findViewById(R.id.image_imageview);

        loadChart();
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored mMenu, or when the menu has no refresh
     * item. While refreshing, the item is shown with the progress layout; otherwise its action
     * view is cleared and the item is hidden.
     */
    public void setRefreshActionButtonState(boolean refreshing) {
        if (mMenu != null) {
            final MenuItem refreshItem = mMenu.findItem(R.id.action_refresh);
            if (refreshItem == null) {
                return;
            }
            if (refreshing) {
                refreshItem.setVisible(true);
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                refreshItem.setActionView(null);
                refreshItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.company_info, menu);
        // The menu may be created after loadChart ran, when mMenu was still null; the loading flag
        // replays the progress state onto the new menu.
        if (loading) {
            setRefreshActionButtonState(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void loadChart(){
        loading = true;
        setRefreshActionButtonState(true);
        DownloadChart chart = new DownloadChart(this);
        // The task receives the string "4" followed by the image URL, and its result comes back
        // through setChart.
        chart.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{"4",mImageURL});
    }

    @Override
    public void setChart(Bitmap bitmap) {
        // Cleared before hiding the progress, so a menu created later does not show it again.
        loading = false;
        imageView.setImageBitmap(bitmap);
        setRefreshActionButtonState(false);
    }

    public void setContent(String content) {

    }

    @Override
    public void setResult(Portfolio portfolio) {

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
