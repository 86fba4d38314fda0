/*
 * Shows one financial statement for a stock as a two-part table: a frozen column of row labels
 * beside a column area of values, both rebuilt on each load. The stock number, company name and
 * statement type come from the launching intent. Choosing a period in the spinner calls
 * refreshData, which cancels any load still running and starts a RefreshQuotes task with the type,
 * stock and a limit. Results come back through setResult, which either shows a message or rebuilds
 * both tables through populateData. Labels are styled by their 1-based row position using a fixed
 * map per statement type, so the styling depends on sections arriving in a fixed order.
 */
package com.Cyritix.Area.nzx;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.Cyritix.Area.nzx.domain.FinancialData;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.task.RefreshQuotes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatementActivity extends AppCompatActivity implements AsyncActivity {

    private static final String TAG = "com.Cyritix.Area.nzx.StatementActivity";
    public static final String STOCK_NUMBER = "stock";
    public static final String COMPANY_NAME = "name";
    public static final String STATEMENT_TYPE = "type";
    ViewPager mViewPager;
    String stockNumber;
    private String statementType;
    private TableLayout frozenTable, contentTable;
    private Spinner timeFrameSpinner;
    private TextView emptyView;
    static com.Cyritix.Area.nzx.domain.StockQuote stockQuote;
    /**
     * False until a load reports back; onCreateOptionsMenu uses it to show or hide the progress
     * item for a load that started before the menu existed.
     */
    private boolean refreshCompleted = false;
    private MenuItem refreshItem;
    private RefreshQuotes refreshQuotes; // the latest load

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);
        Bundle bundle = this.getIntent().getExtras();
        stockNumber = bundle.getString(STOCK_NUMBER);
        String companyName = bundle.getString(COMPANY_NAME);
        statementType = bundle.getString(STATEMENT_TYPE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(companyName);
        setSupportActionBar(toolbar);
        // Now get the support action bar
        ActionBar actionBar = getSupportActionBar();
        // Enable the Up button
        actionBar.setDisplayHomeAsUpEnabled(true);

        frozenTable = (TableLayout) findViewById(R.id.statement_frozenTable);
        contentTable = (TableLayout) findViewById(R.id.statement_contentTable);
        timeFrameSpinner = (Spinner) findViewById(R.id.statement_spinner);
        emptyView = (TextView) findViewById(R.id.statement_empty);
        // A spinner reports its initial selection once laid out, so this listener also starts the
        // first load; onCreate itself fetches nothing.
        timeFrameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshData(position);
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        timeFrameSpinner.setEnabled(true);
        refreshCompleted = false;
    }

    private void refreshData(int position) {
        refreshCompleted = false;
        // The menu may not exist yet on the first load; in that case onCreateOptionsMenu shows
        // progress later based on refreshCompleted.
        if (refreshItem != null) {
            refreshItem.setVisible(true);
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
        // Spinner position 0 sends limit "1" and any other position sends "2"; for example,
        // position 3 still sends "2".
        String limit = (position == 0) ? "1" : "2";
        // cancel(false) does not interrupt the background work, but AsyncTask then runs
        // onCancelled instead of onPostExecute for that task.
        if (refreshQuotes != null) refreshQuotes.cancel(false); // a newer load replaces one still running
        refreshQuotes = new RefreshQuotes(this);
        // Arguments are statement type, stock number and limit, in that order.
        refreshQuotes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, statementType, stockNumber, limit);
    }

    @Override
    public void setResult(Portfolio portfolio) {
        refreshCompleted = true;
        // Kept in a static field, which is shared by every instance of this activity.
        stockQuote = portfolio.quote;
        // There are three outcomes: no quote or no statement data shows the connectivity message,
        // a non-empty list redraws the tables, and an empty list reports no data. Only the redraw
        // path clears the old rows.
        if (stockQuote == null || stockQuote.statementData == null) {
            emptyView.setText("System not available or experiencing connectivity issue.");
        } else if (stockQuote.statementData.size() > 0) {
            emptyView.setText("");
            frozenTable.removeAllViews();
            contentTable.removeAllViews();
            populateData(stockQuote);
        } else {
            emptyView.setText("Data not available.");
        }
        // The progress item is hidden whatever the outcome.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
    }

    private void populateData(StockQuote stockQuote) {
        // Sections are first collapsed into an ordered map, so the row counter below counts unique
        // sections rather than raw entries.
        Map<String, String> newStatementData = reformatData(stockQuote.statementData);
        int i = 0;
        for (Map.Entry<String, String> entry : newStatementData.entrySet()) {
            // Row numbers start at 1 and drive both the label styling and the highlighted first
            // data row.
            i++;
            TableRow frozenRow = new TableRow(this);
            TextView sectionView = new TextView(this);
            sectionView.setTextSize(13);
            sectionView.setTextColor(Color.parseColor("#6B6E6E"));
            sectionView.setText(reformatLabel(entry.getKey(), statementType, i));
            sectionView = formatLabelCell(sectionView, i, statementType);
            frozenRow.addView(sectionView);
            // Each label row added to the frozen table is matched by one value row added to the
            // content table, keeping the two tables aligned row by row.
            frozenTable.addView(frozenRow);

            TableRow contentRow = new TableRow(this);
            // The -1 limit keeps trailing empty fields: "12|34|" gives three cells, "12", "34" and
            // "", so a blank last period still takes a column.
            String[] values = entry.getValue().split("\\|", -1);
            for (String value : values) {
                TextView valueView = new TextView(this);
                valueView.setTextSize(13);
                // Applied before gravity, padding and text; only row 1 gets the larger, bold,
                // colored style.
                valueView = formatDataCell(valueView, i);
                valueView.setGravity(Gravity.END);
                valueView.setPadding(8,0,8,0);
                valueView.setText(formatNumber(value));
                contentRow.addView(valueView);
            }
            contentTable.addView(contentRow);
        }
    }
    private String formatNumber(String number) {
        return number;
    }
    private String reformatLabel(String label, String statementType, int rowNumber) {
        return label;
    }

    private Map<String, String> reformatData(List<FinancialData> financialData) {
        // LinkedHashMap keeps the list order. A repeated section name overwrites the earlier value
        // but keeps the earlier position, so later rows move up by one and their style positions
        // shift.
        Map<String, String> newStatementData = new LinkedHashMap<>();
        for (FinancialData data: financialData) {
            newStatementData.put(data.section, data.value);
        }
        return newStatementData;
    }

    private TextView formatLabelCell(TextView labelView, int row, String statementType) {
        // Any type other than the three RefreshQuotes constants keeps the plain size-13 style set
        // in populateData.
        if (RefreshQuotes.REFRESH_CASH_FLOW.equals(statementType)) {
            labelView = formatCashFlowLabel(labelView, row);
        } else if (RefreshQuotes.REFRESH_BALANCE_SHEET.equals(statementType)) {
            labelView = formatBalanceSheetLabel(labelView, row);
        } else if (RefreshQuotes.REFRESH_INCOME_STATEMENT.equals(statementType)) {
            labelView = formatIncomeStatementLabel(labelView, row);
        }
        return labelView;
    }
    private TextView formatCashFlowLabel(TextView labelView, int rowNumber) {
        // Positions are 1-based rows of the deduplicated data. Rows 1, 3, 11 and 16 become
        // headings, rows 2, 10, 15, 21 and 23 become headers, and every other row stays plain.
        switch (rowNumber) {
            case 1:
                labelView = formatHeading(labelView);
                break;
            case 2:
                labelView = formatHeader(labelView);
                break;
            case 3:
                labelView = formatHeading(labelView);
                break;
            case 10:
                labelView = formatHeader(labelView);
                break;
            case 11:
                labelView = formatHeading(labelView);
                break;
            case 15:
                labelView = formatHeader(labelView);
                break;
            case 16:
                labelView = formatHeading(labelView);
                break;
            case 21:
                labelView = formatHeader(labelView);
                break;
            case 23:
                labelView = formatHeader(labelView);
                break;
            default:
        }
        return labelView;
    }

    private TextView formatBalanceSheetLabel(TextView labelView, int rowNumber) {
        // Rows 1, 2, 17 and 28 become headings and rows 8, 16, 21 and 38 become headers; all
        // others stay plain.
        switch (rowNumber) {
            case 1:
                labelView = formatHeading(labelView);
                break;
            case 2:
                labelView = formatHeading(labelView);
                break;
            case 8:
                labelView = formatHeader(labelView);
                break;
            case 16:
                labelView = formatHeader(labelView);
                break;
            case 17:
                labelView = formatHeading(labelView);
                break;
            case 21:
                labelView = formatHeader(labelView);
                break;
            case 28:
                labelView = formatHeading(labelView);
                break;
            case 38:
                labelView = formatHeader(labelView);
                break;
        }
        return labelView;
    }

    private TextView formatIncomeStatementLabel(TextView labelView, int rowNumber) {
        // Rows 1, 5, 12, 20 and 25 become headings and rows 4, 11, 19, 26 and 28 become headers;
        // all others stay plain.
        switch (rowNumber) {
            case 1:
                labelView = formatHeading(labelView);
                break;
            case 4:
                labelView = formatHeader(labelView);
                break;
            case 5:
                labelView = formatHeading(labelView);
                break;
            case 11:
                labelView = formatHeader(labelView);
                break;
            case 12:
                labelView = formatHeading(labelView);
                break;
            case 19:
                labelView = formatHeader(labelView);
                break;
            case 20:
                labelView = formatHeading(labelView);
                break;
            case 25:
                labelView = formatHeading(labelView);
                break;
            case 26:
                labelView = formatHeader(labelView);
                break;
            case 28:
                labelView = formatHeader(labelView);
                break;
        }
        return labelView;
    }

    private TextView formatDataCell(TextView valueView, int i) {
        // i is the 1-based row number from populateData, so only the first data row is enlarged to
        // size 21, bold and colored.
        if (i == 1) {
            valueView.setTextSize(21);
            valueView.setTextColor(Color.parseColor("#40ADC4"));
            valueView.setTypeface(null, Typeface.BOLD);
        }
        return valueView;
    }

    private TextView formatHeading(TextView labelView) {
        // A heading raises the size to 15 and turns bold. formatHeader below changes only color
        // and weight, keeping the size 13 set in populateData.
        labelView.setTextSize(15);
        labelView.setTextColor(Color.parseColor("#616161"));
        labelView.setTypeface(null, Typeface.BOLD);
        return labelView;
    }

    private TextView formatHeader(TextView labelView) {
        labelView.setTextColor(Color.parseColor("#9D3417"));
        // Passing null as the typeface selects the default family in the given style.
        labelView.setTypeface(null, Typeface.BOLD);
        return labelView;
    }

    private TextView formatSubHeader(TextView labelView) {
        labelView.setTextColor(Color.parseColor("#DB7123"));
        labelView.setTypeface(null, Typeface.ITALIC);
        labelView.setPadding(18, 0, 0, 0);
        return labelView;
    }
    private TextView formatSubGroup(TextView labelView) {
        labelView.setTypeface(null, Typeface.ITALIC);
        labelView.setPadding(13, 0, 0, 0);
        return labelView;
    }
    @Override
    public void setChart(Bitmap chart) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu may be created before or after the first load ends, so refreshCompleted decides
        // whether the refresh item shows progress or is hidden.
        getMenuInflater().inflate(R.menu.company_info, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        if (!refreshCompleted) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        } else if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up finishes the activity, returning to whichever screen launched it.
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

}
