/*
 * Static helpers for the location code: input checks for zip codes, city strings and coordinate
 * ranges, forward and reverse geocoding through the platform Geocoder, the age of a fix measured
 * on the clock suited to the API level, and great-circle distance in miles. The class holds no
 * state and cannot be instantiated.
 */
package com.lormeno.mobileapp.managers.location;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class LocationUtilities {

    public static final int ZIP_CODE_LENGTH = 5;
    public static final double EARTH_RADIUS = 3958.75; // Earth radius in miles (use 6371 for kilometers)

    /**
     * Number of attempts getAddress makes; empty results and IOException both trigger another try.
     */
    private static final int RETRY_GET_LOCATION = 10;

    private LocationUtilities() {
    }

    /**
     * Checks presence and a length of exactly 5, not the characters; e.g. "12345" passes and "123"
     * fails.
     */
    public static boolean isValidZipCode(final String zipCode) {
        return !TextUtils.isEmpty(zipCode) && zipCode.length() == ZIP_CODE_LENGTH;
    }

    public static boolean isValidCityAddress(final String address) {
        return !TextUtils.isEmpty(address);
    }

    /**
     * Forward-geocodes place to its first match, trying up to RETRY_GET_LOCATION times; after all
     * attempts fail it shows a toast and returns null. When no Geocoder backend is present it
     * returns null at once without a toast.
     */
    public static android.location.Address getAddress(Context context, final String place) {
        DebugLog.method(5, "LOCATION_MANAGER", place);
        Geocoder coder = new Geocoder(context);
        List<Address> addresses;
        if (Geocoder.isPresent()) {
            for (int i = 0; i < RETRY_GET_LOCATION; i++) {
                try {
                    addresses = coder.getFromLocationName(place, 1);
                    DebugLog.d(i + ") place=" + place, "addr=" + (addresses == null ? addresses : addresses.size()));
                    if (addresses != null && addresses.size() > 0) {
                        DebugLog.method(6, "LOCATION_MANAGER", addresses);
                        return addresses.get(0); // Get first location from list if the location
                        // list has more than one location
                    }
                } catch (IOException e) {
                    DebugLog.d(i + ") ex=" + e.getMessage());
                }
            }
            Toast.makeText(context, R.string.locating_failed_toast, Toast.LENGTH_SHORT).show();
        }
        DebugLog.method(6, "LOCATION_MANAGER", "null");
        return null;
    }

    /**
     * Returns null, not an empty list, for a null context, a latitude or longitude of exactly 0,
     * or an IOException.
     */
    public static List<android.location.Address> getLocationList(Context context, double lat, double lng) {
        List<Address> locationList = null;
        if (context != null && lat != 0 && lng != 0) {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                locationList = geocoder.getFromLocation(lat, lng, 1);
            } catch (IOException e) {
                DebugLog.e(e);
            }
        }
        return locationList;
    }

    /**
     * API 17 and above use the elapsed-realtime clock, which is not affected by changes to the
     * wall clock; older levels compare wall-clock times.
     */
    protected static long ageInMillis(Location location) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return ageInMillis17(location);
        } else {
            return ageInMillisPre17(location);
        }
    }

    /**
     * Determine the age in milliseconds of a {@link Location} using the method
     * available for API level 17 and above.
     *
     * @return the age in milliseconds
     */
    @TargetApi(17)
    private static long ageInMillis17(Location location) {
        // Nanoseconds divided by 1000000 give milliseconds; e.g. a difference of 5000000000 ns is
        // 5000 ms.
        return (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;
    }

    /**
     * Determine the age in milliseconds of a {@link Location} using the method
     * available for API levels below 17.
     *
     * @return the age in milliseconds
     */
    private static long ageInMillisPre17(Location location) {
        return System.currentTimeMillis() - location.getTime();
    }

    // haversine great-circle distance in miles
    public static double getDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        DebugLog.method(5, startLatitude, startLongitude, endLatitude, endLongitude);
        double dlat, dlon;
        double lat1, lat2, long1, long2;

        lat1 = Math.toRadians(startLatitude);
        long1 = Math.toRadians(startLongitude);
        lat2 = Math.toRadians(endLatitude);
        long2 = Math.toRadians(endLongitude);

        dlat = lat2 - lat1;
        dlon = long2 - long1;

        // Haversine terms: a sums the squared half-angle sines, with the longitude term scaled by
        // both latitude cosines; c is the central angle. E.g. points one degree of latitude apart
        // on one meridian give c of about 0.01745 rad, times 3958.75, about 69.09 miles.
        double deltaLatBy2_sqr = Math.pow(Math.sin(dlat / 2), 2);
        double deltaLonBy2_sqr = Math.pow(Math.sin(dlon / 2), 2);
        double a = deltaLatBy2_sqr + Math.cos(lat1) * Math.cos(lat2) * deltaLonBy2_sqr;
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        double distance = EARTH_RADIUS * c;
        DebugLog.method(6, distance);
        return distance;
    }

    /**
     * Inclusive bounds; e.g. (90, -180) passes and (90.1, 0) fails.
     */
    public static boolean isValidLatLng(double lat, double lng) {
        return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
    }


}
