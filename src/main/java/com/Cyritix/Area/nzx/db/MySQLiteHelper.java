/*
 * Defines the SQLite schema, file mydb at version 3. onCreate builds the watchlist, portfolio,
 * trx_history and note tables with their indexes and inserts sample rows. onUpgrade brings version
 * 1 and 2 databases up to 3. The Android framework calls these from getWritableDatabase when the
 * file is missing or its stored version is lower than DATABASE_VERSION. trx_history holds money as
 * scaled integers, and HoldingDB and MyDBSource read and write them on that scale.
 */
package com.Cyritix.Area.nzx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

/**
 * Create Database here, future upgrading can be done here.
 * On Create : create tables and seed data.
 * On upgrade : handle upgrading from older version to current application version.
 * 
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
	
	/**
	 * Also written into the S header of every export. Raising it makes the framework call
	 * onUpgrade on existing databases, which must then handle the new step.
	 */
	public static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "mydb";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {

		//watch_type = w for watch list
		database.execSQL("CREATE TABLE watchlist " + 
    			"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
    			"watch_type TEXT, name TEXT UNIQUE, description TEXT, " + 
    			"reserve_txt TEXT, reserve_int INTEGER" +
    			");");		
		
		// wl_id is the row id of the seeded Favourite watchlist. Every sample portfolio and
		// trx_history row is tied to it through watchlist_id.
		long wl_id;
		ContentValues cv = new ContentValues();
		cv.put("watch_type", "w");
		cv.put("name", "Favourite");
		wl_id = database.insert("watchlist", null, cv);
		
		database.execSQL("CREATE TABLE "
				+ "portfolio" + 
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"watchlist_id" + " INTEGER, " +
				"stock_code" + " TEXT, " +
				"stock_name" + " TEXT, " +
				"company_name" + " TEXT, " +
				"note" + " TEXT, " +
				"cost" + " REAL, " + 
				"quantity" + " INTEGER" +
				");");
		
		// Sample portfolio rows set code and names only; quantity and cost stay NULL.
		ContentValues cvFBU = new ContentValues();
		cvFBU.put("watchlist_id", wl_id);
		cvFBU.put("stock_code", "FBU.NZ");
		cvFBU.put("stock_name", "FBU.NZ");
		cvFBU.put("company_name", "Fletcher Building Limited");
		database.insert("portfolio", null, cvFBU);
		
		ContentValues cvAir = new ContentValues();
		cvAir.put("watchlist_id", wl_id);
		cvAir.put("stock_code", "AIR.NZ");
		cvAir.put("stock_name", "AIR.NZ");
		cvAir.put("company_name", "Air New Zealand Limited");
		database.insert("portfolio", null, cvAir);

		ContentValues cvRYM = new ContentValues();
		cvRYM.put("watchlist_id", wl_id);
		cvRYM.put("stock_code", "RYM.NZ");
		cvRYM.put("stock_name", "RYM.NZ");
		cvRYM.put("company_name", "Meridian Energy Limited");
		database.insert("portfolio", null, cvRYM);
		
		// trx_date holds milliseconds from Date.getTime. LONG is not a native SQLite type and gets
		// numeric affinity, so those values are stored as integers.
		database.execSQL("CREATE TABLE " + 
    			"trx_history" + 
    			" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
    			"watchlist_id" + " INTEGER, " +
    			"stock_code" + " TEXT, " +
    			"stock_name" + " TEXT, " +
    			"trx_date" + " LONG, " +
    			"trx_code" + " TEXT, " +  
    			"quantity" + " INTEGER, " +
    			"price" + " INTEGER, " + 	  // Hold 1000 * price, indicate 3 dec place
    			"brokerage" + " INTEGER, " + //Hold 100 * brokerage
    			"total_amt" + " INTEGER, " + //Hold 100 * amount
    			"clearing_fee" + " INTEGER, " + 
    			"stamp_duty" + " INTEGER, " + 
    			"trx_note" + " TEXT, " +
    			"number1" + " INTEGER, " +
    			"number2" + " INTEGER, " +
    			"txt1" + " TEXT, " +
    			"txt2" + " TEXT" +
    			");");

		// Indexes stock_code, the column the per-stock queries in HoldingDB filter and sort on.
		database.execSQL("CREATE INDEX idx_trx_hist ON " + 
    			"trx_history" + "(" + 
    			"stock_code" + ")");

		// Sample buys keep total_amt equal to quantity times price plus brokerage: 1000 × 2.030 +
		// 55 = 2085, stored as 208500. For CNU.NZ, 1000 × 1.725 + 33 = 1758. Quantities are
		// positive because these are buys.
		ContentValues cvAirTrx = new ContentValues();
		cvAirTrx.put("watchlist_id", wl_id);
		cvAirTrx.put("stock_code", "AIR.NZ");
		cvAirTrx.put("stock_name", "AIR.NZ");
		cvAirTrx.put("trx_date", new Date().getTime());
		cvAirTrx.put("trx_code", "buy");
		cvAirTrx.put("quantity", 1000);
		cvAirTrx.put("price",(int)(1000 * 2.030f));
		cvAirTrx.put("brokerage", (int)(100 * 55f));
		cvAirTrx.put("total_amt", (int)(100 * 2085f));
		cvAirTrx.put("trx_note", "Sample transaction.");
		database.insert("trx_history", null, cvAirTrx);
		
		ContentValues cvCnuTrx = new ContentValues();
		cvCnuTrx.put("watchlist_id", wl_id);
		cvCnuTrx.put("stock_code", "CNU.NZ");
		cvCnuTrx.put("stock_name", "CNU.NZ");
		cvCnuTrx.put("trx_date", new Date().getTime());
		cvCnuTrx.put("trx_code", "buy");
		cvCnuTrx.put("quantity", 1000);
		cvCnuTrx.put("price",(int)(1000 * 1.725f));
		cvCnuTrx.put("brokerage", (int)(100 * 33f));
		cvCnuTrx.put("total_amt", (int)(100 * 1758f));
		cvCnuTrx.put("trx_note", "Sample transaction.");
		database.insert("trx_history", null, cvCnuTrx);

		database.execSQL("CREATE TABLE "
				+ "note" + 
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"stock_code" + " TEXT, " +
				"watchlist_id" + " INTEGER, " +
				"note_date" + " INTEGER, " +
				"note_content" + " TEXT, " +
				"txt1" + " TEXT, " +
				"txt2" + " TEXT, " +
				"num1" + " INTEGER" +
				");");
		database.execSQL("CREATE INDEX " + "note_idx" + " ON " + 
				"note" + "(" + 
				"stock_code" + ")");

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Version 1 and 2 databases lack the note table. Both get the same definition and index as
		// onCreate, so upgraded and fresh databases match.
		if (oldVersion < 3){
			//create note table
			database.execSQL("CREATE TABLE " + "note" + 
					" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
					"stock_code" + " TEXT, " +
					"watchlist_id" + " INTEGER, " +
					"note_date" + " INTEGER, " +
					"note_content" + " TEXT, " +
					"txt1" + " TEXT, " +
					"txt2" + " TEXT, " +
					"num1" + " INTEGER" +
					");");
			database.execSQL("CREATE INDEX note_idx ON " + 
					"note" + "("  + "stock_code" + ")");
		}
		// Only version 1 rows need a watchlist link. Every portfolio and trx_history row is set to
		// the _id of the watchlist with watch_type 'w', in one transaction, so both tables change
		// or neither does.
		if (oldVersion == 1){
			database.beginTransaction();
			try {
				database.execSQL("update " + "portfolio" 
						+ " set " + "watchlist_id" +
						"=(select _id from " + "watchlist" + 
						" where watch_type='w')");
				database.execSQL("update " + "trx_history" 
						+ " set " + "watchlist_id" +
						"=(select _id from " + "watchlist" + 
						" where watch_type='w')");	
				database.setTransactionSuccessful();
			} finally{
				database.endTransaction();
			}
		}
	}

}
