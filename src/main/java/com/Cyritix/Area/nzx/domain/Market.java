/*
 * Holds a market summary as strings: index level, change, advance and decline counts, turnover and
 * update time.
 */
package com.Cyritix.Area.nzx.domain;

public class Market {

    public String last;
    public String change;
    public String percentageChange;
    public String gainers;
    public String losers;
    public String unchanged;
    public String untraded;
    public String value;
    public String volume;
    public String lastUpdated;

}
