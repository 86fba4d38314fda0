/*
 * Holds one dividend's amount, dates, franking details and link, all as unparsed strings.
 */
package com.Cyritix.Area.nzx.domain;

public class Dividend {

    public String amount;
    public String franked;
    public String payDate;
    public String exDate;
    public String announcementDate;
    public String type;
    public String frankedInfo;
    public String supplement;
    public String imputation;
    public String subject;
    public String url;

}
