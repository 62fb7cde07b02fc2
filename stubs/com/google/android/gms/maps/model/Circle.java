/*
 * Stand-in for com.google.android.gms.maps.model.Circle (Google Maps SDK; see
 * com.google.android.gms.maps.SupportMapFragment for why it is not the served package):
 * a circle on the map, as it was set.
 */
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng mCenter;
    private final double mRadius;
    private final int mFillColor;
    private final float mStrokeWidth;
    private final int mStrokeColor;

    public Circle(CircleOptions options) {
        mCenter = options.mCenter;
        mRadius = options.mRadius;
        mFillColor = options.mFillColor;
        mStrokeWidth = options.mStrokeWidth;
        mStrokeColor = options.mStrokeColor;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }
}
