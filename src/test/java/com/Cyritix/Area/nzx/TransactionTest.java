package com.Cyritix.Area.nzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.Cyritix.Area.nzx.db.HoldingDB;
import com.Cyritix.Area.nzx.domain.Favourite;
import com.Cyritix.Area.nzx.domain.Holding;
import com.Cyritix.Area.nzx.domain.TrxHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Adding, editing and deleting a transaction on AddTrxActivity, started as its callers start it. */
@RunWith(RobolectricTestRunner.class)
public class TransactionTest {

    @Before
    public void startedFromTheMainScreen() {
        Favourite.initDefaultWatchlist(); // MainActivity does this first, choosing the portfolio
    }

    /** As QuoteDetailActivity's add button starts it. */
    private static AddTrxActivity openFromQuote() {
        Intent intent = new Intent(MyApplication.getContext(), AddTrxActivity.class)
                .putExtra("price", "2.500").putExtra("name", "Meridian Energy").putExtra("number", "MEL.NZ");
        return Robolectric.buildActivity(AddTrxActivity.class, intent).setup().get();
    }

    /** As a row of TransactionHistoryAdapter starts it. */
    private static AddTrxActivity openRecord(long id) {
        Intent intent = new Intent(MyApplication.getContext(), AddTrxActivity.class).putExtra("id", id);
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
        return holdings.isEmpty() ? Collections.<TrxHistory>emptyList() : holdings.get(0).transactions;
    }

    @Test
    public void aBuyAndADividendAreStored() {
        AddTrxActivity buy = openFromQuote();
        type(buy, R.id.add_trx_edit_quantity, "1000");
        type(buy, R.id.add_trx_edit_brokerage, "30");
        assertEquals("2,530.00", ((EditText) buy.findViewById(R.id.add_trx_edit_amount)).getText().toString());
        buy.findViewById(R.id.add_trx_btn_save).performClick();
        assertTrue(buy.isFinishing());

        AddTrxActivity dividend = openFromQuote();
        ((Spinner) dividend.findViewById(R.id.add_trx_spinner_trx_type)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dividend.findViewById(R.id.add_trx_edit_quantity).isEnabled());
        type(dividend, R.id.add_trx_edit_amount, "120.50");
        dividend.findViewById(R.id.add_trx_btn_save).performClick();
        assertTrue(dividend.isFinishing());

        List<TrxHistory> trx = stored("MEL.NZ");
        assertEquals(2, trx.size());
        assertEquals("Buy", trx.get(0).trxType);
        assertEquals(1000L, (long) trx.get(0).quantity);
        assertEquals(2.5f, trx.get(0).price, 0.0001f);
        assertEquals(30f, trx.get(0).brokerage, 0.0001f);
        assertEquals(2530f, trx.get(0).totalAmount, 0.001f);
        assertEquals("Dividend", trx.get(1).trxType);
        assertEquals(120.5f, trx.get(1).totalAmount, 0.001f);
    }

    @Test
    @Config(shadows = AppDriver.TextToast.class)
    public void aBlankQuantityIsRefused() {
        AddTrxActivity activity = openFromQuote();
        activity.findViewById(R.id.add_trx_btn_save).performClick();
        assertEquals("Quantity cannot be blank!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(stored("MEL.NZ").isEmpty());
    }

    @Test
    public void aTransactionIsEditedThenDeleted() {
        long id = stored("AIR.NZ").get(0).id; // the sample buy: 1,000 at 2.030 with 55.00 brokerage
        AddTrxActivity edit = openRecord(id);
        type(edit, R.id.add_trx_edit_quantity, "2,000");
        edit.findViewById(R.id.add_trx_btn_save).performClick();
        TrxHistory trx = stored("AIR.NZ").get(0);
        assertEquals(2000L, (long) trx.quantity);
        assertEquals(4115f, trx.totalAmount, 0.001f);

        AddTrxActivity delete = openRecord(id);
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delete.isFinishing());
        assertTrue(stored("AIR.NZ").isEmpty());
    }
}
