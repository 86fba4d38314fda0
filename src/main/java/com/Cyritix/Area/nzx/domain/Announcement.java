/*
 * Holds one announcement for a stock as plain strings, with marketSensitive false until set.
 */
package com.Cyritix.Area.nzx.domain;

public class Announcement {

    public String id;
    public String documentDate;
    public String releaseDate;
    public String type;
    public String header;
    public boolean marketSensitive = false;
    public String pages;
    public String size;
    public String url;
    public String stockCode;

    public Announcement() {
    }
}
