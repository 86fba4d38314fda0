/*
 * Holds one news item. The four-argument constructor sets company, headline, date string and link,
 * and leaves sypnosis, source and systemDate null.
 */
package com.Cyritix.Area.nzx.domain;

import java.util.Date;

public class News {

    public String companyName;
    public String headline;
    public String sypnosis;
    public String source;
    public Date systemDate;
    public String newsDate;
    public String url;

    public News(String companyName, String headline, String newsDate, String url)
    {
        this.companyName = companyName;
        this.headline = headline;
        this.newsDate = newsDate;
        this.url = url;
    }

    public News() {
    }
}
