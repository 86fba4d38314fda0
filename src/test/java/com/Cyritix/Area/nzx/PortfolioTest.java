/*
 * Drives the app from MainActivity into the holdings, add-transaction, transaction-history and
 * holdings-chart screens, and checks the text shown against transactions in HoldingDB. Tests seed
 * transactions straight into HoldingDB with stored(), using the table's scaling, before opening
 * the screens. AppDriver opens each screen from the intent of the one before it. back() pauses and
 * then resumes a screen as if the user came back to it, and awaitEquals polls until asynchronous
 * loads show the expected text. The row helpers turn list columns into " | "-joined lines so that
 * whole rows can be compared at once.
 */
package com.Cyritix.Area.nzx;

import static com.Cyritix.Area.nzx.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.Cyritix.Area.nzx.db.HoldingDB;
import com.Cyritix.Area.nzx.domain.Holding;
import com.Cyritix.Area.nzx.domain.TrxHistory;
import com.Cyritix.Area.nzx.graph.PieGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The portfolio from the app's start: holdings, adding transactions, a share's history, the holdings chart. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {

    /** Drawer entry 1, the holdings, once their quotes are in. */
    private static ActivityController<HoldingActivity> holdings(MainActivity main) {
        // The drawer entry at position 1 starts HoldingActivity, and AppDriver.open builds the
        // screen from that started intent.
        AppDriver.drawer(main, 1);
        ActivityController<HoldingActivity> holdings = AppDriver.open(main, HoldingActivity.class);
        // The wait ends once the empty-message view holds the holding_empty string. Callers only
        // use the screen after that point.
        AppDriver.awaitEquals(holdings.get().getString(R.string.holding_empty), () -> text(holdings.get(), R.id.holding_text_empty));
        return holdings;
    }

    /** Taps holding row position; that share's history opens. */
    private static ActivityController<TrxHistoryActivity> history(ActivityController<HoldingActivity> holdings, int row) {
        ListView held = holdings.get().findViewById(R.id.holding_list_view);
        // Position and id are both passed as row. The row must already be a laid-out child,
        // because getChildAt returns null for a row that is not on screen.
        held.performItemClick(held.getChildAt(row), row, row);
        return AppDriver.open(holdings.get(), TrxHistoryActivity.class);
    }

    /** Back on a screen: it pauses for the one in front, then resumes. */
    private static void back(ActivityController<?> screen) {
        // Pausing and then resuming repeats what happens when a screen in front closes. The tests
        // rely on the screen's resume work to show changes made on other screens.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations (list rows, snackbars, the drawer) run to their end. */
    private static void settle() {
        // idleFor moves the looper clock on by two seconds, running delayed work such as snackbar
        // and row animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void save(AddTrxActivity add) {
        add.findViewById(R.id.add_trx_btn_save).performClick();
        // isFinishing shows that validation passed and the screen closed; a rejected input shows a
        // toast and leaves the screen open.
        assertTrue(add.isFinishing());
    }

    /** Each column of the holding rows, a row per line. */
    private static String holdingRows(HoldingActivity holdings) {
        // Each view id is read as a whole column. The loops below turn these columns into rows.
        int[] columns = {R.id.holding_item_stock_code, R.id.holding_item_quantity, R.id.holding_item_last_traded,
                R.id.holding_item_average_price, R.id.holding_item_market_value, R.id.holding_item_cost,
                R.id.holding_item_unrealized_gainloss, R.id.holding_item_dividend_received};
        List<List<String>> texts = new ArrayList<>();
        for (int id : columns) {
            texts.add(AppDriver.column(holdings, R.id.holding_list_view, id));
        }
        StringBuilder rows = new StringBuilder();
        // The row count comes from the first column, so every column is assumed to have the same
        // length. Columns are joined by " | " and each row ends with a newline.
        for (int row = 0; row < texts.get(0).size(); row++) {
            for (int column = 0; column < columns.length; column++) {
                rows.append(texts.get(column).get(row)).append(column == columns.length - 1 ? "\n" : " | ");
            }
        }
        return rows.toString();
    }

    private static String holdingRow(HoldingActivity holdings, String code) {
        for (String row : holdingRows(holdings).split("\n")) {
            // Matches on the code prefix and returns the first match. It returns "" when the share
            // has no row, which the tests use to check that a share is gone.
            if (row.startsWith(code)) {
                return row;
            }
        }
        return "";
    }

    private static String totals(HoldingActivity holdings) {
        return text(holdings, R.id.holding_text_market_value) + " | " + text(holdings, R.id.holding_text_investment_value)
                + " | " + text(holdings, R.id.holding_text_unrealized_gainloss) + " | " + text(holdings, R.id.holding_text_today_gainloss)
                + " | " + text(holdings, R.id.holding_text_dividend);
    }

    /** A transaction entered before the screens open, scaled as the table holds it. */
    private static void stored(String code, String type, long quantity, float price, float brokerage, float amount, long date) {
        TrxHistory trx = new TrxHistory();
        // The chained assignment gives the stock name the same value as the code.
        trx.stockCode = trx.stockName = code;
        trx.trxType = type;
        trx.trxDate = new Date(date);
        trx.quantity = quantity;
        // The values are scaled as the table holds them. For example, price 2f is stored as 2000,
        // brokerage 10f as 1000 and amount 2010f as 201000.
        trx.price = price * 1000;
        trx.brokerage = brokerage * 100;
        trx.totalAmount = amount * 100;
        trx.notes = type + " note";
        HoldingDB db = new HoldingDB(MyApplication.getContext());
        db.open();
        db.addTrxHistory(trx);
        db.close();
    }

    /** The share's transactions as the table holds them, read back through the app. */
    private static List<TrxHistory> read(String code) {
        HoldingDB db = new HoldingDB(MyApplication.getContext());
        db.open();
        // Precondition: the code must have a holding, or get(0) throws.
        List<Holding> holdings = db.getHoldings(false, code);
        db.close();
        return holdings.get(0).transactions;
    }

    @Test
    public void holdingsListEachShareWithItsValueAndThePortfolioTotals() {
        MainActivity main = AppDriver.main(3).get();
        // CNU.NZ, bought 1000 at 1.725 with 33.00 (the sample), is sold out at 8.000 with 33.00.
        stored("CNU.NZ", "Sell", 1000, 8f, 33f, 7967f, System.currentTimeMillis() + 1000);
        HoldingActivity holdings = holdings(main).get();

        // Only AIR.NZ is listed, since CNU.NZ's quantity is now 0. Worked numbers: value 1,000 ×
        // 0.585 = 585.00, gain 585.00 − 2,085.00 = −1,500.00, which is −71.94% of the cost.
        assertEquals("AIR.NZ - AIR NEW ZEALAND LTD | 1,000 | 0.585(0.010) | 2.085 | 585.00 | 2,085.00 | -1,500.00(-71.94%) | 0.00\n",
                holdingRows(holdings));
        // Today's gain is 1,000 × 0.010 = +10.00, which is 0.48% of the 2,085.00 cost.
        assertEquals("585.00 | 2,085.00 | -1,500.00(-71.94%) | +10.00(0.48%) | 0.00", totals(holdings));

        shadowOf(holdings).clickMenuItem(R.id.action_show_all);
        // With show-all on, the sold-out CNU.NZ row appears with zero values. awaitEquals is
        // needed because the list reloads asynchronously.
        AppDriver.awaitEquals("AIR.NZ - AIR NEW ZEALAND LTD | 1,000 | 0.585(0.010) | 2.085 | 585.00 | 2,085.00 | -1,500.00(-71.94%) | 0.00\n"
                + "CNU.NZ - CHORUS LTD | 0 | 8.650(0.110) | 0.000 | 0.00 | 0.00 | 0.00(0.00%) | 0.00\n", () -> holdingRows(holdings));
    }

    @Test
    @Config(shadows = AppDriver.TextToast.class)
    public void aTransactionIsAddedFromTheHoldingsTheQuoteScreenAndTheHistory() {
        MainActivity main = AppDriver.main(3).get();
        ActivityController<HoldingActivity> holdings = holdings(main);

        // The holdings' add button searches in add mode; the share found opens a new Buy.
        shadowOf(holdings.get()).clickMenuItem(R.id.action_add_trx);
        // The add button opens SearchActivity. newIntent delivers an ACTION_SEARCH query, as the
        // search widget would.
        ActivityController<SearchActivity> search = AppDriver.open(holdings.get(), SearchActivity.class);
        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "fletcher"));
        ListView found = search.get().findViewById(R.id.search_list_view);
        AppDriver.await(() -> found.getCount() == 1);
        // getView builds the first result's row directly, so the item click does not depend on the
        // list having been laid out.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        AddTrxActivity buy = AppDriver.next(search.get(), AddTrxActivity.class);
        assertEquals("FBU.NZ", text(buy, R.id.add_trx_edit_stock_code));
        // The quantity is typed with a thousands separator, "1,000", and is accepted.
        type(buy, R.id.add_trx_edit_quantity, "1,000");
        buy.findViewById(R.id.add_trx_btn_save).performClick();
        // Saving with a blank price is rejected: a toast is shown and the screen stays open.
        assertEquals("Price cannot be blank!", ShadowToast.getTextOfLatestToast());
        type(buy, R.id.add_trx_edit_price, "2.00");
        type(buy, R.id.add_trx_edit_brokerage, "10");
        // The amount is filled in from the other fields: 1,000 × 2.00 + 10 = 2,010.00.
        assertEquals("2,010.00", text(buy, R.id.add_trx_edit_amount));
        save(buy);
        back(holdings);
        // Worked numbers: average 2,010 / 1,000 = 2.010, value 1,000 × 3.120 = 3,120.00, and gain
        // 1,110.00, which is 55.22% of 2,010.00.
        AppDriver.awaitEquals("FBU.NZ - FLETCHER BUILDING LTD | 1,000 | 3.120(-0.060) | 2.010 | 3,120.00 | 2,010.00 | +1,110.00(55.22%) | 0.00",
                () -> holdingRow(holdings.get(), "FBU.NZ"));

        // The quote screen of a main list row: its add button opens a new transaction at the last price.
        RecyclerView watchlist = main.findViewById(R.id.main_list_view);
        AppDriver.await(() -> AppDriver.column(main, R.id.main_list_view, R.id.quote_stock_code).contains("FBU"));
        // The row is found by the index of "FBU" in the main list's code column, which the line
        // above waits for.
        watchlist.getChildAt(AppDriver.column(main, R.id.main_list_view, R.id.quote_stock_code).indexOf("FBU")).performClick();
        QuoteDetailActivity quote = AppDriver.next(main, QuoteDetailActivity.class);
        AppDriver.await(() -> text(quote, R.id.quote_detail_text_last).length() > 0);
        quote.findViewById(R.id.quote_detail_fab_add).performClick();
        AddTrxActivity sell = AppDriver.next(quote, AddTrxActivity.class);
        assertEquals("FBU.NZ", text(sell, R.id.add_trx_edit_stock_code));
        ((Spinner) sell.findViewById(R.id.add_trx_spinner_trx_type)).setSelection(1);
        // Spinner position 1 makes the sale amount 400 × 2.50 − 10 = 990.00. Idling lets the
        // selection listener update the form before typing.
        shadowOf(Looper.getMainLooper()).idle();
        type(sell, R.id.add_trx_edit_quantity, "400");
        type(sell, R.id.add_trx_edit_price, "2.50");
        type(sell, R.id.add_trx_edit_brokerage, "10");
        assertEquals("990.00", text(sell, R.id.add_trx_edit_amount));
        save(sell);

        // The share's history: its add button opens a new transaction of that share.
        back(holdings);
        // After the sale, 600 shares remain, with cost 600 × 2.010 = 1,206.00 and value 600 ×
        // 3.120 = 1,872.00. The gain of 666.00 keeps the same 55.22% because the sale does not
        // change the average price.
        AppDriver.awaitEquals("FBU.NZ - FLETCHER BUILDING LTD | 600 | 3.120(-0.060) | 2.010 | 1,872.00 | 1,206.00 | +666.00(55.22%) | 0.00",
                () -> holdingRow(holdings.get(), "FBU.NZ"));
        // Row 2 is taken to be FBU.NZ's position in the holdings list.
        ActivityController<TrxHistoryActivity> history = history(holdings, 2);
        history.get().findViewById(R.id.trx_list_fab_add).performClick();
        AddTrxActivity dividend = AppDriver.next(history.get(), AddTrxActivity.class);
        ((Spinner) dividend.findViewById(R.id.add_trx_spinner_trx_type)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // With spinner position 2, only the amount is typed, and 60.00 later shows as the
        // dividend.
        type(dividend, R.id.add_trx_edit_amount, "60.00");
        save(dividend);
        back(history);
        // Realized gain 186.00 = 990.00 − 400 × 2.01.
        AppDriver.awaitEquals("600 | 2.01 | 1,206.00 | 186.00 | 60.00", () -> text(history.get(), R.id.trx_list_text_quantity)
                + " | " + text(history.get(), R.id.trx_list_text_average_price) + " | " + text(history.get(), R.id.trx_list_text_cost)
                + " | " + text(history.get(), R.id.trx_list_text_realized_gainloss) + " | " + text(history.get(), R.id.trx_list_text_dividend_amount));
        back(holdings);
        AppDriver.awaitEquals("FBU.NZ - FLETCHER BUILDING LTD | 600 | 3.120(-0.060) | 2.010 | 1,872.00 | 1,206.00 | +666.00(55.22%) | 60.00",
                () -> holdingRow(holdings.get(), "FBU.NZ"));
    }

    private static String header(TrxHistoryActivity history) {
        return text(history, R.id.trx_list_text_stock_code) + " | " + text(history, R.id.trx_list_text_quantity)
                + " | " + text(history, R.id.trx_list_text_average_price) + " | " + text(history, R.id.trx_list_text_cost)
                + " | " + text(history, R.id.trx_list_text_realized_gainloss) + " | " + text(history, R.id.trx_list_text_dividend_amount);
    }

    private static String describe(TrxHistory trx) {
        // Covers every field that stored() sets, so equal strings mean a restored transaction
        // matches the deleted one in all of those fields.
        return trx.trxType + " " + trx.quantity + " at " + trx.price + " + " + trx.brokerage + " = " + trx.totalAmount
                + " on " + trx.trxDate.getTime() + ": " + trx.notes;
    }

    @Test
    public void aSharesHistoryShowsEachSaleItsEditAndDeletionsThatUndoPutsBack() {
        MainActivity main = AppDriver.main(3).get();
        long now = System.currentTimeMillis();
        // The dates are two seconds and one second in the past, so the buy comes before the sale.
        stored("FBU.NZ", "Buy", 1000, 2f, 10f, 2010f, now - 2000);
        stored("FBU.NZ", "Sell", 400, 2.5f, 10f, 990f, now - 1000);
        ActivityController<HoldingActivity> holdings = holdings(main);
        TrxHistoryActivity history = history(holdings, 2).get();
        RecyclerView rows = history.findViewById(R.id.trx_list_list_view);
        AppDriver.awaitEquals("[BUY, SELL]", () -> AppDriver.column(history, R.id.trx_list_list_view, R.id.trx_hist_trx_code).toString());
        // Row 1, the sale, shows its realized gain of 990.00 − 804.00 = 186.00.
        assertEquals("Gained 186.00", AppDriver.column(history, R.id.trx_list_list_view, R.id.trx_hist_text_gainloss).get(1)
                + " " + AppDriver.column(history, R.id.trx_list_list_view, R.id.trx_hist_gainloss_amount).get(1));
        assertEquals("FBU.NZ | 600 | 2.01 | 1,206.00 | 186.00 | 0.00", header(history));

        // A tap opens the sale to edit.
        rows.getChildAt(1).performClick();
        AddTrxActivity edit = AppDriver.next(history, AddTrxActivity.class);
        assertEquals("400 2.500 10.00 990.00", text(edit, R.id.add_trx_edit_quantity) + " " + text(edit, R.id.add_trx_edit_price)
                + " " + text(edit, R.id.add_trx_edit_brokerage) + " " + text(edit, R.id.add_trx_edit_amount));

        // A swipe deletes the sale; Undo stores it again as it was.
        String sale = describe(read("FBU.NZ").get(1));
        AppDriver.swipeRight(history, R.id.trx_list_list_view, 1);
        // A swipe removes the row from the table at once, before any Undo.
        assertEquals(1, read("FBU.NZ").size());
        // snackbar_action is the Undo button on the snackbar that the swipe shows.
        history.findViewById(R.id.snackbar_action).performClick();
        settle();
        assertEquals(sale, describe(read("FBU.NZ").get(1)));
        assertEquals("[BUY, SELL]", AppDriver.column(history, R.id.trx_list_list_view, R.id.trx_hist_trx_code).toString());

        // Its button deletes the sale put back, once confirmed; the history and the holdings reload.
        AppDriver.layout(history);
        rows.getChildAt(1).findViewById(R.id.trx_hist_btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without the sale, the header goes back to the buy alone: 1,000 shares, 2,010.00 cost and
        // a realized gain of 0.00.
        AppDriver.awaitEquals("FBU.NZ | 1,000 | 2.01 | 2,010.00 | 0.00 | 0.00", () -> header(history));
        settle();
        assertEquals("[BUY]", AppDriver.column(history, R.id.trx_list_list_view, R.id.trx_hist_trx_code).toString());
        back(holdings);
        AppDriver.awaitEquals("FBU.NZ - FLETCHER BUILDING LTD | 1,000 | 3.120(-0.060) | 2.010 | 3,120.00 | 2,010.00 | +1,110.00(55.22%) | 0.00",
                () -> holdingRow(holdings.get(), "FBU.NZ"));

        // A swipe left without Undo deletes the buy too; the holdings reload without the share.
        AppDriver.swipeRight(history, R.id.trx_list_list_view, 0);
        // Undo is not pressed, so the buy stays deleted and holdingRow finds no FBU.NZ row.
        back(holdings);
        AppDriver.awaitEquals("", () -> holdingRow(holdings.get(), "FBU.NZ"));
    }

    @Test
    public void deletingAHistorysOnlyTransactionEmptiesItsList() {
        MainActivity main = AppDriver.main(3).get();
        stored("FBU.NZ", "Buy", 1000, 2f, 10f, 2010f, System.currentTimeMillis());
        ActivityController<HoldingActivity> holdings = holdings(main);
        ActivityController<TrxHistoryActivity> history = history(holdings, 2);
        AppDriver.awaitEquals("[BUY]", () -> AppDriver.column(history.get(), R.id.trx_list_list_view, R.id.trx_hist_trx_code).toString());

        ((RecyclerView) history.get().findViewById(R.id.trx_list_list_view)).getChildAt(0).performClick();
        AddTrxActivity edit = AppDriver.next(history.get(), AddTrxActivity.class);
        // The edit screen's delete menu item asks for confirmation; the positive button deletes
        // the transaction and closes the screen.
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        back(history);
        // With no transactions left, every header field except the code and the 0.00 dividend is
        // blank.
        AppDriver.awaitEquals("FBU.NZ |  |  |  |  | 0.00", () -> header(history.get()));
        AppDriver.layout(history.get());
        // Layout first, so that the column reflects the now-empty adapter rather than stale
        // children.
        assertEquals("[]", AppDriver.column(history.get(), R.id.trx_list_list_view, R.id.trx_hist_trx_code).toString());
    }

    @Test
    public void undoPutsASwipedTransactionBackBeforeASaleOfTheSameDay() {
        MainActivity main = AppDriver.main(3).get();
        long today = System.currentTimeMillis();
        stored("FBU.NZ", "Buy", 1500, 3.2f, 25f, 4825f, today);
        stored("FBU.NZ", "Sell", 500, 3f, 9f, 1491f, today);
        ActivityController<HoldingActivity> holdings = holdings(main);
        ActivityController<TrxHistoryActivity> history = history(holdings, 2);
        // Worked numbers: the 4,825.00 cost of 1,500 shares gives an average of 3.217. The sale
        // takes 500 × 3.217 = 1,608.50 of that cost, leaving 3,216.50, and the realized gain is
        // 1,491.00 − 1,608.50 = −117.50.
        AppDriver.awaitEquals("FBU.NZ | 1,000 | 3.22 | 3,216.50 | -117.50 | 0.00", () -> header(history.get()));

        // Row 0 is swiped and then put back with Undo. The later checks match the values from
        // before the swipe only if the restored buy again comes before the same-day sale.
        AppDriver.swipeRight(history.get(), R.id.trx_list_list_view, 0);
        history.get().findViewById(R.id.snackbar_action).performClick();
        settle();
        back(holdings);
        // Worked numbers: 3,120.00 − 3,216.50 = −96.50, which is −3.00% of the cost.
        AppDriver.awaitEquals("FBU.NZ - FLETCHER BUILDING LTD | 1,000 | 3.120(-0.060) | 3.217 | 3,120.00 | 3,216.50 | -96.50(-3.00%) | 0.00",
                () -> holdingRow(holdings.get(), "FBU.NZ"));
        // The history is opened afresh, so the header is recomputed from the table rather than
        // kept from the earlier screen.
        TrxHistoryActivity again = history(holdings, 2).get();
        AppDriver.awaitEquals("FBU.NZ | 1,000 | 3.22 | 3,216.50 | -117.50 | 0.00", () -> header(again));
    }

    /** The chart's legend, a row per slice, or the message shown instead. */
    private static String legend(HoldingGraphActivity graph) {
        List<String> codes = AppDriver.column(graph, R.id.holding_graph_listview, R.id.holding_graph_item_stock_code);
        List<String> amounts = AppDriver.column(graph, R.id.holding_graph_listview, R.id.holding_graph_item_amount);
        List<String> shares = AppDriver.column(graph, R.id.holding_graph_listview, R.id.holding_graph_item_percentage);
        // The empty-message text comes first, so when slices are shown it must be blank for the
        // expected strings to match.
        StringBuilder legend = new StringBuilder(text(graph, R.id.holding_graph_empty));
        for (int i = 0; i < codes.size(); i++) {
            legend.append(i == 0 ? "" : ", ").append(codes.get(i)).append(" ").append(amounts.get(i)).append(" ").append(shares.get(i));
        }
        return legend.toString();
    }

    /** Taps the ring of the pie at an angle clockwise from 12 o'clock. */
    private static void tapPie(PieGraph pie, double degrees) {
        // The tap lands at 0.4 of the smaller side from the centre.
        float radius = Math.min(pie.getWidth(), pie.getHeight()) * 0.4f;
        float x = pie.getWidth() / 2f + radius * (float) Math.sin(Math.toRadians(degrees));
        // Screen y grows downward, so the cosine term is subtracted. For example, 0° lands
        // straight above the centre and 90° lands at centre x + radius on the same height as the
        // centre.
        float y = pie.getHeight() / 2f - radius * (float) Math.cos(Math.toRadians(degrees));
        long down = SystemClock.uptimeMillis();
        pie.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The down and up events come 50 ms apart at the same point, which makes a single tap.
        pie.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void holdingsChartShowsEachMeasureWithItsLegendAndTheTappedSlice() {
        MainActivity main = AppDriver.main(3).get();
        // Half of each sample buy is sold: CNU.NZ at a gain, AIR.NZ at a loss.
        stored("CNU.NZ", "Sell", 500, 8.65f, 33f, 4292f, System.currentTimeMillis() + 1000);
        stored("AIR.NZ", "Sell", 500, 0.585f, 55f, 237.5f, System.currentTimeMillis() + 1000);
        HoldingActivity holdings = holdings(main).get();
        shadowOf(holdings).clickMenuItem(R.id.action_holding_graph);
        HoldingGraphActivity graph = AppDriver.next(holdings, HoldingGraphActivity.class);
        Spinner measures = graph.findViewById(R.id.toolbar_spinner);
        // There is one legend per spinner measure, in spinner order. For example, the first
        // measure is market value: CNU.NZ 500 × 8.65 = 4,325.00, which is 93.67% of the 4,617.50
        // total. Measures where only one share has a value have a single 100% slice.
        List<String> legends = Arrays.asList(
                "CNU.NZ 4,325.00 93.67%, AIR.NZ 292.50 6.33%",
                "AIR.NZ 500.00 50.00%, CNU.NZ 500.00 50.00%",
                "AIR.NZ 1,042.50 54.25%, CNU.NZ 879.00 45.75%",
                "CNU.NZ 3,446.00 100.00%",
                "AIR.NZ -750.00 100.00%",
                "CNU.NZ 3,413.00 100.00%",
                "AIR.NZ -805.00 100.00%");
        assertEquals(legends.size(), measures.getCount());
        // Going from the last measure down to 0 means each selection differs from the one made
        // before it.
        for (int measure = legends.size() - 1; measure >= 0; measure--) {
            measures.setSelection(measure);
            shadowOf(Looper.getMainLooper()).idle();
            AppDriver.layout(graph);
            shadowOf(Looper.getMainLooper()).idle();
            // The failure message is the spinner item's text, so a mismatch names its measure.
            assertEquals(measures.getItemAtPosition(measure).toString(), legends.get(measure), legend(graph));
        }

        PieGraph pie = graph.findViewById(R.id.holding_graph_pie);
        // 90° lands in CNU.NZ's slice. The test relies on AIR.NZ's slice, 6.33% or about 22.8° of
        // the ring, covering 350°.
        tapPie(pie, 90);
        assertEquals("CNU.NZ 93.67%", text(graph, R.id.holding_graph_title) + " " + text(graph, R.id.holding_graph_value));
        tapPie(pie, 350);
        assertEquals("AIR.NZ 6.33%", text(graph, R.id.holding_graph_title) + " " + text(graph, R.id.holding_graph_value));
        // A second tap on the same slice clears the title and value, leaving only the joining
        // space.
        tapPie(pie, 350);
        assertEquals(" ", text(graph, R.id.holding_graph_title) + " " + text(graph, R.id.holding_graph_value));
    }

    @Test
    public void holdingsChartAfterAShareHistoryShowsEveryHolding() {
        MainActivity main = AppDriver.main(3).get();
        ActivityController<HoldingActivity> holdings = holdings(main);
        // Opening and then leaving a share's history comes before the chart; the chart must still
        // include every holding.
        TrxHistoryActivity history = history(holdings, 0).get();
        AppDriver.await(() -> !AppDriver.column(history, R.id.trx_list_list_view, R.id.trx_hist_trx_code).isEmpty());
        back(holdings);

        shadowOf(holdings.get()).clickMenuItem(R.id.action_holding_graph);
        HoldingGraphActivity graph = AppDriver.next(holdings.get(), HoldingGraphActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.layout(graph);
        shadowOf(Looper.getMainLooper()).idle();
        // Worked numbers: CNU.NZ 1,000 × 8.65 = 8,650.00 and AIR.NZ 1,000 × 0.585 = 585.00, so
        // CNU.NZ is 8,650 / 9,235 = 93.67%.
        assertEquals("CNU.NZ 8,650.00 93.67%, AIR.NZ 585.00 6.33%", legend(graph));
    }
}
