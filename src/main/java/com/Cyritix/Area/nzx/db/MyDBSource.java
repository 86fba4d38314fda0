/*
 * Base for the table-access classes: it owns the SQLiteOpenHelper and the open database, and
 * converts the whole database to pipe-separated text lines and back. exportDB writes one S header,
 * then W, P, T and N lines for watchlist, portfolio, trx_history and note rows. restoreDB clears
 * the tables and reinserts those lines in one transaction, committing only if something was
 * inserted. Free-text fields pass through replaceLineBreakWithSpecialChar so each record stays on
 * one line, and restoreDB reverses this. open() must run before any query, because database stays
 * null until then.
 */
package com.Cyritix.Area.nzx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Gateway to this application Sqlite database. Also manage some important
 * database functions.
 * 
 */
public class MyDBSource {
	private static final String TAG = "com.Cyritix.Area.nzx.db.MyDBSource";
	/**
	 * Markers that stand in for a line break and for the | separator. SPEACIAL_CHAR is also
	 * compiled as a regex; it has no regex metacharacters, so it matches literally.
	 */
	private static final String SPEACIAL_CHAR = "`!`";
	private static final String SEPARATOR_CHAR = "`/`";

	MySQLiteHelper dbHelper;

	SQLiteDatabase database;
	DateFormat ddf = new DateFormat();
	/**
	 * df gives grouping and two decimals (1234.5 as 1,234.50), nf whole numbers with grouping, pf
	 * three decimals (2.03 as 2.030).
	 */
	NumberFormat df = new DecimalFormat("#,###,###" + ".00");
	NumberFormat nf = new DecimalFormat("#,###,###");
	NumberFormat pf = new DecimalFormat("###" + ".000");

