/*
 * A dated note on a stock; it is Serializable, so instances can be written with Java
 * serialization.
 */
package com.Cyritix.Area.nzx.domain;

import java.util.Date;

public class Note implements java.io.Serializable {

    public Long id;
    public String stockCode;
    public String content;
    public Date noteDate;

}
