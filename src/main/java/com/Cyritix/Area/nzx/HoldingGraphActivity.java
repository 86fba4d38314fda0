/*
 * Shows a toolbar spinner of chart types and, for the chosen type, a pie chart with a matching
 * legend list built from the portfolio's holdings. Picking a spinner item stores its position in
 * the static currentChart and swaps in a new PlaceholderFragment. That fragment's onCreateView
 * reads currentChart and builds pipe-delimited rows with getPieChartData, then feeds the rows both
 * to a HoldingGraphAdapter list and to PieGraph slices. Each row has the form
 * colourIndex|stockCode|value|percentage, where the colour index points into Constant.HOLO_COLORS
 * through the shared, shuffled RANDOM_COLOR array. The spinner position is saved and restored when
 * the activity is recreated.
 */
package com.Cyritix.Area.nzx;

import android.animation.Animator;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Cyritix.Area.nzx.adapter.HoldingGraphAdapter;
import com.Cyritix.Area.nzx.domain.Holding;
import com.Cyritix.Area.nzx.graph.PieGraph;
import com.Cyritix.Area.nzx.graph.PieSlice;
import com.Cyritix.Area.nzx.util.Constant;
import com.Cyritix.Area.nzx.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class HoldingGraphActivity extends AppCompatActivity {

    /**
     * Chart type index shared with the fragment. It must be assigned before the fragment
     * transaction commits, because onCreateView reads it instead of its own arguments. Values 0 to
     * 6 select a measure in getValue, and any other value gives zero for every holding.
     */
    static int currentChart;
    /**
     * Colour indices, as strings, into Constant.HOLO_COLORS. getPieChartData shuffles this static
     * array in place, so the order changes on every chart build and carries over to the next one.
     * Rows only ever use positions 1 to 10.
     */
    private static String [] RANDOM_COLOR = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11"};
    private static Random random = new Random();
    private Spinner mSpinner;

    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holding_graph);
        random.nextInt(3);
        //Change My_Toolbar as the default actionbar of windows
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        //Show or hide the Title of the Activity
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //Enable a button which navigate back to the main/parent activity
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set the data to the Spinner
        // Get an instance of ArrayAdapter (String array that have been created in values.xml)
        //Spinner will drop down to display what is inside the ArrayAdapter
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(),
                R.array.holding_chart_options, android.R.layout.simple_spinner_dropdown_item);
        //Get custom layout of the DropDown, can refer to res -> layout -> custom_spinner_drop_down_item.xml.
        spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        // Get the Spinner View from layout, and assign the adapter to it
        mSpinner = (Spinner) findViewById(R.id.toolbar_spinner);
        mSpinner.setAdapter(spinnerAdapter);

        //Add listener for Spinner
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //When one of the item in spinner is being selected
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Stored before the replace so the new fragment's onCreateView picks the matching
                // measure; the section number handed over is the position plus one.
                currentChart = position;
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
                        .commit();

            }

            //When no item in spinner is being selected
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    @Override
    public void finish() {
        super.finish();
    }


    // Restores the spinner selection saved in onSaveInstanceState
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The key exists only if onSaveInstanceState ran with a spinner in place; changing the
        // selection fires the spinner listener, which rebuilds the chart for the restored type.
        if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM) && mSpinner !=null) {
            mSpinner.setSelection(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
        }
    }

    /**
     * Save the state of navigation item position from the spinner selection.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Serialize the current spinner position
        if (mSpinner != null) {
            // Position is saved under STATE_SELECTED_NAVIGATION_ITEM for onRestoreInstanceState to
            // read back.
            outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, mSpinner.getSelectedItemPosition());
        }
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.holding_graph, menu);
        return true;
    }

    /**
     * Handle "Home" action bar button click.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button simply closes this activity rather than building a parent task.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * One chart page whose data is recomputed from MyApplication's portfolio each time its view is
     * created, so it reflects the holdings at that moment.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String TAG = PlaceholderFragment.class.getName();

        private HoldingGraphAdapter adapter;

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_holding_graph, container, false);
            final TextView empty = (TextView) rootView.findViewById(R.id.holding_graph_empty);
            final TextView title = (TextView) rootView.findViewById(R.id.holding_graph_title);
            final TextView value = (TextView) rootView.findViewById(R.id.holding_graph_value);

            // Rows arrive sorted by descending percentage, at most ten of them, with zero-valued
            // holdings already dropped.
            final List<String> pieChartData = getPieChartData(currentChart);

            //Show a message instead of an empty pie chart.
            if (pieChartData.size()==0){
                empty.setText("Sorry, no record found.");
                return rootView;
            }

            adapter = new HoldingGraphAdapter(getActivity(),  pieChartData);
            ListView listView = (ListView) rootView.findViewById(R.id.holding_graph_listview);
            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            final PieGraph pg = (PieGraph) rootView.findViewById(R.id.holding_graph_pie);
            pg.setInnerCircleRatio(160);
            pg.setPadding(1);

            pg.setOnSliceClickedListener(new PieGraph.OnSliceClickedListener() {
                @Override
                public void onClick(int index, int option) {
                    // An index of -1 means no slice was hit. Option 1 shows the slice's stock code
                    // and percentage, and option 0 clears both labels. The index lines up with
                    // pieChartData because slices are added in row order below.
                    if (index > -1) {
                        // A limit of -1 keeps empty fields, so the four positions stay aligned
                        // with the row format.
                        String[] arr = pieChartData.get(index).split("\\|", -1);
                        if (option == 1) {
                            title.setText(arr[1]);
                            value.setText(arr[3] + "%");
                        } else if (option == 0) {
                            title.setText("");
                            value.setText("");
                        }
                    }
                }
            });

            for(String str : pieChartData){
                String [] arr = str.split("\\|", -1);
                // The slice size is the formatted percentage, not the raw value; arr[0] is the
                // colour index chosen in getPieChartData, so a row starting with "3" is drawn in
                // Constant.HOLO_COLORS[3].
                float chartValue = Float.parseFloat(arr[3]);
                int chartColor = Integer.parseInt(arr[0]);

                PieSlice slice = new PieSlice();
                slice.setColor(Color.parseColor(Constant.HOLO_COLORS[chartColor]));
                slice.setValue(chartValue);
                pg.addSlice(slice);
            }
            //Show the point of the only row (horrible solution).
            if(pg.getSlices().size()==1){
                // With a single row, a white slice of value 0.001 is added so the graph holds two
                // slices; this slice has no matching entry in pieChartData.
                PieSlice slice = new PieSlice();
                slice.setColor(Color.parseColor("#ffffff"));
                slice.setValue(0.001f);
                pg.addSlice(slice);
            }

            return rootView;
        }

        /**
         * Makes two passes over the holdings: the first sums the measure and the second computes
         * each holding's share of that sum. For example, values 50, 30 and 20 give a total of 100
         * and shares of 50, 30 and 20. For the loss types every value is zero or negative, so the
         * shares still come out positive: -50 and -150 give a total of -200 and shares of 25 and
         * 75.
         */
        private List<String> getPieChartData(int type){
            List<Holding> holdings = MyApplication.getPortfolio().holdings;
            double totalValue = 0;
            for(Holding holding:holdings){
                totalValue+=getValue(holding, type);
            }

            List<ResultHolder> tempResult = new ArrayList<>();
            for(Holding holding:holdings){
                ResultHolder result = new ResultHolder();
                result.stockCode = holding.stockCode;
                result.value = getValue(holding, type);
                result.percentage = result.value/totalValue*100;
                tempResult.add(result);
            }

            // Sorts by descending percentage, so the largest holdings get their own rows and the
            // smallest end up in Others.
            Collections.sort(tempResult, new Comparator<ResultHolder>() {
                public int compare(ResultHolder s1, ResultHolder s2) {
                    return Double.compare(s2.percentage, s1.percentage);
                }
            });
            List<String> pieChartData = new ArrayList<>();
            // Arrays.asList is backed by the array, so shuffling reorders RANDOM_COLOR itself.
            Collections.shuffle(Arrays.asList(RANDOM_COLOR));//Randomize the color scheme
            int counter = 0;
            // The first nine non-zero results get their own rows, and later ones merge into Others
            // only when the portfolio has more than ten holdings, counting zero-valued ones. For
            // example, 12 non-zero holdings give 9 rows plus an Others row for the three smallest,
            // while 10 holdings give 10 rows and no Others.
            int maximum = 9;
            int totalHolding = holdings.size();
            double othersPercentage = 0;
            double othersValue = 0;
            for(ResultHolder result: tempResult){

                // Skipped before counter++, so a zero entry takes neither a row nor a colour slot.
                if(result.value ==0){continue;}
                if (counter >= maximum && totalHolding > 10){
                    othersPercentage+=result.percentage;
                    othersValue+=result.value;
                }else {
                    // The colour comes from position counter+1, giving positions 1 to 10 across
                    // the possible rows.
                    pieChartData.add(RANDOM_COLOR[counter+1] + "|" + result.stockCode + "|" + Util.valueFormatter.format(result.value) + "|" + Util.valueFormatter.format(result.percentage));
                }
                counter++;
            }
            // Added only when something was merged. It uses colour position 10, which the single
            // rows never reach when merging happens because they stop at position 9.
            if(othersPercentage!=0) {
                pieChartData.add(RANDOM_COLOR[maximum + 1] + "|Others|" + Util.valueFormatter.format(othersValue) + "|" + Util.valueFormatter.format(othersPercentage));
            }
            return pieChartData;
        }

        /**
         * Maps the chart type to a holding measure. Types 3 and 5 keep only positive amounts and
         * types 4 and 6 only negative ones, returning 0 otherwise so that holding is dropped from
         * the chart. Unknown types also return 0.
         */
        private double getValue(Holding holding, int type){
            switch (type){
                case 0:// Market Value
                    return holding.marketValue;
                case 1://Quantity held
                    return holding.quantityOnHand;
                case 2://Cost basis
                    return holding.costValue;
                case 3://Unrealised Gain
                    if (holding.unrealizedGainLoss > 0){
                        return holding.unrealizedGainLoss;
                    }else{
                        return 0;
                    }
                case 4://Unrealised Loss
                    if (holding.unrealizedGainLoss < 0){
                        return holding.unrealizedGainLoss;
                    }else{
                        return 0;
                    }
                case 5://realized Gain
                    if (holding.realizedGainLoss > 0){
                        return holding.realizedGainLoss;
                    }else{
                        return 0;
                    }
                case 6://realized Loss
                    if (holding.realizedGainLoss < 0){
                        return holding.realizedGainLoss;
                    }else{
                        return 0;
                    }
            }
            return 0;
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



    /**
     * Returns a listener whose callbacks do nothing on API 12 (HONEYCOMB_MR1) and later, and null
     * on older versions, so callers must accept null.
     */
    public static Animator.AnimatorListener getAnimationListener(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }
                @Override
                public void onAnimationEnd(Animator animation) {

                }
                @Override
                public void onAnimationCancel(Animator animation) {

                }
                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            };
        }else{
            return null;
        }
    }


    /**
     * Per-holding intermediate used by getPieChartData: it holds the measure value and its
     * percentage of the total so results can be sorted before being formatted into rows.
     */
    static class ResultHolder{
        String stockCode;
        double value;
        double percentage;
        int colorCode;
    }
}
