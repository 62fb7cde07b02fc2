/*
 * Mutable wrapper around a platform Location, whose text form is the location's own.
 */
package com.ralrelix.proximity.core.location;

import android.location.Location;

public final class LocationHolder {
    public Location location;

    public LocationHolder(Location location) {
        this.location = location;
    }

    @Override
    public final String toString() {
        return this.location.toString();
    }
}
