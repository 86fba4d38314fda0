/*
 * Lists the notes stored for one stock and lets the user add, edit and delete them. The stock
 * number and company name arrive as intent extras; the stock number goes into a static field so
 * the nested NoteItemDialog can insert new notes under it. Each database access opens a NoteDB,
 * performs one operation and closes it, and after any change reload() re-queries getNotes and
 * passes the list to the adapter. The add button and taps on a note open NoteItemDialog (empty or
 * filled), a delete button asks for confirmation first, and an empty list opens the add dialog
 * straight away.
 */
package com.Cyritix.Area.nzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.Cyritix.Area.nzx.adapter.NoteAdapter;
import com.Cyritix.Area.nzx.db.NoteDB;
import com.Cyritix.Area.nzx.domain.Note;

import java.util.List;

public class NoteActivity extends AppCompatActivity {
    private static final String TAG = "com.Cyritix.Area.nzx.NoteActivity";
    public static final String STOCK_NUMBER = "stock";
    public static final String COMPANY_NAME = "name";

    /**
     * Static so the static nested dialog can read it when inserting; it holds the stock of the
     * most recently created NoteActivity.
     */
    static String stockNumber;
    String companyName;
    private NoteAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, since getExtras is dereferenced directly.
        stockNumber = extras.getString(STOCK_NUMBER);
        companyName = extras.getString(COMPANY_NAME);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.note_list_fab_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(null);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.note_list);
        // Fixed size tells the RecyclerView that its own dimensions do not depend on the adapter
        // contents.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NoteAdapter(getData(), this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new NoteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Note data) {
                // The adapter reports delete-button clicks and other item clicks through one
                // listener, distinguished by the clicked view's id.
                if(view.getId() == R.id.note_item_btn_delete) {
                    final Note note = data;
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NoteActivity.this);
                    alertDialogBuilder.setTitle("Remove Note");
                    alertDialogBuilder
                            .setMessage("Confirm remove this note?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NoteDB notedb = new NoteDB(NoteActivity.this);
                                    notedb.open();
                                    // Deletes by id, then reload re-queries so the removed note
                                    // disappears from the list.
                                    notedb.removeNote(note.id);
                                    notedb.close();
                                    reload();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    showDialog(data);
                }
            }
        });

        // With no notes for this stock, the add dialog opens immediately.
        if(adapter.getItemCount() == 0) {
            showDialog(null);
        }

    }

    private List<Note> getData() {
        NoteDB notedb = new NoteDB(this);
        notedb.open();
        List<Note> itemList = notedb.getNotes(stockNumber);
        notedb.close();
        return itemList;
    }

    public void reload() {
        adapter.setData(getData());
    }

    /**
     * Null means a new note; setData runs only when editing, so a new-note dialog has no
     * arguments.
     */
    private void showDialog(Note data) {
        FragmentManager fragmentManager = getFragmentManager();
        NoteItemDialog dialog = new NoteItemDialog();
        if(data != null) {
            dialog.setData(data);
        }
        dialog.show(fragmentManager, "note_item");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * dialog
     */
    public static class NoteItemDialog extends DialogFragment implements View.OnClickListener {
        public final String TAG = NoteItemDialog.class.getName();

        /**
         * Set in onAttach and used by onClick for the database and reload, so the dialog must be
         * attached to a NoteActivity or the cast fails.
         */
        private NoteActivity context;
        private EditText editContent;
        private Button btnOK;
        private Button btnCancel;

        private Note data = null;

        /**
         * The framework needs a public no-argument constructor to recreate the fragment, which is
         * why the note travels in arguments rather than a constructor.
         */
        public NoteItemDialog() {}

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            context = (NoteActivity)activity;
        }

        public void setData(Note data) {
            this.data = data;
            // Kept in the arguments too, so a dialog recreated after a rotation still edits this note.
            Bundle args = new Bundle();
            args.putSerializable("note", data);
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent; the DialogFragment places the returned view in its
            // dialog.
            View view = inflater.inflate(R.layout.dialog_note_item, null, false);
            editContent = (EditText)view.findViewById(R.id.note_dialog_content);
            btnOK = (Button)view.findViewById(R.id.note_dialog_ok);
            btnCancel = (Button)view.findViewById(R.id.note_dialog_cancel);
            btnCancel.setOnClickListener(this);
            btnOK.setOnClickListener(this);
            getDialog().setTitle("Note");

            // After recreation the data field is null, so the note is read back from the arguments
            // that setData stored.
            if (data == null && getArguments() != null) data = (Note) getArguments().getSerializable("note");
            if(data != null) {
                editContent.setText(data.content);
            }
            return view;
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.note_dialog_cancel:
                    dismiss();
                    break;
                case R.id.note_dialog_ok:
                    String content = editContent.getText().toString();
                    NoteDB notedb = new NoteDB(context);
                    notedb.open();
                    // An existing note is updated even with empty text, while a new note is
                    // inserted only when non-empty, so OK on a blank new dialog just closes it.
                    if(data != null) {
                        notedb.updateNote(data.id, content);
                    } else {
                        if(!content.isEmpty()) {
                            // Uses the activity's static stockNumber, which is why that field is
                            // static.
                            notedb.insertNote(stockNumber, content);
                        }
                    }
                    notedb.close();
                    // Reloads before dismissing so the list already shows the change when the
                    // dialog closes.
                    context.reload();
                    dismiss();
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
