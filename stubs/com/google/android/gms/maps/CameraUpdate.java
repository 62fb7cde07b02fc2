/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK; see SupportMapFragment
 * for why it is not the served package): a move to a point at a zoom, or to bounds, which the map
 * fits into its view (less the padding) once it knows the view's size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** The SDK's closest zoom; a single point fitted into a view gets it. */
    static final float MAX_ZOOM = 21;

    private final LatLng mTarget;
    private final Float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
        mBounds = null;
        mPadding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        mTarget = bounds.getCenter();
        mZoom = null;
        mBounds = bounds;
        mPadding = padding;
    }

    boolean fitsBounds() {
        return mBounds != null;
    }

    /** Without a view size yet, bounds only move the camera to their centre. */
    CameraPosition applyTo(CameraPosition current, int width, int height) {
        float zoom = mZoom != null ? mZoom : current.zoom;
        if (mBounds != null && width > 2 * mPadding && height > 2 * mPadding) {
            double spanLng = mBounds.northeast.longitude - mBounds.southwest.longitude;
            double spanLat = mBounds.northeast.latitude - mBounds.southwest.latitude;
            double pixelsPerDegree = Math.min((width - 2 * mPadding) / Math.max(spanLng, 1e-9),
                    (height - 2 * mPadding) / Math.max(spanLat, 1e-9));
            zoom = (float) Math.min(MAX_ZOOM, Math.log(pixelsPerDegree * 360 / 256) / Math.log(2));
        }
        return new CameraPosition(mTarget, zoom);
    }
}
