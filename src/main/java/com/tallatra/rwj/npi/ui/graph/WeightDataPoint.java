package com.tallatra.rwj.npi.ui.graph;

import com.jjoe64.graphview.series.DataPoint;

import java.util.Date;

public class WeightDataPoint extends DataPoint {
    public WeightDataPoint(double x, double y) {
        super(x, y);
    }

    public WeightDataPoint(Date xval, double yval) {
        super(xval,yval);
    }

    /**
     * Assigns y directly, so a point's weight can be changed in place.
     */
    @Override
    public void setY(double y) {
        this.y = y;
    }
}
