package com.Cyritix.Area.nzx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Html.ImageGetter that returns an empty placeholder at once and fills it when the download
 * finishes, so Html.fromHtml never waits on the network.
 */
public class URLImageParser implements Html.ImageGetter {
    Context c;
    TextView container;
    int scale = 80;
    private static final String TAG = URLImageParser.class.getName();

    /***
     * Construct the URLImageParser which will execute AsyncTask and refresh the container
     *
     * @param t the TextView to refresh once an image has loaded
     * @param c the context used to create the drawables
     */
    public URLImageParser(TextView t, Context c) {
        this.c = c;
        this.container = t;
    }

    @Override
    public Drawable getDrawable(String source) {
        URLDrawable urlDrawable = new URLDrawable(null, null);

        if (source != null) {
            // The source gets "http:" prepended, so only protocol-relative sources such as
            // "//host/a.png" form a valid URL. A null source leaves the placeholder empty for
            // good.
            new ImageGetterAsyncTask(urlDrawable).execute("http:" + source);
        }
        // return reference to URLDrawable which will asynchronously load the
        // image specified in the src tag
        return urlDrawable;
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        URLDrawable urlDrawable;

        public ImageGetterAsyncTask(URLDrawable d) {
            this.urlDrawable = d;
        }

        @Override
        public Drawable doInBackground(String... params) {
            // Runs off the UI thread. Only the first parameter is used.
            String source = params[0];
            return fetchDrawable(source);
        }

        /**
         * Refresh the container
         *
         * @param result the loaded drawable, or null if loading failed
         */
        @Override
        public void onPostExecute(Drawable result) {
            // onPostExecute runs on the UI thread, so the container may be touched here. A null
            // result leaves the placeholder blank and the layout unchanged.
            if (result != null) {
                // Bounds add scale to each side, matching fetchDrawable: a 100x50 image occupies
                // 180x130.
                urlDrawable.setBounds(0, 0, scale + result.getIntrinsicWidth(), scale + result.getIntrinsicHeight());
                // change the reference of the current drawable to the result from the HTTP call
                urlDrawable.drawable = result;
                // redraw the image by invalidating the container
                URLImageParser.this.container.invalidate();
                // re-calculate the height of the container
                URLImageParser.this.container.setHeight((URLImageParser.this.container.getHeight() + result.getIntrinsicHeight()));
            }
        }

        /***
         * Get the Drawable from URL
         *
         * @param urlString the image URL
         * @return the drawable, or null if it could not be loaded
         */
        public Drawable fetchDrawable(String urlString) {
            // Any failure returns null rather than throwing. This includes a stream BitmapFactory
            // cannot decode, where it returns null and getWidth throws.
            try {
                URLConnection connection = new URL(urlString).openConnection();
                connection.connect();
                InputStream in = new BufferedInputStream(connection.getInputStream());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();

                Drawable drawable = new BitmapDrawable(c.getResources(), bitmap);
                drawable.setBounds(0, 0, bitmap.getWidth() + scale, bitmap.getHeight() + scale);
                return drawable;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Open a GET connection to the URL and return its stream
         *
         * @param urlString the URL to open
         * @return the response stream
         * @throws MalformedURLException
         * @throws IOException
         */
        private InputStream fetch(String urlString) throws MalformedURLException, IOException {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            return connection.getInputStream();
        }
    }
}
