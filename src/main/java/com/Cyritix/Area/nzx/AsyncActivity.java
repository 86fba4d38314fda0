/*
 * Callback contract for a screen receiving a loaded portfolio and a chart bitmap.
 */
package com.Cyritix.Area.nzx;

import android.graphics.Bitmap;

import com.Cyritix.Area.nzx.domain.Portfolio;

public interface AsyncActivity {
    
	void setResult(Portfolio portfolio) ; 
	
	void setChart(Bitmap bitmap) ;

}
