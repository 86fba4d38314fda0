package com.Cyritix.Area.nzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.Cyritix.Area.nzx.domain.Favourite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Backup then restore of the database through ImportExportService and the message shown. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private String run(String type) {
        Application app = (Application) MyApplication.getContext();
        Intent intent = new Intent(app, ImportExportService.class).putExtra(ImportExportService.PARAM, type)
                .putExtra(ImportExportService.RESULT, PendingIntent.getBroadcast(app, 0, new Intent("reply"), PendingIntent.FLAG_MUTABLE));
        Robolectric.buildIntentService(ImportExportService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> replies = shadowOf(app).getBroadcastIntents();
        return replies.get(replies.size() - 1).getStringExtra(ImportExportService.RESULT);
    }

    @Test
    public void backupThenRestoreBringsTheSavedWatchlistsBack() {
        Favourite.create("Banks");
        // 2 watchlists, 3 stocks, 2 transactions; the header line is not counted
        assertEquals("Success. 7 records backup.", run("E"));
        Favourite.create("Later");
        assertEquals("Success. 7 records restored.", run("I"));
        assertEquals(2, Favourite.getAll().size());
        assertEquals("Banks", Favourite.getRecords().get(1));
    }

    @Test
    public void restoreWithoutABackupFileSaysSo() {
        assertTrue(run("I").startsWith("File not found:"));
    }
}
