/*
 * Turns the trx_history rows of the current portfolio (MyApplication.portfolioID) into per-stock
 * Holding records, and reads and writes single transaction rows. getHoldings walks rows sorted by
 * stock code and date. It carries quantity, cost, average cost, realized gain and dividends
 * through each buy, sell or dividend, and closes a Holding whenever the code changes. populate
 * writes buy amounts positive and every other type negative, and getTrxHistoryCursorRecord reads
 * them back as positive, unscaled values, so getHoldings takes direction from the transaction
 * type. open() must be called first, since every method uses database.
 */
package com.Cyritix.Area.nzx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.Holding;
import com.Cyritix.Area.nzx.domain.TrxHistory;
import com.Cyritix.Area.nzx.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Computes holdings from the transaction history.
 */
public class HoldingDB  extends MyDBSource{
	private static final String TAG = "com.Cyritix.Area.nzx.db.HoldingDB";


	public HoldingDB(Context context) {
		super(context);
	}
	
	/**
	 * get a list of holding
	 * @param onlyHeld - false give all including those that has sold out.
	 */
	public List<Holding> getHoldings(boolean onlyHeld){
		return getHoldings(onlyHeld, null);
	}
	/**
	 * Compute holding stock. 
	 * @param onlyHeld - if false, return whole list
	 * @param stockCode if not null, only for the Stock code
	 */
	public List<Holding> getHoldings(boolean onlyHeld, String stockCode){
		
		List<Holding> holdingList = new ArrayList<Holding>();
		int cnt = 0;
		Cursor cursor = null;
		// _id breaks ties between rows on the same trx_date, so same-day rows are applied in
		// insert order.
		if (stockCode == null){
			// ordered by stock code so that the holding is accumulated per stock code
			cursor = database.rawQuery("select * "
					+ "from trx_history where watchlist_id = ? order by stock_code, stock_name, trx_date, _id",
					new String[]{MyApplication.portfolioID});
		}else{
			cursor = database.rawQuery("select * from trx_history where stock_code = ? and watchlist_id = ? order by trx_date, _id",
					new String[]{stockCode, MyApplication.portfolioID});
		}
		String currSymbol = null;
		double currentCost = 0.0;
		double gainLoss = 0.0;
		double avgCost = 0.0;
		long   quantity = 0L;
		List<TrxHistory> trxList = new ArrayList<TrxHistory>();
		// firstRow is non-null only until the first row is read, so the first code starts a group
		// instead of emitting an empty holding for the initial null code.
		Integer firstRow = 1;
		double dividend = 0.0;
		while (cursor.moveToNext()){
			cnt ++;
			TrxHistory trx = getTrxHistoryCursorRecord(cursor);
			if (!trx.stockCode.equalsIgnoreCase(currSymbol)){
				if (firstRow != null){ //start new accumulation
					currSymbol = trx.stockCode;		
					firstRow = null;
				} else { //process holding
					// Emits the finished group for currSymbol before the running values are reset
					// for the new code. With onlyHeld, a group whose quantity nets to zero is
					// dropped.
					Holding holding = new Holding();
					holding.quantityOnHand = quantity;
					holding.costValue = currentCost;
					holding.averagePrice = avgCost;
					holding.realizedGainLoss = gainLoss;
					holding.dividendAmount = dividend;
					holding.stockCode = currSymbol; 
					holding.stockNumber = holding.stockCode;
					holding.transactions = trxList;
					if (!onlyHeld){
						holdingList.add(holding);
					} else if (holding.quantityOnHand != 0L) 
						holdingList.add(holding);
					
					currSymbol = trx.stockCode;
					
					//reset
					cnt = 1;
					currentCost = 0.0;
					gainLoss = 0.0;
					avgCost = 0.0;
					quantity = 0L;
					trxList = new ArrayList<TrxHistory>();
					dividend = 0.0;
				} 
			}
			// A sell is costed at the average in force before it: a buy of 1000 totalling 2085
			// sets avgCost from 2085/1000, then a sell of 400 totalling 900 costs 400 times that
			// average and adds 900 minus that to the gain.
			if ("sell".equalsIgnoreCase(trx.trxType)){
				trx.costOfSales = (double)trx.quantity * avgCost;
				trx.realizedGainLoss = trx.totalAmount - trx.costOfSales;
				
				quantity -= trx.quantity;	
				currentCost -= trx.costOfSales;//reduce current cost
				gainLoss += trx.realizedGainLoss;
			}else if ("buy".equalsIgnoreCase(trx.trxType)){
				quantity += trx.quantity;
				currentCost += trx.totalAmount;
			}else {
				// Dividends and any other type change neither quantity nor cost; only dividend
				// totals are summed.
				if ("dividend".equalsIgnoreCase(trx.trxType)){
					dividend += trx.totalAmount;  
				}
			}
			// Zero quantity, as after selling out, skips the division and resets the average, so a
			// later buy starts a fresh one.
			if (quantity == 0)
				avgCost = 0.0;
			else
				avgCost = Util.round(currentCost / (double)quantity);
			// Each transaction keeps the average cost that is in force once it is processed.
			trx.averagePrice = avgCost;
			trxList.add(trx);
			
		}
		cursor.close();
		// The last group never meets a change of code inside the loop, so it is emitted here. cnt
		// is zero only when the query returned no rows, which gives an empty list.
		if (cnt > 0){
			Holding holding = new Holding();
			holding.quantityOnHand = quantity;
			holding.costValue = currentCost;
			holding.averagePrice = avgCost;
			holding.realizedGainLoss = gainLoss;
			holding.dividendAmount = dividend;
			holding.stockCode = currSymbol; 
			holding.stockNumber = holding.stockCode;
			holding.transactions = trxList;
			
			if (!onlyHeld){
				holdingList.add(holding);
			} 
			else if (holding.quantityOnHand != 0L) 
				holdingList.add(holding);
		}

		return holdingList;
	}

