/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK; see
 * com.google.android.gms.maps.SupportMapFragment for why it is not the served package):
 * a marker on the map, with the id the map gave it.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String mId;
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;

    public Marker(String id, MarkerOptions options) {
        mId = id;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
