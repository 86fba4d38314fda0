/*
 * Shows one stock's live quote and a price and volume chart, and links to that stock's other
 * detail screens. onCreate reads the code, number and caller from the intent extras, binds the
 * views, and then calls refreshData. refreshData starts a quote task and a chart task side by side
 * on the thread pool. Their results return through setResult, which fills the text fields and
 * colours the screen by the price change, and setChartData, which builds the chart with
 * AChartEngine. The period buttons set chartOption, which decides what the chart task fetches and
 * how the x labels are formatted. The options menu opens other activities for the loaded quote,
 * and it adds or removes the stock in the watchlist database.
 */
package com.Cyritix.Area.nzx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Cyritix.Area.nzx.db.PortfolioDB;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.task.RefreshChart;
import com.Cyritix.Area.nzx.task.RefreshQuotes;
import com.Cyritix.Area.nzx.util.Constant;
import com.Cyritix.Area.nzx.util.Util;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Acts as the callback target for both background tasks, for pull-to-refresh and for every button,
 * so the shared fields (quote, chartOption, the view references) are all read and written on the
 * UI thread through these callbacks.
 */
public class QuoteDetailActivity extends AppCompatActivity implements AsyncActivity, AsyncChartActivity, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
{
    private static final String TAG = "com.Cyritix.Area.nzx.QuoteDetailActivity";
    /**
     * Intent extra keys that onCreate reads with getString, so callers must put String values
     * under them; the launching intent must carry extras, because onCreate reads the bundle
     * without a null check.
     */
    public static final String STOCK_CODE   = "code";
    public static final String STOCK_NUMBER = "number";
    public static final String CALL_FROM    = "where";

    private RelativeLayout layout_panel;
    private SwipeRefreshLayout mSwipeLayout;

    /* assign quote value to those components */
    private TextView textView_companyName;
    private TextView textView_stockCode;
    private TextView textView_last_traded_time;
    private TextView textView_last;
    private TextView textView_prvClose;
    private TextView textView_percentage;
    private TextView textView_change;
    private TextView textView_open;

    private TextView textView_dayLow;
    private TextView textView_dayHigh;
    private TextView textView_volume;
    private TextView textView_avg_volume;
    private TextView textView_yearLow;
    private TextView textView_yearHigh;
    private TextView textView_market_cap;
    private TextView textView_pe;
    private TextView textView_eps;

    private LinearLayout chart_layout;
    private ProgressBar progress_bar;

    private Button btn_1d, btn_5d, btn_1m, btn_6m, btn_1y, btn_5y, btn_t;
    private FloatingActionButton btn_fab_add;
    /**
     * Takes values 0 to 5 in the button order 1D, 5D, 1M, 6M, 1Y, 5Y. It is sent to RefreshChart
     * as a string, picks the date pattern in getDateFormat, caps the x axis only when it is 0, and
     * is forwarded to ChartActivity as "period".
     */
    private int chartOption = 0; /* chart option ( 1D, 5D, 1M, 6M, 1Y, 5Y) */
    private Menu mMenu;

    /**
     * Stays null until the first setResult that delivers a non-empty quote list; the add button
     * and the options menu check for this before they use it.
     */
    private StockQuote quote;
    private String stockCode, stockNumber;

    private String callFrom;
    /**
     * Cached watchlist flag; refreshInFavouriteStatus overwrites it from the database, so the
     * database stays the source of truth.
     */
    private boolean inFavourite = false;
    private boolean removeFromPortfolio = false;

    private Toolbar mToolbar;

    /**
     * Builds a banner ad with the placement id from the string resource and adds it to the
     * adViewContainer view. It must run after setContentView, because it looks that container up
     * in the inflated layout.
     */
    private void showbanner() {

        RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);

