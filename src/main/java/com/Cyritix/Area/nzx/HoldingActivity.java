/*
 * Loads the transaction portfolio on a background task and shows it. loadData starts RefreshQuotes
 * in holdings mode with the openOnly flag, and setResult fills the list and the five total fields
 * from the returned portfolio. The same load runs on create, when the show-all item toggles
 * openOnly, and on resume when the shared MyApplication.holdingHasChanged flag is set.
 * loadCompleted and refreshItem let the result and the options menu arrive in either order, with
 * the spinner showing only while loading. A row tap opens that holding's transaction history, and
 * the graph item passes the last loaded holdings through the shared portfolio.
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

import com.Cyritix.Area.nzx.adapter.HoldingAdapter;
import com.Cyritix.Area.nzx.domain.Holding;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.task.RefreshQuotes;
import com.Cyritix.Area.nzx.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The transaction portfolio: one row per holding with the portfolio totals above. It shows held
 * positions only, or all positions, and reloads when a transaction has changed.
 */
public class HoldingActivity extends AppCompatActivity implements AsyncActivity {
    private HoldingAdapter adapter;
    /**
     * The holdings listed, handed to the chart: a share's history puts its own list in the shared
     * portfolio.
     */
    private List<Holding> holdings;
    private MenuItem refreshItem;
    /**
     * False from each loadData until its setResult; onCreateOptionsMenu reads it when the menu is
     * built after a load has ended.
     */
    private boolean loadCompleted = false;
    /**
     * "Y" lists held positions only; "N" lists every position, closed ones too.
     */
    private String openOnly = "Y";

    private TextView textView_empty;
    private TextView text_marketValue;
    private TextView text_investmentValue;
    private TextView text_unrealizedGainLoss;
    private TextView text_todayGainLoss;
    private TextView text_dividend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holding);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(R.string.holding_title);
        toolbar.setSubtitle(MyApplication.portfolioName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        text_marketValue = (TextView) findViewById(R.id.holding_text_market_value);
        text_investmentValue = (TextView) findViewById(R.id.holding_text_investment_value);
        text_unrealizedGainLoss = (TextView) findViewById(R.id.holding_text_unrealized_gainloss);
        text_todayGainLoss = (TextView) findViewById(R.id.holding_text_today_gainloss);
        text_dividend = (TextView) findViewById(R.id.holding_text_dividend);
        textView_empty = (TextView) findViewById(R.id.holding_text_empty);

        adapter = new HoldingAdapter(this, new ArrayList<Holding>());
        ListView listView = (ListView) findViewById(R.id.holding_list_view);
        // The empty view shows while the adapter has no rows, including during the first load.
        listView.setEmptyView(textView_empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Holding holding = (Holding) adapter.getItem(position);
                // TrxHistoryActivity shows these texts as they are until its own reload.
                Intent intent = new Intent(HoldingActivity.this, TrxHistoryActivity.class);
                intent.putExtra(TrxHistoryActivity.STOCK_NUMBER, holding.stockNumber);
                intent.putExtra(TrxHistoryActivity.STOCK_CODE, holding.stockCode);
                intent.putExtra(TrxHistoryActivity.COMPANY_NAME, holding.company);
                // The values travel as formatted strings, made with the same formatters this
                // screen uses, rather than as numbers.
                intent.putExtra(TrxHistoryActivity.ON_HAND, Util.volumeFormatter.format(holding.quantityOnHand));
                intent.putExtra(TrxHistoryActivity.AVG_PRICE, Util.priceFormatter.format(holding.averagePrice));
                intent.putExtra(TrxHistoryActivity.INVST_VALUE, Util.valueFormatter.format(holding.costValue));
                intent.putExtra(TrxHistoryActivity.REALIAZED_GAINLOSS, Util.valueFormatter.format(holding.realizedGainLoss));
                intent.putExtra(TrxHistoryActivity.TOTAL_DIVIDEND, Util.valueFormatter.format(holding.dividendAmount));
                startActivity(intent);
            }
        });

        loadData();
    }

    private void loadData() {
        loadCompleted = false;
        // Null on the call from onCreate, as the menu is not built yet; onCreateOptionsMenu then
        // shows the spinner, going by loadCompleted. On later loads the item, hidden after the
        // previous one, is shown again with the spinner.
        if (refreshItem != null) {
            refreshItem.setVisible(true);
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
        // The mode constant comes first and openOnly second; the thread pool keeps this load from
        // waiting behind other AsyncTasks.
        new RefreshQuotes(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{RefreshQuotes.REFRESH_HOLDINGS, openOnly});
    }

    @Override
    public void setResult(Portfolio portfolio) {
        loadCompleted = true;
        // The empty text is set only once a result is in, so it describes the result rather than
        // the wait.
        textView_empty.setText(R.string.holding_empty);
        // Keeps the list the adapter shows so that the graph item can hand the same list on.
        adapter.setData(holdings = portfolio.holdings);

        text_marketValue.setText(Util.valueFormatter.format(portfolio.totalMarketValue));
        text_investmentValue.setText(Util.valueFormatter.format(portfolio.totalInvestmentValue));
        text_unrealizedGainLoss.setText(gainLoss(portfolio.totalUnrealizedGainLoss, portfolio.totalUnrealizedGainLossPercent));
        text_todayGainLoss.setText(gainLoss(portfolio.totalTodayGainLoss, portfolio.totalTodayGainLossPercent));
        text_dividend.setText(Util.valueFormatter.format(portfolio.totalDividendReceived));

        if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
    }

    /**
     * The same form as a holding row: "+1,234.00(5.00%)", the percentage given as a fraction.
     */
    private String gainLoss(double amount, double fraction) {
        return (amount > 0 ? "+" : "") + Util.valueFormatter.format(amount)
                + "(" + Util.percentFormatter.format(fraction) + ")";
    }

    /**
     * Required by AsyncActivity; this screen draws no chart.
     */
    @Override
    public void setChart(Bitmap bitmap) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by the transaction screens when a record was added, changed or removed.
        if (MyApplication.holdingHasChanged) {
            // Cleared before the load starts, so that only a later change triggers another reload.
            MyApplication.holdingHasChanged = false;
            loadData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.holding, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        if (loadCompleted) {
            refreshItem.setVisible(false);
        } else {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
        // The item's title names the view a tap would switch to, so it follows openOnly each time
        // the menu is built.
        menu.findItem(R.id.action_show_all).setTitle(
                "Y".equals(openOnly) ? R.string.holding_show_all : R.string.holding_show_held);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_show_all:
                // Flips between "Y" and "N" and reloads, so the task is started with the new
                // value.
                openOnly = "Y".equals(openOnly) ? "N" : "Y";
                item.setTitle("Y".equals(openOnly) ? R.string.holding_show_all : R.string.holding_show_held);
                loadData();
                return true;
            case R.id.action_holding_graph:
                // The shared portfolio carries the list to the next screen; before the first
                // result, holdings is still null.
                MyApplication.getPortfolio().holdings = holdings;
                startActivity(new Intent(this, HoldingGraphActivity.class));
                return true;
            case R.id.action_add_trx:
                intent = new Intent(this, SearchActivity.class);
                intent.putExtra(SearchActivity.SEARCH_TYPE, "A");
                startActivity(intent);
                return true;
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
