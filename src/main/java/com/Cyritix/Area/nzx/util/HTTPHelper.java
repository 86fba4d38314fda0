/*
 * Fetches a URL with a plain HTTP GET and returns the body as one string, with each line ending in
 * '\n'. getWebContent opens the connection, sets the timeouts, then reads the stream through
 * readIt. Any failure during the request is printed and absorbed.
 */
package com.Cyritix.Area.nzx.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPHelper {

    private static final String TAG = HTTPHelper.class.getName();

    // Returns the page body, or the given URL itself if the request fails
    public static String getWebContent(String urlStr) throws IOException {
        URL url = null;
        String content = urlStr;
        InputStream is = null;

            try {
                url  = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(30000);
                conn.setRequestMethod("GET");
                conn.connect();
                // The status code is read but not checked. For an error status, getInputStream
                // throws, and the catch leaves content equal to the URL.
                conn.getResponseCode();
                is = conn.getInputStream();
                // Convert the InputStream into a string
                content = readIt(is);

            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (is != null) {
                    // The stream is closed in finally. An IOException from close is not caught
                    // here and propagates, which is why the method declares IOException.
                    is.close();
                }
            }

        return content;
    }

    private static String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuffer buf = new StringBuffer();
        String line = null;
        // readLine drops each line terminator and the loop appends '\n', so "a\r\nb" comes back as
        // "a\nb\n". The reader uses the platform default charset.
        while ((line = reader.readLine()) != null) {
            buf.append(line);
            buf.append("\n");
        }
        return  new String(buf.toString());
    }
}
