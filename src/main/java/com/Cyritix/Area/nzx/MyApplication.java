/*
 * Keeps process-wide state in static fields: the running Application for use as a Context, a
 * shared Portfolio returned by getPortfolio, and IDs, names and change flags that screens set and
 * read to signal each other. showErrorMessage shows a long toast with a red background and white
 * text, using the stored instance as its context.
 */
package com.Cyritix.Area.nzx;

import android.app.Application;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Cyritix.Area.nzx.domain.Portfolio;

public class MyApplication extends Application {
    public static String watchlistID;
    public static String watchlistName;

    public static boolean dataJustRestored;

    private static MyApplication instance;
    private static Portfolio portfolio = new Portfolio();

    public static boolean portfolioHasChanged = false;
    public static boolean watchlistHasChanged = false;
    public static String portfolioID = null;
    public static String portfolioName = null;
    public static boolean themeChanged = false;
    public static boolean holdingHasChanged;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null, and showErrorMessage cannot build its toast, until this has
        // run.
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static Portfolio getPortfolio() {
        return portfolio;
    }

    public static void setPortfolio(Portfolio portfolio) {

    }

    public static void showErrorMessage(String message) {
        Toast toast = Toast.makeText(instance, message, Toast.LENGTH_LONG);
        View view = toast.getView();
        view.setBackgroundColor(ContextCompat.getColor(instance, android.R.color.holo_red_dark));
        // android.R.id.message is the text view of the default toast layout, recoloured white on
        // the red background.
        TextView text = (TextView) view.findViewById(android.R.id.message);
        text.setTextColor(ContextCompat.getColor(instance, android.R.color.white));
        toast.show();
    }
}
