/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK; see SupportMapFragment for
 * why it is not the served package). No tiles are drawn: the map keeps the markers, circles, camera
 * position and settings as the app sets them, shows its markers on its view (MapSurface) and
 * answers the listeners the app registers. Camera
 * events come after each camera move, posted to the main thread as a drawn map would send them;
 * the perform* methods report a user's tap on a marker, its info window or the map.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private boolean mMyLocationEnabled;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private MapSurface mSurface;
    private CameraUpdate mLastUpdate;
    private int mWidth;
    private int mHeight;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mMarkers.size(), options);
        mMarkers.add(marker);
        refreshSurface();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<Circle> getCircles() {
        return mCircles;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        mLastUpdate = update;
        mCameraPosition = update.applyTo(mCameraPosition, mWidth, mHeight);
        refreshSurface();
        notifyCameraChange();
    }

    /** No animation without a renderer: the camera goes straight to its new position. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    /** Returns whether the listener consumed the tap. */
    public boolean performMarkerClick(Marker marker) {
        return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
    }

    public void performInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public void performMapClick(LatLng latLng) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(latLng);
        }
    }

    void setSurface(MapSurface surface) {
        mSurface = surface;
    }

    /** A move to bounds made before the view had its size is fitted again once it has one. */
    void onSizeChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
        if (mLastUpdate != null && mLastUpdate.fitsBounds()) {
            moveCamera(mLastUpdate);
        } else {
            refreshSurface();
        }
    }

    private void refreshSurface() {
        if (mSurface != null) {
            mSurface.refresh();
        }
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, mCameraPosition.zoom) / 360;
    }

    /** Where a point shows on a view of this size (the camera's target at its centre). */
    float[] toScreen(LatLng point, int width, int height) {
        double scale = pixelsPerDegree();
        return new float[]{(float) (width / 2.0 + (point.longitude - mCameraPosition.target.longitude) * scale),
                (float) (height / 2.0 - (point.latitude - mCameraPosition.target.latitude) * scale)};
    }

    LatLng fromScreen(float x, float y, int width, int height) {
        double scale = pixelsPerDegree();
        return new LatLng(mCameraPosition.target.latitude - (y - height / 2.0) / scale,
                mCameraPosition.target.longitude + (x - width / 2.0) / scale);
    }

    /** The listener is read when the event runs, so one removed meanwhile gets nothing. */
    void notifyCameraChange() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(mCameraPosition);
                }
            }
        });
    }
}
