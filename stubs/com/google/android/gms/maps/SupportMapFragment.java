/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK). The served
 * play-services-maps is built on androidx, and this app's fragments are android.support.v4 ones.
 * A map is a renderer over a remote tile service, so this one draws no tiles: its view (MapSurface)
 * shows the markers of its GoogleMap, which keeps what the app puts on it.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return new MapSurface(inflater.getContext(), mMap);
    }

    /**
     * Hands the map to the callback later on the main thread, as a map that has just been shown;
     * its first camera event follows.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
                mMap.notifyCameraChange();
            }
        });
    }
}
