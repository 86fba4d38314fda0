/*
 * Each test opens one market screen, either through the drawer after the main screen's quotes are
 * in or built directly from a bare intent. It then polls with AppDriver.await until served data
 * appear and compares the rows it reads through AppDriver.column. firstRow condenses an index or
 * commodity list to "name last (rows)", and eachEntry walks the toolbar spinner, checking each
 * entry's condensed first row. The tweet tests swap the served data directory with withMarketData,
 * to add a tweet or to serve none. The race tests check that a later pick wins over an earlier
 * fetch that lands last.
 */
package com.Cyritix.Area.nzx;

import static com.Cyritix.Area.nzx.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import market.MarketServer;

/** The market screens: summary, currencies, indices, commodities, market breadth, images and tweets. */
@RunWith(RobolectricTestRunner.class)
public class MarketsTest {

    // In @BeforeClass the stand-in's HTTPS fails (its TLS classes can't initialise there).
    @Before
    public void market() {
        AppDriver.market();
    }

    /** From the app's start, once the watchlist's quotes are in: taps a drawer entry and starts the screen it asks for. */
    private static <T extends Activity> T drawer(int position, Class<T> type) {
        MainActivity main = AppDriver.main(3).get();
        AppDriver.drawer(main, position);
        // The drawer tap starts the screen, and AppDriver.next builds it as the requested class.
        return AppDriver.next(main, type);
    }

    /** The first row's name and last value, and the number of rows, of an index or commodity list. */
    private static String firstRow(Activity activity, int listId) {
        List<String> names = AppDriver.column(activity, listId, R.id.index_text_name);
        List<String> last = AppDriver.column(activity, listId, R.id.index_text_last);
        int rows = ((ListView) activity.findViewById(listId)).getAdapter().getCount();
        // Returns "" while the list is empty, so awaitEquals keeps polling instead of failing on
        // get(0). A seven-row list whose first row is Gold at 4305.100 gives "Gold 4305.100 (7)".
        // The count comes from the adapter, so lists that share a first row still differ, as the
        // two "ALL ORDINARIES 9012.400" entries do with (2) and (4).
        return names.isEmpty() ? "" : names.get(0) + " " + last.get(0) + " (" + rows + ")";
    }

    /** Steps through each entry of the toolbar spinner; each must bring its list. */
    private static void eachEntry(Activity activity, int listId, String... firstRows) {
        Spinner spinner = activity.findViewById(R.id.toolbar_spinner);
        // The spinner must have exactly as many entries as expected rows, so an added or removed
        // entry fails the test.
        assertEquals(firstRows.length, spinner.getCount());
        for (int i = 0; i < firstRows.length; i++) {
            AppDriver.pick(spinner, i);
            // Polls because the previous entry's rows stay shown until the new fetch returns.
            AppDriver.awaitEquals(firstRows[i], () -> firstRow(activity, listId));
        }
    }

    /** The headlines screen that the news menu item opens. */
    private static void news(Activity activity, String title, String firstHeadline) {
        shadowOf(activity).clickMenuItem(R.id.action_news);
        HeadlineActivity headlines = AppDriver.next(activity, HeadlineActivity.class);
        // Waits for the first headline, because the title alone is set before the list loads.
        AppDriver.await(() -> AppDriver.column(headlines, R.id.headline_list_view, R.id.headline_text_content).size() > 0);
        assertEquals(title, ((Toolbar) headlines.findViewById(R.id.my_toolbar)).getTitle());
        assertEquals(firstHeadline, AppDriver.column(headlines, R.id.headline_list_view, R.id.headline_text_content).get(0));
    }

