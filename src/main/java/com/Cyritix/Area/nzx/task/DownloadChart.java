/*
 * Fetches a chart image on a background thread and hands it to the activity on the UI thread.
 * doInBackground chooses the three- or two-argument chart call by the number of params. No network
 * or any exception gives null, and null is still passed to setChart.
 */
package com.Cyritix.Area.nzx.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.Cyritix.Area.nzx.AsyncActivity;
import com.Cyritix.Area.nzx.service.YahooAPI;
import com.Cyritix.Area.nzx.util.Util;

public class DownloadChart extends AsyncTask<String, Void, Bitmap> {

    static final String TAG = DownloadChart.class.getName();
    private AsyncActivity activity;
    public static final String DOWNLOAD_KLSE_SUMMARY = "1";
    public static final String DOWNLOAD_DAY_CHART = "2";

    public DownloadChart(AsyncActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public Bitmap doInBackground(String... params) {
        Bitmap image = null;
        if(!Util.isNetWorkAvailable())
            return image;
        try {
            // Three or more params use the three-argument call, and any extra params are ignored.
            // With fewer than two, reading params[1] throws inside the try, so the result stays
            // null.
            if (params.length > 2) {
                image = YahooAPI.getChart(params[0], params[1], params[2]);
            } else {
                image = YahooAPI.getChart(params[0], params[1]);
            }
        } catch (Exception e) {
        }
        return image;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        activity.setChart(result);
    }
}
