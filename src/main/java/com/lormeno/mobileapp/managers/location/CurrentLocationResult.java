package com.lormeno.mobileapp.managers.location;

import android.location.Location;

/**
 * Receives the fix CurrentLocation found. It may be called from CurrentLocation's timer thread.
 */
public interface CurrentLocationResult {

    void onCurrentLocationReceived(Location location);
}
