/*
 * Holds one period's cash-flow line items as strings, with endDate marking the period. Every field
 * defaults to the empty string rather than null.
 */
package com.Cyritix.Area.nzx.domain;

public class CashFlowStatement {

    public String changeToAccountReceivables = "";
    public String otherCashflowsFromFinancingActivities = "";
    public String changeToOperatingActivities = "";
    public String capitalExpenditures = "";
    public String netIncome = "";
    public String effectOfExchangeRate = "";
    public String totalCashflowsFromInvestingActivities = "";
    public String changeToInventory = "";
    public String endDate = "";
    public String totalCashFromFinancingActivities = "";
    public String totalCashFromOperatingActivities = "";
    public String depreciation = "";
    public String changeInCash = "";
}
