/*
 * Checks the main activity's starting state: twelve drawer entries that match the drawer_items
 * array, the watchlist fragment added under MY_FRAGMENT, and the toolbar subtitle. tapDrawerEntry
 * is shared with the other test classes. It opens the drawer, checks that the add button is
 * hidden, taps through AppDriver.drawer, then checks that the drawer has closed and the button is
 * shown again.
 */
package com.Cyritix.Area.nzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start as the platform launches it, and the drawer that leads to the other screens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startsWithTheDrawerTheWatchlistAndItsName() {
        MainActivity activity = AppDriver.main().get();

        // The drawer fragment's root view is the list itself.
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        String[] labels = activity.getResources().getStringArray(R.array.drawer_items);
        // Checks the count separately, because the label loop alone would pass if the adapter had
        // extra entries.
        assertEquals(12, drawer.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], drawer.getAdapter().getItem(i));
        }
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MY_FRAGMENT);
        assertTrue(list instanceof MainActivity.MainFragment);
        assertTrue(list.isAdded());
        // The subtitle names the watchlist the main fragment shows at start.
        assertEquals("Favourite", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getSubtitle());
    }

    /** Taps drawer entry position with the drawer open; the drawer closes and the add button is back. */
    static void tapDrawerEntry(MainActivity activity, int position) {
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is open at once; idling runs the
        // listener that hides the add button.
        drawerLayout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        View add = activity.findViewById(R.id.main_add);
        // Hidden as INVISIBLE, not GONE, so its layout space is kept while the drawer is open.
        assertEquals(View.INVISIBLE, add.getVisibility());

        AppDriver.drawer(activity, position);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    @Test
    public void drawerOpensThePortfolio() {
        MainActivity activity = AppDriver.main().get();

        tapDrawerEntry(activity, 1);
        HoldingActivity holdings = AppDriver.next(activity, HoldingActivity.class);
        TextView marketValue = (TextView) holdings.findViewById(R.id.holding_text_market_value);
        // The market value is filled in only after the holdings' quotes load, so the test polls
        // until the text is non-empty.
        AppDriver.await(() -> marketValue.getText().length() > 0);
    }
}
