/*
 * Reads holdings and transaction records through HoldingDB and, for the portfolio view, values
 * each holding against live quotes. getHolding loads the holdings, keeping only those still held
 * when open is "Y" in any case. It then zeroes the portfolio totals, fetches quotes through
 * QuoteAPI and indexes them by the KL form of the stock number. Finally it fills each holding's
 * and the portfolio's market value, unrealized and daily gain or loss, and dividends. The other
 * methods each open a HoldingDB, run one query or write, and close it before returning.
 */
package com.Cyritix.Area.nzx.service;

import android.database.Cursor;
import android.util.Log;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.db.HoldingDB;
import com.Cyritix.Area.nzx.domain.Holding;
import com.Cyritix.Area.nzx.domain.Portfolio;
import com.Cyritix.Area.nzx.domain.StockQuote;
import com.Cyritix.Area.nzx.domain.TrxHistory;
import com.Cyritix.Area.nzx.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HoldingAPI {
	private static final String TAG = "com.Cyritix.Area.nzx.service.HoldingAPI";

	public static Portfolio getHolding(String open){
		boolean onlyHeld=false;
		Portfolio port = MyApplication.getPortfolio();
		HoldingDB db = new HoldingDB(MyApplication.getContext());
		db.open();
		if ("Y".equalsIgnoreCase(open)){
			onlyHeld=true;
		}
		List<Holding> holdings = db.getHoldings(onlyHeld);
		db.close();
		// The totals are reset before any quote is fetched, so with no holdings, or after a
		// failure, the portfolio reports zeros rather than earlier figures.
		port.totalInvestmentValue=0;
		port.totalMarketValue=0;
		port.totalUnrealizedGainLoss=0;
		port.totalUnrealizedGainLossPercent=0;
		port.totalTodayGainLoss=0;
		port.totalTodayGainLossPercent=0;
		port.totalDividendReceived=0;
		try{
			if (holdings.size() >0){
				List<StockQuote> quotes = QuoteAPI.getHoldingQuotes(holdings);
				port.quotes = quotes;
				Map<String,StockQuote> quoteMaps=new HashMap<String,StockQuote>();
				
				try{
					for(StockQuote quote : quotes){
						// Keys are normalized with getStockNumberWithKL, and the lookup below uses
						// holding.stockNumber unchanged.
						quoteMaps.put(Util.getStockNumberWithKL(quote.stockNumber),quote);
					}
				}
				catch (Exception ex){
					Log.e(TAG, "holding. err=" + ex.getMessage());
					port.holdings=null;
					return port;
				}
				double totalInvestmentValue = 0;
				double totalMarketValue = 0;
				double totalUnrealizedGainLoss = 0;
				double totalTodayGainLoss = 0;
				double totalDividendReceived = 0;
				double marketPrice=0;
				double priceChange=0;
				
				for(int i=0; i <holdings.size(); i++){
					Holding holding = holdings.get(i);
					// sq is null when no quote matched this holding.
					StockQuote sq = quoteMaps.get(holding.stockNumber);
					try{
				    // Price text may contain thousands separators, which are removed before
				    // parsing. For example, "1,234.50" becomes 1234.5.
				    marketPrice = Double.valueOf(Util.removeComma(sq.last));
					priceChange = Double.valueOf(Util.removeComma(sq.change));
					}
					catch(Exception ex){
						// An unparseable price values the holding at zero, and it is added to the
						// totals here alone. With no quote, sq is null, this block throws, and the
						// holding is left out of every total.
						try{
							holding.marketValue= holding.quantityOnHand*0;
							holding.unrealizedGainLoss=holding.marketValue - holding.costValue;
							holding.change = holding.quantityOnHand*0;
							holding.marketPrice=sq.last;
							holding.marketPriceChange=sq.change;
							holding.marketPriceChangePercentage=sq.percentChange;
							holding.company=sq.companyName;
							totalInvestmentValue=totalInvestmentValue + holding.costValue;
							totalMarketValue=totalMarketValue + holding.marketValue;
							totalUnrealizedGainLoss=totalUnrealizedGainLoss + holding.unrealizedGainLoss;
							totalTodayGainLoss = totalTodayGainLoss + holding.change;
							totalDividendReceived = totalDividendReceived + holding.dividendAmount;
						}
						catch(Throwable t){
							// no quote for this holding: skip it
							marketPrice=0;
							priceChange=0;
							continue;
						}
						marketPrice=0;
						priceChange=0;
						continue; // counted in the totals above, once
					}
					
					double costValue = holding.costValue;
					holding.marketPrice=sq.last;
					totalInvestmentValue=totalInvestmentValue + holding.costValue;
					// Example: 1,000 shares at a last price of 2.50 with a cost of 2,000 give a
					// market value of 2,500 and an unrealized gain of 500, which is 0.25 of cost.
					// A price change of 0.05 gives a change today of 50, which is 0.025 of cost.
					holding.marketValue=holding.quantityOnHand*marketPrice;
					totalMarketValue=totalMarketValue +  holding.marketValue;
					holding.unrealizedGainLoss = holding.marketValue-costValue;
					totalUnrealizedGainLoss=totalUnrealizedGainLoss + holding.unrealizedGainLoss;
					holding.change = holding.quantityOnHand*priceChange;
					
					// Percentages are stored as fractions of cost, not scaled by 100. A zero cost
					// gives 0 so there is no division by zero.
					if (costValue !=0){
					    holding.todayGainLossPercentage= holding.change/costValue;
					    holding.unrealizedGainLossPercentage = holding.unrealizedGainLoss/costValue;
					}
					else{
						holding.todayGainLossPercentage= 0;
					    holding.unrealizedGainLossPercentage = 0;
					}
					
					
					
					
					holding.marketPriceChange=sq.change;
					holding.marketPriceChangePercentage=sq.percentChange;
					holding.company=sq.companyName;
					totalTodayGainLoss =  totalTodayGainLoss + holding.change;
					totalDividendReceived = totalDividendReceived + holding.dividendAmount;
					
					
				}
				port.totalInvestmentValue=totalInvestmentValue;
				port.totalMarketValue=totalMarketValue;
				port.totalUnrealizedGainLoss=totalUnrealizedGainLoss;
			
				
				port.totalTodayGainLoss=totalTodayGainLoss;
				port.totalDividendReceived=totalDividendReceived;
				
				// Portfolio percentages use total cost as the base. The cost of holdings valued at
				// a zero price is included in that base.
				if (totalInvestmentValue != 0){
					port.totalUnrealizedGainLossPercent=port.totalUnrealizedGainLoss/totalInvestmentValue;
					port.totalTodayGainLossPercent= totalTodayGainLoss/ totalInvestmentValue;
				}
				else{
					port.totalUnrealizedGainLossPercent=0;
					port.totalTodayGainLossPercent=0;
				}
				
			}
		}
		catch (Exception ex){
			// Any later failure, such as QuoteAPI throwing, returns with holdings null and the
			// totals as zeroed above.
			port.holdings =null;
			return port;
		}
		// With no holdings, the empty list is returned and port.quotes is left as it was.
		port.holdings = holdings;
		return port;
	}
	
	public static Portfolio getTrxHistories(String stockNumber){
		Portfolio port = MyApplication.getPortfolio();
		HoldingDB db = new HoldingDB(MyApplication.getContext());
		db.open();
		List<Holding> holdings = db.getHoldings(false, stockNumber);
		db.close();
		port.holdings = holdings;
		return port;
	}
	
	/**
	 * An id that is null, zero or negative marks a new record, which is added. Any other id
	 * updates the record with that id. An error is swallowed after the database is closed, and the
	 * same object is returned either way.
	 */
	public static TrxHistory createUpdateRecord(TrxHistory trxHistory){
		HoldingDB db = new HoldingDB(MyApplication.getContext());
		db.open();
		try{
		if (trxHistory.id==null || trxHistory.id <=0){
		    db.addTrxHistory(trxHistory);
		}
		else{
			db.updateTrxHistory(trxHistory);
		}
		db.close();
		}
		catch(Throwable ex){
		db.close();
		}
		return trxHistory;
	}
	
	public static TrxHistory getRecord(Cursor cursor){
		HoldingDB db = new HoldingDB(MyApplication.getContext());
		db.open();
		TrxHistory record = db.getTrxHistoryCursorRecord(cursor);
		db.close();
		return record;
	}
	
	public static TrxHistory getRecord(Long id){
		HoldingDB db = new HoldingDB(MyApplication.getContext());
		db.open();
		TrxHistory record = db.getRecord(id);
		db.close();
		return record;
	}
	
	public static long getOnHand(String stockNo){
		long onHand=0;
		HoldingDB db = new HoldingDB(MyApplication.getContext());
		db.open();
		onHand = db.getOnHand(stockNo);
		db.close();
		return onHand;
	}
}
