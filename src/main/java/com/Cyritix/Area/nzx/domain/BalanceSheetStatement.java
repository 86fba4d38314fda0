/*
 * Holds one balance sheet's line items as strings, with endDate marking the period they cover.
 * Every field starts as the empty string, so a value that was never filled in shows blank rather
 * than null and is safe to display or concatenate.
 */
package com.Cyritix.Area.nzx.domain;

public class BalanceSheetStatement {

    public String endDate = "";
    public String minorityInterest = "";
    public String totalLiab = "";
    public String totalCurrentLiabilities = "";
    public String accountsPayable = "";
    public String shortLongTermDebt = "";
    public String otherCurrentLiab = "";
    public String longTermDebt = "";
    public String deferredLongTermLiab = "";
    public String treasuryStock = "";
    public String capitalSurplus = "";
    public String otherCurrentAssets = "";
    public String totalCurrentAssets = "";
    public String netReceivables = "";
    public String cash = "";
    public String totalAssets = "";
    public String shortTermInvestments = "";
    public String retainedEarnings = "";
    public String goodWill = "";
    public String commonStock = "";
    public String inventory = "";
    public String deferredLongTermAssetCharges = "";
    public String longTermInvestments = "";
    

}
