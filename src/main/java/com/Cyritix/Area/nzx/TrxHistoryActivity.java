/*
 * Shows the transactions of one holding with its summary figures, and lets the user delete a
 * transaction by swiping it right and restore it from a snackbar. The launching intent supplies
 * the stock number, code and preformatted summary strings, which are shown at once. Each onResume
 * then starts a RefreshQuotes task, and setResult replaces the list and the summary from the first
 * holding of the returned Portfolio. The loadCompleted flag and refreshItem are shared between
 * that refresh and the options menu, so the spinner shows only while a load is pending, whichever
 * of the two happens first. Deletes and undo inserts go straight to HoldingDB.
 */
package com.Cyritix.Area.nzx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.Cyritix.Area.nzx.adapter.TransactionHistoryAdapter;
import com.Cyritix.Area.nzx.db.HoldingDB;
import com.Cyritix.Area.nzx.domain.Holding;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.TrxHistory;
import com.Cyritix.Area.nzx.task.RefreshQuotes;
import android.support.v7.widget.DividerItemDecoration;
import com.Cyritix.Area.nzx.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TrxHistoryActivity extends AppCompatActivity implements AsyncActivity,View.OnClickListener {
    private static final String TAG = TrxHistoryActivity.class.getName();
    private RecyclerView mRecyclerView;
    private TransactionHistoryAdapter mAdapter;
    private List<TrxHistory> trxHistories;
    /**
     * The last swiped record and its list position; only one pair is kept, so an undo restores the
     * most recent swipe.
     */
    private TrxHistory undoRecord;
    private int undoPosition;

    private TextView text_averagePrice;
    private TextView text_costValue;
    private TextView text_quantity;
    private TextView text_realizedGainLoss;
    private TextView text_dividendAmount;
    private TextView text_stock_code;
    private TextView textView_empty;

    private MenuItem refreshItem;

    private FloatingActionButton btn_fab_add;

    private String averagePrice = "";
    /**
     * Cleared by reloadData and set again by setResult; onCreateOptionsMenu reads it to choose
     * between hiding the refresh item and showing a spinner in it.
     */
    private boolean loadCompleted = true;
    private String costValue = "";
    private String onHand = "";
    private String realizedGainLoss = "";
    private String stockCode = "";
    private String stockNumber = "";
    private String totalDividend = "";

    TextView onHandView;
    TextView avgPriceView;
    TextView marketValueView;

    /**
     * Extra keys expected on the launching intent; each value is read as a String and shown as-is
     * until the first refresh arrives.
     */
    public static final String STOCK_NUMBER = "stock";
    public static final String STOCK_CODE = "code";
    public static final String ON_HAND = "on_hand";
    public static final String AVG_PRICE = "avg_price";
    public static final String INVST_VALUE = "invested_value";
    public static final String COMPANY_NAME = "name";
    public static final String REALIAZED_GAINLOSS = "realized_gainloss";
    public static final String TOTAL_DIVIDEND = "total_dividend";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trx_history);
        // The activity expects an extras bundle holding the keys above; a missing key leaves its
        // field null and its view blank.
        Bundle extras = getIntent().getExtras();
        stockNumber = extras.getString(STOCK_NUMBER);
        stockCode = extras.getString(STOCK_CODE);
        onHand = extras.getString(ON_HAND);
        averagePrice = extras.getString(AVG_PRICE);
        costValue = extras.getString(INVST_VALUE);
        realizedGainLoss = extras.getString(REALIAZED_GAINLOSS);
        totalDividend = extras.getString(TOTAL_DIVIDEND);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        btn_fab_add = (FloatingActionButton) findViewById(R.id.trx_list_fab_add);
        btn_fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open add trx screen
                Intent intent = new Intent(TrxHistoryActivity.this,AddTrxActivity.class);
                // The add screen receives the code under "name" and the number under "number",
                // which differ from the keys this activity reads.
                intent.putExtra("name",stockCode);
                intent.putExtra("number", stockNumber);
                startActivity(intent);
            }
        });

        // Must come after the extras are read, because setupViews copies those strings into the
        // header views.
        setupViews();

        trxHistories = new ArrayList<>();
        mAdapter = new TransactionHistoryAdapter(trxHistories);
        mRecyclerView = (RecyclerView) findViewById(R.id.trx_list_list_view);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));


        // No drag directions and only rightward swipes; onMove returning false keeps rows from
        // being reordered.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // The row is captured before removal so the snackbar's undo can rebuild it at the
                // same index.
                undoRecord = mAdapter.getItem(position);
                undoPosition = position;

                // The database row goes first, then the in-memory list and the adapter
                // notification use the same position so the removal animation matches the removed
                // item.
                deleteRecordWithId(undoRecord.id);
                // Sets the application-wide flag marking holdings as changed.
                MyApplication.holdingHasChanged = true;
                trxHistories.remove(position);
                mRecyclerView.getAdapter().notifyItemRemoved(position);

                // The activity itself is the undo action's listener, which is why it implements
                // View.OnClickListener.
                Snackbar.make(findViewById(R.id.trx_hist_container),
                        R.string.undo_delete, Snackbar.LENGTH_LONG)
                        .setAction(R.string.undo_action, TrxHistoryActivity.this).show();
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

    }

    @Override
    public void onClick(View v) {
        // Writes the stored record back through insertTrxRecord, then puts it into the adapter at
        // its former position.
        insertTrxRecord(undoRecord);
        mAdapter.add(undoRecord,undoPosition);
    }

    private void setupViews() {


        text_costValue = (TextView) findViewById(R.id.trx_list_text_cost);
        text_averagePrice = (TextView) findViewById(R.id.trx_list_text_average_price);
        text_quantity = (TextView) findViewById(R.id.trx_list_text_quantity);
        text_realizedGainLoss = (TextView) findViewById(R.id.trx_list_text_realized_gainloss);
        text_stock_code = (TextView) findViewById(R.id.trx_list_text_stock_code);
        text_dividendAmount = (TextView) findViewById(R.id.trx_list_text_dividend_amount);

        text_costValue.setText(costValue);
        text_averagePrice.setText(averagePrice);
        text_quantity.setText(onHand);
        text_realizedGainLoss.setText(realizedGainLoss);
        text_stock_code.setText(stockCode);
        text_dividendAmount.setText(totalDividend);

    }

    public void reloadData() {
        this.loadCompleted = false;
        // Marks the load as pending and runs RefreshQuotes on the shared thread pool with the
        // REFRESH_TRX_HISTORY mode and this stock number, passing the activity as its
        // AsyncActivity.
        new RefreshQuotes(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{RefreshQuotes.REFRESH_TRX_HISTORY, stockNumber});
    }

    @Override
    public void setResult(Portfolio portfolio) {
        loadCompleted = true;

        // Four summary views are blanked first so stale values are not left when the result has no
        // holding; the dividend and code views keep their last text in that case.
        text_costValue.setText("");
        text_averagePrice.setText("");
        text_quantity.setText("");
        text_realizedGainLoss.setText("");

        if (portfolio.holdings.size() > 0) {
            // Only the first holding is used; for example a portfolio with holdings [A, B] fills
            // the screen from A alone.
            Holding holding = portfolio.holdings.get(0);

            // The field now points at the holding's own list, so later swipe removals act on that
            // list.
            trxHistories = holding.transactions;
            mAdapter.setData(trxHistories);

            text_costValue.setText(Util.valueFormatter.format(holding.costValue));
            text_averagePrice.setText(Util.valueFormatter.format(holding.averagePrice));
            text_quantity.setText(Util.volumeFormatter.format(holding.quantityOnHand));
            text_realizedGainLoss.setText(Util.valueFormatter.format(holding.realizedGainLoss));
            text_dividendAmount.setText(Util.valueFormatter.format(holding.dividendAmount));
            text_stock_code.setText(this.stockCode);
        } else {
            trxHistories = new ArrayList<>();
            mAdapter.setData(trxHistories);
        }

        // refreshItem is null while the menu is not yet built; onCreateOptionsMenu then hides the
        // item itself, because loadCompleted is already true.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
    }

    @Override
    public void setChart(Bitmap bitmap) {

    }

    private void deleteRecordWithId(Long id) {
        // Each database call opens and closes its own HoldingDB on the application context.
        HoldingDB datasource = new HoldingDB(MyApplication.getContext());
        datasource.open();
        datasource.delTrxHistory(id);
        datasource.close();
    }

    private void insertTrxRecord(TrxHistory trxHistory) {
        HoldingDB datasource = new HoldingDB(MyApplication.getContext());
        datasource.open();
        // The record, as read, holds price, brokerage and amount in units; addTrxHistory stores them
        // as given, so they go in scaled (price x1000, the others x100), under the record's own id.
        Float price = trxHistory.price, brokerage = trxHistory.brokerage, amount = trxHistory.totalAmount;
        trxHistory.price = (float) Math.round(price * 1000);
        trxHistory.brokerage = (float) Math.round(brokerage * 100);
        trxHistory.totalAmount = (float) Math.round(amount * 100);
        datasource.addTrxHistory(trxHistory);
        // Putting the unscaled values back lets the same object be re-added to the adapter and
        // shown in units.
        trxHistory.price = price;
        trxHistory.brokerage = brokerage;
        trxHistory.totalAmount = amount;
        datasource.close();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume means that coming back from the add screen fetches the list
        // again.
        reloadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trx_history, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        // Idle means no refresh item at all; a pending load shows the indeterminate progress
        // layout in its place.
        if (loadCompleted) {
            refreshItem.setVisible(false);
        } else {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            // Opens the quote screen with "code" and "number" extras, then breaks to the
            // superclass handler instead of returning.
            case R.id.action_view_quote:

                Intent intent = new Intent(this, QuoteDetailActivity.class);
                intent.putExtra("code",stockCode);
                intent.putExtra("number",stockNumber);
                startActivity(intent);

                break;
            // Up in the toolbar just closes this screen.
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

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        v.getId();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        mAdapter.getItem(info.position);
        item.getItemId();
        Toast.makeText(this, "transaction removed", Toast.LENGTH_LONG).show();
        return true;
    }
}
