package com.ralrelix.proximity.core.location;

public interface LocationProvider {

    /**
     * The current location, or null when none is known.
     */
    LocationHolder getLocation();
}
