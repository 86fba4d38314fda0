/*
 * Drives the quote screen of a share, reached from the main list or from a search. It checks the
 * panel's text and colours, the price and volume chart for each period, the watchlist star, the
 * add button, the recent prices, the technical chart and the menu's screens. start() sets the main
 * controller that tap(), mainList() and back() use, so each test calls it first. tap() finds the
 * row by code, and loaded() waits until refreshing has stopped and a chart view is present. The
 * chart checks read GraphicalView's private fields through reflection.
 */
package com.Cyritix.Area.nzx;

import static com.Cyritix.Area.nzx.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Cyritix.Area.nzx.db.NoteDB;
import com.Cyritix.Area.nzx.domain.StockQuote;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** A share's quote screen, reached by a tap on a main-list row or a search result, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class QuoteDetailTest {
    /**
     * Null until start() runs; every helper that uses the main screen depends on it.
     */
    private ActivityController<MainActivity> main;

    /** The app's start, once the watchlist's quotes have arrived. */
    private MainActivity start() {
        main = AppDriver.main(3);
        return main.get();
    }

    private List<String> mainList() {
        return AppDriver.column(main.get(), R.id.main_list_view, R.id.quote_stock_code);
    }

    /** Taps the main-list row of code; the quote screen opens and its quote and first chart arrive. */
    private QuoteDetailActivity tap(String code) {
        MainActivity activity = main.get();
        // The code must be in the main list: indexOf gives −1 otherwise, and getChildAt(−1)
        // returns null.
        int row = mainList().indexOf(code);
        ((ViewGroup) activity.findViewById(R.id.main_list_view)).getChildAt(row).performClick();
        return loaded(AppDriver.next(activity, QuoteDetailActivity.class));
    }

    private static QuoteDetailActivity loaded(QuoteDetailActivity quote) {
        SwipeRefreshLayout swipe = quote.findViewById(R.id.swipe_container_quote_detail);
        ViewGroup chart = quote.findViewById(R.id.quote_detail_chart_layout);
        // Both conditions must hold: the quote refresh has ended, and the chart layout has a
        // child.
        AppDriver.await(() -> !swipe.isRefreshing() && chart.getChildCount() > 0);
        return quote;
    }

    /** Leaves a screen for the main screen, which resumes. */
    private void back(Activity screen) {
        // Main pauses, the screen finishes and main resumes, in the order a return to main takes;
        // the tests then await the list that main shows on resume.
        main.pause();
        screen.finish();
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int color(int id) {
        return ContextCompat.getColor(MyApplication.getContext(), id);
    }

    private static int background(View view) {
        // The background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void quotePanelOfTheTappedShareAndPullToRefresh() throws Exception {
        start();
        QuoteDetailActivity quote = tap("AIR");
        int[] ids = {R.id.quote_detail_text_company_name, R.id.quote_detail_text_last_traded_time, R.id.quote_detail_text_open,
                R.id.quote_detail_text_prv_close, R.id.quote_detail_text_last, R.id.quote_detail_text_change,
                R.id.quote_detail_text_change_percent, R.id.quote_detail_text_volume, R.id.quote_detail_text_avg_volume,
                R.id.quote_detail_text_day_low, R.id.quote_detail_text_day_high, R.id.quote_detail_text_year_low,
                R.id.quote_detail_text_year_high, R.id.quote_detail_text_mrkt_cap, R.id.quote_detail_text_pe};
        List<String> shown = new ArrayList<>();
        for (int id : ids) {
            shown.add(text(quote, id));
        }
        // The change percent is 0.010 / 0.575 = 1.739%, shown as 1.74%.
        assertEquals(Arrays.asList("AIR NEW ZEALAND LTD", "17 Dec 2026 16:45", "0.575", "0.575", "0.585", "0.010", "1.74%",
                "2.46M", "3.1M", "0.570", "0.590", "0.520", "0.720", "1.97B", "11.25"), shown);
        // A positive change colours the panel and toolbar green, and the status bar the darker
        // green.
        assertEquals(color(R.color.price_green), background(quote.findViewById(R.id.quote_detail_panel)));
        assertEquals(color(R.color.price_green), background(quote.findViewById(R.id.my_toolbar)));
        assertEquals(color(R.color.price_green_dark), quote.getWindow().getStatusBarColor());

        // pull the panel down: the quote is fetched again
        ((TextView) quote.findViewById(R.id.quote_detail_text_last)).setText("");
        SwipeRefreshLayout swipe = quote.findViewById(R.id.swipe_container_quote_detail);
        AppDriver.pull(quote, R.id.swipe_container_quote_detail);
        // The pull starts refreshing synchronously; the await below waits for it to end.
        assertTrue(swipe.isRefreshing());
        AppDriver.await(() -> !swipe.isRefreshing());
        assertEquals("0.585", text(quote, R.id.quote_detail_text_last));
    }

    @Test
    public void panelColourFollowsTheSignOfTheChange() {
        start();
        QuoteDetailActivity falling = tap("FBU");
        assertEquals("-0.060", text(falling, R.id.quote_detail_text_change));
        // The P/E field shows "-" here.
        assertEquals("-", text(falling, R.id.quote_detail_text_pe));
        assertEquals(color(R.color.price_red), background(falling.findViewById(R.id.quote_detail_panel)));
        assertEquals(color(R.color.price_red_dark), falling.getWindow().getStatusBarColor());
        // Returning to main first lets the main list be used for the next tap.
        back(falling);

        QuoteDetailActivity flat = tap("RYM");
        assertEquals("0.000", text(flat, R.id.quote_detail_text_change));
        assertEquals(color(R.color.price_orange), background(flat.findViewById(R.id.quote_detail_panel)));
        assertEquals(color(R.color.price_orange_dark), flat.getWindow().getStatusBarColor());
    }

    private static Object given(GraphicalView chart, String name) throws Exception {
        // The field is looked up by name on GraphicalView itself; a wrong name throws
        // NoSuchFieldException.
        Field field = GraphicalView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(chart);
    }

    @Test
    public void priceAndVolumeChartForEachPeriod() throws Exception {
        start();
        QuoteDetailActivity quote = tap("AIR");
        int[] buttons = {R.id.quote_detail_btn_chart_1D, R.id.quote_detail_btn_chart_5D, R.id.quote_detail_btn_chart_1M,
                R.id.quote_detail_btn_chart_6M, R.id.quote_detail_btn_chart_1Y, R.id.quote_detail_btn_chart_5Y};
        // Expected point counts per period, by button order. Both series, price and volume, must
        // hold this many points.
        int[] points = {27, 83, 23, 132, 258, 101};
        String[] formats = {"HH:mm", "dd MMM", "dd MMM", "MMM, yy", "MMM, yy", "yyyy"};
        ViewGroup layout = quote.findViewById(R.id.quote_detail_chart_layout);
        View progress = quote.findViewById(R.id.quote_detail_progress_bar);
        for (int i = 0; i < buttons.length; i++) {
            // The previous chart is kept so that the check below can prove a new view replaced it.
            View shown = layout.getChildAt(0);
            quote.findViewById(buttons[i]).performClick();
            AppDriver.await(() -> progress.getVisibility() != View.VISIBLE);
            assertEquals(1, layout.getChildCount());
            GraphicalView chart = (GraphicalView) layout.getChildAt(0);
            assertTrue(chart != shown);
            XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) given(chart, "dataset");
            assertEquals(formats[i], given(chart, "format"));
            assertEquals(points[i], dataset.getSeriesAt(0).getPoints().size());
            assertEquals(points[i], dataset.getSeriesAt(1).getPoints().size());
            // The point at the series' largest x is the latest one, and it must equal the last
            // price 0.585.
            assertEquals(0.585, dataset.getSeriesAt(0).getPoints().get(dataset.getSeriesAt(0).getMaxX()), 1e-6);
            XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) given(chart, "renderer");
            // only the 1D chart has a set end: 17:00 on the day, on the Auckland clock that its times are shown in
            double end = i == 0 ? new GregorianCalendar(2026, Calendar.DECEMBER, 17, 17, 0).getTimeInMillis() : Double.NaN;
            // For the periods other than 1D, NaN means no end is set. JUnit's double assertEquals
            // treats two NaNs as equal.
            assertEquals(end, renderer.getXAxisMax(0), 0);
        }
    }

    private static int icon(QuoteDetailActivity quote) {
        Menu menu = ((Toolbar) quote.findViewById(R.id.my_toolbar)).getMenu();
        // getCreatedFromResId gives the drawable resource the star icon was loaded from.
        return shadowOf(menu.findItem(R.id.action_favourite).getIcon()).getCreatedFromResId();
    }

    @Test
    public void starTakesTheShareOffTheWatchlistAndPutsItBack() {
        start();
        QuoteDetailActivity quote = tap("AIR");
        assertEquals(R.drawable.btn_rating_star_on_mtrl_alpha, icon(quote));
        shadowOf(quote).clickMenuItem(R.id.action_favourite);
        assertEquals("AIR.NZ removed from Watchlist", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_rating_star_off_normal_holo_light, icon(quote));
        back(quote);
        // Once main resumes, AIR is no longer in the list.
        AppDriver.awaitEquals(Arrays.asList("FBU", "RYM"), () -> mainList());

        // the add button searches; a tap on the result opens its quote screen
        main.get().findViewById(R.id.main_add).performClick();
        // SearchActivity is built from the intent that main's add button started.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "air"));
        ListView results = search.get().findViewById(R.id.search_list_view);
        AppDriver.await(() -> results.getAdapter().getCount() == 1);
        // Layout makes the single result a child view, so getChildAt(0) is not null.
        AppDriver.layout(search.get());
        results.performItemClick(results.getChildAt(0), 0, 0);
        quote = loaded(AppDriver.next(search.get(), QuoteDetailActivity.class));
        assertEquals(R.drawable.btn_rating_star_off_normal_holo_light, icon(quote));
        shadowOf(quote).clickMenuItem(R.id.action_favourite);
        assertEquals("AIR.NZ added to Watchlist", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_rating_star_on_mtrl_alpha, icon(quote));
        // The search screen is finished too, so that main is what resumes next.
        search.get().finish();
        back(quote);
        // AIR comes back at the head of the list.
        AppDriver.awaitEquals(Arrays.asList("AIR", "FBU", "RYM"), () -> mainList());
    }

    @Test
    public void addButtonOpensANewTransactionOfTheShareAtItsPrice() {
        start();
        QuoteDetailActivity quote = tap("AIR");
        quote.findViewById(R.id.quote_detail_fab_add).performClick();
        AddTrxActivity add = AppDriver.next(quote, AddTrxActivity.class);
        assertEquals("AIR NEW ZEALAND LTD", ((Toolbar) add.findViewById(R.id.my_toolbar)).getTitle());
        assertEquals("AIR.NZ", text(add, R.id.add_trx_edit_stock_code));
        // The price field is filled with the quote's last price, 0.585.
        assertEquals("0.585", text(add, R.id.add_trx_edit_price));
    }

    @Test
    public void recentPricesListTheLastSixMonthsNewestFirst() {
        start();
        QuoteDetailActivity quote = tap("AIR");
        shadowOf(quote).clickMenuItem(R.id.action_recent_price);
        HistoricPriceActivity prices = AppDriver.next(quote, HistoricPriceActivity.class);
        ListView list = prices.findViewById(R.id.historic_price_list_view);
        // The list is awaited until it holds 132 rows, the same count as the 6M chart's points.
        AppDriver.await(() -> list.getAdapter().getCount() == 132);
        assertEquals("AIR NEW ZEALAND LTD", ((Toolbar) prices.findViewById(R.id.my_toolbar)).getTitle());
        int[] columns = {R.id.hist_text_date, R.id.hist_text_open_close, R.id.hist_text_range, R.id.hist_text_volume};
        String[] first = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            first[i] = AppDriver.column(prices, R.id.historic_price_list_view, columns[i]).get(0);
        }
        assertEquals(Arrays.asList("17 Dec 2026", "0.585", "(0.570 - 0.590)", "246.123"), Arrays.asList(first));
        assertEquals("16 Dec 2026", AppDriver.column(prices, R.id.historic_price_list_view, R.id.hist_text_date).get(1));
        // The adapter's items are StockQuote objects. The oldest row, at index 131, is dated six
        // months before the newest.
        assertEquals("17 Jun 2026", ((StockQuote) list.getAdapter().getItem(131)).date);
    }

    private static String url(ChartActivity chart) {
        AppDriver.layout(chart);
        // Layout and idling let the WebView load its URL before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) chart.findViewById(R.id.chart_webView)).getLastLoadedUrl();
    }

    @Test
    public void technicalChartLoadsThePeriodWithTheSavedSettings() {
        start();
        QuoteDetailActivity quote = tap("AIR");
        quote.findViewById(R.id.quote_detail_btn_chart_1Y).performClick();
        View progress = quote.findViewById(R.id.quote_detail_progress_bar);
        AppDriver.await(() -> progress.getVisibility() != View.VISIBLE);
        quote.findViewById(R.id.quote_detail_btn_chart_T).performClick();
        // a spinner tells its listener of a new selection at its next layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            technicalChart(AppDriver.next(quote, ChartActivity.class));
        } finally {
            // The property is cleared in finally, so that other tests keep the default spinner
            // behaviour even if this one fails.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    private static void technicalChart(ChartActivity chart) {
        // the period chosen on the quote screen
        assertEquals("http://chart.finance.yahoo.com/z?t=1y&z=l&s=AIR.NZ&q=l&l=off&p=b&a=m26-12-9,r14,ss", url(chart));
        AppDriver.pick(chart.findViewById(R.id.toolbar_spinner), 8);
        // Picking spinner position 8 changes only the t value in the URL, from 1y to 5y.
        assertEquals("http://chart.finance.yahoo.com/z?t=5y&z=l&s=AIR.NZ&q=l&l=off&p=b&a=m26-12-9,r14,ss", url(chart));

        chart.findViewById(R.id.chart_btn_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings dialog is the fragment added with the tag "SETTING".
        View setting = chart.getFragmentManager().findFragmentByTag("SETTING").getView();
        ((Spinner) setting.findViewById(R.id.chart_setting_chart_type)).setSelection(2);
        ((Spinner) setting.findViewById(R.id.chart_setting_chart_ma)).setSelection(3);
        setting.findViewById(R.id.chart_setting_toggle_bollinger_band).performClick();
        setting.findViewById(R.id.chart_setting_check_mfi).performClick();
        setting.findViewById(R.id.chart_setting_btn_generate).performClick();
        // The chosen settings are saved in the "chart" preferences under CHART8, as "|"-separated
        // values, after position 8 was picked.
        assertEquals("2|0|3|0|0|0|0|0|1|1|0|0|1|0|1|0|0",
                chart.getSharedPreferences("chart", Context.MODE_PRIVATE).getString("CHART8", null));
        // The URL is rebuilt from the new settings.
        assertEquals("http://chart.finance.yahoo.com/z?t=5y&z=l&s=AIR.NZ&q=c&l=off&p=m20&a=m26-12-9,f14,r14,ss", url(chart));

        // the dialog opens again with the saved choices
        chart.findViewById(R.id.chart_btn_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        setting = chart.getFragmentManager().findFragmentByTag("SETTING").getView();
        // Reopening reads the saved choices back into the controls.
        assertEquals(2, ((Spinner) setting.findViewById(R.id.chart_setting_chart_type)).getSelectedItemPosition());
        assertTrue(((CheckBox) setting.findViewById(R.id.chart_setting_check_mfi)).isChecked());
    }

    @Test
    public void menuOpensTheShareScreensWithTheExtrasTheyRead() {
        start();
        QuoteDetailActivity quote = tap("AIR");
        // Each row holds a menu item id, the screen it opens, and an optional extra name and its
        // expected value; null means no extra is checked.
        Object[][] items = {{R.id.action_company_info, CompanyInfoActivity.class, null, null},
                {R.id.action_officers, OfficerActivity.class, null, null},
                {R.id.action_financial_statistics, FinStatisticActivity.class, null, null},
                {R.id.action_balance_sheet, StatementActivity.class, "type", "16"},
                {R.id.action_income_statement, StatementActivity.class, "type", "15"},
                {R.id.action_cash_flow, StatementActivity.class, "type", "17"},
                {R.id.action_announcement, CompanyAnnouncementActivity.class, null, null},
                {R.id.action_dividends, DividendActivity.class, null, null},
                {R.id.action_headlines, HeadlineActivity.class, "source", "yahoo"},
                {R.id.action_google_headlines, HeadlineActivity.class, "source", "google"}};
        for (Object[] item : items) {
            shadowOf(quote).clickMenuItem((Integer) item[0]);
            // peek leaves the intent queued, so AppDriver.next can still open the screen from it.
            Intent intent = shadowOf(quote).peekNextStartedActivity();
            assertEquals("AIR.NZ", intent.getStringExtra("stock"));
            assertEquals("AIR NEW ZEALAND LTD", intent.getStringExtra("name"));
            if (item[2] != null) {
                assertEquals(item[3], intent.getStringExtra((String) item[2]));
            }
            // The cast from Object to a Class is unchecked; the table rows hold activity classes.
            AppDriver.next(quote, (Class<? extends Activity>) item[1]);
        }

        // notes: none yet for this share, so the new-note dialog opens; the note is kept for it
        shadowOf(quote).clickMenuItem(R.id.action_note);
        NoteActivity notes = AppDriver.next(quote, NoteActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The new-note dialog opens on its own, because AIR.NZ has no notes yet.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_dialog_content)).setText("Tasman capacity up");
        dialog.findViewById(R.id.note_dialog_ok).performClick();
        // A new NoteDB on the notes screen's context reads what the OK press stored.
        NoteDB db = new NoteDB(notes);
        db.open();
        assertEquals("Tasman capacity up", db.getNotes("AIR.NZ").get(0).content);
        db.close();
    }
}
