/*
 * Records one trade with its quantity, price, fees, and the cost of sales and realized gain
 * derived from it.
 */
package com.Cyritix.Area.nzx.domain;

import java.util.Date;

public class TrxHistory {
    public Long id;
    public Date trxDate;
    public String trxType = "";
    public String notes;
    public String stockCode;
    public String stockName;
    public Long quantity;
    public Float price;
    public Float totalAmount;
    public Float stampDuty;

    public double costOfSales;
    public double averagePrice;
    public Float brokerage;
    public Float clearingFee;
    public double realizedGainLoss;


    public TrxHistory(String stockCode, String stockName, Long quantity, Float price) {
        this.stockCode = stockCode;
        this.stockName = stockName;
        this.quantity = quantity;
        this.price = price;
        // totalAmount is price times quantity as a float, e.g. price 1.5 and quantity 200 give
        // 300.0. A null price or quantity throws NullPointerException on unboxing.
        this.totalAmount = price*quantity;
    }

    public TrxHistory() {
    }
}
