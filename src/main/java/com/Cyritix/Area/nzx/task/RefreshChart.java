/*
 * Loads chart data for one symbol in the background and delivers the resulting Portfolio to an
 * AsyncChartActivity. params[0] must be the intra-day action code, params[1] the symbol and
 * params[2] a numeric tab index. On no network, an unknown code or any exception, MyApplication's
 * portfolio is returned instead. Delivery is skipped when the receiver is a detached Fragment.
 */
package com.Cyritix.Area.nzx.task;

import android.app.Fragment;
import android.os.AsyncTask;

import com.Cyritix.Area.nzx.AsyncChartActivity;
import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.service.YahooChartAPI2;
import com.Cyritix.Area.nzx.util.Util;

public class RefreshChart extends AsyncTask<String, Void, Portfolio> {

    final String TAG = RefreshChart.class.getName();
    public static final String REFRESH_INTRA_DAY  = "1";
    private AsyncChartActivity activity;

    public RefreshChart(AsyncChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public Portfolio doInBackground(String... params) {
        // The fallback result: any path that does not replace it returns MyApplication's
        // portfolio.
        Portfolio portfolio = MyApplication.getPortfolio();
        if (!Util.isNetWorkAvailable()) {
            return portfolio;
        }
        try {
            if (REFRESH_INTRA_DAY.equals(params[0])) {

                String symbol = params[1];
                String tab = params[2];

                // 0 = intra-day, 1 = five days, otherwise historic range
                int index = Integer.parseInt(tab);
                // Example: tab "3" goes to getHistoricChartData(symbol, 3). A tab such as "x"
                // throws NumberFormatException, which the catch absorbs, so the fallback portfolio
                // is returned.
                if (index == 0) {
                    portfolio = YahooChartAPI2.getIntraDayChartData(symbol);
                } else if (index == 1) {
                    portfolio = YahooChartAPI2.get5dayChartData(symbol);
                } else {
                    portfolio = YahooChartAPI2.getHistoricChartData(symbol, index);
                }
            }
        } catch (Exception e) {
        }
        return portfolio;
    }

    @Override
    public void onPostExecute(Portfolio portfolio) {
        if (activity != null) {
            // A receiver that is not a Fragment always gets the data. A Fragment gets it only
            // while it is not detached.
            if (!(activity instanceof Fragment)) {
                activity.setChartData(portfolio);
            } else if (!((Fragment) activity).isDetached()) {
                activity.setChartData(portfolio);
            }
        }
    }
}
