/*
 * Displays a stock chart in a WebView and lets the user pick a chart period and plotting options.
 * The toolbar spinner sets the shared static currentSelection. reloadChart then builds a URL from
 * that period's prefix, the stock code and a query suffix decoded from a 17-field pipe-separated
 * setting string. Each period keeps its own setting string in the "chart" SharedPreferences under
 * "CHART" plus the period index. The nested settings dialog reads that string into its widgets,
 * writes it back from them, and asks the activity to reload. A refresh menu item stays visible
 * with a progress view while a page loads, and the WebChromeClient hides it at 100%.
 */
package com.Cyritix.Area.nzx;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.Cyritix.Area.nzx.domain.Portfolio;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements AsyncActivity, so it can receive a finished chart bitmap through setChart; portfolio
 * results passed to setResult are ignored.
 */
public class ChartActivity extends AppCompatActivity implements AsyncActivity{
    public static final String PERIOD_CHART="period";
    public static final String STOCK_CODE="code";
    public static final String COMPANY_NAME="name";
    public static final String STOCK_NUMBER="stock";
    private static final String TAG=ChartActivity.class.getName();

    /**
     * Spinner index used when the period extra has no mapping in getPeriodChart.
     */
    private static final int DEFAULT_CHART=3;
    private Integer chartSelection=DEFAULT_CHART;

    private String stockCode;
    private String stockNumber;
    private Menu mMenu;
    private boolean loading=false;
    private ImageView imageView;

    private WebView webView;
    /**
     * Static so the nested ChartSettingDialog can read it without a reference; it selects which
     * "CHART"+n preference key both classes use. Being static, it keeps its value across activity
     * instances in the same process.
     */
    static int currentSelection=DEFAULT_CHART;
    /**
     * Indexed by the moving-average spinner position stored in setting fields 2 and 3; position 0
     * means no average and is never appended.
     */
    static String [] maCodes={"0","5","10","20","50","100","200"};
    // setting parameters
    static String [] chartType;
    static String [] scaleType;

