// Stand-in for achartengine (no registry serves it): how a chart is drawn, with a renderer per
// series and axis bounds per y scale. It keeps what it is given; GraphicalView uses the series
// renderers and the axis bounds (an unset bound is NaN).
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps drawing settings per y scale and per series; the setters from setYLabelsColor on only
 * store their value and nothing in this stub reads them back, whereas achartengine's renderer uses
 * them when it draws labels, margins, axes, grid and legend.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    private final double[] xAxisMax;
    private final double[] yAxisMin;
    private final double[] yAxisMax;
    private final int[] yLabelsColor;
    private int marginsColor;
    private boolean panXEnabled;
    private boolean panYEnabled;
    private int axesColor;
    private int labelsColor;
    private int xLabelsColor;
    private float labelsTextSize;
    private int xLabels;
    private boolean showGrid;
    private boolean showLegend;
    private boolean clickEnabled;

    public XYMultipleSeriesRenderer(int scaleNumber) {
        xAxisMax = new double[scaleNumber];
        yAxisMin = new double[scaleNumber];
        yAxisMax = new double[scaleNumber];
        yLabelsColor = new int[scaleNumber];
        Arrays.fill(xAxisMax, Double.NaN);
        Arrays.fill(yAxisMin, Double.NaN);
        Arrays.fill(yAxisMax, Double.NaN);
    }

    public void addSeriesRenderer(int index, XYSeriesRenderer renderer) {
        renderers.add(index, renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setXAxisMax(double max, int scale) {
        xAxisMax[scale] = max;
    }

    public double getXAxisMax(int scale) {
        return xAxisMax[scale];
    }

    public void setYAxisMin(double min, int scale) {
        yAxisMin[scale] = min;
    }

    public double getYAxisMin(int scale) {
        return yAxisMin[scale];
    }

    public void setYAxisMax(double max, int scale) {
        yAxisMax[scale] = max;
    }

    public double getYAxisMax(int scale) {
        return yAxisMax[scale];
    }

    public void setYLabelsColor(int scale, int color) {
        yLabelsColor[scale] = color;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panXEnabled = x;
        panYEnabled = y;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }
}
