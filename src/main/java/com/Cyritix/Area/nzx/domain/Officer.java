/*
 * One company officer, with rank as the only numeric field.
 */
package com.Cyritix.Area.nzx.domain;

public class Officer {

    public String name;
    public String position;
    public int    rank;
    public String since;
    public String age;
    public String description;

}
