/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK; see SupportMapFragment
 * for why it is not the served package): a move to a point at a zoom, or to the centre of bounds.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraUpdate(LatLngBounds bounds) {
        // Without a drawn view there is no size to fit the bounds into, so the zoom stays as it is.
        this(bounds.getCenter(), null);
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(mTarget, mZoom != null ? mZoom : current.zoom);
    }
}
