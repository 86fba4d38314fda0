package com.Cyritix.Area.nzx.graph;

/**
 * One slice of a PieGraph: its colour and its value, drawn in proportion to the other slices.
 */
public class PieSlice {
    int color;
    float value;

    public void setColor(int color) {
        this.color = color;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