    private static Bitmap image(ImageView view) {
        // Returns null until a bitmap drawable is set, which lets await conditions poll for a
        // loaded image.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void summaryShowsTheMoversOfTheChosenScreenerAndOpensTheirQuotes() {
        SummaryActivity summary = drawer(2, SummaryActivity.class);
        // the day's gainers, not the watchlist's quotes that the main screen left
        AppDriver.await(() -> summary.refreshCompleted);
        // The rows must be the served gainers in order, which shows the summary refreshed instead
        // of keeping the main screen's quotes.
        assertEquals(Arrays.asList("AIR", "CNU", "MEL", "FPH"),
                AppDriver.column(summary, R.id.summary_list_view, R.id.quote_stock_code));
        assertEquals(Arrays.asList("0.585", "8.650", "5.720", "37.450"),
                AppDriver.column(summary, R.id.summary_list_view, R.id.quote_last_traded));

        AppDriver.pick(summary.findViewById(R.id.toolbar_spinner), 1);
        // Picking entry 1 switches the screener, and its three rows replace the previous four.
        AppDriver.awaitEquals(Arrays.asList("SPK", "FBU", "IFT"),
                () -> AppDriver.column(summary, R.id.summary_list_view, R.id.quote_stock_code));
        assertEquals(Arrays.asList("-1.98%", "-1.89%", "-0.78%"),
                AppDriver.column(summary, R.id.summary_list_view, R.id.quote_changed_percent));

        ((RecyclerView) summary.findViewById(R.id.summary_list_view)).getChildAt(0).performClick();
        QuoteDetailActivity quote = AppDriver.next(summary, QuoteDetailActivity.class);
        // The quote screen is passed the tapped row's code with ".NZ" added.
        assertEquals("SPK.NZ", quote.getIntent().getStringExtra("code"));
        // Waits for the company name, because the detail fields fill in only after the quote's
        // fetch.
        AppDriver.await(() -> text(quote, R.id.quote_detail_text_company_name).length() > 0);
        assertEquals("2.480", text(quote, R.id.quote_detail_text_last));
    }

    @Test
    public void currenciesShowEachRateAndItsReverseAndTheirNews() {
        CurrencyActivity currencies = drawer(5, CurrencyActivity.class);
        // Waits for all nine rates, while the column reads below check the first four rows.
        AppDriver.await(() -> ((ListView) currencies.findViewById(R.id.currency_list_view)).getAdapter().getCount() == 9);
        assertEquals(Arrays.asList("USD - US Dollar", "AUD - Australian Dollar", "GBP - British Pound", "EUR - Euro"),
                AppDriver.column(currencies, R.id.currency_list_view, R.id.currency_item_code));
        assertEquals("1 USD = 1.722 NZD", AppDriver.column(currencies, R.id.currency_list_view, R.id.currency_item_to).get(0));
        // Each row shows the rate and its reverse: 0.5807 is 1 / 1.722 to four places.
        assertEquals("1 NZD = 0.5807 USD", AppDriver.column(currencies, R.id.currency_list_view, R.id.currency_item_from).get(0));
        ImageView flag = (ImageView) ((ListView) currencies.findViewById(R.id.currency_list_view)).getChildAt(0).findViewById(R.id.currency_item_flag);
        // The flag image is loaded, not merely laid out.
        assertNotNull(image(flag));

        news(currencies, "Currencies News", "Kiwi dollar firms against the US dollar");
    }

    @Test
    public void indicesShowEachListOfTheDropdown() {
        IndexActivity indices = drawer(6, IndexActivity.class);
        // Eleven entries; the last two show values with a thousands separator and two decimals,
        // unlike the other nine.
        eachEntry(indices, R.id.index_list_view,
                "S&P/NZX 10 INDEX GROSS 4162.270 (6)", "ALL ORDINARIES 9012.400 (2)", "S&P/ASX 200 FINANCIALS 9310.200 (2)",
                "Dow Jones Industrial Average 48210.550 (3)", "FTSE 100 9842.100 (2)", "S&P/TSX CAPPED ENERGY INDEX 312.450 (2)",
                "S&P/TSX VENTURE COMPOSITE INDEX 835.200 (2)", "ALL ORDINARIES 9012.400 (4)", "CAC 40 8102.700 (3)",
                "Dow Jones 48,210.50 (16)", "Bloomberg Commodity Index 108.42 (6)");
        // the world list, and only it, shows flags
        ListView list = indices.findViewById(R.id.index_list_view);
        // The first list hides its flag view completely, as GONE.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.index_image_view_flag).getVisibility());
        AppDriver.pick(indices.findViewById(R.id.toolbar_spinner), 9);
        // Entry 9 is the tenth, the world list, and the test waits for its first row before
        // reading the flag.
        AppDriver.await(() -> firstRow(indices, R.id.index_list_view).startsWith("Dow Jones 48,210.50"));
        ImageView flag = list.getChildAt(0).findViewById(R.id.index_image_view_flag);
        assertEquals(View.VISIBLE, flag.getVisibility());
        assertNotNull(image(flag));
    }

