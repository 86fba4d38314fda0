/*
 * Callback contract for a receiver handed content as one string.
 */
package com.Cyritix.Area.nzx;

public interface AsyncContent {
    
	void setContent(String content) ; 

}
