/*
 * Holds a stock's key statistics, covering valuation ratios, margins, share counts, dividend
 * figures, price averages and ranges, as strings. Each field starts as the empty string, so an
 * unset statistic shows blank instead of null. Fields are read and written directly; nothing here
 * parses or checks them.
 */
package com.Cyritix.Area.nzx.domain;

public class FinStat {


    public  String enterpriseValue="";
    public  String lastFiscalYearEnd="";
    public  String forwardPE="";
    public  String profitMargins="";
    public  String 	sharesOutstanding="";
    public  String 	bookValue="";
    public  String sharesShort="";
    public  String sharesShortPriorMonth="";
    public  String 	earningsQuarterlyGrowth="";
    public  String 	pegRatio="";
    public  String 	enterpriseToRevenue="";
    public  String totalCash="";
    public  String 	enterpriseToEbitda="";
    public  String trailingAnnualDividendRate="";
    public  String trailingAnnualDividendYield="";
    public  String totalDebt="";
    public  String trailingPE="";
    public  String totalRevenue="";
    public  String 	dividendRate="";
    public  String 	ebitda="";
    public  String 	floatShares="";
    public  String 	revenuePerShare="";
    public  String 	mostRecentQuarter="";
    public  String 	returnOnAssets="";
    public  String 	debtToEquity="";
    public  String 	returnOnEquity="";
    public  String lastSplitFactor="";
    public  String lastSplitDate="";
    public  String totalCashPerShare="";
    public  String operatingMargins="";
    public  String marketCap="";
    public  String currentRatio="";
    public  String 	grossProfits="";
    public  String heldPercentInsiders="";
    public  String heldPercentInstitutions="";
    public  String revenueGrowth="";
    public  String 	revenueQuarterlyGrowth="";
    public  String averageVolume="";
    public  String averageVolume10days="";
    public  String 	fiveYearAvgDividendYield="";
    public  String 	beta="";
    public  String payoutRatio="";
    public  String 	dividendDate="";
    public  String 	exDividendDate="";
    public  String netIncomeToCommon="";
    public  String 	trailingEps="";
    public  String 	quickRatio="";
    public  String 	freeCashflow="";
    public  String 	operatingCashflow="";
    public  String 	fiftyDayAverage="";
    public  String 	twoHundredDayAverage="";
    public  String 	fiftyTwoWeekLow="";
    public  String 	fiftyTwoWeekHigh="";
    /**
     * The leading y is needed because a Java identifier cannot start with a digit.
     */
    public  String 	y52WeekChange="";
    public  String 	dividendYield="";
    public  String 	SandP52WeekChange="";
    public  String 	shortRatio="";
    public  String 	shortPercentOfFloat="";
    public  String 	priceToSalesTrailing12Months="";
    public  String 	priceToBook="";
    public  String NOTUSED="";
}
