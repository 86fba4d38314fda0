// Stand-in for achartengine (no registry serves it): a series of (x, y) points, kept in order of
// x, drawn against y scale scaleNumber.
package org.achartengine.model;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

public class XYSeries {
    private final String title;
    private final int scaleNumber;
    private final TreeMap<Double, Double> points = new TreeMap<Double, Double>();
    private double minY = Double.MAX_VALUE;
    private double maxY = -Double.MAX_VALUE;

    public XYSeries(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
    }

    /** A point whose x is taken already moves right by getPadding() until its x is free. */
    public synchronized void add(double x, double y) {
        while (points.containsKey(x)) {
            x = Math.max(x + getPadding(), Math.nextUp(x));
        }
        points.put(x, y);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
    }

    protected double getPadding() {
        return 0.000000000001;
    }

    public int getScaleNumber() {
        return scaleNumber;
    }

    /** The points, by x. */
    public synchronized SortedMap<Double, Double> getPoints() {
        return Collections.unmodifiableSortedMap(points);
    }

    /** The bounds of the points; with no points, a min is Double.MAX_VALUE and a max -Double.MAX_VALUE. */
    public synchronized double getMinX() {
        return points.isEmpty() ? Double.MAX_VALUE : points.firstKey();
    }

    public synchronized double getMaxX() {
        return points.isEmpty() ? -Double.MAX_VALUE : points.lastKey();
    }

    public synchronized double getMinY() {
        return minY;
    }

    public synchronized double getMaxY() {
        return maxY;
    }
}
