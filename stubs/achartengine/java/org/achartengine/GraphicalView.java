// Stand-in for achartengine (no registry serves it): the view of a chart. Each series is drawn as
// a plain line in its renderer's colour and width, x running across the view from the first
// point of the chart to the scale's x max (or the series' last point), y within the scale's
// bounds (or the series' own). No axes, labels, grid, legend or fills.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    /** The SimpleDateFormat pattern of the x labels, which are not drawn. */
    private final String format;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.format = format;
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double minX = Double.MAX_VALUE;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            minX = Math.min(minX, dataset.getSeriesAt(i).getMinX());
        }
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            int scale = series.getScaleNumber();
            double maxX = bound(renderer.getXAxisMax(scale), series.getMaxX());
            double minY = bound(renderer.getYAxisMin(scale), series.getMinY());
            double maxY = bound(renderer.getYAxisMax(scale), series.getMaxY());
            if (!(maxX > minX && maxY > minY) || Double.isInfinite(maxX - minX) || Double.isInfinite(maxY - minY)) {
                continue;
            }
            Path path = new Path();
            boolean first = true;
            for (Map.Entry<Double, Double> point : series.getPoints().entrySet()) {
                float x = (float) ((point.getKey() - minX) / (maxX - minX) * getWidth());
                float y = (float) ((maxY - point.getValue()) / (maxY - minY) * getHeight());
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            canvas.drawPath(path, paint);
        }
    }

    private static double bound(double set, double own) {
        return Double.isNaN(set) ? own : set;
    }
}