    private Spinner mSpinner=null;
    private MenuItem refreshItem=null;
    /**
     * Seventeen fields in the order written by extracPreference: type, scale, MA, EMA, four
     * overlay toggles, then nine indicator flags.
     */
    static final String DEFAULT_SETTING="0|0|0|0|1|0|0|0|1|0|0|0|1|0|1|0|0";

    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
    /**
     * URL prefixes, one per dropdown position; the stock code is appended directly after the
     * prefix.
     */
    private String [] chartCodes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);

        Bundle bundle=getIntent().getExtras();

        stockNumber=bundle.getString(STOCK_NUMBER);
        stockCode=bundle.getString(STOCK_CODE);
        Integer period=bundle.getInt(PERIOD_CHART);
        // Translates the caller's period number into a dropdown position; see getPeriodChart.
        chartSelection=getPeriodChart(period);
        String companyName=bundle.getString(COMPANY_NAME);
        chartCodes=getResources().getStringArray(R.array.chart_dropdown_code);

        chartType=getResources().getStringArray(R.array.chart_setting_type_code);
        scaleType=getResources().getStringArray(R.array.chart_setting_scale_code);

        // Set up the action bar to show a dropdown list.
        Toolbar toolbarTop = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbarTop);

        // The spinner in the toolbar replaces the title, so the title text is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // adapter for the toolbar dropdown
        ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(
                getSupportActionBar().getThemedContext(),
                R.array.chart_dropdown_options,
                android.R.layout.simple_spinner_dropdown_item);
        //Set layout to use when the list of choices appear
        dataAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        mSpinner = (Spinner) findViewById(R.id.toolbar_spinner);
        mSpinner.setAdapter(dataAdapter);
        // Each selection change stores the position globally before loading, because reloadChart
        // and the dialog read currentSelection rather than the position argument.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentSelection=position;
                loadChart(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Moves the dropdown to the period requested by the intent; the selection listener then
        // loads that chart.
        mSpinner.setSelection(chartSelection);

        // load web view
        webView=(WebView) findViewById(R.id.chart_webView);
        // Pinch zoom stays enabled with the on-screen buttons hidden, and wide viewport with
        // overview mode fits the whole chart page to the screen width.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false; // let the WebView load the URL itself
            }

        });
        // hide the progress indicator once the page has loaded
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Activity progress runs from 0 to 10000, so the page percentage is scaled by 100.
                ChartActivity.this.setProgress(newProgress * 100);
                // loading is cleared only when the page completes, so onCreateOptionsMenu will not
                // re-show the indicator after that point.
                if (newProgress==100 ){
                    loading=false;
                    if (refreshItem!=null) {
                        refreshItem.setActionView(null);
                        refreshItem.setVisible(false);
                    }
                }
            }
        });

        // The settings dialog edits the stored options for whichever period is currently selected.
        FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.chart_btn_setting);
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChartSettingDialog settingDialog=new ChartSettingDialog();
                FragmentManager manager = ChartActivity.this.getFragmentManager();
                settingDialog.show(manager, "SETTING");
            }
        });
    }

    /**
     * Maps the incoming period to a dropdown index, e.g. period 3 gives index 4 and period 7 falls
     * to the default index 3.
     */
    private int getPeriodChart(Integer period){
        // getInt autoboxes its result, so this is not reached; a missing extra arrives as 0 and
        // maps to index 0.
        if (period==null) return DEFAULT_CHART;
        switch (period){
            case 0: return 0;
            case 1: return 0;
            case 2: return 1;
            case 3: return 4;
            case 4: return 5;
            case 5: return 8;
            default: return DEFAULT_CHART;
        }
    }
    /**
     * Loads an arbitrary URL with the same progress indicator as reloadChart; null or empty input
     * is ignored and leaves loading unchanged.
     */
    public void setContent(String url){
        if (url==null || url.isEmpty()) return;
        loading=true;
        if (refreshItem!=null){
            refreshItem.setVisible(true);
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
        webView.loadUrl(url);
    }

    /**
     * Does nothing until the options menu exists; it also caches the refresh item in refreshItem
     * so the WebChromeClient can hide it later.
     */
    public void setRefreshActionButtonState(final boolean refreshing) {
        if (mMenu != null) {
            refreshItem = mMenu.findItem(R.id.action_refresh);
            if (refreshItem == null ) return; //not correct so return
            if (refreshing) {
                refreshItem.setVisible(true);
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                refreshItem.setActionView(null);
                refreshItem.setVisible(false);
            }
        }
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore the previously serialized current dropdown position.
        if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
            // Setting the spinner position fires the selection listener, which reloads the chart
            // for the restored period.
            if (mSpinner!=null) //if state loaded before mSpinner initalized then total nonsense
                mSpinner.setSelection(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
        }
    }

    /**
     * Only the dropdown position is saved; the per-period options are already persisted in
     * SharedPreferences.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialize the current dropdown position.
        if (mSpinner!=null)
            outState.putInt(STATE_SELECTED_NAVIGATION_ITEM,mSpinner.getSelectedItemPosition());
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        mMenu=menu;
        getMenuInflater().inflate(R.menu.company_info, menu);
        // Covers a load that began before the menu was created, so the progress indicator appears
        // once the item exists.
        if (loading) setRefreshActionButtonState(true);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            // The toolbar Up arrow simply closes the activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The argument is not used; the listener has already copied the position into
     * currentSelection.
     */
    private void loadChart(int period){
        reloadChart();
    }

    /**
     * Builds the full URL from the period prefix, the stock code and the decoded settings, e.g.
     * position 4 gives chartCodes[4] + stockCode + "&q=...".
     */
    public void reloadChart(){
        String baseURL=chartCodes[currentSelection]+ stockCode;
        SharedPreferences mSetting=getSharedPreferences("chart",Context.MODE_PRIVATE);
        // A period never configured falls back to DEFAULT_SETTING, so every period starts with the
        // same options.
        String userSetting=mSetting.getString("CHART"+currentSelection,DEFAULT_SETTING);
        baseURL+=regenURL(userSetting);
        loading=true;
        // The indicator is shown here and hidden again by the WebChromeClient when progress
        // reaches 100.
        setRefreshActionButtonState(true);
        webView.loadUrl(baseURL);
    }

    /**
     * Bitmap path from the AsyncActivity interface: shows the image and clears the loading
     * indicator.
     */
    @Override
    public void setChart(Bitmap chart) {
        loading=false;
        imageView.setImageBitmap(chart);
        setRefreshActionButtonState(false);
    }
    @Override
    public void setResult(Portfolio portfolio){
        // ignore
    }

    /**
     * Decodes a 17-field setting into query parameters. With DEFAULT_SETTING it yields "&q=" +
     * chartType[0] + "&l=" + scaleType[0] + "&p=b&a=m26-12-9,r14,ss". Fields 0 to 3 must parse as
     * integers within their arrays.
     */
    private String regenURL(String setting){
        // chartType[type],scaleType[scale],mMovingAverage,mExpontialAverage,
        // mBollingerBand,mParabolicSAR,mSplit,mVolume,
        //mMACD,mMFI,mWR,mROC,mRSI,mVol,mSlowStoch,mFastStoch,mVolMA)
        String extension="";
        String[] parse=setting.split("\\|");
        StringBuilder plot=new StringBuilder();
        // Type and scale are always emitted, even when every other option is off.
        plot.append("&q="+chartType[Integer.valueOf(parse[0])]);
        plot.append("&l="+scaleType[Integer.valueOf(parse[1])]);
        Integer pParam=null;
        // pParam records that "&p=" has been written, so later overlays share one "&p=" list, e.g.
        // MA 20 and EMA 50 give "&p=m20,e50,".
        if (Integer.valueOf(parse[2])>0){
            plot.append("&p=");
            pParam=1;
            plot.append("m"+maCodes[Integer.valueOf(parse[2])]+",");
        }
        if (Integer.valueOf(parse[3])>0){
            if (pParam==null) {
                plot.append("&p=");
                pParam=1;
            }
            plot.append("e"+maCodes[Integer.valueOf(parse[3])]+",");
        }
        // Concatenating the four toggle flags lets one indexOf test detect whether any overlay is
        // on, e.g. "0100" turns on only "p,".
        extension=parse[4]+parse[5]+parse[6]+ parse[7];
        if (extension.indexOf("1")>-1) {
            // "&p=" is added here only when neither average started the list.
            if (pParam==null) {
                plot.append("&p=");
            }
            if ("1".equals(parse[4])) plot.append("b,");
            if ("1".equals(parse[5])) plot.append("p,");
            if ("1".equals(parse[6])) plot.append("s,");
            if ("1".equals(parse[7])) plot.append("v,");
        }
        // Snapshot used for the trailing-comma check.
        extension=plot.toString();
        // Drops the trailing comma left by the last overlay, e.g. "&p=m20,b," becomes "&p=m20,b".
        if (extension.endsWith(",")) plot.setLength(extension.length()-1);

        StringBuilder indicators=new StringBuilder();
        // Same concatenation trick across the nine indicator flags, fields 8 to 16.
        extension=parse[8]+parse[9]+parse[10]+ parse[11]+parse[12]+parse[13]+parse[14]+parse[15]+parse[16];
        if (extension.indexOf("1")>-1) {
            indicators.append("&a=");

            if ("1".equals(parse[8])) indicators.append("m26-12-9,");
            if ("1".equals(parse[9])) indicators.append("f14,");
            if ("1".equals(parse[10])) indicators.append("w14,");
            if ("1".equals(parse[11])) indicators.append("p12,");
            if ("1".equals(parse[12])) indicators.append("r14,");
            if ("1".equals(parse[13])) indicators.append("v,");
            if ("1".equals(parse[14])) indicators.append("ss,");
            if ("1".equals(parse[15])) indicators.append("fs,");
            if ("1".equals(parse[16])) indicators.append("vm,");
        }
        String ind=indicators.toString();
        // Whenever "&a=" was written, at least one entry followed, so the last character is always
        // a comma and is dropped.
        if (!ind.isEmpty())
            ind=ind.substring(0,ind.length()-1);
        return plot.toString()+ ind;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Settings popup for the current period. Widget state is loaded from and saved to the same
     * preference key that reloadChart reads.
     */
    public static class ChartSettingDialog extends android.app.DialogFragment
            implements  View.OnClickListener
    {
        private final int MAX_CHECKED=6;
        /**
         * Host activity, used for SharedPreferences and to trigger a reload; it stays null if the
         * host is not a ChartActivity.
         */
        ChartActivity context;
        Spinner mType;
        Spinner mScale;
        Spinner mMovingAverage;
        Spinner mExponentialAverage;
        ToggleButton mBollingerBand;
        ToggleButton mParabolicSAR;
        ToggleButton mSplit;
        ToggleButton mVolume;

        CheckBox mMACD;
        CheckBox mMFI;
        CheckBox mWR;
        CheckBox mROC;
        CheckBox mRSI;
        CheckBox mVol;
        CheckBox mSlowStoch;
        CheckBox mFastStoch;
        CheckBox mVolMA;
        public final String TAG= ChartSettingDialog.class.getName();

        /**
         * The nine indicator checkboxes, used by the counting and enable or disable helpers.
         */
        List<CheckBox> checkboxes;
        Button mGenerate;

        public ChartSettingDialog()
        {
            super();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                // The cast ties this dialog to ChartActivity, whose reloadChart it calls after
                // saving.
                context = (ChartActivity) activity;
            } catch (ClassCastException e) {
                Log.e(TAG,"The MainActivity should implement the OnNameSettedCallback interface" );
                e.printStackTrace();
            }
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout to use as dialog or embedded fragment
            View view=inflater.inflate(R.layout.dialog_chart_setting,container,false);
            // setupScreen must run first, because initScreen sets the state of the widgets it
            // finds.
            setupScreen(view);
            initScreen();
            getDialog().setTitle("Chart Setting");
            return view;
        }
        private void setupScreen(View view){
            mType=(Spinner) view.findViewById(R.id.chart_setting_chart_type);
            mScale=(Spinner)view.findViewById(R.id.chart_setting_chart_scale);
            mMovingAverage=(Spinner)view.findViewById(R.id.chart_setting_chart_ma);
            mExponentialAverage=(Spinner)view.findViewById(R.id.chart_setting_chart_ema);
            mBollingerBand=(ToggleButton)view.findViewById(R.id.chart_setting_toggle_bollinger_band);
            mParabolicSAR=(ToggleButton)view.findViewById(R.id.chart_setting_toggle_parabolic_sar);
            mSplit=(ToggleButton) view.findViewById(R.id.chart_setting_toggle_splits);
            mVolume=(ToggleButton)view.findViewById(R.id.chart_setting_toggle_vol);
            // indicators
            mMACD=(CheckBox)view.findViewById(R.id.chart_setting_check_macd);
            mMFI=(CheckBox)view.findViewById(R.id.chart_setting_check_mfi);
            mROC=(CheckBox)view.findViewById(R.id.chart_setting_check_roc);
            mRSI=(CheckBox)view.findViewById(R.id.chart_setting_check_rsi);
            mSlowStoch=(CheckBox)view.findViewById(R.id.chart_setting_check_slow_stoch);
            mFastStoch=(CheckBox)view.findViewById(R.id.chart_setting_check_fast_stoch);
            mWR=(CheckBox)view.findViewById(R.id.chart_setting_check_wr);
            mVol=(CheckBox)view.findViewById(R.id.chart_setting_check_vol);
            mVolMA=(CheckBox)view.findViewById(R.id.chart_setting_check_vol_ma);
            mGenerate=(Button)view.findViewById(R.id.chart_setting_btn_generate);

            mMACD.setOnClickListener(this);
            mMFI.setOnClickListener(this);
            mROC.setOnClickListener(this);
            mRSI.setOnClickListener(this);
            mSlowStoch.setOnClickListener(this);
            mFastStoch.setOnClickListener(this);
            mWR.setOnClickListener(this);
            mVol.setOnClickListener(this);
            mVolMA.setOnClickListener(this);

            mGenerate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save runs before reload, so reloadChart reads the new string for the same
                    // "CHART"+currentSelection key. Dismiss comes last.
                    saveSettings(extracPreference());
                    reloadChart();
                    dismiss();
                }
            });
            // The list order differs from the setting string order and is only used for counting
            // and enabling.
            checkboxes=new ArrayList<>();
            checkboxes.add(mMACD);
            checkboxes.add(mMFI);
            checkboxes.add(mROC);
            checkboxes.add(mRSI);
            checkboxes.add(mSlowStoch);
            checkboxes.add(mFastStoch);
            checkboxes.add(mWR);
            checkboxes.add(mVol);
            checkboxes.add(mVolMA);
        }
        /**
         * Restores widgets from the stored string, using the same field order that
         * extracPreference writes and regenURL reads.
         */
        private void initScreen(){
            SharedPreferences mSetting=context.getSharedPreferences("chart",Context.MODE_PRIVATE);
            String userSetting=mSetting.getString("CHART"+currentSelection,DEFAULT_SETTING);
            // The -1 limit keeps trailing empty fields; the code still expects at least 17 fields,
            // with the first four numeric.
            String[] parameters=userSetting.split("\\|",-1);
            mType.setSelection(Integer.valueOf(parameters[0]));
            mScale.setSelection(Integer.valueOf( parameters[1]));
            mMovingAverage.setSelection(Integer.valueOf(parameters[2]));
            mExponentialAverage.setSelection(Integer.valueOf( parameters[3]));
            mBollingerBand.setChecked(parameters[4].equals("1"));
            mParabolicSAR.setChecked(parameters[5].equals("1"));
            mSplit.setChecked(parameters[6].equals("1"));
            mVolume.setChecked(parameters[7].equals("1"));
            mMACD.setChecked(parameters[8].equals("1"));
            mMFI.setChecked(parameters[9].equals("1"));
            // Field 10 is Williams %R and field 11 is ROC, matching the "w14" and "p12" positions
            // in regenURL.
            mWR.setChecked(parameters[10].equals("1"));
            mROC.setChecked(parameters[11].equals("1"));
            mRSI.setChecked(parameters[12].equals("1"));
            mVol.setChecked(parameters[13].equals("1"));
            mSlowStoch.setChecked(parameters[14].equals("1"));
            mFastStoch.setChecked(parameters[15].equals("1"));
            mVolMA.setChecked(parameters[16].equals("1"));
        }
        /**
         * The key depends on currentSelection at save time, so changes apply only to the period
         * selected in the toolbar.
         */
        private void saveSettings(String setting){
            SharedPreferences mSetting=context.getSharedPreferences("chart",Context.MODE_PRIVATE);
            // commit writes synchronously before the reload reads the value.
            mSetting.edit().putString("CHART"+currentSelection,setting).commit();
        }
        /**
         * Serialises the widgets into the 17-field format: spinner positions first, then one "1"
         * or "0" per toggle and checkbox.
         */
        private String extracPreference(){
            StringBuffer buffer=new StringBuffer();
            buffer.append(mType.getSelectedItemPosition()+"|");
            buffer.append(mScale.getSelectedItemPosition()+"|");
            buffer.append(mMovingAverage.getSelectedItemPosition()+"|");
            buffer.append(mExponentialAverage.getSelectedItemPosition()+"|");
            buffer.append(mBollingerBand.isChecked()?"1|":"0|");
            buffer.append(mParabolicSAR.isChecked()?"1|":"0|");
            buffer.append(mSplit.isChecked()?"1|":"0|");
            buffer.append(mVolume.isChecked()?"1|":"0|");
            buffer.append(mMACD.isChecked()?"1|":"0|");
            buffer.append(mMFI.isChecked()?"1|":"0|");
            buffer.append(mWR.isChecked()?"1|":"0|");
            buffer.append(mROC.isChecked()?"1|":"0|");
            buffer.append(mRSI.isChecked()?"1|":"0|");
            buffer.append(mVol.isChecked()?"1|":"0|");
            buffer.append(mSlowStoch.isChecked()?"1|":"0|");
            buffer.append(mFastStoch.isChecked()?"1|":"0|");
            // The last field carries no separator, so the string splits into exactly 17 parts.
            buffer.append(mVolMA.isChecked()?"1":"0");
            return buffer.toString();
        }
        private void reloadChart(){
            context.reloadChart();
        }
        /**
         * Builds a query suffix like regenURL but directly from the live widgets, taking the
         * average value from the spinner's selected item text instead of maCodes.
         */
        private String formURL(){
            StringBuilder builder=new StringBuilder();
            builder.append("&q="+chartType[mType.getSelectedItemPosition()]);
            builder.append("&l="+scaleType[mScale.getSelectedItemPosition()]);
            Integer pParam=null;
            if (mMovingAverage.getSelectedItemPosition()>0){
                builder.append("&p=");
                pParam=1;
                builder.append("m"+mMovingAverage.getSelectedItem()+",");
            }
            if (mExponentialAverage.getSelectedItemPosition()>0){
                if (pParam==null) {
                    builder.append("&p=");
                    pParam=1;
                }
                builder.append("e"+mExponentialAverage.getSelectedItem()+",");
            }
            if (mBollingerBand.isChecked()||mParabolicSAR.isChecked()||mSplit.isChecked()||mVol.isChecked()){
                if (pParam==null) {
                    builder.append("&p=");
                }
                if (mBollingerBand.isChecked()) builder.append("b,");
                if (mParabolicSAR.isChecked()) builder.append("p,");
                if (mSplit.isChecked()) builder.append("s,");
                if (mVolume.isChecked()) builder.append("v,");
            }
            String extension=builder.toString();
            // Drops the comma left by the last overlay, as regenURL does.
            if (extension.endsWith(",")) extension=extension.substring(0,extension.length()-1);
            StringBuilder indicators=new StringBuilder();
            // "&a=" is written only when at least one indicator box is ticked.
            if (totalChecked()>0) {
                indicators.append("&a=");
                if (mMACD.isChecked())
                    indicators.append("m26-12-9,");
                if (mMFI.isChecked())
                    indicators.append("f14,");
                if (mROC.isChecked())
                    indicators.append("p12,");
                if (mRSI.isChecked())
                    indicators.append("r14,");
                if (mSlowStoch.isChecked())
                    indicators.append("ss,");
                if (mFastStoch.isChecked())
                    indicators.append("fs,");
                if (mWR.isChecked())
                    indicators.append("w14,");
                if (mVol.isChecked())
                    indicators.append("v,");
                if (mVolMA.isChecked())
                    indicators.append("vm,");
            }
            String ind=indicators.toString();
            if (!ind.isEmpty())
                ind=ind.substring(0,ind.length()-1);
            return extension+ ind;
        }

        @Override
        public void onClick(View v){
        }

        /**
         * Locks only unticked boxes, so ticked ones can still be cleared.
         */
        private void disableAllCheckBox(){
            for (int i=0;i< checkboxes.size();i++) {
                CheckBox cbx = checkboxes.get(i);
                if (!cbx.isChecked()) cbx.setEnabled(false);
            }
        }
        /**
         * Re-enables every indicator box, whatever its checked state.
         */
        private void enableAllCheckBox(){
            for (int i=0;i< checkboxes.size();i++) {
                CheckBox cbx = checkboxes.get(i);
                cbx.setEnabled(true);
            }
        }
        /**
         * Counts ticked indicator boxes, from 0 to 9.
         */
        private int totalChecked(){
            int total=0;
            for (int i=0;i< checkboxes.size();i++){
                CheckBox cbx=checkboxes.get(i);
                if (cbx.isChecked()) total++;
            }
            return total;
        }
    }
}
