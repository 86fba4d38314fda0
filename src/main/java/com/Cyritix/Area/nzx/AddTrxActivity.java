/*
 * Screen for entering a new share transaction, or for editing or deleting a stored one. onCreate
 * reads the intent extras; a record id loads the existing TrxHistory through HoldingAPI. setupView
 * then binds the fields and fills them either from the passed stock code and price or from that
 * record. A text watcher recomputes the amount whenever quantity, price or brokerage change, and
 * the type spinner switches the form between buy, sell and dividend. Save validates the form,
 * copies the fields into the record with scaled prices and hands it to HoldingAPI, while the date
 * lives in the static selectedTime shared with the date picker fragment.
 */
package com.Cyritix.Area.nzx;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Cyritix.Area.nzx.db.HoldingDB;
import com.Cyritix.Area.nzx.domain.TrxHistory;
import com.Cyritix.Area.nzx.service.HoldingAPI;
import com.Cyritix.Area.nzx.service.StockCodeAPI;
import com.Cyritix.Area.nzx.util.Util;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddTrxActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String TAG = "com.Cyritix.Area.nzx.AddTrxActivity" ;
	
	/**
	 * These are intent extra keys: STOCK_NUMBER carries the code put into the stock field, and
	 * STOCK_CODE carries the text used for the toolbar title.
	 */
	public static final String TRX_ID 		= "id";  
	public static final String STOCK_CODE 	= "name";
	public static final String STOCK_PRICE 	= "price";
	public static final String STOCK_NUMBER = "number";

	/**
	 * The record id from the intent stays null without extras and is -1 when no id was passed;
	 * onCreateOptionsMenu treats both as a new transaction.
	 */
	private Long id = null ;
	private String inPrice = "" ;		// passed in value 
    private String inStockCode = "" ;	// passed in 
    private String inStockNumber = null ;	// passed in 
    /**
     * Static so the static DatePickerFragment can read and set the chosen date; because it
     * outlives one activity instance, onCreate resets it only on a fresh start.
     */
    static GregorianCalendar selectedTime = new GregorianCalendar();
    static Button  			trxDateView ;
    private Spinner         buySellView ;
    private AutoCompleteTextView	stockCodeView ;
    private EditText 		quantityView ;
    private EditText 		priceView ; 
    private EditText 		brokerageView ;
    private EditText 		amountView ;
    private EditText 		noteView ;
    /**
     * True when a stock code or an existing record was passed in; setupView then pre-fills the
     * form and locks the stock field.
     */
    private boolean       stockCodePassedIn = false ;
    /**
     * Null for a new entry; when it is set, addCounterRecord updates this same object, id
     * included, and passes it to HoldingAPI.createUpdateRecord.
     */
    private TrxHistory trxRecord = null ;	// for editing an existing transaction
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_trx);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
			inPrice 	= extras.getString(STOCK_PRICE); // price
			inStockCode = extras.getString(STOCK_CODE); 
			inStockNumber = extras.getString(STOCK_NUMBER); 
			
			stockCodePassedIn = false ;
			if (inStockCode != null && !inStockCode.isEmpty()) {
				stockCodePassedIn = true ;
			}
			
			// The -1 default marks that no record was passed. Any id of 0 or more loads the stored
			// transaction and replaces the passed-in code with the record's name and code.
			this.id = extras.getLong(TRX_ID, -1);
			if (this.id != null && this.id > -1) {
				stockCodePassedIn = true ;
				trxRecord 		= HoldingAPI.getRecord(this.id) ;
				inStockCode 	= trxRecord.stockName ;
				inStockNumber 	= trxRecord.stockCode ;
			}
		}

		final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		
		// Falls back to "Transaction" only when the code is null; without extras inStockCode keeps
		// its empty initial value, so the title is empty.
		toolbar.setTitle( (inStockCode != null)? inStockCode : "Transaction");
		
		setSupportActionBar(toolbar);
		
		// A new screen starts on today, not on the date of a record edited before; a recreated one
		// keeps the date picked.
		if (savedInstanceState == null) selectedTime = new GregorianCalendar();
		// setupView must run after the record is loaded above, because it picks between passed-in
		// values and record values by whether trxRecord is null.
		setupView();

		//Creating the Adapter
        stockCodeView.setAdapter(
        		new ArrayAdapter<String>( this,
        				android.R.layout.simple_list_item_1,
        				StockCodeAPI.getAllStockCodesPlusNumbers() ));
        //will start working from first character
        stockCodeView.setThreshold(1);
        
        findViewById(R.id.add_trx_btn_calculate).setOnClickListener(this);
        findViewById(R.id.add_trx_btn_save).setOnClickListener(this);
		findViewById(R.id.add_trx_btn_cancel).setOnClickListener(this);
	}
	
	public void onClick(View v) {	
		switch (v.getId()) {
	        case R.id.add_trx_btn_calculate:
	        	calculateBrokerage();
	        	break;

			case R.id.add_trx_btn_save:
	        	// The screen closes only when validation passed and the record was saved;
	        	// otherwise an error toast has been shown and the form stays open.
	        	if (addCounterRecord()) {
	        		finish();
	        	}
	        	break;
			case R.id.add_trx_btn_cancel:
				finish();
				break;

		}

	}
	
	/**
	 * Acts only when the amount field has text. It writes a brokerage of 0, and that edit fires
	 * the brokerage watcher, which recomputes the amount.
	 */
	private void calculateBrokerage() {
		if (!Util.isEmpty(amountView)) {
			// calculate brokerage 
			double brokerage =  0;

			brokerageView.setText(brokerage +	"");
		}
	}
	
	private void setupView() {
		trxDateView 	= (Button) findViewById(R.id.add_trx_btn_trx_date);
		buySellView		= (Spinner) findViewById(R.id.add_trx_spinner_trx_type);
		stockCodeView	= (AutoCompleteTextView) findViewById(R.id.add_trx_edit_stock_code);
		quantityView 	= (EditText) findViewById(R.id.add_trx_edit_quantity); 
		priceView 		= (EditText) findViewById(R.id.add_trx_edit_price); 
		brokerageView 	= (EditText) findViewById(R.id.add_trx_edit_brokerage); 
		amountView 		= (EditText) findViewById(R.id.add_trx_edit_amount); 
		noteView 		= (EditText) findViewById(R.id.add_trx_edit_note); 

		amountView.setFocusable(false);	// Calculated field, prevent entering input.
		
		// Any change to these three inputs rewrites the amount field through the same watcher
		// logic.
		quantityView.addTextChangedListener(new CustomTextWatcher(quantityView));
		priceView.addTextChangedListener(new CustomTextWatcher(priceView));
		brokerageView.addTextChangedListener(new CustomTextWatcher(brokerageView));

		trxDateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker reads and writes the static selectedTime, so no date has to be handed
				// to the fragment.
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getFragmentManager(), "datePicker");
			}
		});

		buySellView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long rowId) {
				// Positions follow getTransactionType: 0 is buy, 1 is sell, 2 is dividend. The
				// date button's colour marks the type, and a dividend disables the share fields
				// and makes the amount the one value the user types.
				switch(pos) {
		        case 0:
		        	trxDateView.setBackgroundResource( android.R.color.holo_green_dark);
		        	quantityView.setEnabled(true);
		    		priceView.setEnabled(true);
		    		brokerageView.setEnabled(true);
		        	amountView.setFocusable(false);	// Calculated field, prevent entering input.
		            break;
		        case 1:
		        	trxDateView.setBackgroundResource( android.R.color.holo_red_dark);
		        	quantityView.setEnabled(true);
		    		priceView.setEnabled(true);
		    		brokerageView.setEnabled(true);
		        	amountView.setFocusable(false);	// Calculated field, prevent entering input.
		            break;
		        case 2:
		        	trxDateView.setBackgroundResource( android.R.color.holo_orange_dark);
		        	quantityView.setEnabled(false);
		    		priceView.setEnabled(false);
		    		brokerageView.setEnabled(false);
		        	
		        	// amount field should then be editable
		        	amountView.setFocusableInTouchMode(true);
		        	amountView.setFocusable(true);
		        	amountView.requestFocus();
		        	
		            break;
		        }
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		// A new entry starts on selectedTime and, when a code was passed, on the passed code and
		// price.
		if (trxRecord == null) {
			// set initial value 
			trxDateView.setText( Util.dateFormater.format(selectedTime.getTimeInMillis()));
			if (stockCodePassedIn == true) {
				stockCodeView.setText(inStockNumber);
				priceView.setText(inPrice);
			}
			
		} else {

			// set value from database
			selectedTime.setTime(trxRecord.trxDate);

			// set values
			trxDateView.setText( Util.dateFormater.format(trxRecord.trxDate));
			buySellView.setSelection(getTransactionType(trxRecord.trxType)) ;
			stockCodeView.setText(trxRecord.stockCode);
			// Setting quantity, price and brokerage fires the watcher and recomputes the amount,
			// so the stored amount is written last and wins over that result.
			quantityView.setText(Util.volumeFormatter.format(trxRecord.quantity) +"");
			priceView.setText(Util.priceFormatter.format(trxRecord.price) +"");
			brokerageView.setText(Util.valueFormatter.format(trxRecord.brokerage) +"");
			amountView.setText(Util.valueFormatter.format(trxRecord.totalAmount) +"");
			noteView.setText(trxRecord.notes);
		}
		
		// With a fixed code the stock field can't be changed, and focus moves straight to the
		// quantity.
		if (stockCodePassedIn == true) {
			stockCodeView.setEnabled(false);
			quantityView.requestFocus();
		}
	}
	
	/**
	 * 
	 * @param type
	 * @return. Index of the Spinner Component of transaction Type.
	 * 0 - Buy, 1 - Sell, 2 - Dividend.
	 */
	private int getTransactionType(String type) {
		if ("buy".equalsIgnoreCase(type)) {
			return 0  ;
		}
		if ("sell".equalsIgnoreCase(type)) {
			return 1  ;
		}
		// Any other text, null included, maps to dividend; for example "SELL" gives 1, while
		// "Dividend" or "" gives 2.
		return 2 ; // must be dividend ;
	}
	
	private boolean isValidInputData() {

		// quantity, price and brokerage are not needed for a dividend
        if (!isEnterDividend()) {
            // Checks stop at the first blank field so only one toast shows, in the order quantity,
            // price, brokerage, then amount.
            if (Util.isEmpty(quantityView)) {
                showErrorMessage("Quantity cannot be blank!");
                return false;
            }

            if (Util.isEmpty(priceView)) {
                showErrorMessage("Price cannot be blank!");
                return false;
            }

            if (Util.isEmpty(brokerageView)) {
                showErrorMessage("Brokerage cannot be blank!");
                return false;
            }
        }

		// Amount is required for every type, since it is the only figure a dividend records.
		if (Util.isEmpty(amountView)) {
			showErrorMessage("Amount cannot be blank!");
			return false;
		}
		return true ;
	}

    /**
     * Reads the spinner directly, so it reflects the type shown at the moment of the call.
     */
    private boolean isEnterDividend() {
        // check transaction type for dividend
        return (buySellView.getSelectedItemPosition() == 2);
    }

	/**
	 * Builds a long toast with a red background and white message text.
	 */
	private void showErrorMessage(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG) ;

        View view = toast.getView();

        //To change the Background of Toast
        view.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
        // Relies on the toast's default layout keeping its text in android.R.id.message.
        TextView text = (TextView) view.findViewById(android.R.id.message);
        text.setTextColor(ContextCompat.getColor(this, android.R.color.white));

        //Showing the toast
        toast.show();
	}
	
	private boolean addCounterRecord() {
		if (!isValidInputData()) {
			return false ;
		}

		// Editing reuses the loaded record; only a new entry gets a fresh object.
		if (trxRecord == null) {
			trxRecord = new TrxHistory() ;
		}
		
		trxRecord.stockCode = stockCodeView.getText().toString() ;
		// The name is set equal to the code on every save.
		trxRecord.stockName = trxRecord.stockCode ;
		trxRecord.trxDate   = new Date(selectedTime.getTimeInMillis()) ;
		// Stores the spinner's label text, which getTransactionType later matches
		// case-insensitively against "buy" and "sell".
		trxRecord.trxType   = buySellView.getSelectedItem().toString() ;
		
		if (isEnterDividend()) {
			// A dividend stores zero quantity, price and brokerage, whatever the disabled fields
			// still show.
			trxRecord.quantity = 0L ;
			trxRecord.price = 0F ;
			trxRecord.brokerage = 0F ;
		} else {
			// Commas are stripped before parsing, so "1,500" gives 1500.
			trxRecord.quantity  = Long.valueOf(removeNonNumericChar(quantityView.getText().toString())).longValue();
			// Price is stored as the entered value times 1000 and brokerage as times 100. The
			// multiply is exact in BigDecimal and only its result becomes a float, so "2.345"
			// becomes 2345 and "29.90" becomes 2990.
			trxRecord.price     = (new BigDecimal(removeNonNumericChar(priceView.getText().toString()))).multiply(new BigDecimal("1000")).floatValue() ;
			trxRecord.brokerage = (new BigDecimal(removeNonNumericChar(brokerageView.getText().toString()))).multiply(new BigDecimal("100")).floatValue() ;
		}
		
		// The total is stored times 100 like the brokerage, so "1,234.56" becomes 123456.
		trxRecord.totalAmount   = (new BigDecimal(removeNonNumericChar(amountView.getText().toString()))).multiply(new BigDecimal("100")).floatValue();
		trxRecord.notes     = noteView.getText().toString();
		
		HoldingAPI.createUpdateRecord(trxRecord);
    	// The change flag is set only after the record has been passed to HoldingAPI.
    	MyApplication.holdingHasChanged = true ;
		return true ;
	}
	
	/**
	 * Strips only commas and leaves any other character for the parser, so "1,234.5" becomes
	 * "1234.5".
	 */
	private String removeNonNumericChar(String value) {
		return value.replace(",", "");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_trx, menu);
		
		// The delete action appears only for a record loaded by id; a null or -1 id hides it.
		if (id == null || id <= -1) {
			// hide delete for new transaction
			MenuItem deleteButton = menu.findItem(R.id.action_delete);
			deleteButton.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_calc_settings:
				return true;
			case R.id.action_delete:
				// Deletion asks for confirmation first. trxRecord is loaded here because this item
				// is visible only when a record id was passed.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Remove Record") ;		        		    
	        	builder.setMessage(
	        			"Confirm remove this transaction?")
	        			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int which) {
	        					// Deletes directly through HoldingDB, then flags the holdings as
	        					// changed and closes the screen.
	        					deleteRecordWithId(trxRecord.id);
	        					MyApplication.holdingHasChanged = true ;
	        					AddTrxActivity.this.finish() ;
	        				}
	        			})
	        			.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int which) {
	        					dialog.cancel();
	        				}
	        			});
	        	builder.create().show();
				break;
				
			case R.id.home:
				finish();
				break;
		}
		// Every item, handled or not, is also passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens its own HoldingDB for this single delete and closes it afterwards, so the calls stay
	 * in open, delete, close order.
	 */
	private void deleteRecordWithId(Long id) {
		HoldingDB holdingDb = new HoldingDB(MyApplication.getContext());
		
    	holdingDb.open();
    	holdingDb.delTrxHistory(id);	// delete from db 
    	holdingDb.close();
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
	 * Parses a decimal after stripping commas, and any failure yields 0: "abc" or "" gives 0, and
	 * "1,234.5" gives 1234.5.
	 */
	private double getValue(EditText edit) {
		double d = 0D ;
		try {
			d = Double.valueOf(
					removeNonNumericChar(edit.getText().toString()));
		} catch (Exception e) {
			// do nothing, output is 0
		}
		return d ;
	}
	
	/**
	 * Text that isn't a whole number gives 0, so "12.5" gives 0 and "1,000" gives 1000.
	 */
	private int getIntegerValue(EditText edit) {
		int d = 0 ;
		try {
			d = Integer.valueOf(
					removeNonNumericChar(edit.getText().toString()));
		} catch (Exception e) {
			// do nothing, output is 0
		}
		return d ;
	}
	
	/**
	 * Recomputes the amount from the current quantity, price and brokerage fields after any edit,
	 * whichever field changed.
	 */
	private class CustomTextWatcher implements TextWatcher {
		private EditText mEditText;
	
		public CustomTextWatcher(EditText e) {
			mEditText = e;
		}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			
		}
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
	
		public void afterTextChanged(Editable s) {
			// With both quantity and price, the amount is quantity times price, minus brokerage
			// for a sell (position 1) and plus it otherwise. For example, 100 at 2.5 with 10
			// brokerage gives 240 for a sell and 260 for a buy.
			if (!Util.isEmpty(quantityView)) {
				// do calculation 
					int quantity = 0 ;
					try {
						quantity = getIntegerValue(quantityView);
					} catch (Exception e) {
						// do nothing
					}

					double brokerage ;
					if (!Util.isEmpty(priceView)) {
						double price = 0 ;
						try {
							price = getValue(priceView);
						} catch (Exception e) {
							// do nothing
						}
						
						if (!Util.isEmpty(brokerageView)) {
							try {
								brokerage = getValue(brokerageView);
							} catch (Exception e) {
								brokerage = 0 ;
							}
						} else {
							brokerage = 0 ;
						}
							
						amountView.setText( 
								Util.valueFormatter.format(
										(buySellView.getSelectedItemPosition() == 1)?
												quantity * price - brokerage :
												quantity * price + brokerage));
						// keep the calculated amount
						return ;
	            	} else {
	            		// Without a price the brokerage is dropped, so the amount written below
	            		// comes out as zero.
	            		brokerage = 0 ;
	            	}

					Util.isEmpty(brokerageView);
					buySellView.getSelectedItemPosition();

					// no price yet, amount is zero
					amountView.setText( 
							Util.valueFormatter.format(
									(buySellView.getSelectedItemPosition() == 1)?
											quantity * 0.0 - brokerage :
											quantity * 0.0 + brokerage));
			}
			
            // Without a quantity the amount is zero.
            Util.isEmpty(priceView);
            Util.isEmpty(brokerageView);
            buySellView.getSelectedItemPosition();

            // no quantity yet, amount is zero
            amountView.setText( 
            		Util.valueFormatter.format(
            				(buySellView.getSelectedItemPosition() == 1)?
            						0 * 0.0 - 0.0 :
            						0 * 0.0 + 0.0));
		}
	}
	
	/**
	 * As a static nested class it holds no reference to the activity and works only through the
	 * static selectedTime and trxDateView.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the currently selected date as the default date in the picker
	    	int year = selectedTime.get(GregorianCalendar.YEAR);
	    	// Months are zero-based in both GregorianCalendar and DatePickerDialog, so the value
	    	// passes through unchanged.
	    	int month = selectedTime.get(GregorianCalendar.MONTH);
	    	int day = selectedTime.get(GregorianCalendar.DAY_OF_MONTH);
	    	
	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), this, year, month, day);
	    }

	    /**
	     * Sets only year, month and day, so the calendar keeps its earlier time of day, then
	     * refreshes the button text from it.
	     */
	    public void onDateSet(DatePicker view, int year, int month, int day) {
	        // Store the chosen date and show it on the date button
	    	AddTrxActivity.selectedTime.set(year, month, day);
	    	 trxDateView.setText( Util.dateFormater.format(
	    			 AddTrxActivity.selectedTime.getTimeInMillis()));
	    }
	}

	
}
