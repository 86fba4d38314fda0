/*
 * Holds one stock position: quoted prices as strings, and quantity, cost, value and gains as
 * numbers.
 */
package com.Cyritix.Area.nzx.domain;

import java.util.ArrayList;
import java.util.List;

public class Holding {

    public String company;
    public String stockCode;
    public String stockNumber;
    public long quantityOnHand;
    public double averagePrice;
    public String marketPrice;
    public String marketPriceChange;
    public String marketPriceChangePercentage;
    public double marketValue;
    public double change;
    public double costValue;

    public double unrealizedGainLoss;
    public double unrealizedGainLossPercentage;
    public double realizedGainLoss;
    public double overallPercentage;
    public double dividendAmount;
    public double todayGainLossPercentage;

    /**
     * The transactions behind this position; the list starts empty, never null.
     */
    public List<TrxHistory> transactions = new ArrayList<TrxHistory>();


}
