package com.Cyritix.Area.nzx.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The price history of one chart request. Entry i of each list describes the same point in time.
 * All lists start empty, so callers can add to them directly.
 */
public class ChartData {
    public List<Date> date = new ArrayList<Date>();
    public List<Float> open = new ArrayList<Float>();
    public List<Float> high = new ArrayList<Float>();
    public List<Float> low = new ArrayList<Float>();
    public List<Float> close = new ArrayList<Float>();
    public List<Float> volume = new ArrayList<Float>();
}
