package com.Cyritix.Area.nzx.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A donut chart: each slice takes its share of the circle, clockwise from 12 o'clock, in its own
 * colour. A tap on a slice selects it (the listener gets its index and 1) and pulls the other
 * slices in; a tap on the selected slice or outside the ring clears it (index and 0).
 */
public class PieGraph extends View {

    public interface OnSliceClickedListener {
        void onClick(int index, int option);
    }

    private final List<PieSlice> slices = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF outer = new RectF();
    private final RectF inner = new RectF();
    private int innerCircleRatio;
    private int padding;
    private int selectedIndex = -1;
    private OnSliceClickedListener listener;

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The hole's radius as a part of 255 of the outer radius. */
    public void setInnerCircleRatio(int ratio) {
        innerCircleRatio = ratio;
        invalidate();
    }

    /** The gap between slices in degrees, and the inset of the ring in pixels. */
    public void setPadding(int padding) {
        this.padding = padding;
        invalidate();
    }

    public void setOnSliceClickedListener(OnSliceClickedListener listener) {
        this.listener = listener;
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    public List<PieSlice> getSlices() {
        return slices;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - padding;
    }

    private float total() {
        float total = 0;
        for (PieSlice slice : slices) {
            total += slice.value;
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = total();
        if (total <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float start = -90;
        for (int i = 0; i < slices.size(); i++) {
            PieSlice slice = slices.get(i);
            float sweep = slice.value / total * 360;
            float r = radius() * (selectedIndex == -1 || selectedIndex == i ? 1f : 0.92f);
            float hole = radius() * innerCircleRatio / 255f;
            if (sweep > padding) {
                outer.set(cx - r, cy - r, cx + r, cy + r);
                inner.set(cx - hole, cy - hole, cx + hole, cy + hole);
                path.reset();
                path.arcTo(outer, start + padding / 2f, sweep - padding);
                path.arcTo(inner, start + sweep - padding / 2f, -(sweep - padding));
                path.close();
                paint.setColor(slice.color);
                canvas.drawPath(path, paint);
            }
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        int index = sliceAt(event.getX(), event.getY());
        int previous = selectedIndex;
        selectedIndex = index == previous ? -1 : index;
        if (listener != null) {
            if (selectedIndex != -1) {
                listener.onClick(selectedIndex, 1);
            } else if (previous != -1) {
                listener.onClick(previous, 0);
            }
        }
        invalidate();
        performClick();
        return true;
    }

    /** The index of the drawn slice under the point, or -1. */
    private int sliceAt(float x, float y) {
        float total = total();
        double dx = x - getWidth() / 2f;
        double dy = y - getHeight() / 2f;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (total <= 0 || distance > radius() || distance < radius() * innerCircleRatio / 255f) {
            return -1;
        }
        // Degrees clockwise from 12 o'clock.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 450) % 360;
        float start = 0;
        for (int i = 0; i < slices.size(); i++) {
            float sweep = slices.get(i).value / total * 360;
            if (sweep > padding && angle >= start + padding / 2f && angle <= start + sweep - padding / 2f) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }
}
