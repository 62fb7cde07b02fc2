package com.tallatra.rwj.npi.ui.graph;

import com.jjoe64.graphview.series.DataPoint;

import java.util.Calendar;
import java.util.Date;

public class WeightDataPoint extends DataPoint {
    /**
     * DataPoint keeps its y private and fixed, so the changeable weight is held here.
     */
    private double mY;
    /**
     * The period (day, week or month) this point stands for.
     */
    private Calendar mCalendar;

    public WeightDataPoint(double x, double y) {
        super(x, y);
        mY = y;
    }

    public WeightDataPoint(Date xval, double yval) {
        super(xval,yval);
        mY = yval;
    }

    @Override
    public double getY() {
        return mY;
    }

    /**
     * Assigns y directly, so a point's weight can be changed in place.
     */
    public void setY(double y) {
        this.mY = y;
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    public void setCalendar(Calendar calendar) {
        mCalendar = calendar;
    }
}
