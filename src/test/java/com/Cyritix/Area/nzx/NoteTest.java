/*
 * Drives NoteActivity under Robolectric for the one stock code "MEL.NZ" and checks both what the
 * screen lists and what NoteDB stores. The main looper is idled after each action so that work the
 * activity posted, such as opening a dialog, is done before anything is asserted. The helpers open
 * the screen, type into the latest dialog and confirm it, read the notes back through a fresh
 * NoteDB, and lay out the RecyclerView so that its rows exist as child views.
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
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.Cyritix.Area.nzx.db.NoteDB;
import com.Cyritix.Area.nzx.domain.Favourite;
import com.Cyritix.Area.nzx.domain.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The notes of a stock on NoteActivity, started as QuoteDetailActivity's Notes item starts it. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    @Before
    public void startedFromTheMainScreen() {
        Favourite.initDefaultWatchlist(); // MainActivity does this first, choosing the watchlist
    }

    private static ActivityController<NoteActivity> open() {
        // The "stock" extra must be the same code that notes() reads back from NoteDB, so the two
        // must change together.
        Intent intent = new Intent(MyApplication.getContext(), NoteActivity.class)
                .putExtra("stock", "MEL.NZ").putExtra("name", "Meridian Energy");
        ActivityController<NoteActivity> controller = Robolectric.buildActivity(NoteActivity.class, intent).setup();
        // setup() takes the activity through create, start and resume. Idling then runs what it
        // posted, such as the add dialog that opens when there are no notes yet.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Types into the open note dialog and presses OK. */
    private static void write(String text) {
        // A note dialog must already be showing; write() types into whichever dialog was shown
        // last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText content = (EditText) dialog.findViewById(R.id.note_dialog_content);
        content.setText(text);
        dialog.findViewById(R.id.note_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog closing on OK is checked every time, including for an empty note.
        assertFalse(dialog.isShowing());
    }

    private static List<Note> notes() {
        // A new NoteDB is opened and closed on each call, so each read sees what the activity has
        // already written.
        NoteDB db = new NoteDB(MyApplication.getContext());
        db.open();
        List<Note> notes = db.getNotes("MEL.NZ");
        db.close();
        return notes;
    }

    private static RecyclerView list(NoteActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.note_list);
        // Rows only become children after measure and layout; getChildAt(0) in the tests depends
        // on this.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void aNoteIsAddedEditedAndDeleted() {
        ActivityController<NoteActivity> controller = open(); // no notes yet, so the add dialog is already open
        NoteActivity activity = controller.get();
        write("Results due in May");
        assertEquals("Results due in May", notes().get(0).content);
        assertEquals(1, list(activity).getAdapter().getItemCount());

        // Tapping the content view of the first row opens the edit dialog, filled with that note's
        // text.
        list(activity).getChildAt(0).findViewById(R.id.note_item_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText content = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.note_dialog_content);
        assertEquals("Results due in May", content.getText().toString());
        activity = controller.recreate().get(); // turned while the note is open: it still edits that note
        shadowOf(Looper.getMainLooper()).idle();
        write("Results moved to June");
        // A count of 1 shows that the edit changed the existing note rather than adding a second
        // one.
        assertEquals(1, notes().size());
        assertEquals("Results moved to June", notes().get(0).content);

        list(activity).getChildAt(0).findViewById(R.id.note_item_btn_delete).performClick();
        // Deleting asks for confirmation first; only the positive button removes the note.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notes().isEmpty());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyNewNoteIsNotSaved() {
        open();
        // Pressing OK with an empty text still closes the dialog, but no row is stored.
        write("");
        assertTrue(notes().isEmpty());
    }
}