	public MyDBSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	/**
	 * getWritableDatabase creates the database or runs MySQLiteHelper.onUpgrade when its stored
	 * version is lower.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	
	/**
	 * Export to string list which can be export.
	 * 
	 * Header
	 * S|Version|Run Time
	 * Data
	 * W|Id|Name|Description|Watch Type|Reserve Text|Reserve Int|
	 * P|Qty|Stock Code|Stock Name|Watchlist Id
	 * T|StockCode|StockName|Date Number|Type|Quantity|Price|Brokerage|
	 * 										TotalAmount|Notes|Watchlist Id|Number1|Number2|Text1|Text2
	 * N|StockCode|Watchlist Id|Date Number|Content|Text1|Text2|Num1
	 * Note: Date in milli second since Epoch
	 */
	public List<String> exportDB(){
		List<String> outFileRaw = new ArrayList<String>();
		try {
			database.beginTransaction();
			StringBuilder line = new StringBuilder();
			line.append("S").append("|").append(MySQLiteHelper.DATABASE_VERSION);
			line.append("|").append(DateFormat.format("yyyy-MMM-dd hh:mm:ss", new Date()));
			outFileRaw.add(line.toString());

			// W lines end with a trailing |. restoreDB reads only parts 1 to 6, so the empty last
			// field is ignored.
			Cursor wlc = database.rawQuery("select _id, name, description, watch_type, reserve_txt, reserve_int from watchlist", null);
			while (wlc.moveToNext()){
				line = new StringBuilder();
				line.append(wlc.getLong(0)).append("|");
				line.append(replaceLineBreakWithSpecialChar(wlc.getString(1))).append("|");
				// StringBuilder appends a null column as the text null; restoreDB turns that back
				// into null for description and reserve_txt.
				line.append(wlc.getString(2)).append("|");
				line.append(wlc.getString(3)).append("|");
				line.append(wlc.getString(4)).append("|");
				line.append(wlc.getLong(5)).append("|");
				outFileRaw.add("W" + "|" + line.toString());
			}
			wlc.close();
			
			// P lines carry only quantity, code, name and watchlist_id; other portfolio columns
			// are not written.
			Cursor cursor = database.rawQuery("select quantity, stock_code, stock_name, watchlist_id from portfolio order by stock_name",null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				outFileRaw.add("P" + "|" + 
						cursor.getInt(0)+ "|" +
						cursor.getString(1) + "|" +
						cursor.getString(2) + "|" +
						cursor.getInt(3));
				cursor.moveToNext();
			}	
			cursor.close();
			// price, brokerage and total_amt are written as their stored scaled, signed integers,
			// so restoreDB puts back the same numbers without conversion.
			cursor = database.rawQuery("select stock_code, stock_name, trx_date, trx_code, quantity, price, brokerage, total_amt, " +
					"trx_note, watchlist_id, number1, number2, txt1, txt2 from trx_history order by stock_code, trx_date", null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				line = new StringBuilder();
				line.append(cursor.getString(0)).append("|");
				line.append(cursor.getString(1)).append("|");
				line.append(cursor.getLong(2)).append("|");
				line.append(cursor.getString(3)).append("|");
				line.append(cursor.getLong(4)).append("|");
				line.append(cursor.getLong(5)).append("|");
				line.append(cursor.getLong(6)).append("|");
				line.append(cursor.getLong(7)).append("|");
				line.append(replaceLineBreakWithSpecialChar(cursor.getString(8))).append("|");
				line.append(cursor.getString(9)).append("|");
				line.append(cursor.getString(10)).append("|");
				line.append(cursor.getString(11)).append("|");
				line.append(cursor.getString(12)).append("|");
				line.append(cursor.getString(13));
				outFileRaw.add("T" + "|" + 
						line.toString());
				cursor.moveToNext();
			}	
			cursor.close();
			cursor = database.rawQuery("select stock_code, watchlist_id, note_date, note_content, txt1, txt2, num1 from note order by stock_code, note_date", null);
			while(cursor.moveToNext()){
				line = new StringBuilder();
				line.append(cursor.getString(0)).append("|");
				line.append(cursor.getLong(1)).append("|");
				line.append(cursor.getLong(2)).append("|");

				//escape the line breaks in note content 
				line.append(this.replaceLineBreakWithSpecialChar(cursor.getString(3))).append("|");

				line.append(cursor.getString(4)).append("|");
				line.append(cursor.getString(5)).append("|");
				line.append(cursor.getLong(6));

				outFileRaw.add("N" + "|" + 
								line.toString());
			}
			cursor.close();	
			
			// If any read throws, this is skipped, endTransaction runs in finally and the
			// exception propagates without a list.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return outFileRaw;
	}
	
	/**
	 * Restore the database from lines produced by exportDB.
	 * 
	 * @param linesFromFile
	 * @return number of records imported
	 */
	public int restoreDB(List<String> linesFromFile){
		int importCount = 0;
		
		database.beginTransaction();
		// A record that fails to parse ends the transaction uncommitted, so the deletes are rolled
		// back and the database is not left locked.
		try {
			// Portfolio, trx_history and note are emptied up front. watchlist is cleared only when
			// the first W line arrives, so a file without W lines keeps the existing watchlists.
			database.execSQL("delete from PORTFOLIO");
			database.execSQL("delete from TRX_HISTORY");
			database.execSQL("delete from NOTE");
			Integer watchlistCleared = null;
			for (String fileLine : linesFromFile){
				// The -1 limit keeps trailing empty fields. Lines of any other type, including the
				// S header, reach the final continue and are not counted.
				String[] parts = fileLine.split("\\|", -1);
				String recordType = parts[0];
				if ("P".equals(recordType)){
					ContentValues cv = new ContentValues();
					cv.put("quantity", Integer.parseInt(parts[1]));
					cv.put("stock_code", parts[2]);
					cv.put("stock_name", parts[3]);
					// A P line with only four parts has no watchlist_id and goes to watchlist 1.
					if (parts.length > 4)	
						cv.put("watchlist_id", Integer.parseInt(parts[4]));
					else
						cv.put("watchlist_id", 1);
				
					database.insertOrThrow("portfolio", null, cv);
					importCount ++;
			
				} else if ("T".equals(recordType)){
					ContentValues cv = new ContentValues();
					cv.put("stock_code", parts[1]);
					cv.put("stock_name", parts[2]);
					cv.put("trx_date", Long.parseLong(parts[3]));
					cv.put("trx_code", parts[4]);
					cv.put("quantity",  Integer.parseInt(parts[5]));
					cv.put("price", Integer.parseInt(parts[6]));
					cv.put("brokerage", Integer.parseInt(parts[7]));
					cv.put("total_amt", Integer.parseInt(parts[8]));
					cv.put("trx_note", replaceSpecialCharWithLineBreak(parts[9]));
					// T lines of ten parts get the same default. number1 to txt2 are read only
					// when the line has more than 14 parts, and the text null becomes SQL NULL.
					if (parts.length > 10)
						cv.put("watchlist_id", Integer.parseInt(parts[10]));
					else
						cv.put("watchlist_id", 1);
					if (parts.length > 14) {
						cv.put("number1", nullIfNullText(parts[11]));
						cv.put("number2", nullIfNullText(parts[12]));
						cv.put("txt1", nullIfNullText(parts[13]));
						cv.put("txt2", nullIfNullText(parts[14]));
					}
					database.insertOrThrow("trx_history", null, cv);				
					importCount ++;
				} else if ("N".equals(recordType)){
							ContentValues cv = new ContentValues();
							cv.put("stock_code", parts[1]);
							cv.put("watchlist_id", Long.parseLong(parts[2]));
							cv.put("note_date", Long.parseLong(parts[3]));
							cv.put("note_content", replaceSpecialCharWithLineBreak(parts[4]));
							cv.put("txt1",  nullIfNullText(parts[5]));
							cv.put("txt2",  nullIfNullText(parts[6]));
							cv.put("num1",  Long.parseLong(parts[7]));
							database.insertOrThrow("note", null, cv);				
							importCount ++;						
				
				} else if ("W".equals(recordType)){
					// The delete runs once, at the first W line. _id comes from the file, so
					// watchlist_id values in P, T and N lines still refer to the same lists.
					if (watchlistCleared == null){
						database.execSQL("delete from WATCHLIST");
						watchlistCleared = 1;
					}
					ContentValues cv = new ContentValues();
					cv.put("_id", parts[1]);
					cv.put("name", replaceSpecialCharWithLineBreak(parts[2]));
					cv.put("description", nullIfNullText(parts[3]));
					cv.put("watch_type", parts[4]);
					cv.put("reserve_txt", nullIfNullText(parts[5]));
					cv.put("reserve_int",  Long.parseLong(parts[6]));
					database.insertOrThrow("watchlist", null, cv);
					importCount ++;
				} else continue;
			}	

			// With nothing imported the transaction is not marked, so endTransaction rolls back
			// the deletes. An empty or header-only file therefore leaves the data unchanged.
			if (importCount > 0)
				database.setTransactionSuccessful();
		
		} finally {
			database.endTransaction();
		}
		
		return importCount;
	}

	/**
	 * Replace line breaks and the field separator with the special markers so the text fits on one
	 * line as one field.
	 */
	public String replaceLineBreakWithSpecialChar(String str) {
		// CRLF is matched before a lone CR or LF, so the pair becomes one marker, not two.
		// Example: "a\r\nb|c" becomes "a`!`b`/`c".
		str = Pattern.compile("\\r\\n|\\r|\\n").matcher(str).replaceAll(SPEACIAL_CHAR);
		return str.replace("|", SEPARATOR_CHAR);
	}
	/**
	 * Replace the special markers with line breaks and the field separator.
	 */
	public String replaceSpecialCharWithLineBreak(String str) {
		// Any restored break is \n, so "a`!`b`/`c" becomes "a\nb|c" even if the text once had
		// \r\n.
		str = Pattern.compile(SPEACIAL_CHAR).matcher(str).replaceAll("\n");
		return str.replace(SEPARATOR_CHAR, "|");
	}	

	/**
	 * exportDB writes a null column as the text "null"; this makes it null again.
	 */
	private String nullIfNullText(String str) {
		return "null".equals(str) ? null : str;
	}
	
}
