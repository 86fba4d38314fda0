/*
 * Shows a RecyclerView of transaction history records. Each row holds two panels: a dividend shows
 * the dividend panel, and any other type shows the trade panel, which adds a gain or loss line for
 * sells. Tapping a row opens AddTrxActivity with the record's id. Tapping its delete button asks
 * for confirmation, then removes the record from HoldingDB and from the list, tells
 * TrxHistoryActivity to reload and sets MyApplication.holdingHasChanged. The context for colours
 * and dialogs is captured in onCreateViewHolder, and the non-static ViewHolder reaches that
 * context and the list through the adapter.
 */
package com.Cyritix.Area.nzx.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Cyritix.Area.nzx.AddTrxActivity;
import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.TrxHistoryActivity;
import com.Cyritix.Area.nzx.db.HoldingDB;
import com.Cyritix.Area.nzx.domain.TrxHistory;
import com.Cyritix.Area.nzx.util.Util;

import java.util.List;
import java.util.Locale;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.ViewHolder> {
    private final static String TAG = TransactionHistoryAdapter.class.getCanonicalName();
    /**
     * Set from the parent in onCreateViewHolder. Binding and the delete dialog rely on it being
     * set, and the reload cast needs it to be a TrxHistoryActivity.
     */
    private Context mContext;

    private List<TrxHistory> trxHistories;
    public TransactionHistoryAdapter(List<TrxHistory> trxList) {
        this.trxHistories = trxList;
    }

    public void setData(List<TrxHistory> trxHistories) {
        this.trxHistories = trxHistories;
        this.notifyDataSetChanged();
    }

    /**
     * The list must allow insertion, and insertPosition must lie between 0 and its size.
     */
    public void add(TrxHistory trxHistory, int insertPosition) {
        trxHistories.add(insertPosition, trxHistory);
        notifyItemInserted(insertPosition);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TrxHistory trxHistory = trxHistories.get(position);
        holder.bindQuote(trxHistory, mContext);
    }

    @Override
    public int getItemCount() {
        return trxHistories.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overwritten for each new holder, so all holders share the context of the last parent.
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trx_item, parent, false);

        return new ViewHolder(itemView);
    }

    public TrxHistory getItem(int position) {
        return trxHistories.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private RelativeLayout trxPanel, dividendPanel;
        private TextView trxCodeView, trxDateView, trxQuantityView, trxPriceView, trxAmountView, trxGainLoss,trxGainLossAmount, trxNoteView;
        private TextView divCodeView, divAmountView, divNoteView;
        private ImageButton btnDelete;
        /**
         * Id of the bound record, used to open it for editing when the row is tapped.
         */
        private long recordId;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            trxPanel = (RelativeLayout) itemView.findViewById(R.id.trx_hist_trx_panel);
            dividendPanel = (RelativeLayout) itemView.findViewById(R.id.trx_hist_dividend_panel);

            trxDateView = (TextView) itemView.findViewById(R.id.trx_hist_trx_date);
            trxCodeView = (TextView) itemView.findViewById(R.id.trx_hist_trx_code);
            trxQuantityView = (TextView) itemView.findViewById(R.id.trx_hist_trx_quantity);
            trxPriceView = (TextView) itemView.findViewById(R.id.trx_hist_trx_price);
            trxAmountView = (TextView) itemView.findViewById(R.id.trx_hist_trx_amount);
            trxNoteView = (TextView) itemView.findViewById(R.id.trx_hist_trx_note);
            trxGainLoss = (TextView) itemView.findViewById(R.id.trx_hist_text_gainloss);
            trxGainLossAmount = (TextView) itemView.findViewById(R.id.trx_hist_gainloss_amount);

            divCodeView = (TextView) itemView.findViewById(R.id.trx_hist_dividend_code);
            divAmountView = (TextView) itemView.findViewById(R.id.trx_hist_dividend_amount);
            divNoteView = (TextView) itemView.findViewById(R.id.trx_hist_dividend_note);

            btnDelete = (ImageButton) itemView.findViewById(R.id.trx_hist_btn_delete);
            // The holder handles both the row tap and the delete button, and onClick tells them
            // apart by view id.
            btnDelete.setOnClickListener(this);
        }

        public void bindQuote(TrxHistory trxHistory, Context context) {
            recordId = trxHistory.id;
            // Reset on every bind because a recycled holder may still show the red used for sell
            // rows.
            trxCodeView.setTextColor(ContextCompat.getColor(context, R.color.DarkGreen));
            // The type is matched ignoring case, so "DIVIDEND" and "Dividend" both take this
            // branch. trxType must be non-null, since both branches upper-case it.
            if ("dividend".equalsIgnoreCase(trxHistory.trxType)) {
                trxPanel.setVisibility(View.GONE);
                dividendPanel.setVisibility(View.VISIBLE);

                divCodeView.setText(trxHistory.trxType.toUpperCase(Locale.getDefault()));
                divAmountView.setText(Util.currencyFormatter.format(trxHistory.totalAmount));
                divNoteView.setText(trxHistory.notes);
            } else {
                trxPanel.setVisibility(View.VISIBLE);
                dividendPanel.setVisibility(View.GONE);
                // Only sells show the gain or loss views. Other trade types hide them so that a
                // recycled sell row does not leave them visible.
                if ("sell".equalsIgnoreCase(trxHistory.trxType)) {
                    trxGainLoss.setVisibility(View.VISIBLE);
                    trxGainLossAmount.setVisibility(View.VISIBLE);
                    trxCodeView.setTextColor(ContextCompat.getColor(context, R.color.DarkRed));
                    // Example: a realizedGainLoss of 12.5 shows "Gained" in green, and -3 shows
                    // "Loss", with the colour switched to red below.
                    String gainloss = trxHistory.realizedGainLoss > 0 ? "Gained" : "Loss";
                    trxGainLoss.setText(gainloss);
                    trxGainLossAmount.setText(Util.valueFormatter.format(trxHistory.realizedGainLoss));
                    trxGainLossAmount.setTextColor(ContextCompat.getColor(context, R.color.DarkGreen));
                    if(trxHistory.realizedGainLoss < 0 ) {
                        trxGainLossAmount.setTextColor(ContextCompat.getColor(context, R.color.DarkRed));
                    }
                } else {
                    trxGainLoss.setVisibility(View.GONE);
                    trxGainLossAmount.setVisibility(View.GONE);
                }
                trxCodeView.setText(trxHistory.trxType.toUpperCase(Locale.getDefault()));
                trxQuantityView.setText(Util.volumeFormatter.format(trxHistory.quantity));
                trxPriceView.setText(Util.priceFormatter.format(trxHistory.price));
                trxAmountView.setText(Util.currencyFormatter.format(trxHistory.totalAmount));
                trxNoteView.setText(trxHistory.notes);
            }

            // The date line is written for both panels, as the date, then " - ", then the day of
            // the week.
            trxDateView.setText(Util.dateFormater.format(trxHistory.trxDate) + " - " +
                    Util.dayOfWeekFormatter.format(trxHistory.trxDate));
        }

        @Override
        public void onClick(final View v) {
            // The position is read at click time, not at bind time, so inserts and removals made
            // after the bind are accounted for.
            int position = getAdapterPosition();

            if (v.getId() == R.id.trx_hist_btn_delete) {
                // The row is being removed or laid out again, so it has no position to delete.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Captured as finals so that the dialog callback, which runs later, deletes this
                // record and list entry.
                final TrxHistory trxHistory = trxHistories.get(position);
                final int adapterPosition = position;

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Remove Record");
                builder.setMessage("Confirm remove this transaction?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The database row is deleted before the list entry is
                                        // removed, and the list is redrawn before the activity
                                        // reloads its data.
                                        deleteRecordWithId(trxHistory.id);
                                        trxHistories.remove(adapterPosition);
                                        notifyDataSetChanged();
                                        // reload transaction history data
                                        ((TrxHistoryActivity) mContext).reloadData();
                                        MyApplication.holdingHasChanged = true;

                                        Toast.makeText(v.getContext(), "Record deleted", Toast.LENGTH_LONG).show();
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
            } else {
                Intent intent = new Intent(v.getContext(), AddTrxActivity.class);
                // recordId is a long, so the extra is stored as a long.
                intent.putExtra("id", recordId);
                v.getContext().startActivity(intent);
            }
        }

        /**
         * Each delete opens and closes its own database connection.
         */
        private void deleteRecordWithId(Long id) {
            HoldingDB db = new HoldingDB(MyApplication.getContext());
            db.open();
            db.delTrxHistory(id);
            db.close();
        }
    }
}
