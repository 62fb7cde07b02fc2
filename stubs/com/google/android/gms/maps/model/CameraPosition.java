/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps SDK; see
 * com.google.android.gms.maps.SupportMapFragment for why it is not the served package):
 * where the camera looks and at which zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
