/*
 * A Robolectric test of the watchlists held by Favourite, with their stocks in PortfolioDB. One
 * test seeds the default watchlist and checks that it is the current one. The other drives
 * WatchlistActivity: it adds "Banks" through the menu dialog, renames it through a row click
 * across an activity recreation, gives it a stock, and deletes it. After the delete it checks that
 * the list, the toast and the stocks agree. The stock insert depends on MyApplication.watchlistID,
 * which the test sets by hand.
 */
package com.Cyritix.Area.nzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.Cyritix.Area.nzx.db.PortfolioDB;
import com.Cyritix.Area.nzx.domain.Favourite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The watchlists the app keeps: the seeded default, and WatchlistActivity creating, renaming and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {

    /**
     * Returns the codes in stored order, and the seeded check compares that order exactly.
     */
    private static List<String> stocksOf(String watchlistId) {
        return new PortfolioDB(MyApplication.getContext()).getPortfolio(watchlistId);
    }

    @Test
    public void seededFavouriteIsTheDefaultWatchlistWithItsStocks() {
        // Sets the current watchlist to "Favourite" with id "1" and gives it three stocks.
        Favourite.initDefaultWatchlist();
        assertEquals("Favourite", MyApplication.watchlistName);
        assertEquals("1", MyApplication.watchlistID);
        assertEquals(Arrays.asList("FBU.NZ", "AIR.NZ", "RYM.NZ"), stocksOf("1"));
    }

    /** Types a name into the open watchlist dialog and presses OK. */
    private static void name(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.watchlist_dialog_name)).setText(text);
        dialog.findViewById(R.id.watchlist_dialog_ok).performClick();
        // The OK handler's work runs on the main looper, so the records are checked only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(WatchlistActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.watchlist_listview);
        // Robolectric runs no layout pass by itself, so the list is measured and laid out by hand.
        // Without that, getChildAt would return null for every row.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    @Test
    public void createRenameAndDeleteAWatchlistOnItsScreen() {
        // as the Manage button of MainActivity's watchlist chooser starts it
        ActivityController<WatchlistActivity> controller = Robolectric.buildActivity(WatchlistActivity.class,
                new Intent(MyApplication.getContext(), WatchlistActivity.class)).setup();
        WatchlistActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        shadowOf(Looper.getMainLooper()).idle();
        name("Banks");
        assertEquals(Arrays.asList("Favourite", "Banks"), Favourite.getRecords());
        // The lookup with lowercase "banks" finds "Banks", and creating the same name again is
        // refused with -1.
        int id = Favourite.getKey("banks");
        assertEquals(-1, Favourite.create("Banks"));

        ListView list = (ListView) activity.findViewById(R.id.watchlist_listview);
        // Clicking a row opens the name dialog filled with that watchlist's name.
        list.performItemClick(row(activity, 1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Banks", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.watchlist_dialog_name)).getText().toString());
        activity = controller.recreate().get(); // turned while the dialog is open: it still renames Banks
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated activity has new views, so the list is fetched again for the final count.
        list = (ListView) activity.findViewById(R.id.watchlist_listview);
        name("Energy");
        // getAll gives "id|name" pairs, and the renamed entry keeps Banks' id.
        assertEquals(Arrays.asList("1|Favourite", id + "|Energy"), Favourite.getAll());

        // insertPortfolio takes no watchlist id, so the current one is pointed at Energy to give
        // it a stock.
        MyApplication.watchlistID = String.valueOf(id);
        PortfolioDB db = new PortfolioDB(MyApplication.getContext());
        db.open();
        db.insertPortfolio("CNU.NZ", "Chorus Limited");
        db.close();

        // The default watchlist's delete button is disabled.
        assertFalse(row(activity, 0).findViewById(R.id.watchlist_item_btn_delete).isEnabled());
        row(activity, 1).findViewById(R.id.watchlist_item_btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Favourite"), Favourite.getRecords());
        assertEquals("Record deleted", ShadowToast.getTextOfLatestToast());
        // Deleting the watchlist also removes its stocks, while Favourite keeps its own stocks.
        assertTrue(stocksOf(String.valueOf(id)).isEmpty());
        assertFalse(stocksOf("1").isEmpty());
        assertEquals(1, list.getAdapter().getCount());
    }
}
