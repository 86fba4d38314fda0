package com.Cyritix.Area.nzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Cyritix.Area.nzx.db.PortfolioDB;
import com.Cyritix.Area.nzx.domain.Favourite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The watchlists the app keeps, through domain/Favourite as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {

    private static List<String> stocksOf(String watchlistId) {
        return new PortfolioDB(MyApplication.getContext()).getPortfolio(watchlistId);
    }

    @Test
    public void seededFavouriteIsTheDefaultWatchlistWithItsStocks() {
        Favourite.initDefaultWatchlist();
        assertEquals("Favourite", MyApplication.watchlistName);
        assertEquals("1", MyApplication.watchlistID);
        assertEquals(Arrays.asList("FBU.NZ", "AIR.NZ", "RYM.NZ"), stocksOf("1"));
    }

    @Test
    public void createRenameAndDeleteAWatchlistWithItsStocks() {
        int id = Favourite.create("Banks");
        assertEquals(Arrays.asList("Favourite", "Banks"), Favourite.getRecords());
        assertEquals(id, Favourite.getKey("banks"));
        assertEquals(-1, Favourite.create("Banks"));

        Favourite.update(String.valueOf(id), "Energy");
        assertEquals(Arrays.asList("1|Favourite", id + "|Energy"), Favourite.getAll());

        MyApplication.watchlistID = String.valueOf(id);
        PortfolioDB db = new PortfolioDB(MyApplication.getContext());
        db.open();
        db.insertPortfolio("CNU.NZ", "Chorus Limited");
        db.close();
        assertEquals(Arrays.asList("CNU.NZ"), stocksOf(String.valueOf(id)));

        Favourite.remove(id);
        assertEquals(Arrays.asList("Favourite"), Favourite.getRecords());
        assertTrue(stocksOf(String.valueOf(id)).isEmpty());
        assertFalse(stocksOf("1").isEmpty());
    }
}