    @Test
    public void commoditiesShowEachGroupAndTheirNews() {
        // nothing in the app starts it: as the platform would, with no extras
        CommodityActivity commodities = Robolectric.buildActivity(CommodityActivity.class,
                new Intent(MyApplication.getContext(), CommodityActivity.class)).setup().get();
        // Five commodity groups, one for each spinner entry.
        eachEntry(commodities, R.id.commodity_list_view, "Gold 4305.100 (7)", "Crude Oil 59.880 (2)",
                "Corn Futures 446.250 (2)", "Lean Hogs Futures 84.600 (2)", "Coffee 372.150 (2)");

        news(commodities, "Commodities News", "Gold steadies near record as the US dollar eases");
    }

    @Test
    public void theLatestPickStandsWhenAnOlderFetchLandsLast() throws Exception {
        IndexActivity indices = drawer(6, IndexActivity.class);
        // The initial list must be in before the race, so the first fetch cannot land in the
        // middle of it.
        AppDriver.awaitEquals("S&P/NZX 10 INDEX GROSS 4162.270 (6)", () -> firstRow(indices, R.id.index_list_view));
        AppDriver.pickTwiceOlderLandingLast(indices.findViewById(R.id.toolbar_spinner), 1, 3);
        // Entry 3's rows stand, not entry 1's "ALL ORDINARIES 9012.400 (2)", although entry 1's
        // answer arrived last.
        assertEquals("Dow Jones Industrial Average 48210.550 (3)", firstRow(indices, R.id.index_list_view));

        CommodityActivity commodities = Robolectric.buildActivity(CommodityActivity.class,
                new Intent(MyApplication.getContext(), CommodityActivity.class)).setup().get();
        AppDriver.awaitEquals("Gold 4305.100 (7)", () -> firstRow(commodities, R.id.commodity_list_view));
        AppDriver.pickTwiceOlderLandingLast(commodities.findViewById(R.id.toolbar_spinner), 1, 2);
        // Likewise, entry 2 wins over entry 1, whose first row would be Crude Oil.
        assertEquals("Corn Futures 446.250 (2)", firstRow(commodities, R.id.commodity_list_view));
    }

    @Test
    public void marketBreadthShowsTheCountsAndTheIndexChartOfTheChosenSpan() {
        KLSEActivity breadth = Robolectric.buildActivity(KLSEActivity.class,
                new Intent(MyApplication.getContext(), KLSEActivity.class)).setup().get();
        ImageView chart = breadth.findViewById(R.id.market_stat_chart);
        // Waits for both the volume text and the chart, because they arrive by separate fetches.
        AppDriver.await(() -> text(breadth, R.id.market_stat_volume).length() > 0 && image(chart) != null);
        // The counts are shown with a trailing space.
        assertEquals("4 ", text(breadth, R.id.market_stat_up));
        assertEquals("3 ", text(breadth, R.id.market_stat_down));
        assertEquals("2 ", text(breadth, R.id.market_stat_unchanged));
        // The volume is grouped in thousands.
        assertEquals("11,535,330", text(breadth, R.id.market_stat_volume));
        Bitmap day = image(chart);
        assertEquals(512, day.getWidth());
        assertEquals(256, day.getHeight());

        AppDriver.pick(breadth.findViewById(R.id.market_stat_spinner), 1);
        // Compared by reference: a different Bitmap object means the chart was reloaded for the
        // new span.
        AppDriver.await(() -> image(chart) != day);
        assertEquals(512, image(chart).getWidth());
    }

    @Test
    public void imageViewerShowsTheImageItIsGiven() {
        Intent intent = new Intent(MyApplication.getContext(), ImageViewActivity.class);
        intent.putExtra(ImageViewActivity.IMAGE_URL, "http://chart.finance.yahoo.com/z?s=%5ENZ50&t=5d&q=l&l=on&z=l");
        // The viewer loads whatever URL is passed in the IMAGE_URL extra.
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        ImageView view = viewer.findViewById(R.id.image_imageview);
        AppDriver.await(() -> image(view) != null);
        // 512 by 256 are the served image's dimensions, the same as the market-breadth chart's.
        assertEquals(512, image(view).getWidth());
        assertEquals(256, image(view).getHeight());
    }

