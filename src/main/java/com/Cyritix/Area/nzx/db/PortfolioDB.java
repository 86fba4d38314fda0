/*
 * Reads and writes the watchlist and portfolio tables through the database handle inherited from
 * MyDBSource. The watchlist methods use that handle as it is, so the caller must open the source
 * before them and close it after, as Favourite does. The portfolio methods open and close the
 * source themselves. Portfolio rows belong to a watchlist through watchlist_id, and
 * insertPortfolio, removePortfolio and isInPortfolio all filter on the shared
 * MyApplication.watchlistID, so that field must be set before any of them is called.
 */
package com.Cyritix.Area.nzx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PortfolioDB extends MyDBSource {
	private static final String TAG = "com.Cyritix.Area.nzx.db.PortfolioDB";

	public PortfolioDB(Context context) {
		super(context);
	}

	/**
	 * Tags the new row with watch_type "w", the only type getWatchlist returns. Returns the new
	 * row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insertWatchlist(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("watch_type", "w"); // w : watchlist
		long insertId = database.insert("watchlist",null, values);

		return insertId;
	}
	public void updateWatchlist(Integer key,String name) {
		// The key is bound as a string argument; an id that matches no row leaves the table
		// unchanged.
		database.execSQL("update watchlist set name =? where _id=?", new String[]{name,""+key});
	}
	public void removeWatchlist(Integer key) {

		// Both deletes run in one transaction, so a watchlist and its portfolio rows go together
		// or not at all. endTransaction in finally rolls everything back unless
		// setTransactionSuccessful was reached.
		database.beginTransaction();
		try {
			database.execSQL("delete from portfolio where watchlist_id = ?", new String[]{""+key});
			database.execSQL("delete from watchlist where _id=?", new String[]{""+key});
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}

	public int getWatchlistCount(Integer key) {
		// count(*) yields exactly one row, so the loop reads its single value; an unknown key
		// gives 0.
		Cursor c=database.rawQuery("select count(*) from portfolio where watchlist_id =?", new String[]{""+key});
		c.moveToFirst();
		int r=0;
		while (!c.isAfterLast()) {
			r=c.getInt(0);
			c.moveToNext();
		}
		return r;
	}
	/**
	 * 
	 * @return entries formatted as "id|name"
	 */
	public List<String> getWatchlist() { 
		List result = new ArrayList<String>();
		// Sorting by _id puts the oldest watchlist first, which Favourite.initDefaultWatchlist
		// relies on. Each entry is built as "id|name", e.g. id 3 named Banks gives "3|Banks".
		Cursor c=database.rawQuery("select _id, name from watchlist where watch_type='w' order by _id", null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String str=c.getInt(0)+"|"+c.getString(1);
			result.add(str);
			c.moveToNext();
		}
		c.close();
		return result;
	}
	
	public List<String> getPortfolio()
	{
		// A null id selects rows from every watchlist.
		return getPortfolio(null);
	}
	public List<String> getPortfolio(String watchlistID)
	{
		ArrayList<String> r=new ArrayList<String>();
		try
		{
			// The returned list holds only stock_code values, in query order.
			open();
			Cursor cursor;
			if (watchlistID == null)
				cursor = database.rawQuery("select * from portfolio", null);
			else
				cursor = database.rawQuery("select p.* from portfolio p where p.watchlist_id=?", new String[]{watchlistID});
			while (cursor.moveToNext()) {
				r.add(cursor.getString(cursor.getColumnIndex("stock_code")));
			}
		}
		finally
		{
			close();
		}
		return r; 
	}
	public List<String> getPortfolioWithName(String watchlistID)
	{
		ArrayList<String> r=new ArrayList<String>();
		try
		{
			open();
			Cursor cursor;
			if (watchlistID == null)
				cursor = database.rawQuery("select * from portfolio", null);
			else
				cursor = database.rawQuery("select p.* from portfolio p where p.watchlist_id=?", new String[]{watchlistID});
			while (cursor.moveToNext()) {
				// Each entry is "stock_code|company_name".
				r.add(cursor.getString(cursor.getColumnIndex("stock_code"))
						+"|"+cursor.getString(cursor.getColumnIndex("company_name")));
			}
		}
		finally
		{
			close();
		}
		return r; 
	}

	public void insertPortfolio(String stockCode, String companyName)
	{ 
		try {
			open();
			// Looks for the same code in the current watchlist first, so adding a stock twice to
			// one watchlist inserts nothing the second time.
			Cursor cursor=database.rawQuery("select stock_code from portfolio where stock_code=? and watchlist_id=?"
					,new String[]{Util.getStockNumberWithKL(stockCode),MyApplication.watchlistID});
			if (cursor.getCount() == 0) {
				ContentValues values = new ContentValues();
				values.put("watchlist_id", MyApplication.watchlistID);
				values.put("stock_code", Util.getStockNumberWithKL(stockCode));
				values.put("stock_name", Util.getStockNumberWithKL(companyName));
				// insertOrThrow raises SQLiteConstraintException when a table constraint rejects
				// the row, and that case is reported to the user as an error message.
				database.insertOrThrow("portfolio",null, values);
			}
		}
		catch(SQLiteConstraintException sce)
		{
			MyApplication.showErrorMessage("Can't add same counter in more than one portfolio. Uninstall and re-install application again if you want to do so");
		}
		catch(Throwable t)
		{
			close();
		}
		close();
		
	}
	
	public void removePortfolio(String stockCode)
	{
		try {
			open();
			// The code goes through Util.getStockNumberWithKL as in insertPortfolio, so it matches
			// rows stored there.
			database.execSQL("delete from portfolio where stock_code=? and watchlist_id=?"
					,new String[]{Util.getStockNumberWithKL(stockCode),MyApplication.watchlistID});
		}
		finally
		{
			close();
		}

	}
	
	public boolean isInPortfolio(String stockCode) {
		try {
			open();
			// The code is compared as given, without the conversion insertPortfolio applies, so
			// callers must pass it in its stored form.
			Cursor cursor=database.rawQuery("select stock_code from portfolio where stock_code=? and watchlist_id=?", new String[]{stockCode,MyApplication.watchlistID});
			
			boolean existed=(cursor.getCount()>0);
			close();
			return existed;

		} catch (Exception e) {
			close();
			return false;
		} catch (Throwable t) {
			close();
			throw t;
		}
	}
	


}
