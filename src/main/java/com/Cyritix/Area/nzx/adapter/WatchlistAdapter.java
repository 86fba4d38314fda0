/*
 * Lists watchlist entries, each a string holding an integer id and a name separated by '|', and
 * shows the name with a delete button. Deleting asks for confirmation, then calls Favourite.remove
 * with the id, drops the entry from the list and redraws. The entry whose id is 1 gets a disabled
 * button with a different icon. The delete listener is attached once per inflated row and finds
 * its entry through the position in the button's tag, which getView updates on every bind.
 */
package com.Cyritix.Area.nzx.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.domain.Favourite;

import java.util.List;

public class WatchlistAdapter extends BaseAdapter {
    private static final String TAG = WatchlistAdapter.class.getCanonicalName();
    /**
     * Each entry must contain a '|' with an integer before it. Otherwise getView throws on
     * values[1] or on Integer.valueOf.
     */
    private List<String> watchlist;
    private LayoutInflater mInflater;
    Activity mContext;

    public WatchlistAdapter(Activity context, List<String> watchlist) {
        mContext = context;
        this.watchlist = watchlist;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<String> watchlist) {
        this.watchlist = watchlist;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return watchlist.size();
    }

    @Override
    public Object getItem(int position) {
        return watchlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // split takes a regular expression, so the pipe is escaped. Example: "5|Banks" gives id 5
        // and the name Banks.
        String[] values = watchlist.get(position).split("\\|");
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.watchlist_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.watchlist_item_name);
            holder.btnDelete = (ImageButton) convertView.findViewById(R.id.watchlist_item_btn_delete);

            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag, not from the enclosing getView, because
                    // recycled rows keep this listener.
                    final int position = (int) (v.getTag());
                    // The entry is split again at click time so that the id matches the row shown
                    // now.
                    final String[] values = watchlist.get(position).split("\\|");
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Remove Record");
                    builder.setMessage("Confirm remove this record?")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Favourite.remove(Integer.valueOf(values[0]));

                                            // The entry is removed by the position read when the
                                            // button was clicked.
                                            watchlist.remove(position);
                                            notifyDataSetChanged();

                                            Toast.makeText(mContext, "Record deleted", Toast.LENGTH_LONG).show();
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
            convertView.setTag(holder);
        }
        // Runs for both new and recycled views; for a new view it reads back the holder just
        // stored.
        holder = (ViewHolder) convertView.getTag();
        holder.btnDelete.setTag(position);
        holder.name.setText(values[1]);
        // The enabled state and the icon are reset before the check, so a recycled row that last
        // showed id 1 becomes deletable again.
        holder.btnDelete.setEnabled(true);
        holder.btnDelete.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_delete));
        // Integer.valueOf returns a boxed Integer, which is unboxed for the comparison with 1.
        if (Integer.valueOf(values[0]) == 1) {
            holder.btnDelete.setEnabled(false);
            holder.btnDelete.setImageDrawable(ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_close_clear_cancel));
        }

        return convertView;
    }

    static class ViewHolder {
        ImageButton btnDelete;
        TextView name;
        long recordId;
    }
}