    /** The text of each tweet that the list shows. */
    private static List<String> tweetTexts(Activity activity) {
        // Forces a layout so the list's rows exist as child views; only rows that have been laid
        // out are read.
        AppDriver.layout(activity);
        ListView list = activity.findViewById(R.id.tweets_list_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // The tweet's text is in each row's last child.
            texts.add(((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString());
        }
        return texts;
    }

    @Test
    public void tweetsShowTheChosenAccountAndPullToRefreshBringsTheNewOnes() throws Exception {
        FollowTweetsActivity tweets = Robolectric.buildActivity(FollowTweetsActivity.class,
                new Intent(MyApplication.getContext(), FollowTweetsActivity.class)).setup().get();
        // The default account has three tweets.
        AppDriver.await(() -> tweetTexts(tweets).size() == 3);
        assertEquals("Welcome to our newest listing on the NZX Main Board this morning.", tweetTexts(tweets).get(0));

        AppDriver.pick(tweets.findViewById(R.id.toolbar_spinner), 1);
        // The second account's two tweets replace the first account's three.
        AppDriver.awaitEquals(Arrays.asList("Fletcher Building completes sale of construction arm, cuts debt.",
                "Chorus fibre uptake passes 75% as connections top 1.1 million."), () -> tweetTexts(tweets));

        // BusinessDesk tweets again; a pull brings the new tweet
        Path data = Files.createTempDirectory(Paths.get("target"), "market");
        List<String> rows = new ArrayList<>(Files.readAllLines(MarketServer.dataDir().resolve("tweets.tsv")));
        rows.add("2031800000000000203\t2026-03-10T03:00:00Z\tBusinessDesk\tBusinessDesk\tSpark shares fall after a profit warning.");
        Files.write(data.resolve("tweets.tsv"), rows);
        // The pull inside the block reads from this directory.
        AppDriver.withMarketData(data, () -> {
            AppDriver.pull(tweets, R.id.tweets_swipe_container);
            // The new tweet lands at the top of the list.
            AppDriver.awaitEquals("Spark shares fall after a profit warning.", () -> tweetTexts(tweets).get(0));
            SwipeRefreshLayout swipe = tweets.findViewById(R.id.tweets_swipe_container);
            AppDriver.await(() -> !swipe.isRefreshing());
            // Two old tweets plus the new one make three, so the pull added exactly one row.
            assertEquals(3, tweetTexts(tweets).size());
        });
    }

    @Test
    public void tweetsOfAnAccountLeftBeforeItsAnswerStayOutAndAFailedPullStops() throws Exception {
        FollowTweetsActivity tweets = Robolectric.buildActivity(FollowTweetsActivity.class,
                new Intent(MyApplication.getContext(), FollowTweetsActivity.class)).setup().get();
        AppDriver.await(() -> tweetTexts(tweets).size() == 3);
        Spinner accounts = tweets.findViewById(R.id.toolbar_spinner);
        // Unlike pick, pickNow does not wait for the list, so the second pick goes in while the
        // first account's fetch is still out.
        AppDriver.pickNow(accounts, 1); // BusinessDesk, then at once interest.co.nz
        AppDriver.pickNow(accounts, 2);
        List<String> interest = Arrays.asList("NZ dollar firms to 58.6 US cents after stronger GDP figures; mortgage rates steady.",
                "Dairy prices rise 2.1% at the global auction, whole milk powder leads.");
        // A 30-second deadline, so that a result that never comes ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (!tweetTexts(tweets).equals(interest) && System.currentTimeMillis() < end) {
            // one main-thread step at a time: BusinessDesk's answer must not show once interest.co.nz is chosen
            assertFalse(tweetTexts(tweets).contains("Chorus fibre uptake passes 75% as connections top 1.1 million."));
            // Runs a task only when one is queued, which keeps the loop polling while background
            // fetches are still out.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Fails here if the deadline passed before the third account's tweets showed.
        assertEquals(interest, tweetTexts(tweets));

        // An empty directory has no tweets.tsv to serve.
        AppDriver.withMarketData(Files.createTempDirectory(Paths.get("target"), "market"), () -> {
            AppDriver.pull(tweets, R.id.tweets_swipe_container); // the stand-in has no tweets to give
            SwipeRefreshLayout swipe = tweets.findViewById(R.id.tweets_swipe_container);
            // The refresh indicator must clear after a failed pull as well as after a successful
            // one.
            AppDriver.await(() -> !swipe.isRefreshing());
        });
    }
}
