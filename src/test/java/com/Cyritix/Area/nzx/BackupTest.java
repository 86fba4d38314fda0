/*
 * Drives the backup screen through its export and import buttons under Robolectric, with a fresh
 * ImportExportActivity built before each test once external-storage write permission is granted.
 * Backup and restore take the same path: the tap queues a service start, and runTheService replays
 * that intent through ImportExportService on the test thread, then hands the service's reply
 * broadcast back to the screen as an activity result. Tests then read the status, the file name
 * and the import button, and check the data through Favourite, HoldingDB, PortfolioDB or a raw
 * SQLite query. openWithTheBackup writes a backup file by hand and rebuilds the screen so that
 * setup reads that file.
 */
package com.Cyritix.Area.nzx;

import static com.Cyritix.Area.nzx.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.Cyritix.Area.nzx.db.HoldingDB;
import com.Cyritix.Area.nzx.db.MySQLiteHelper;
import com.Cyritix.Area.nzx.db.PortfolioDB;
import com.Cyritix.Area.nzx.domain.Favourite;
import com.Cyritix.Area.nzx.domain.TrxHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/** Backup and restore from the buttons of the backup screen, and what the screen then shows. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private Application app;
    private ImportExportActivity screen;

    @Before
    public void openTheScreenWithStorageAllowed() {
        app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so setup already runs with the permission in
        // place.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(ImportExportActivity.class).setup().get();
    }

    /**
     * Runs the service that the last tap started, as the platform would, and hands its reply to
     * the screen. Robolectric makes no pending result for createPendingResult, so the reply is
     * caught as a broadcast on its way back.
     */
    private void runTheService() {
        Intent request = shadowOf(screen).getNextStartedService();
        // The reply target must be mutable: the service's result extras are filled into a
        // PendingIntent only when FLAG_MUTABLE is set, so an immutable one would come back without
        // them.
        request.putExtra(ImportExportService.RESULT, PendingIntent.getBroadcast(app, 0, new Intent("reply"), PendingIntent.FLAG_MUTABLE));
        // onHandleIntent is called directly rather than through the service's worker thread, so
        // the whole export or import has finished before the next line reads the broadcasts.
        Robolectric.buildIntentService(ImportExportService.class, request).create().get().onHandleIntent(request);
        // Broadcasts from earlier runs in the same test stay in this list, so only the last one is
        // this run's reply.
        List<Intent> replies = shadowOf(app).getBroadcastIntents();
        shadowOf(screen).callOnActivityResult(0, ImportExportService.RESULT_CODE, replies.get(replies.size() - 1));
    }

    @Test
    public void backupThenRestoreBringsTheSavedWatchlistsBack() {
        // Before any export the screen finds no backup file, so it shows "Not found" and keeps
        // import disabled.
        assertEquals("Not found", text(screen, R.id.ie_text_file));
        assertFalse(screen.findViewById(R.id.ie_btn_import).isEnabled());
        // Adds a second watchlist before the export, which gives the count of 7 below.
        Favourite.create("Banks");

        screen.findViewById(R.id.ie_btn_export).performClick();
        assertEquals("Export initiated...", text(screen, R.id.ie_text_status));
        runTheService();
        // 2 watchlists, 3 stocks, 2 transactions; the header line is not counted
        assertEquals("Success. 7 records backup.", text(screen, R.id.ie_text_status));
        assertEquals("backup.dat", text(screen, R.id.ie_text_file));
        assertTrue(screen.findViewById(R.id.ie_btn_import).isEnabled());

        // Made after the backup, so it is absent from the file; the size of 2 checked after the
        // restore shows that the restore replaced the data rather than merging into it.
        Favourite.create("Later");
        screen.findViewById(R.id.ie_btn_import).performClick();
        // Import asks for confirmation first, and the looper is idled so that work posted by the
        // click runs before the status is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Import initiated...", text(screen, R.id.ie_text_status));
        runTheService();
        assertEquals("Success. 7 records restored.", text(screen, R.id.ie_text_status));
        assertTrue(MyApplication.dataJustRestored);
        assertEquals(2, Favourite.getAll().size());
        // Index 1 is "Banks", so the restored watchlists keep their order, with the first
        // watchlist ahead of it.
        assertEquals("Banks", Favourite.getRecords().get(1));
    }

    /** Opens the screen again with a backup file that holds text. */
    private void openWithTheBackup(String text) throws Exception {
        // The same file the screen showed as backup.dat after the export; mkdirs is needed because
        // a fresh test storage has no such folder.
        File backup = new File(Environment.getExternalStorageDirectory(), "inzx/backup.dat");
        backup.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(backup)) {
            writer.write(text);
        }
        // Rebuilt so that the new screen's setup reads the file that was just written.
        screen = Robolectric.buildActivity(ImportExportActivity.class).setup().get();
    }

    /** Restore from the import button, once confirmed. */
    private void restore() {
        screen.findViewById(R.id.ie_btn_import).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runTheService();
    }

    /** The sample AIR.NZ buy, as the holdings read it. */
    private static TrxHistory airBuy() {
        HoldingDB db = new HoldingDB(MyApplication.getContext());
        db.open();
        // Takes the first transaction of the first holding read for AIR.NZ, which is the sample
        // buy that both calls of this helper compare.
        TrxHistory buy = db.getHoldings(false, "AIR.NZ").get(0).transactions.get(0);
        db.close();
        return buy;
    }

    @Test
    public void backupThenRestoreKeepsTextAsEnteredAndEmptyFieldsEmpty() {
        Favourite.initDefaultWatchlist(); // as MainActivity does first
        // Opens the edit screen on that existing buy by its id, so the note is saved to that
        // transaction instead of a new one.
        Intent edit = new Intent(app, AddTrxActivity.class).putExtra("id", airBuy().id);
        AddTrxActivity buy = Robolectric.buildActivity(AddTrxActivity.class, edit).setup().get();
        ((EditText) buy.findViewById(R.id.add_trx_edit_note)).setText("Bought | 1,000\nbefore the results");
        buy.findViewById(R.id.add_trx_btn_save).performClick();

        screen.findViewById(R.id.ie_btn_export).performClick();
        runTheService();
        restore();
        // One watchlist, 3 stocks and 2 transactions make 6 records, one fewer than the first
        // test, which had an extra watchlist.
        assertEquals("Success. 6 records restored.", text(screen, R.id.ie_text_status));
        assertEquals("Bought | 1,000\nbefore the results", airBuy().notes);
        // The seeded watchlist has no description.
        Cursor description = new MySQLiteHelper(app).getReadableDatabase().rawQuery("select description from watchlist", null);
        assertTrue(description.moveToFirst());
        assertTrue(description.isNull(0));
        description.close();
    }

    @Test
    public void aBackupCutShortIsNotRestoredAndTheDataStays() throws Exception {
        // The file has only a header, one watchlist line and one portfolio line, so it ends long
        // before a full backup would.
        openWithTheBackup("S|3|2026-Dec-18 06:00:00\nW|1|Favourite|null|w|null|0|\nP|0|AIR.NZ\n");
        restore();
        assertTrue(text(screen, R.id.ie_text_status).startsWith("Error while restoring:"));
        // If the failed restore had removed the watchlists, this create would not give exactly
        // Favourite and Banks; the portfolio size of 3 likewise shows the earlier stocks remain.
        Favourite.create("Banks");
        assertEquals("[Favourite, Banks]", Favourite.getRecords().toString());
        assertEquals(3, new PortfolioDB(app).getPortfolio().size());
    }

    @Test
    public void aBackupWithoutItsDateCannotBeRestored() throws Exception {
        // The header line carries no date, so the screen marks the file as corrupted and leaves
        // import disabled.
        openWithTheBackup("header|1\n");
        assertEquals("data corrupted!", text(screen, R.id.ie_text_last_backup));
        assertFalse(screen.findViewById(R.id.ie_btn_import).isEnabled());
    }
}
