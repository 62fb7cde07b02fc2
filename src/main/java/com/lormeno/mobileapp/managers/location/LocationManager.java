/*
 * Keeps one process-wide source of the device's current location and relays Android location
 * callbacks to registered listeners. After initialize stores the application context,
 * setupPermissions asks for coarse and fine location permission; on a grant it obtains the system
 * location service, probes by reflection for the fused-provider request methods, and calls
 * startLocationManager to register this object for updates. Updates arrive in onLocationChanged,
 * which stores the fix in a static field and forwards it to each registered listener. Getters
 * prefer manually set coordinates, otherwise read the cached fix, renewing it from the providers'
 * last known locations when it is older than UPDATE_INTERVAL.
 */
package com.lormeno.mobileapp.managers.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public final class LocationManager implements LocationListener {

    /**
     * Set while this object is registered for updates, so a repeated start first unregisters the
     * earlier registration.
     */
    private static boolean sRunning;
    private static LocationManager sInstance;
    /**
     * Application context rather than the caller's context, so the singleton does not hold on to
     * an activity; stays null when initialize got a null context.
     */
    private Context mContext;
    /**
     * Stays null until a permission grant, or a call to isLocationEnabled with permissions
     * granted, fetches the system service; every use checks for null except renewCurrentLocation,
     * whose catch block absorbs the resulting exception.
     */
    private android.location.LocationManager mAndroidLocationManager;
    /**
     * True only when the reflection probe in setupPermissions found every method it looked for;
     * startLocationManager then requests the fused provider by name.
     */
    private boolean mFusedLocation;

    /**
     * Shared latest fix, written by onLocationChanged and renewCurrentLocation and read by the
     * getters; volatile so a fix written on the callback thread is visible to other threads.
     */
    private static volatile Location sCurrentLocation;
    /**
     * Address from setLocation(Address); a fallback when no fix exists, and it lets
     * isLocationEnabled report true without a system manager.
     */
    private Address mCurrentAddress = null;
    /**
     * Manual coordinates; 0 means unset, so a real coordinate of exactly 0 is treated as absent by
     * the getters and hasLocationUpdated.
     */
    private double mLatitude = 0;
    private double mLongitude = 0;
    /**
     * Owned by getLocation and true only while it is notifying listeners.
     */
    private boolean mNotifyingFromGetLocation = false;

    /**
     * Static list created on the first add; stopLocationManager empties it, and so does any
     * restart, so listeners have to be added again after either.
     */
    private static List<LocationListener> sLocationListeners;

    public static final long UPDATE_INTERVAL = 600000L; // 10 minutes
    public static final long LOCATION_DISTANCE_CHANGE = 8045L; // 5 miles in meters
    /**
     * Provider name passed to requestLocationUpdates when the fused probe succeeded.
     */
    public static final String FUSED_PROVIDER = "fused";

    /**
     * Set while a permission request is in flight so overlapping setupPermissions calls return
     * early; every completion or failure path resets it.
     */
    private static boolean sCheckingPermissions = false;

    public static boolean isCheckingPermissions() {
        return sCheckingPermissions;
    }

    public static void setCheckingPermissions(boolean sCheckingPermissions) {
        LocationManager.sCheckingPermissions = sCheckingPermissions;
    }

    /**
     * Instances come only from initialize.
     */
    private LocationManager(Context context) {
        if (context == null) {
            mAndroidLocationManager = null;
        } else {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Creates the singleton on the first call only; later calls return it and ignore their
     * context, so the first context passed is the one kept.
     */
    public static synchronized LocationManager initialize(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManager(context);
        }
        return sInstance;
    }

    /**
     * Throws IllegalStateException until initialize has run at least once.
     */
    public static synchronized LocationManager getInstance() {
        if (sInstance == null)
            throw new IllegalStateException(LocationManager.class.getSimpleName() +
                    " is not initialized, call initialize(..) method first.");
        return sInstance;
    }

    /**
     * Asks for both location permissions, one request at a time, and on a grant configures and
     * starts updates; the outcome arrives asynchronously through the subscriber, not by the time
     * this method returns.
     */
    public synchronized void setupPermissions() {
        DebugLog.method(7, "LOCATION_MANAGER", sCheckingPermissions);
        if (sCheckingPermissions) return;
        setCheckingPermissions(true);
        DebugLog.d("LocationManager: Ask location permission");
        try {
            // The subscriber receives a single Boolean as the combined result for both
            // permissions.
            RxPermissions.getInstance(mContext)
                    .request(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Subscriber<Boolean>() {

                        @Override
                        public void onCompleted() {
                            // Clear the in-flight flag on each terminal event so a later call can
                            // ask again.
                            setCheckingPermissions(false);
                            DebugLog.method(7, "LOCATION_MANAGER");
                        }

                        @Override
                        public void onError(Throwable e) {
                            DebugLog.method(7, "LOCATION_MANAGER");
                            DebugLog.e(e);
                            setCheckingPermissions(false);
                        }

                        @Override
                        public void onNext(Boolean granted) {
                            DebugLog.method(7, "LOCATION_MANAGER", granted);
                            setCheckingPermissions(false);
                            if (granted) {
                                // The constructor never sets the system manager, so the first
                                // grant is where it is obtained.
                                if (mAndroidLocationManager == null) {
                                    mAndroidLocationManager = (android.location.LocationManager) mContext
                                            .getSystemService(Context.LOCATION_SERVICE);
                                }
                                //check if we have fusedLocationAPI working
                                if (mAndroidLocationManager != null) {
                                    // Probes for the LocationRequest class, requestLocationUpdates
                                    // taking a LocationRequest, listener and Looper, and
                                    // LocationRequest.setNumUpdates; getMethod throws when any is
                                    // absent, so reaching the final assignment in the try block
                                    // means all three exist.
                                    boolean fusedLocationAPIFound = false;
                                    try {
                                        Class<?> locationRequestClass =
                                                Class.forName("android.location.LocationRequest");

                                        Class<?>[] requestLocationUpdatesParamTypes = new Class<?>[]{
                                                locationRequestClass,
                                                LocationListener.class,
                                                Looper.class};

                                        java.lang.reflect.Method requestLocationUpdatesMethod =
                                                mAndroidLocationManager.getClass().getMethod(
                                                        "requestLocationUpdates",
                                                        requestLocationUpdatesParamTypes);

                                        java.lang.reflect.Method createRequestMethod =
                                                locationRequestClass.getMethod("create");

                                        // create is static, hence invoke with a null receiver.
                                        Object locationRequest = createRequestMethod.invoke(null);

                                        Class<?>[] numUpdatesParamTypes = new Class<?>[]{
                                                int.class};

                                        java.lang.reflect.Method setNumUpdatesMethod =
                                                locationRequest.getClass().getMethod("setNumUpdates",
                                                        numUpdatesParamTypes);

                                        // getMethod never returns null, so in practice this is
                                        // true whenever no exception was thrown.
                                        fusedLocationAPIFound = (requestLocationUpdatesMethod != null)
                                                && (setNumUpdatesMethod != null);

                                    } catch (Exception e) {
                                        DebugLog.ex(e);
                                    } finally {
                                        // Runs on success and on failure, so mFusedLocation always
                                        // holds the latest probe result; any exception leaves it
                                        // false.
                                        mFusedLocation = fusedLocationAPIFound;
                                    }
                                    DebugLog.d("LOCATION_MANAGER", mFusedLocation);
                                }

                                // Starts with high accuracy once the fused-or-criteria choice is
                                // settled.
                                startLocationManager();
                            } else {
                                // On denial the system manager is dropped, so later start calls
                                // register nothing until a new grant.
                                mAndroidLocationManager = null;
                                DebugLog.w("LOCATION_MANAGER", "Permission not enabled");
                            }
                        }
                    });
        } catch (Exception e) {
            // Failing to issue the request at all is handled the same way as a denial.
            DebugLog.w(e, "LOCATIOM_MANAGER");
            setCheckingPermissions(false);
            mAndroidLocationManager = null;
            DebugLog.w("LOCATION_MANAGER", "Permission not enabled");
        }
    }

    /**
     * Default start asks for fine accuracy.
     */
    @SuppressWarnings("deprecation")
    public void startLocationManager() {
        DebugLog.method(7, "LOCATION_MANAGER");
        startLocationManager(true);
    }

    /**
     * Registers this object for updates at most every UPDATE_INTERVAL ms or
     * LOCATION_DISTANCE_CHANGE metres; if already running it first stops, which also empties the
     * listener list.
     */
    @SuppressWarnings("deprecation")
    public void startLocationManager(boolean highAccuracy) {
        DebugLog.method(7, "LOCATION_MANAGER", highAccuracy);
        if (sRunning) {
            stopLocationManager();
        }
        sRunning = true;
        // Fused path first; a failure clears mFusedLocation and recurses once into the criteria
        // path, which cannot recurse again because the flag is now false.
        if (mFusedLocation) {
            try {
                if (mAndroidLocationManager != null) {
                    DebugLog.d("LOCATION_MANAGER", "Provider - " + FUSED_PROVIDER
                            + ", registered for location");
                    mAndroidLocationManager.requestLocationUpdates(FUSED_PROVIDER,
                            UPDATE_INTERVAL, LOCATION_DISTANCE_CHANGE, this);
                }
            } catch (Exception e) {
                //fall back to locator
                DebugLog.ex(e, "LOCATION_MANAGER",
                        "Failed to get location with Fused Provider");
                mFusedLocation = false;
                startLocationManager(highAccuracy);
            }
        } else if (mAndroidLocationManager != null) {
            // Criteria path: the best provider that is enabled (the true argument) at the wanted
            // accuracy; a null result registers nothing while sRunning stays true.
            Criteria criteria = new Criteria();
            if (highAccuracy) {
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
            } else {
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            }
            String provider = mAndroidLocationManager.getBestProvider(criteria, true);
            DebugLog.d("LOCATION_MANAGER", "Provider - " + provider + (provider != null ? ", registered for location"
                    : ", no location provider or location turned off"));
            if (provider != null) {
                mAndroidLocationManager.requestLocationUpdates(provider,
                        UPDATE_INTERVAL, LOCATION_DISTANCE_CHANGE, this);
            }
        }
    }

    /**
     * Unregisters from the system manager and empties the shared listener list, so a later start
     * needs listeners added again.
     */
    public void stopLocationManager() {
        DebugLog.method(7, "LOCATION_MANAGER");
        sRunning = false;
        if (mAndroidLocationManager != null) {
            mAndroidLocationManager.removeUpdates(this);
        }
        if (sLocationListeners != null && sLocationListeners.size() > 0) {
            sLocationListeners.clear();
        }
    }

    /**
     * True when any non-passive provider is enabled, or, with no system manager, when a manual
     * address is set; e.g. providers passive and gps with gps enabled give true, passive alone
     * gives false.
     */
    public boolean isLocationEnabled() {
        DebugLog.method(5, "LOCATION_MANAGER");
        if (PermissionUtils.isLocationPermissionsGranted(mContext)) {
            if (mAndroidLocationManager == null) {
                mAndroidLocationManager = (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            }
        } else {
            DebugLog.d("Location permissions NOT granted");
        }
        boolean gps_enabled = false;
        if (mAndroidLocationManager != null) {
            List<String> providers = mAndroidLocationManager.getAllProviders();
            DebugLog.d("LOCATION_MANAGER", providers);
            for (String provider : providers) {
                DebugLog.d("LOCATION_MANAGER", provider, mAndroidLocationManager.isProviderEnabled(provider));
                // The passive provider only receives fixes requested by others, so on its own it
                // does not count as location being on.
                if (!android.location.LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    if (mAndroidLocationManager.isProviderEnabled(provider)) {
                        gps_enabled = true;
                        break;
                    }
                }
            }
        } else if (mCurrentAddress != null) {
            gps_enabled = true;
        }
        DebugLog.method(6, "LOCATION_MANAGER", gps_enabled);
        return gps_enabled;
    }

    /**
     * True when both manual coordinates are nonzero, or the cached fix has nonzero latitude and
     * longitude and isLocationEnabled also holds; a fix lying exactly on the equator or prime
     * meridian counts as none.
     */
    public boolean hasLocationUpdated() {
        DebugLog.method(5, "LOCATION_MANAGER", mLatitude, mLongitude, sCurrentLocation);
        boolean gotLocation = false;
        if ((mLatitude != 0 && mLongitude != 0) ||
                (sCurrentLocation != null &&
                        sCurrentLocation.getLatitude() != 0
                        && sCurrentLocation.getLongitude() != 0
                        && isLocationEnabled())) {
            gotLocation = true;
        }
        DebugLog.method(6, "LOCATION_MANAGER", gotLocation);
        return gotLocation;
    }

    /**
     * Clears manual coordinates so later getters fall back to the device fix, then fetches the
     * cached or renewed fix, which notifies listeners; the result itself is only logged.
     */
    public void updateLocation(boolean useCache) {
        DebugLog.method(5, "LOCATION_MANAGER");
        mLatitude = 0;
        mLongitude = 0;
        DebugLog.method(6, "LOCATION_MANAGER", getLocation(useCache));
    }

    // Reuses the cached location only if allowed and not older than UPDATE_INTERVAL
    private Location getLocation(boolean useCache) {
        DebugLog.method(5, "LOCATION_MANAGER", sCurrentLocation);
        // E.g. with useCache true and a fix 4 minutes old (240000 < 600000 ms) the cache is kept;
        // at 11 minutes old, with no fix, or with useCache false it is renewed.
        boolean refresh = !useCache || hasTimeExpired(sCurrentLocation);
        if (refresh) {
            renewCurrentLocation();
        }
        DebugLog.method(6, "LOCATION_MANAGER", sCurrentLocation);
        // Listeners are notified even when the cached fix is reused and not renewed, but not again
        // from a getter called inside that same notification.
        if (!mNotifyingFromGetLocation) {
            mNotifyingFromGetLocation = true;
            try {
                updateLocationListeners(sCurrentLocation);
            } finally {
                mNotifyingFromGetLocation = false;
            }
        }

        return sCurrentLocation;
    }

    // Picks the most accurate last known location among the enabled providers
    private void renewCurrentLocation() {
        DebugLog.method(5, "LOCATION_MANAGER");

        double lastLongitude = 0;
        double lastLatitude = 0;

        // A smaller getAccuracy value is a tighter radius, so start from Float.MAX_VALUE and keep
        // each strictly smaller one; e.g. gps at 12 m beats network at 30 m, and on a tie the
        // earlier provider stays.
        float bestAccuracy = Float.MAX_VALUE;

        // Placeholder kept when no enabled provider has a fix, so this method never stores null;
        // it then ends up at coordinates 0,0.
        Location lastLocation = new Location("");

        try {
            List<String> providers = mAndroidLocationManager.getAllProviders();
            for (String provider : providers) {
                if (mAndroidLocationManager.isProviderEnabled(provider)) {
                    Location location = mAndroidLocationManager.getLastKnownLocation(provider);
                    DebugLog.v("LOCATION_MANAGER",
                            "Provider - " + provider + ", Location = " +
                                    (location != null ? location.toString() : "UNKOWN"));
                    if (location != null) {
                        float accuracy = location.getAccuracy();
                        if (accuracy < bestAccuracy) {
                            lastLongitude = location.getLongitude();
                            lastLatitude = location.getLatitude();

                            bestAccuracy = accuracy;
                            lastLocation = location;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null system manager, makes the coordinates written below
            // 0,0, even on a fix that had already been chosen.
            DebugLog.ex(e);
            lastLongitude = 0;
            lastLatitude = 0;
        }

        // Re-setting the coordinates changes something only for the placeholder or after an
        // exception; for a chosen fix they are the values it already holds.
        lastLocation.setLongitude(lastLongitude);
        lastLocation.setLatitude(lastLatitude);
        sCurrentLocation = lastLocation;
        DebugLog.method(6, "LOCATION_MANAGER", lastLocation);
    }

    /**
     * Manual override that the getters read first; a 0 in either value makes that getter fall back
     * to the device fix.
     */
    public void setLocation(double latitude, double longitude) {
        DebugLog.method(7, "LOCATION_MANAGER", latitude, longitude);
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * A null address clears both the address and the manual coordinates.
     */
    public void setLocation(Address address) {
        DebugLog.method(7, "LOCATION_MANAGER", address);
        mCurrentAddress = address;
        if (address != null)
            setLocation(address.getLatitude(), address.getLongitude());
        else
            setLocation(0, 0);
    }

    /**
     * A nonzero manual latitude wins, read from mCurrentAddress when one is set, else mLatitude;
     * otherwise the fix comes from getLocation(true), which also notifies listeners.
     */
    public double getCurrentLatitude() {
        double currentLatitude = mLatitude;
        if (currentLatitude == 0) {
            Location location = getLocation(true);
            if (location != null) {
                currentLatitude = location.getLatitude();
            }
        } else if (mCurrentAddress != null) {
            currentLatitude = mCurrentAddress.getLatitude();
        }
        return currentLatitude;
    }

    /**
     * Same precedence as getCurrentLatitude, decided separately for longitude, so the two values
     * can come from different sources when only one manual value is 0.
     */
    public double getCurrentLongitude() {
        double currentLongitude = mLongitude;
        if (currentLongitude == 0) {
            Location location = getLocation(true);
            if (location != null) {
                currentLongitude = location.getLongitude();
            }
        } else if (mCurrentAddress != null) {
            currentLongitude = mCurrentAddress.getLongitude();
        }
        return currentLongitude;
    }

    /**
     * Reverse-geocodes the current fix to at most one address; the mCurrentAddress fallback
     * applies only when getLocation returns null, and null comes back when neither source yields a
     * result.
     */
    public List<Address> getLocationList(Context context) {
        DebugLog.method(5, "LOCATION_MANAGER", context);
        List<Address> addresses = null;
        Location currentLocation = getLocation(true);
        DebugLog.d(currentLocation);
        DebugLog.d(mCurrentAddress);
        if (currentLocation != null) {
            addresses = LocationUtilities.getLocationList(
                    context,
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude());
        } else if (mCurrentAddress != null) {
            addresses = LocationUtilities.getLocationList(
                    context,
                    mCurrentAddress.getLatitude(),
                    mCurrentAddress.getLongitude());
        }
        return addresses;
    }

    /**
     * Ignores null and any listener already present, as judged by equals.
     */
    public synchronized void addLocationListener(LocationListener listener) {
        if (listener != null) {
            if (sLocationListeners == null) {
                sLocationListeners = new ArrayList<>();
            }
            if (!sLocationListeners.contains(listener)) {
                sLocationListeners.add(listener);
            }
        }
    }

    public synchronized void removeLocationListener(LocationListener listener) {
        if (listener != null && sLocationListeners != null) {
            sLocationListeners.remove(listener);
        }
    }

    /**
     * Calls each listener in registration order on the calling thread.
     */
    private void updateLocationListeners(Location location) {
        if (sLocationListeners != null && sLocationListeners.size() > 0) {
            for (LocationListener listener : sLocationListeners) {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        }
    }

    /**
     * Null counts as expired so a missing fix forces renewal; e.g. an age of 599999 ms is fresh
     * and 600000 ms is expired.
     */
    private boolean hasTimeExpired(Location location) {
        DebugLog.method(5, "LOCATION_MANAGER", location);
        boolean hasExpired = true;
        if (location != null) {
            long age = LocationUtilities.ageInMillis(location);
            DebugLog.d("LOCATION_MANAGER", age);
            if (age < UPDATE_INTERVAL) { //refresh every 10 minutes
                hasExpired = false;
            }
        }
        DebugLog.method(6, "LOCATION_MANAGER", hasExpired);
        return hasExpired;
    }

    /**
     * Replaces the shared fix with each system update and forwards it to the listeners; in debug
     * mode it also shows a toast.
     */
    @Override
    public void onLocationChanged(Location location) {
        DebugLog.method(7, "LOCATION_MANAGER", location);
        if (DebugLog.isInDebugMode()) {
            Toast.makeText(mContext, "Got Location : " + location, Toast.LENGTH_LONG).show();
        }
        sCurrentLocation = location;
        updateLocationListeners(sCurrentLocation);
    }

    /**
     * Relays status changes unchanged to each registered listener.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        DebugLog.method(7, "LOCATION_MANAGER", provider, status, extras);
        if (DebugLog.isInDebugMode()) {
            Toast.makeText(mContext, "Status Changed :: " + provider + ", " + status, Toast.LENGTH_SHORT).show();
        }
        if (sLocationListeners != null && sLocationListeners.size() > 0) {
            for (LocationListener listener : sLocationListeners) {
                if (listener != null) {
                    listener.onStatusChanged(provider, status, extras);
                }
            }
        }
    }

    /**
     * Relays provider enablement unchanged to each registered listener.
     */
    @Override
    public void onProviderEnabled(String provider) {
        DebugLog.method(7, "LOCATION_MANAGER", provider);
        if (DebugLog.isInDebugMode()) {
            Toast.makeText(mContext, "Provider Enabled :: " + provider, Toast.LENGTH_SHORT).show();
        }
        if (sLocationListeners != null && sLocationListeners.size() > 0) {
            for (LocationListener listener : sLocationListeners) {
                if (listener != null) {
                    listener.onProviderEnabled(provider);
                }
            }
        }
    }

    /**
     * Relays provider disablement unchanged to each registered listener.
     */
    @Override
    public void onProviderDisabled(String provider) {
        DebugLog.method(7, "LOCATION_MANAGER", provider);
        if (DebugLog.isInDebugMode()) {
            Toast.makeText(mContext, "Provider Disabled :: " + provider, Toast.LENGTH_SHORT).show();
        }
        if (sLocationListeners != null && sLocationListeners.size() > 0) {
            for (LocationListener listener : sLocationListeners) {
                if (listener != null) {
                    listener.onProviderDisabled(provider);
                }
            }
        }
    }
}
