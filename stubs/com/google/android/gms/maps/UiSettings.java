/*
 * Stand-in for com.google.android.gms.maps.UiSettings (Google Maps SDK; see SupportMapFragment for
 * why it is not the served package): keeps the settings as set.
 */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean mTiltGesturesEnabled = true;
    private boolean mMyLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return mTiltGesturesEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }
}