        AdView adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_320_50);

        //Add the ad view to your activity layout
        adViewContainer.addView(adView);
        AdSettings.addTestDevice("HASHED ID");

        //Request an ad
        adView.loadAd();
    }


    /**
     * The order matters here: the layout must be inflated before any findViewById, the toolbar
     * must be installed before getSupportActionBar is used, and setUpScreen must bind the text
     * views before refreshData starts the tasks whose callbacks write to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_detail);

        /* initial setup */
        Bundle bundle = getIntent().getExtras();
        stockCode = bundle.getString(STOCK_CODE);
        stockNumber = bundle.getString(STOCK_NUMBER);
        callFrom = bundle.getString(CALL_FROM);
        mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        mToolbar.setTitle(stockCode);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); /* show back arrow */
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9E9E9E")));
        // Replaces the app-wide portfolio's quote with a fresh empty StockQuote before this
        // screen's tasks start.
        MyApplication.getPortfolio().quote = new StockQuote();

        removeFromPortfolio = ("p".equals(callFrom)); /* called from portfolio activity */

        /* create swipe container */
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_quote_detail);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
        mSwipeLayout.setOnRefreshListener(this);
        // The first argument false keeps the spinner from scaling; the spinner starts 200 pixels
        // above the top and rests 16 pixels below it.
        mSwipeLayout.setProgressViewOffset(false, -200, 16);

        /* button listeners */
        btn_fab_add  = (FloatingActionButton) findViewById(R.id.quote_detail_fab_add);
        btn_1d       = (Button) findViewById(R.id.quote_detail_btn_chart_1D);
        btn_5d       = (Button) findViewById(R.id.quote_detail_btn_chart_5D);
        btn_1m       = (Button) findViewById(R.id.quote_detail_btn_chart_1M);
        btn_6m       = (Button) findViewById(R.id.quote_detail_btn_chart_6M);
        btn_1y       = (Button) findViewById(R.id.quote_detail_btn_chart_1Y);
        btn_5y       = (Button) findViewById(R.id.quote_detail_btn_chart_5Y);
        btn_t        = (Button) findViewById(R.id.quote_detail_btn_chart_T);
        // The seven chart buttons and the add button all share this activity as their listener,
        // and onClick tells them apart by view id.
        btn_fab_add.setOnClickListener(this);
        btn_1d.setOnClickListener(this);
        btn_1m.setOnClickListener(this);
        btn_6m.setOnClickListener(this);
        btn_1y.setOnClickListener(this);
        btn_5y.setOnClickListener(this);
        btn_5d.setOnClickListener(this);
        btn_t.setOnClickListener(this);

        // Sets a neutral status bar colour until updateScreen replaces it with a colour based on
        // the price direction.
        setStatusBackgroundColor(ContextCompat.getColor(this, R.color.price_grey_dark));
        setUpScreen();
        refreshData();
    }

    @Override
    public void onRefresh()
    {
        refreshData();
    }

    /* reload the quote and the chart */
    public void refreshData()
    {
        // The swipe spinner is turned on here and turned off only in setResult, so it follows the
        // quote task alone; the chart task started alongside it reports to setChartData on its own
        // schedule. Both tasks use the thread pool executor, so they can run at the same time.
        mSwipeLayout.setRefreshing(true);

        /* update stock quote */
        new RefreshQuotes(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RefreshQuotes.REFRESH_SINGLE_QUOTE, stockCode);

        /* refresh chart */
        new RefreshChart(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", stockCode, "" + chartOption);
    }

    /* refresh chart after button click */
    public void refreshChart()
    {
        // The progress bar shown here is hidden again in refreshChartData once the new chart view
        // has been added. The period is passed as a string, so option 3 becomes "3".
        progress_bar.setVisibility(View.VISIBLE);
        new RefreshChart(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", stockCode, "" + chartOption);
    }

    @Override
    public void setResult(Portfolio portfolio)
    {
        // Only the first quote in the result is used. An empty list keeps the previous quote and
        // screen unchanged, but the spinner is still stopped below so it cannot stay on forever.
        if (portfolio.quotes.size() > 0)
        {
            this.quote = portfolio.quotes.get(0);
            updateScreen();
        }

        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void setChart(Bitmap bitmap)
    {
        /* not in use */
    }

    @Override
    public void setChartData(Portfolio portfolio)
    {
        // The chart values arrive as lists on the portfolio's quote, and refreshChartData turns
        // them into series.
        refreshChartData(portfolio);
    }

    /**
     * Every click except the full-chart button first resets all button colours. The chosen period
     * button is then shown black on white, so only one stays highlighted. The full-chart button
     * skips the reset so the current period stays marked while ChartActivity opens. The add button
     * also resets the colours and does not highlight anything again.
     */
    @Override
    public void onClick(View view)
    {
        /* reset the background color */
        if (view.getId() != R.id.quote_detail_btn_chart_T)
            resetButtonBackground();

        switch (view.getId())
        {
            case R.id.quote_detail_fab_add:
                // The add button does nothing until a quote has loaded; when one has, it passes
                // the last price, company name and stock number to AddTrxActivity.
                if (quote != null)
                {
                    Intent intent = new Intent(this, AddTrxActivity.class);
                    intent.putExtra("price", quote.last);
                    intent.putExtra("name", quote.companyName);
                    intent.putExtra("number", quote.stockNumber);
                    startActivity(intent);
                }
                break;

            case R.id.quote_detail_btn_chart_1D:
                // Example: tapping 6M stores 3, so the chart task gets "3" and the x labels use
                // the pattern "MMM, yy".
                chartOption = 0; /* 1D */
                btn_1d.setBackgroundColor(Color.BLACK);
                btn_1d.setTextColor(Color.WHITE);
                refreshChart();
                break;

            case R.id.quote_detail_btn_chart_5D:
                chartOption = 1; /* 5D */
                btn_5d.setBackgroundColor(Color.BLACK);
                btn_5d.setTextColor(Color.WHITE);
                refreshChart();
                break;

            case R.id.quote_detail_btn_chart_1M:
                chartOption = 2; /* 1M */
                btn_1m.setBackgroundColor(Color.BLACK);
                btn_1m.setTextColor(Color.WHITE);
                refreshChart();
                break;

            case R.id.quote_detail_btn_chart_6M:
                chartOption = 3; /* 6M */
                btn_6m.setBackgroundColor(Color.BLACK);
                btn_6m.setTextColor(Color.WHITE);
                refreshChart();
                break;

            case R.id.quote_detail_btn_chart_1Y:
                chartOption = 4; /* 1Y */
                btn_1y.setBackgroundColor(Color.BLACK);
                btn_1y.setTextColor(Color.WHITE);
                refreshChart();
                break;

            case R.id.quote_detail_btn_chart_5Y:
                chartOption = 5; /* 5Y */
                btn_5y.setBackgroundColor(Color.BLACK);
                btn_5y.setTextColor(Color.WHITE);
                refreshChart();
                break;

            case R.id.quote_detail_btn_chart_T:
                // Opens the full chart only when the caller supplied a stock number, and passes
                // the currently selected period so the same range is shown there.
                if (stockNumber != null)
                {
                    Intent intent = new Intent(this, ChartActivity.class);
                    intent.putExtra("stock", stockNumber);
                    intent.putExtra("code", stockCode);
                    intent.putExtra("period", chartOption);
                    startActivity(intent);
                }

                break;
        }

        return;
    }

    private void resetButtonBackground()
    {
        // Idle button colours depend on Util.isDarkScreen; the text colour is the platform
        // darker_gray in both themes.
        int bkgColor = (Util.isDarkScreen()? Color.parseColor("#555555"): Color.parseColor("#F1F3FB"));
        int txtColor = ContextCompat.getColor(this, android.R.color.darker_gray);

        btn_1d.setBackgroundColor(bkgColor);
        btn_1m.setBackgroundColor(bkgColor);
        btn_6m.setBackgroundColor(bkgColor);
        btn_1y.setBackgroundColor(bkgColor);
        btn_5y.setBackgroundColor(bkgColor);
        btn_5d.setBackgroundColor(bkgColor);
        btn_t.setBackgroundColor(bkgColor);

        btn_1d.setTextColor(txtColor);
        btn_1m.setTextColor(txtColor);
        btn_6m.setTextColor(txtColor);
        btn_1y.setTextColor(txtColor);
        btn_5y.setTextColor(txtColor);
        btn_5d.setTextColor(txtColor);
        btn_t.setTextColor(txtColor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is kept so refreshInFavouriteStatus can change the star icon later; it stays
        // null until this callback runs, and before then the status refresh does nothing.
        mMenu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.quote_detail, menu);

        refreshInFavouriteStatus();

        return true;
    }

    /**
     * Called only after a quote has arrived, and it relies on setUpScreen having bound every text
     * view. It writes the quote strings exactly as received, with no formatting.
     */
    private void updateScreen()
    {
        textView_companyName.setText(quote.companyName);
        // The trade time is appended with a " - " separator only when it is present; with a null
        // time, only the trade date is shown.
        textView_last_traded_time.setText(quote.lastTradeDate + (quote.lastTradeTime == null? "": " - " + quote.lastTradeTime));
        textView_open.setText(quote.open);
        textView_prvClose.setText(quote.prvClose);
        textView_last.setText(quote.last);
        textView_change.setText(quote.change);
        textView_percentage.setText(quote.percentChange);
        textView_volume.setText(quote.volume);
        textView_avg_volume.setText(quote.avgVolume);
        textView_dayHigh.setText(quote.dayHigh);
        textView_dayLow.setText(quote.dayLow);
        textView_yearHigh.setText(quote.yearHigh);
        textView_yearLow.setText(quote.yearLow);
        textView_market_cap.setText(quote.marketValue);
        textView_pe.setText(quote.PE);
        textView_eps.setText(quote.EPS);

        getResources();

        // The sign of the change picks the colour set: positive gives green, negative gives red,
        // and zero or an unparsable value keeps orange. Example: a change of "-0.05" parses to
        // -0.05 and selects red. The lighter shade is used for the panel and toolbar and the dark
        // shade for the status bar.
        double change = getPriceMovement();
        int bkgColor = ContextCompat.getColor(this, R.color.price_orange);
        int bkgColor_dark = ContextCompat.getColor(this, R.color.price_orange_dark);

        if (change > 0)
        {
            bkgColor = ContextCompat.getColor(this, R.color.price_green);
            bkgColor_dark = ContextCompat.getColor(this, R.color.price_green_dark);
        }
        else if (change < 0)
        {
            bkgColor = ContextCompat.getColor(this, R.color.price_red);
            bkgColor_dark = ContextCompat.getColor(this, R.color.price_red_dark);
        }

        layout_panel.setBackgroundColor(bkgColor);
        mToolbar.setBackgroundColor(bkgColor);
        setStatusBackgroundColor(bkgColor_dark);
    }

    /*
     * get price movement
     */
    private double getPriceMovement()
    {
        // Double.valueOf throws on a null or non-numeric change string; both cases are caught and
        // treated as 0, so the screen shows the neutral colour instead of crashing.
        try
        {
            return Double.valueOf(quote.change);
        }
        catch (Exception e){ }

        return 0;
    }

    /**
     * Binds every view that updateScreen and refreshChartData write to; it must run before any
     * task callback arrives.
     */
    private void setUpScreen()
    {
        this.layout_panel = (RelativeLayout) findViewById(R.id.quote_detail_panel);
        this.textView_companyName = (TextView) findViewById(R.id.quote_detail_text_company_name);
        this.textView_last_traded_time = (TextView) findViewById(R.id.quote_detail_text_last_traded_time);
        this.textView_open = (TextView) findViewById(R.id.quote_detail_text_open);
        this.textView_prvClose = (TextView) findViewById(R.id.quote_detail_text_prv_close);
        this.textView_last = (TextView) findViewById(R.id.quote_detail_text_last);
        this.textView_change = (TextView) findViewById(R.id.quote_detail_text_change);
        this.textView_percentage = (TextView) findViewById(R.id.quote_detail_text_change_percent);
        this.textView_volume = (TextView) findViewById(R.id.quote_detail_text_volume);
        this.textView_avg_volume = (TextView) findViewById(R.id.quote_detail_text_avg_volume);
        this.textView_dayHigh = (TextView) findViewById(R.id.quote_detail_text_day_high);
        this.textView_dayLow = (TextView) findViewById(R.id.quote_detail_text_day_low);
        this.textView_yearHigh = (TextView) findViewById(R.id.quote_detail_text_year_high);
        this.textView_yearLow = (TextView) findViewById(R.id.quote_detail_text_year_low);
        this.textView_market_cap = (TextView) findViewById(R.id.quote_detail_text_mrkt_cap);
        this.textView_pe = (TextView) findViewById(R.id.quote_detail_text_pe);
        this.textView_eps = (TextView) findViewById(R.id.quote_detail_text_eps);

        this.chart_layout = (LinearLayout) findViewById(R.id.quote_detail_chart_layout);
        this.progress_bar = (ProgressBar) findViewById(R.id.quote_detail_progress_bar);
    }

    /**
     * Rebuilds the whole chart each time it is called: a line series for price on scale 0 and a
     * bar-style series for volume on scale 1, each with its own y range, drawn as a time chart
     * that replaces the previous one.
     */
    private void refreshChartData(Portfolio portfolio)
    {
        MyTimeSeries priceSeries = new MyTimeSeries("", 0);
        MyTimeSeries volumeSeries = new MyTimeSeries("", 1);

        List<Float> price = portfolio.quote.chartPrice;
        List<Float> volume = portfolio.quote.chartVolume;
        List<Date> date = portfolio.quote.chartDate;

        // The loop is bounded by the size of the price list, so the date and volume lists must
        // have at least as many entries, or get(i) throws. An empty price list gives empty series.
        for (int i = 0; i < price.size(); i++)
        {
            priceSeries.add(date.get(i), price.get(i));
            volumeSeries.add(date.get(i), volume.get(i));
        }

        Calendar c = Calendar.getInstance();
        // Takes the latest x value, which is a timestamp in milliseconds, and moves it to the
        // trading end time from Constant on that same day; it is used only for the 1D axis cap
        // below.
        c.setTime(new Date((long) priceSeries.getMaxX()));
        c.set(Calendar.HOUR_OF_DAY, Constant.END_TRADING_HOUR);
        c.set(Calendar.MINUTE, Constant.END_TRADING_MIN);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Pads the price axis by one fifth of the price range on each side. Example: prices from
        // 1.00 to 1.50 give a gap of 0.10 and an axis from 0.90 to 1.60. If every price is the
        // same, the gap is 0 and both bounds equal that price.
        double gap = (priceSeries.getMaxY() - priceSeries.getMinY()) / 5;
        double max_price = priceSeries.getMaxY() + gap;
        double min_price = priceSeries.getMinY() - gap;
        // Stretching the volume axis to eight times the largest volume keeps the volume bars in
        // the bottom eighth of the chart, under the price line. Example: a peak of 2,000,000 sets
        // the axis top to 16,000,000.
        double max_volume = volumeSeries.getMaxY() * 8;

        /* create a dataset container */
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // The dataset index matches the scale number given to each series, so the renderer's
        // per-scale settings for 0 and 1 apply to price and volume in that order.
        dataset.addSeries(0, priceSeries);
        dataset.addSeries(1, volumeSeries);

        /* define how the series line should looks like */
        XYSeriesRenderer priceRenderer = new XYSeriesRenderer(); // get sub render
        priceRenderer.setLineWidth(1f);
        priceRenderer.setColor(Color.DKGRAY);/* open and close line */
        // BOUNDS_ALL fills the area between the line and the chart bounds to give a shaded area
        // under the price.
        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);/* fill color on top region */
        fill.setColor(Color.parseColor((Util.isDarkScreen()? "#757575": "#C2CBCE")));
        priceRenderer.addFillOutsideLine(fill);


        /* volume series */
        XYSeriesRenderer volumeRenderer = new XYSeriesRenderer(); // get sub render
        volumeRenderer.setColor(Color.DKGRAY);/* volume line color */
        XYSeriesRenderer.FillOutsideLine fill2 = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);/* fill color on top region */
        fill2.setColor(Color.parseColor("#9D9D93"));
        volumeRenderer.addFillOutsideLine(fill2);
        volumeRenderer.setLineWidth(2f);

        // The renderer is built with two scales so that price and volume can each have their own y
        // range.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(2);
        renderer.addSeriesRenderer(0, priceRenderer);
        renderer.addSeriesRenderer(1, volumeRenderer);

        String[] types = new String[] { "Line", "Bar" };

        // An alpha of 0 makes the margin colour fully transparent, whatever its RGB values are.
        renderer.setMarginsColor(Color.argb(0x00, 0xff, 0x00, 0x00)); /* Transparent background */
        renderer.setPanEnabled(false, false);
        int color = ((Util.isDarkScreen())? Color.WHITE: Color.BLACK);
        renderer.setPanEnabled(false, false);
        renderer.setAxesColor(color);
        renderer.setLabelsColor(color); /* x label color */
        renderer.setXLabelsColor(color);
        renderer.setYLabelsColor(0, color); /* price label */
        // This hides the volume scale labels while keeping its axis range.
        renderer.setYLabelsColor(1, Color.TRANSPARENT); /* volume label */
        renderer.setLabelsTextSize(Util.getTextSize(11));
        renderer.setXLabels(6); /* number of x label */
        // Scale 0 gets the padded price range and scale 1 gets a volume range from 0 up to the
        // stretched maximum.
        renderer.setYAxisMax(max_price, 0);
        renderer.setYAxisMin(min_price, 0);

        renderer.setYAxisMax(max_volume, 1);
        renderer.setYAxisMin(0, 1);

        renderer.setShowGrid(true); // show the x / y grid
        renderer.setShowLegend(false); // hide the top legend

        // Only the 1D view fixes the right end of both scales at the end of trading, so a chart
        // drawn during the session still shows the whole trading day with empty space after the
        // last point.
        if (chartOption == 0)/* 1 day graph, x axis ends at 17:00 */
        {
            renderer.setXAxisMax(c.getTimeInMillis(), 0);
            renderer.setXAxisMax(c.getTimeInMillis(), 1);
        }

        renderer.setClickEnabled(true);

        /* get the chart view from dataset and render */
        GraphicalView chart = ChartFactory.getTimeChartView(this, dataset, renderer, getDateFormat());

        // Add the graphical view(chart) to your activity
        this.progress_bar.setVisibility(View.INVISIBLE);
        // The old chart view is removed before the new one is added, so repeated refreshes replace
        // the chart instead of stacking copies.
        chart_layout.removeAllViews();
        chart_layout.addView(chart);
    }

    /**
     * An XYSeries that stores each Date as its epoch milliseconds on the x axis, which the time
     * chart needs. The scale number chooses which y axis the series is plotted against, and
     * getPadding is overridden to return 1.
     */
    private class MyTimeSeries extends XYSeries {
        public MyTimeSeries(String title , int scaleNumber){
            super(title , scaleNumber);
        }
        /**
         * Synchronized to match XYSeries' own add; it converts the date to milliseconds and then
         * delegates to it.
         */
        public synchronized void add(Date date, double value) {
            super.add(date.getTime(), value);
        }
        public double getPadding() {
            return 1;
        }
    }

    /* return Date pattern */
    private String getDateFormat()
    {
        // The patterns get coarser as the period grows: time of day for 1D, day and month for 5D
        // and 1M, month and two-digit year for 6M and 1Y, and year for 5Y. Any other value falls
        // back to the year.
        switch (chartOption)
        {
            case 0:
                return "HH:mm";
            case 1:
            case 2:
                return "dd MMM";
            case 3:
            case 4:
                return "MMM, yy";
            case 5:
                return "yyyy";
        }

        return "yyyy";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Until a quote has loaded, every menu item, including the up arrow, is consumed and does
        // nothing.
        if (quote == null) return true;

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Each detail screen gets the loaded quote's stock number and company name under the
            // keys "stock" and "name".
            case R.id.action_company_info:
                Intent intent = new Intent(QuoteDetailActivity.this, CompanyInfoActivity.class);
                intent.putExtra("stock", quote.stockNumber);
                intent.putExtra("name", quote.companyName);
                startActivity(intent);
                return true;
            case R.id.action_officers:
                intent = new Intent(QuoteDetailActivity.this, OfficerActivity.class);
                intent.putExtra("stock", quote.stockNumber);
                intent.putExtra("name", quote.companyName);
                startActivity(intent);
                return true;
            case R.id.action_financial_statistics:
                intent = new Intent(QuoteDetailActivity.this, FinStatisticActivity.class);
                intent.putExtra("stock", quote.stockNumber);
                intent.putExtra("name", quote.companyName);
                startActivity(intent);
                return true;
            // The balance sheet, income statement and cash flow items all open StatementActivity
            // and differ only in the "type" extra, which is taken from the RefreshQuotes
            // constants.
            case R.id.action_balance_sheet:
                intent = new Intent(QuoteDetailActivity.this, StatementActivity.class);
                intent.putExtra("stock", quote.stockNumber);
                intent.putExtra("name", quote.companyName);
                intent.putExtra("type", RefreshQuotes.REFRESH_BALANCE_SHEET);
                startActivity(intent);
                return true;
            case R.id.action_income_statement:
                intent = new Intent(QuoteDetailActivity.this, StatementActivity.class);
                intent.putExtra("stock", quote.stockNumber);
                intent.putExtra("name", quote.companyName);
                intent.putExtra("type", RefreshQuotes.REFRESH_INCOME_STATEMENT);
                startActivity(intent);
                return true;
            case R.id.action_cash_flow:
                intent = new Intent(QuoteDetailActivity.this, StatementActivity.class);
                intent.putExtra("stock", quote.stockNumber);
                intent.putExtra("name", quote.companyName);
                intent.putExtra("type", RefreshQuotes.REFRESH_CASH_FLOW);
                startActivity(intent);
                return true;
            case R.id.action_note:
                intent = new Intent(QuoteDetailActivity.this, NoteActivity.class);
                intent.putExtra("stock", quote.stockNumber);
                intent.putExtra("name", quote.companyName);
                startActivity(intent);
                return true;
            case R.id.action_announcement:
                intent = new Intent(QuoteDetailActivity.this, CompanyAnnouncementActivity.class);
                intent.putExtra("stock", quote.stockNumber);
                intent.putExtra("name", quote.companyName);
                startActivity(intent);
                return true;
            case R.id.action_dividends:
                intent = new Intent(QuoteDetailActivity.this, DividendActivity.class);
                intent.putExtra("stock", quote.stockNumber);
                intent.putExtra("name", quote.companyName);
                startActivity(intent);
                return true;
            // The two headline items open the same HeadlineActivity and differ only in the
            // "source" string.
            case R.id.action_headlines:
                intent = new Intent(QuoteDetailActivity.this, HeadlineActivity.class);
                intent.putExtra("stock", quote.stockNumber);
                intent.putExtra("name", quote.companyName);
                intent.putExtra("source", "yahoo");
                startActivity(intent);
                return true;
            case R.id.action_google_headlines:
                intent = new Intent(QuoteDetailActivity.this, HeadlineActivity.class);
                intent.putExtra("stock", quote.stockNumber);
                intent.putExtra("name", quote.companyName);
                intent.putExtra("source", "google");
                startActivity(intent);
                return true;
            case R.id.action_recent_price:
                intent = new Intent(QuoteDetailActivity.this, HistoricPriceActivity.class);
                // Unlike the other items, the recent price screen gets the stock number after it
                // has been passed through Util.getStockNumberWithKL.
                intent.putExtra("stock", Util.getStockNumberWithKL(quote.stockNumber));
                intent.putExtra("name", quote.companyName);
                startActivity(intent);
                return true;
            case R.id.action_favourite:
                /* change corresponding status in database */
                if (quote != null)
                {
                    // The flag is flipped first and then decides the action: true inserts the
                    // stock into the watchlist database and false removes it. Both calls use the
                    // number from Util.getStockNumberWithKL.
                    inFavourite = !inFavourite;
                    PortfolioDB db = new PortfolioDB(this);
                    String msgToDisplay = "";

                    if (inFavourite)
                    {
                        db.insertPortfolio(Util.getStockNumberWithKL(quote.stockNumber), quote.stockCode);
                        msgToDisplay = " added to Watchlist";
                    }
                    else
                    {
                        db.removePortfolio(Util.getStockNumberWithKL(quote.stockNumber));
                        msgToDisplay = " removed from Watchlist";
                    }

                    /* because the Home activity will be resumed after the back button,
                     * so we need to reload portfolio again
                     */
                    MyApplication.portfolioHasChanged = true;
                    // Reads the database again, which resets inFavourite and swaps the star icon
                    // to match what is actually stored.
                    refreshInFavouriteStatus();

                    // The message is the stock code followed by the action text, for example "ABC
                    // added to Watchlist".
                    Toast.makeText(QuoteDetailActivity.this, quote.stockCode + msgToDisplay, Toast.LENGTH_LONG).show();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing before onCreateOptionsMenu has stored the menu, or if the menu has no favourite
     * item; otherwise it asks PortfolioDB about the stock code and sets the filled or empty star
     * icon.
     */
    private void refreshInFavouriteStatus()
    {
        if (mMenu != null)
        {
            MenuItem item = mMenu.findItem(R.id.action_favourite);

            if (item != null)
            {
                inFavourite = new PortfolioDB(this).isInPortfolio(stockCode);

                if (inFavourite)
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.btn_rating_star_on_mtrl_alpha));
                else
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.btn_rating_star_off_normal_holo_light));
            }
        }
    }

    /**
     * Only API 21 and above can colour the status bar; on older versions this does nothing. The
     * window must draw system bar backgrounds, with translucent status cleared, for
     * setStatusBarColor to take effect.
     */
    private void setStatusBackgroundColor(int color)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
