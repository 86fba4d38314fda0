/*
 * A Robolectric test that opens AddTrxActivity on the seeded AIR.NZ buy, as a history row would.
 * It changes the buy's quantity and date, saves, and reads the record back through HoldingDB to
 * check the quantity, total and date. It then opens a new transaction to check that its date
 * starts on today. Last, it reopens the record and deletes it through the menu and its confirm
 * dialog.
 */
package com.Cyritix.Area.nzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.Cyritix.Area.nzx.db.HoldingDB;
import com.Cyritix.Area.nzx.domain.Favourite;
import com.Cyritix.Area.nzx.domain.Holding;
import com.Cyritix.Area.nzx.domain.TrxHistory;
import com.Cyritix.Area.nzx.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Editing and deleting a transaction on AddTrxActivity, started as a history row starts it (adding: PortfolioTest). */
@RunWith(RobolectricTestRunner.class)
public class TransactionTest {

    @Before
    public void startedFromTheMainScreen() {
        Favourite.initDefaultWatchlist(); // MainActivity does this first, choosing the portfolio
    }

    /** As a row of TransactionHistoryAdapter starts it. */
    private static AddTrxActivity openRecord(long id) {
        // The "id" extra makes the activity load an existing record, while a new transaction is
        // opened with a "name" extra instead.
        Intent intent = new Intent(MyApplication.getContext(), AddTrxActivity.class).putExtra("id", id);
        // setup() takes the activity through create, start and resume, so its fields are filled
        // before the test types into them.
        return Robolectric.buildActivity(AddTrxActivity.class, intent).setup().get();
    }

    private static void type(AddTrxActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static List<TrxHistory> stored(String code) {
        HoldingDB db = new HoldingDB(MyApplication.getContext());
        db.open();
        List<Holding> holdings = db.getHoldings(false, code);
        db.close();
        // With no holding left for the code, this returns an empty list, which is how the deletion
        // is seen.
        return holdings.isEmpty() ? Collections.<TrxHistory>emptyList() : holdings.get(0).transactions;
    }

    @Test
    public void aTransactionIsEditedThenDeleted() {
        long id = stored("AIR.NZ").get(0).id; // the sample buy: 1,000 at 2.030 with 55.00 brokerage
        AddTrxActivity edit = openRecord(id);
        // Typed with a thousands separator, and it is still stored as 2000.
        type(edit, R.id.add_trx_edit_quantity, "2,000");
        edit.findViewById(R.id.add_trx_btn_trx_date).performClick();
        // The picker is shown only after the main looper runs, so getLatestDialog would miss it
        // without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.MARCH, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.add_trx_btn_save).performClick();
        TrxHistory trx = stored("AIR.NZ").get(0);
        assertEquals(2000L, (long) trx.quantity);
        // The total is 2,000 × 2.030 = 4,060 plus the kept 55.00 brokerage, giving 4,115, so the
        // price and brokerage survive the edit.
        assertEquals(4115f, trx.totalAmount, 0.001f);
        assertEquals("02 March 2026", Util.dateFormater.format(trx.trxDate));
        // a new transaction after that starts on today, not on the edited one's date
        AddTrxActivity add = Robolectric.buildActivity(AddTrxActivity.class,
                new Intent(MyApplication.getContext(), AddTrxActivity.class).putExtra("name", "AIR.NZ")).setup().get();
        assertEquals(Util.dateFormater.format(System.currentTimeMillis()), AppDriver.text(add, R.id.add_trx_btn_trx_date));

        AddTrxActivity delete = openRecord(id);
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm handler's delete and finish run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delete.isFinishing());
        assertTrue(stored("AIR.NZ").isEmpty());
    }
}
