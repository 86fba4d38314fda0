/*
 * Exercises the main screen from launch against MarketServer data: quote rows and their colours,
 * the key-index strip, the market status, pull to refresh, swipe to delete with undo, search, and
 * switching and managing watchlists. start waits for the quotes and the market status before any
 * test reads the screen. Screens opened from main are driven through ActivityControllers by open
 * and back, which pause and stop main and later restart and resume it, so main's handling on
 * return runs in the order a device would use. The AppDriver.TextToast shadow is installed for
 * every test through @Config.
 */
package com.Cyritix.Area.nzx;

import static com.Cyritix.Area.nzx.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyritix.Area.nzx.db.PortfolioDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import market.MarketServer;

/** The main screen's jobs from the app's start against the market stand-in: quotes, key indices, status, swipe, search, watchlists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.TextToast.class)
public class MainJobsTest {

    /** Launches MainActivity as the platform does and waits for the first quotes and the market status. */
    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> main = AppDriver.main(3);
        // The status text changes only when the market status request has come back, so waiting on
        // it also lets the first quotes settle.
        AppDriver.awaitEquals("NZ markets closed", () -> text(main.get(), R.id.main_quote_delayed));
        return main;
    }

    private static List<String> rows(MainActivity activity, int id) {
        return AppDriver.column(activity, R.id.main_list_view, id);
    }

    private static View row(MainActivity activity, int position) {
        // RecyclerView children exist only after layout, and getChildAt counts on-screen children.
        AppDriver.layout(activity);
        return ((RecyclerView) activity.findViewById(R.id.main_list_view)).getChildAt(position);
    }

    private static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int color(View view) {
        // The background must be a ColorDrawable; any other drawable would fail the cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void mainScreenShowsTheWatchlistQuotesTheKeyIndicesAndTheMarketStatus() {
        MainActivity activity = start().get();

        assertEquals(Arrays.asList("AIR", "FBU", "RYM"), rows(activity, R.id.quote_stock_code));
        assertEquals(Arrays.asList(".NZ", ".NZ", ".NZ"), rows(activity, R.id.quote_stock_code_suffix));
        assertEquals(Arrays.asList("AIR NEW ZEALAND LTD", "FLETCHER BUILDING LTD", "RYMAN HEALTHCARE LTD"),
                rows(activity, R.id.quote_company_name));
        assertEquals(Arrays.asList("0.585", "3.120", "2.960"), rows(activity, R.id.quote_last_traded));
        assertEquals(Arrays.asList("0.010", "-0.060", "0.000"), rows(activity, R.id.quote_changed));
        assertEquals(Arrays.asList("1.74%", "-1.89%", "0.00%"), rows(activity, R.id.quote_changed_percent));
        assertEquals(Arrays.asList("2.461M", "1.502M", "802,110"), rows(activity, R.id.quote_volume));
        // One entry per row in order: arrow icon, the oval behind it, and the change text colour,
        // for a gain (AIR +0.010), a loss (FBU -0.060) and no change (RYM 0.000).
        int[][] looks = {{R.drawable.ic_price_gained, R.drawable.oval_green, 0xFF2E7D32},
                {R.drawable.ic_price_loss, R.drawable.oval_red, 0xFFC62828},
                {R.drawable.ic_price_unchanged, R.drawable.oval_grey, 0xFF757575}};
        for (int i = 0; i < looks.length; i++) {
            ImageView arrow = row(activity, i).findViewById(R.id.quote_image_arrow);
            assertEquals(looks[i][0], resourceOf(arrow.getDrawable()));
            assertEquals(looks[i][1], resourceOf(arrow.getBackground()));
            assertEquals(looks[i][2], ((TextView) row(activity, i).findViewById(R.id.quote_changed)).getCurrentTextColor());
        }
        // The closed-market status is shown on a blue background.
        assertEquals(0xFF2196F3, color(activity.findViewById(R.id.main_quote_delayed)));

        // The key-index strip: NZX 50 first, then each tap shows the next, round again.
        List<String> strip = new ArrayList<>();
        View indicator = activity.findViewById(R.id.main_index_indi);
        // Six taps over five indices: the sixth reading shows NZX 50 again. A hex colour of "0" is
        // a ColorDrawable of colour 0, as for the unchanged Brent line; gains show ff4caf50 and
        // the NASDAQ fall shows fff44336.
        for (int tap = 0; tap < 6; tap++) {
            strip.add(text(activity, R.id.toolbar_index) + " " + text(activity, R.id.toolbar_index_last) + " "
                    + text(activity, R.id.toolbar_index_change) + " " + Integer.toHexString(color(indicator)));
            activity.findViewById(R.id.toolbar_keydata).performClick();
        }
        assertEquals(Arrays.asList("NZX 50 13215.380 35.260(0.27%) ff4caf50",
                "Brent Crude Oil 63.410 0.000(0.00%) 0",
                "Gold Future 4305.100 23.400(0.55%) ff4caf50",
                "NASDAQ 23105.440 -84.720(0.37%) fff44336",
                "S&P 500 6812.260 16.270(0.24%) ff4caf50",
                "NZX 50 13215.380 35.260(0.27%) ff4caf50"), strip);
    }

    @Test
    public void pullToRefreshReadsTheQuotesAndTheMarketStatusAgain() throws Exception {
        MainActivity activity = start().get();

        // The market will close soon and Air New Zealand has moved: the stand-in reads other data.
        Path data = Files.createTempDirectory("market");
        Path given = MarketServer.dataDir();
        // Copies the instruments file with only AIR's price line changed from 0.585 to 0.565.
        Files.write(data.resolve("instruments.tsv"), new String(Files.readAllBytes(given.resolve("instruments.tsv")))
                .replace("AIR.NZ\tAIR NEW ZEALAND LTD\tAir New Zealand Limited\tNZE\tEQUITY\tNZD\t0.585",
                        "AIR.NZ\tAIR NEW ZEALAND LTD\tAir New Zealand Limited\tNZE\tEQUITY\tNZD\t0.565").getBytes());
        // A single status row, which the screen should show as the delayed-quotes message instead
        // of the closed one.
        Files.write(data.resolve("market.tsv"), "status\tmessage\ttime\nYFT_MARKET_WILL_CLOSE\tNZ markets close in 30 minutes\t1797479100\n".getBytes());
        // The pull, the quote wait and the status wait all run while the server reads from the
        // copied files.
        AppDriver.withMarketData(data, () -> {
            AppDriver.pull(activity, R.id.swipe_container);
            AppDriver.quotes(activity, 3);
            AppDriver.awaitEquals("Quotes delayed by 20 minutes", () -> text(activity, R.id.main_quote_delayed));
        });
        assertEquals(Arrays.asList("0.565", "3.120", "2.960"), rows(activity, R.id.quote_last_traded));
        // AIR showed +0.010 at 0.585, so its prior close is 0.575; at 0.565 the change is 0.565 -
        // 0.575 = -0.010.
        assertEquals(Arrays.asList("-0.010", "-0.060", "0.000"), rows(activity, R.id.quote_changed));
        // Each last price is coloured against the one before the pull: Air New Zealand's fell, Fletcher's held.
        assertEquals(0xFFC62828, ((TextView) row(activity, 0).findViewById(R.id.quote_last_traded)).getCurrentTextColor());
        assertEquals(0xFF212121, ((TextView) row(activity, 1).findViewById(R.id.quote_last_traded)).getCurrentTextColor());
    }

    @Test
    public void swipingARowRightTakesTheShareOffTheWatchlistAndUndoPutsItBack() {
        MainActivity activity = start().get();

        // Position 1 is FBU, so AIR and RYM remain.
        AppDriver.swipeRight(activity, R.id.main_list_view, 1);
        assertEquals(Arrays.asList("AIR", "RYM"), rows(activity, R.id.quote_stock_code));
        // The stored portfolio "1" already lacks FBU.NZ before any undo, so the delete is written
        // at once, not when the snackbar closes.
        assertEquals(Arrays.asList("AIR.NZ", "RYM.NZ"), new PortfolioDB(activity).getPortfolio("1"));
        View undo = activity.findViewById(R.id.snackbar_action);
        assertEquals("UNDO", ((TextView) undo).getText().toString());
        assertEquals("Record deleted", text(activity, R.id.snackbar_text));
        undo.performClick();
        // The undo's restore is posted, so the looper is idled before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("AIR", "FBU", "RYM"), rows(activity, R.id.quote_stock_code));
        assertTrue(new PortfolioDB(activity).getPortfolio("1").contains("FBU.NZ"));
    }

    /** Starts the screen that from asked for last, as the platform would, and leaves main behind it. */
    private static <T extends Activity> ActivityController<T> open(ActivityController<MainActivity> main, Activity from, Class<T> type) {
        // Main is paused before the next screen is built and stopped after it, the order the
        // platform uses when one activity covers another.
        main.pause();
        ActivityController<T> next = AppDriver.open(from, type);
        main.stop();
        return next;
    }

    /** Back from screen to main, as the platform would. */
    private static void back(ActivityController<MainActivity> main, ActivityController<?> screen) {
        // The screen finishes and pauses, main restarts and resumes, and only then is the screen
        // stopped and destroyed; the final idle runs work that main posted on return.
        screen.get().finish();
        screen.pause();
        main.restart().resume();
        screen.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Submits a query as the platform hands it to the singleTop search screen (ACTION_SEARCH) and waits for the answer. */
    private static ListView search(ActivityController<SearchActivity> search, String query) {
        // Idling first lets the search screen build its toolbar menu, so the refresh item can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem busy = ((Toolbar) search.get().findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_refresh);
        // The query goes to the running screen through newIntent, as for a singleTop activity,
        // rather than starting a new one.
        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        // The refresh item is shown while a search is in flight; its going away marks the answer
        // as in.
        assertTrue(busy.isVisible());
        AppDriver.await(() -> !busy.isVisible());
        ListView list = search.get().findViewById(R.id.search_list_view);
        // A fixed size and layout make the ListView create its row children so getChildAt can read
        // them.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void searchListsOnlyNzxSharesAddsOneToTheWatchlistAndOpensItsQuote() {
        ActivityController<MainActivity> main = start();
        main.get().findViewById(R.id.main_add).performClick();
        ActivityController<SearchActivity> search = open(main, main.get(), SearchActivity.class);

        ListView results = search(search, "energy");
        List<String> found = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            found.add(((TextView) results.getChildAt(i).findViewById(R.id.search_text_stock_code)).getText() + " "
                    + ((TextView) results.getChildAt(i).findViewById(R.id.search_text_company_name)).getText());
        }
        assertEquals(Arrays.asList("MEL.NZ Meridian Energy Limited", "CEN.NZ Contact Energy Limited"), found);

        // The add button on the first result saves that share and confirms with a toast.
        results.getChildAt(0).findViewById(R.id.search_btn_add).performClick();
        assertEquals("MEL.NZ added to portfolio", ShadowToast.getTextOfLatestToast());
        // Clicking the second result asks for its quote screen, with the code and a "where" extra
        // of "s" in the intent.
        results.performItemClick(results.getChildAt(1), 1, 1);
        Intent quote = shadowOf(search.get()).peekNextStartedActivity();
        assertEquals("CEN.NZ", quote.getStringExtra("code"));
        assertEquals("s", quote.getStringExtra("where"));
        // Builds the quote screen that the click asked for.
        AppDriver.next(search.get(), QuoteDetailActivity.class);

        // A second search on the same screen with no matches empties the list and shows the empty
        // text.
        assertEquals(0, search(search, "zzz").getAdapter().getCount());
        assertEquals("No record found.", text(search.get(), R.id.search_text_empty));
        assertEquals(View.VISIBLE, search.get().findViewById(R.id.search_text_empty).getVisibility());

        back(main, search);
        // Back on main, four quotes load, MEL among them, so the share added from search reaches
        // the current watchlist.
        AppDriver.quotes(main.get(), 4);
        assertEquals(Arrays.asList("AIR", "FBU", "MEL", "RYM"), rows(main.get(), R.id.quote_stock_code));
    }

    /** The watchlist chooser that the toolbar's Watchlist item shows. */
    private static Dialog chooser(MainActivity activity) {
        // The chooser is a DialogFragment under the tag "watchlist", and the dialog is read from
        // it.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("watchlist")).getDialog();
    }

    private static ListView openChooser(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_watchlist);
        shadowOf(Looper.getMainLooper()).idle();
        return chooser(activity).findViewById(R.id.watchlist_dialog_listview);
    }

    private static ActivityController<WatchlistActivity> manage(ActivityController<MainActivity> main) {
        // The chooser's manage button asks main for WatchlistActivity, which open then builds.
        chooser(main.get()).findViewById(R.id.watchlist_dialog_manage).performClick();
        return open(main, main.get(), WatchlistActivity.class);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf reads each adapter item as its text, which for this list is the
            // watchlist name.
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }

    /** Types a name into WatchlistActivity's open dialog and presses OK. */
    private static void name(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.watchlist_dialog_name)).setText(text);
        dialog.findViewById(R.id.watchlist_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View watchlistRow(WatchlistActivity activity, int position) {
        ListView list = activity.findViewById(R.id.watchlist_listview);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    @Test
    public void switchWatchlistFromTheToolbarAndManageThemWithTheChangesShownOnReturn() {
        ActivityController<MainActivity> main = start();
        MainActivity activity = main.get();
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);

        // At first only the seeded watchlist exists.
        assertEquals(Arrays.asList("Favourite"), names(openChooser(activity)));
        ActivityController<WatchlistActivity> manage = manage(main);
        for (String watchlist : new String[] {"Banks", "Energy"}) {
            shadowOf(manage.get()).clickMenuItem(R.id.action_add);
            shadowOf(Looper.getMainLooper()).idle();
            name(watchlist);
        }
        back(main, manage);
        // The chooser that was open before going to manage is still shown on return, now listing
        // the new watchlists.
        ListView chooser = chooser(activity).findViewById(R.id.watchlist_dialog_listview);
        assertEquals(Arrays.asList("Favourite", "Banks", "Energy"), names(chooser));
        // A null view is enough to pick position 1, "Banks", which is empty, so zero quotes are
        // awaited.
        chooser.performItemClick(null, 1, 1);
        AppDriver.quotes(activity, 0);
        assertEquals("Banks", toolbar.getSubtitle());

        // Rename the current watchlist and delete another: both show on return.
        openChooser(activity);
        manage = manage(main);
        ListView watchlists = manage.get().findViewById(R.id.watchlist_listview);
        // Tapping row 1, "Banks", the current watchlist, opens its name dialog, so this renames
        // it.
        watchlists.performItemClick(watchlistRow(manage.get(), 1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        name("Savings");
        // Row 2, "Energy", is deleted once the confirmation's positive button is pressed.
        watchlistRow(manage.get(), 2).findViewById(R.id.watchlist_item_btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        back(main, manage);
        chooser = chooser(activity).findViewById(R.id.watchlist_dialog_listview);
        assertEquals(Arrays.asList("Favourite", "Savings"), names(chooser));
        // The subtitle follows the rename because the current watchlist is the one renamed.
        assertEquals("Savings", toolbar.getSubtitle());

        chooser.performItemClick(null, 0, 0);
        // Back on Favourite, its three quotes load again.
        AppDriver.quotes(activity, 3);
        assertEquals("Favourite", toolbar.getSubtitle());
    }
}
