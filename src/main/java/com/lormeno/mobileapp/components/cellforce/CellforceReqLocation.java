/*
 * Posts one location event (event name, target type and target id) to CellForce, together with the
 * device's current latitude and longitude. sendCellforcePost first asks for a location, through
 * CurrentLocation or, when that is not in use, through a LocationManager listener. The first fix
 * that arrives while mSendLocation is set is formatted into mLocationParam and handed to the base
 * post task, whose constructHttpParams override requires that value. Retries from the base class
 * re-enter sendCellforcePost, so each attempt fetches a new fix.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lormeno.mobileapp.managers.location.CurrentLocation;
import com.lormeno.mobileapp.managers.location.CurrentLocationResult;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Specifically post location event of current mobile device
 * 
 */
public class CellforceReqLocation extends CellforceReqBase implements LocationListener {

    /**
     * Constant keys of Cellforce location
     * 
     */
    protected static class CellforceDeviceLocationParams extends CellforceBaseParams {
        public static final String LOCATION = "location";
        public static final String TYPE = "type"; // fence or beacon
        public static final String ID = "id";
        public static final String EVENT = "event"; // at, left, arrival, sighted, departure

    }

    private static boolean USE_CURRENT_LOCATION = true;

    private String mLocationParam;
    private String mEvent;
    private String mType;
    private String mTargetId;
    /**
     * Set on each send and cleared after the first delivered fix, so one sendCellforcePost call
     * posts at most once even if a location source reports more than once.
     */
    private boolean mSendLocation;

    /**
     * Constructor
     * 
     * @param context
     */
    public CellforceReqLocation(Context context, String cellApiKey, String cellUrl, int sendLimit, int sendIntvSec, String event,
            String type, String targetId) {
        super(context, cellApiKey, cellUrl, sendLimit, sendIntvSec);
        mEvent = event;
        mType = type;
        mTargetId = targetId;
        mSendLocation = false;
    }

    /**
     * Construct HttpParams for cellforce post
     * 
     * @return
     */
    @Override
    protected boolean constructHttpParams() {
        boolean result = super.constructHttpParams();

        if (result) {
            // All four values must be non-empty; mLocationParam is null until a fix arrives, so
            // building fails if it runs before a location is set.
            if (AppUtility.isValidString(mEvent) &&
                    AppUtility.isValidString(mType) && AppUtility.isValidString(mTargetId)
                    && AppUtility.isValidString(mLocationParam)) {
                result = true;
                mHttpParams.put(CellforceDeviceLocationParams.LOCATION, mLocationParam);
                mHttpParams.put(CellforceDeviceLocationParams.EVENT, mEvent);
                mHttpParams.put(CellforceDeviceLocationParams.TYPE, mType);
                mHttpParams.put(CellforceDeviceLocationParams.ID, mTargetId);
            } else {
                result = false;
            }
        }
        DebugLog.d(mEvent, mType, mTargetId, "URL=" + mCellforceURL, "constructHttp=" + result, mEvent);

        return result;
    }

    @Override
    protected void sendCellforcePost() {
        DebugLog.d("mTargetId=" + mTargetId);
        // reset location
        mLocationParam = null;
        mSendLocation = true;

        if (USE_CURRENT_LOCATION) {
            // The CurrentLocation is created once per object and reused by later retries; its
            // callback checks mSendLocation, so late or repeated fixes are ignored.
            if (mCurLocation == null) {
                // not initialized
                mCurLocation = new CurrentLocation(
                        mContext,
                        new CurrentLocationResult() {

                            @Override
                            public void onCurrentLocationReceived(Location location) {
                                DebugLog.d("mTargetId=" + mTargetId, "mSendLocation=" + mSendLocation);
                                if (mSendLocation) {
                                    doSendLocation(location);
                                    mSendLocation = false;
                                }
                            }
                        });
            }

            // When getCurrentLocation returns false, the request falls back to the shared
            // LocationManager listener.
            boolean inUse = mCurLocation.getCurrentLocation();
            if (!inUse) {
                startTallaTraLocationMgr();
            }
        } else {
            startTallaTraLocationMgr();
        }
    }

    private LocationManager mLocationMgr;
    private CurrentLocation mCurLocation;

    private void startTallaTraLocationMgr() {
        if (mLocationMgr == null) {
            mLocationMgr = LocationManager.getInstance();
        }

        // If LocationManager.getInstance returns null, no listener is added and no post is sent
        // for this call.
        if (mLocationMgr != null) {
            mLocationMgr.addLocationListener(this);
            DebugLog.d("location listener registered");
            mLocationMgr.updateLocation(false);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mSendLocation) {
            doSendLocation(location);
            // The listener is removed after the first fix is used, so this object stops receiving
            // updates.
            mLocationMgr.removeLocationListener(this);
            DebugLog.d("location listener unregistered");
            mSendLocation = false;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private boolean setLocationParam(Location location) {
        boolean result = false;
        if (location != null) {
            String lat = String.valueOf(location.getLatitude());
            String lng = String.valueOf(location.getLongitude());
            DebugLog.d("lat=" + lat, "lng=" + lng);
            if (AppUtility.isValidString(lat) && AppUtility.isValidString(lng)) {
                result = true;
                // Example: a latitude of 51.5 and a longitude of -0.12 give "51.5,-0.12".
                mLocationParam = String.format("%s,%s", lat, lng);
            }
        }
        return result;
    }

    /**
     * Synchronized like the base post method; posting happens only when the location is non-null
     * and formatted, otherwise nothing is sent and no retry is scheduled.
     */
    private synchronized boolean doSendLocation(Location location) {
        boolean result = false;
        if (setLocationParam(location)) {
            result = true;
            executeCellforcePostTask(mCellforceURL);
        }
        return result;
    }

}
