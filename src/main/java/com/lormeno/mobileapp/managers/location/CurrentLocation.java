/*
 * Obtains one location fix and hands it to a CurrentLocationResult callback. getCurrentLocation
 * registers listeners on whichever of the GPS and network providers are enabled and starts a 15
 * second timer. Whichever listener update or timer run claims the result first delivers a location
 * and removes both listeners. The timer falls back to the newer of the providers' last known
 * locations. The mResultDelivered flag, guarded by claimResult, is the shared state that limits
 * delivery to once per request.
 */
package com.lormeno.mobileapp.managers.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class CurrentLocation {
    private android.location.LocationManager mLocationMgr;
    private Timer mSyncLocationTmr;
    private CurrentLocationResult mLocationResult;

    /**
     * Fallback delay in seconds; multiplied by 1000L, 15 becomes 15000 ms.
     */
    private static int SYNC_LOCATION_IN_SEC = 15;

    private boolean mGPSEnabled = false;
    private boolean mNetworkEnabled = false;
    private boolean mResultDelivered = false;

    /**
     * Tests and sets the delivered flag under the instance lock; the GPS listener, the network
     * listener and the timer thread all call it, and only the first caller gets true.
     */
    private synchronized boolean claimResult() {
        if (mResultDelivered) {
            return false;
        }
        mResultDelivered = true;
        return true;
    }

    public CurrentLocation(Context ctx, CurrentLocationResult locationResult) {
        mLocationMgr = (android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        mLocationResult = locationResult;
    }

    /**
     * Returns false with no callback when neither provider is enabled; true means a callback
     * follows from a listener or from the timer.
     */
    public boolean getCurrentLocation() {
        DebugLog.d();

        try {
            // A failing check is logged and leaves the flag at its earlier value, which is false
            // on a first call.
            mGPSEnabled = mLocationMgr.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            DebugLog.ex(e);
        }

        try {
            mNetworkEnabled = mLocationMgr.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            DebugLog.ex(e);
        }

        DebugLog.d("mGPSEnabled=" + mGPSEnabled, "mNetworkEnabled=" + mNetworkEnabled);

        if (!mGPSEnabled && !mNetworkEnabled) {
            return false;
        }

        // Resets delivery under the same lock as claimResult so an instance can be asked again
        // after an earlier result.
        synchronized (this) {
            mResultDelivered = false;
        }

        if (mGPSEnabled) {
            // Zero time and zero distance ask for every update; no looper is passed, so the
            // calling thread must have a Looper.
            mLocationMgr.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
        }
        if (mNetworkEnabled) {
            mLocationMgr.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
        }

        // A new Timer is created on each call, and its task runs on the timer's own thread rather
        // than the listeners' thread.
        mSyncLocationTmr = new Timer();
        mSyncLocationTmr.schedule(new GetCurrentLocationTimerTask(), SYNC_LOCATION_IN_SEC * 1000L);

        return true;
    }

    LocationListener locationListenerGps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            DebugLog.d("GPS location received");

            // Only the first of the listeners and the timer task calls the callback; the fallback
            // timer is then stopped.
            if (!claimResult()) {
                return;
            }
            // Cancelling stops the fallback task if it has not run yet, and both listeners are
            // removed so no further updates arrive.
            mSyncLocationTmr.cancel();
            mLocationResult.onCurrentLocationReceived(location);
            mLocationMgr.removeUpdates(this);
            mLocationMgr.removeUpdates(locationListenerNetwork);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    LocationListener locationListenerNetwork = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            DebugLog.d("Network location received");

            if (!claimResult()) {
                return;
            }
            mSyncLocationTmr.cancel();
            mLocationResult.onCurrentLocationReceived(location);
            mLocationMgr.removeUpdates(this);
            mLocationMgr.removeUpdates(locationListenerGps);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    class GetCurrentLocationTimerTask extends TimerTask {
        @Override
        public void run() {
            DebugLog.d("sync timer started");

            mSyncLocationTmr.cancel();
            // Returns early when a listener has already delivered.
            if (!claimResult()) {
                return;
            }

            Location gpsLoc = null;
            Location netwkLoc = null;
            Location selectedLoc = null;

            if (mGPSEnabled) {
                gpsLoc = mLocationMgr.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
            }
            if (mNetworkEnabled) {
                netwkLoc = mLocationMgr.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            }

            DebugLog.d("gpsLoc=" + gpsLoc, "netwkLoc=" + netwkLoc);

            // Example: a GPS fix at time 1000 and a network fix at 2000 selects the network fix;
            // equal times also select network, and with neither available the callback receives
            // null.
            if (gpsLoc == null) {
                if (netwkLoc != null) {
                    selectedLoc = netwkLoc;
                }
            } else {
                if (netwkLoc == null) {
                    selectedLoc = gpsLoc;
                } else {
                    // Get the latest location
                    if (gpsLoc.getTime() > netwkLoc.getTime()) {
                        selectedLoc = gpsLoc;
                    } else {
                        selectedLoc = netwkLoc;
                    }
                }
            }

            mLocationResult.onCurrentLocationReceived(selectedLoc);
            mLocationMgr.removeUpdates(locationListenerGps);
            mLocationMgr.removeUpdates(locationListenerNetwork);
        }
    }
}
