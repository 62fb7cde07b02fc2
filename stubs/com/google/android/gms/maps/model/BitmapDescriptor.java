/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK; see
 * com.google.android.gms.maps.SupportMapFragment for why it is not the served package):
 * a marker's icon. The app only passes one on (it makes none), so it has no members.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private BitmapDescriptor() {
    }
}
