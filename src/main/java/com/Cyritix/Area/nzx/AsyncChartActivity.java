/*
 * Callback contract for a screen receiving portfolio data to chart.
 */
package com.Cyritix.Area.nzx;

import com.Cyritix.Area.nzx.domain.Portfolio;

public interface AsyncChartActivity {
    
	void setChartData(Portfolio portfolio) ; 

}
