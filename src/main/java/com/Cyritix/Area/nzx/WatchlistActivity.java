/*
 * Lists the watchlists from Favourite.getAll and edits them through a nested dialog. Tapping a row
 * opens the dialog in rename mode with that row's string, while the add action opens it empty to
 * create a new list. On OK the dialog writes through Favourite, calls the hosting activity's
 * reload to re-read all entries, and sets the application's portfolio-changed flag.
 */
package com.Cyritix.Area.nzx;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.Cyritix.Area.nzx.adapter.WatchlistAdapter;
import com.Cyritix.Area.nzx.domain.Favourite;

public class WatchlistActivity extends AppCompatActivity {

    private WatchlistAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchlist);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.watchlist_listview);

        adapter = new WatchlistAdapter(this, Favourite.getAll());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are strings whose first '|'-separated token is the watchlist id
                // and whose second is its name.
                String item = (String) adapter.getItem(position);

                FragmentManager fragmentManager = getFragmentManager();
                WatchlistItemDialog dialog = new WatchlistItemDialog();
                dialog.setData(item);
                dialog.show(fragmentManager, "watchlist_item");
            }
        });
    }

    /**
     * Re-reads every favourite into the adapter; the dialog calls it after saving so the list
     * shows the change.
     */
    public void reload() {
        super.onResume();
        adapter.setData(Favourite.getAll());
    }

    /**
     * Methods for the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_watchlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_add:
                // A dialog with no data and no arguments works in create mode.
                new WatchlistItemDialog().show(getFragmentManager(), "watchlist_item");
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public static class WatchlistItemDialog extends DialogFragment implements View.OnClickListener {
        public final String TAG = WatchlistItemDialog.class.getName();

        /**
         * Set in onAttach by casting the host activity, so this dialog can only be attached to a
         * WatchlistActivity.
         */
        private WatchlistActivity context;
        private EditText editName;
        private Button btnOK;
        private Button btnCancel;
        /**
         * Row string in "id|name" form for rename mode, or null for create mode.
         */
        private String data = null;

        public WatchlistItemDialog() {

        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            context = (WatchlistActivity) activity;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View dialogView = inflater.inflate(R.layout.dialog_watchlist_item, null, false);
            editName = (EditText) dialogView.findViewById(R.id.watchlist_dialog_name);
            btnOK = (Button) dialogView.findViewById(R.id.watchlist_dialog_ok);
            btnCancel = (Button) dialogView.findViewById(R.id.watchlist_dialog_cancel);

            btnCancel.setOnClickListener(this);
            btnOK.setOnClickListener(this);

            getDialog().setTitle("Watchlist");
            // When the field starts null, as after recreation, the string is recovered from the
            // arguments stored by setData.
            if (data == null && getArguments() != null) data = getArguments().getString("data");
            if (data != null && !data.isEmpty()) {
                // Limit -1 keeps trailing empty tokens: "7|" gives ["7", ""] and "7|Tech" gives
                // ["7", "Tech"], so tokens[1] exists even for an empty name.
                String[] tokens = data.split("\\|", -1);
                editName.setText(tokens[1]);
            }

            return dialogView;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.watchlist_dialog_cancel:
                    this.dismiss();
                    break;
                case R.id.watchlist_dialog_ok:
                    String name = editName.getText().toString();
                    // Rename mode saves even an empty name and also updates the application's
                    // current watchlist name when the id matches watchlistID; create mode skips
                    // empty names.
                    if (data != null) {
                        String[] tokens = data.split("\\|", -1);
                        Favourite.update(tokens[0], name);
                        if (tokens[0].equals(MyApplication.watchlistID)) MyApplication.watchlistName = name;
                    } else {
                        if (!name.isEmpty()) {
                            Favourite.create(name);
                        }
                    }

                    // In both modes the host list is re-read and the portfolio-changed flag is
                    // set, even when nothing was created.
                    context.reload();
                    this.dismiss();

                    MyApplication.portfolioHasChanged = true;
                    break;
            }
        }

        public void setData(String data) {
            this.data = data;
            // Kept in the arguments too, so a dialog recreated after a rotation still renames this one.
            Bundle args = new Bundle();
            args.putString("data", data);
            setArguments(args);
        }
    }
}
