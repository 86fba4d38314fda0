/*
 * Holds one period's income statement line items as strings, with endDate marking the period.
 * Every field defaults to the empty string, so an instance built with the no-argument constructor
 * shows blanks until it is filled.
 */
package com.Cyritix.Area.nzx.domain;

public class IncomeStatement {

    public String totalOperatingExpenses = "";
    public String totalOtherIncomeExpenseNet = "";
    public String discontinuedOperations = "";
    public String netIncomeFromContinuingOps = "";
    public String costofRevenue = "";
    public String extraordinaryItems = "";
    public String sellingGeneralAdministrative = "";
    public String researchDevelopment = "";
    public String otherItems = "";
    public String netIncome = "";
    public String effectofAccountingCharges = "";
    public String minorityInterest = "";
    public String incomeBeforeTax = "";
    public String netIncomeApplicableToCommonShares = "";
    public String incomeTaxExpense = "";
    public String operatingIncome = "";
    public String ebit = "";
    public String totalRevenue = "";
    public String grossProfit = "";
    public String otherOperatingExpenses = "";
    public String interestExpense = "";
    public String nonRecurring = "";
    public String endDate = "";
    
    public IncomeStatement() {
    }
}
