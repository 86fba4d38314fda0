/*
 * Fetches announcement content in the background and passes the text, or null, to
 * AsyncContent.setContent on the UI thread.
 */
package com.Cyritix.Area.nzx.task;

import android.os.AsyncTask;

import com.Cyritix.Area.nzx.AsyncContent;
import com.Cyritix.Area.nzx.service.NZXAPI;
import com.Cyritix.Area.nzx.util.Util;

public class DownloadWebContent extends AsyncTask<String, Void, String> {

    static final String TAG = DownloadWebContent.class.getName();
    public static final String DOWNLOAD_NZX_ANN = "1";
    private AsyncContent activity;

    public DownloadWebContent(AsyncContent activity) {
        super();
        this.activity = activity;
    }

    @Override
    public String doInBackground(String... params) {
        String content = null;
        if(!Util.isNetWorkAvailable())
            return content;
        try {
            // Only action code "1" is handled. Any other code, no network or an exception leaves
            // the content null.
            if (DOWNLOAD_NZX_ANN.equals(params[0])) {
                content = NZXAPI.getAnnouncementsContent(params[1]);
            }
        } catch (Exception e) {
        }
        return content;
    }

    @Override
    public void onPostExecute(String result) {
        activity.setContent(result);
    }
}