	/**
	 * @param stockCode
	 * @return the quantity on hand of the stock in the current portfolio
	 */
	public long getOnHand(String stockCode) {
		long qty = 0L;
		// Sums the stored signed quantities, so buy rows add and every other row subtracts.
		Cursor rawQuery = database.rawQuery("select sum(quantity) from trx_history h where stock_code=? and watchlist_id=?", new String[]{stockCode, MyApplication.portfolioID});
		if (rawQuery.moveToFirst()){
			qty = rawQuery.getLong(0);
		}
		rawQuery.close();
		return qty;
	}

	public long addTrxHistory(TrxHistory rec) {
		// A record with an id, such as one deleted and put back, keeps it, so it keeps its order.
		ContentValues cv = populate(rec);
		if (rec.id != null && rec.id > 0) {
			cv.put("_id", rec.id);
		}
		return database.insert("trx_history", null, cv);
	}

	public long updateTrxHistory(TrxHistory rec) {
		// Rewrites all populated columns of the row with rec.id, which must be non-null; returns
		// the number of rows changed.
		return database.update("trx_history", populate(rec), "_id=?", new String[] {Long.toString(rec.id)});
	}

	public void delTrxHistory(Long id) {
		database.execSQL("delete from trx_history where _id=?", new String[] {Long.toString(id)});
	}

	public TrxHistory getRecord(Long id) {
		TrxHistory rec = new TrxHistory();
		// With no matching row an empty TrxHistory is returned, not null.
		Cursor cursor = database.rawQuery("select * from trx_history h where _id=?", new String[] {id.toString()});
		if (cursor.moveToFirst()){
			rec =  getTrxHistoryCursorRecord(cursor);
		}
		cursor.close();
		return rec;
	}

	
	public TrxHistory getTrxHistoryCursorRecord(Cursor sqlCur) {
		TrxHistory rec = new TrxHistory();
		
		if (sqlCur != null){
			rec.id = sqlCur.getLong(sqlCur.getColumnIndex("_id"));
			rec.stockCode  = sqlCur.getString(sqlCur.getColumnIndex("stock_code"));
			rec.stockName  = sqlCur.getString(sqlCur.getColumnIndex("stock_name"));
			rec.trxDate    = new Date(sqlCur.getLong(sqlCur.getColumnIndex("trx_date")));
			rec.trxType    = sqlCur.getString(sqlCur.getColumnIndex("trx_code"));
			
			// Stored values are signed and scaled as the table defines: price in thousandths,
			// brokerage and total in hundredths. A total_amt of -90000 therefore reads as 900.0.
			// Quantity and total are made positive.
			rec.quantity     = Math.abs(sqlCur.getLong(sqlCur.getColumnIndex("quantity")));
			rec.price        = sqlCur.getInt(sqlCur.getColumnIndex("price"))/1000F;
			rec.brokerage    = sqlCur.getInt(sqlCur.getColumnIndex("brokerage"))/100F;
			rec.totalAmount  = Math.abs(sqlCur.getInt(sqlCur.getColumnIndex("total_amt")))/100F;
			
			rec.notes        = sqlCur.getString(sqlCur.getColumnIndex("trx_note"));
		}
		return rec;
	}

	private ContentValues populate(TrxHistory rec) {
		// getOnHand's sum relies on this sign.
		int multi = 1;
		if ("buy".equalsIgnoreCase(rec.trxType)){
			multi = 1;
		}else {
			//all other types are stored as negative
			multi = -1;
		}
		ContentValues cv = new ContentValues();
		cv.put("watchlist_id", Integer.valueOf(MyApplication.portfolioID));
		cv.put("stock_code", rec.stockCode);
		cv.put("stock_name", rec.stockName);
		cv.put("trx_date", rec.trxDate.getTime());
		cv.put("trx_code", rec.trxType);
		cv.put("quantity",  multi * rec.quantity);
		cv.put("price", rec.price);
		cv.put("brokerage", rec.brokerage);
		cv.put("total_amt", multi * rec.totalAmount);
		cv.put("trx_note", rec.notes);
			
		return cv;
	}


}
