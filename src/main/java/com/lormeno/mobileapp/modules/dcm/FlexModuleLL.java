/*
 * Location-based variant of FlexModule that loads DCM content once a location is known, either
 * from the device or from a city/zip stored in settings. onStart requests location permissions
 * when they are missing. Once they are granted, onResume runs the location-then-download sequence
 * for the list view, unless the module was opened by the module loader. onDCMMenuItemClick
 * requests permissions through RxPermissions, refreshes the location and downloads on success.
 * Module-loader launches skip the location step and process the supplied bundle.
 */
package com.lormeno.mobileapp.modules.dcm;

import android.location.Address;
import android.os.Bundle;

import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.managers.location.LocationUtilities;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public class FlexModuleLL extends FlexModule {

    @Override
    protected void inflateModuleFragment() {

        // Assumes arguments are set, as the factory always does.
        Bundle args = getArguments();
        boolean fromModuleLoader = args.getBoolean("load_from_ModuleLoader", false);

        if (fromModuleLoader) {
            processContentUpdateBundle(args);
        } else {
            // With no step name, nothing is launched; onResume then drives the list download
            // instead.
            if (mShownFragmentType != null) {
                mViewLauncher.launchView(mShownFragmentType, mSelectedItemGuid, mClassificationId);
            }
        }
    }

    /**
     * Stores the step name, item guid, mbo id and classification id read by the base class.
     */
    public static FlexModuleLL newInstance(String viewName, String guid, String mboId, String classificationId) {

        Bundle args = new Bundle();
        args.putString("key_guid", guid);
        args.putString("key_mboId", mboId);
        args.putString("key_shown_fragment_type", viewName);
        args.putString("key_classificationId", classificationId);
        args.putBoolean("key_should_not_sync", true);

        FlexModuleLL fragment = new FlexModuleLL();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only requests permissions here. onResume checks them again, so the download starts on a
        // later resume after they have been granted.
        if (!PermissionUtils.isLocationPermissionsGranted(mSmartActivity)) {
            LocationManager locationManager = LocationManager.getInstance();
            if (locationManager != null) {
                locationManager.setupPermissions();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (PermissionUtils.isLocationPermissionsGranted(mSmartActivity)) {
            // A null step name counts as the list view.
            if (mShownFragmentType == null || "listView".equals(mShownFragmentType)) {

                Bundle args = getArguments();
                boolean fromModuleLoader = args.getBoolean("load_from_ModuleLoader", false);
                if (!fromModuleLoader) {
                    startFlexModuleLL();
                }
            }
        } else {
            DebugLog.d("Location permissions NOT granted");
        }
    }

    private void startFlexModuleLL() {
        // If the location has been updated, then download the data for the DCM item
        mLocationManager.updateLocation(true);

        if (mLocationManager.hasLocationUpdated()) {
            DebugLog.d("updated");
            // A fresh device location always downloads with true; the fallback below uses the
            // standalone-config flag instead.
            downloadDCMContent(true);
        } else {
            // A setting of 0 shows the location settings alert and downloads nothing.
            if (SettingsPrefs.getFlexLocationSettings(mSmartActivity) == 0) {
                // Please enable the location services in your settings.
                mFlexLocationSettingsAlert.showAlert(false);
            } else {
                int value = SettingsPrefs.getFlexLocationSettings(mSmartActivity);
                // Only values 2 and 3 geocode the stored city/zip. Any other non-zero value, for
                // example 1, skips straight to the download with the location the manager already
                // holds.
                if (value == 3 || value == 2) {
                    //Use the location specified by the user....
                    String cityZip = SettingsPrefs.getFlexLocationCityZip(mSmartActivity);
                    Address _addr = LocationUtilities.getAddress(mSmartActivity, cityZip);
                    // If the city/zip cannot be resolved, the location is left unchanged and the
                    // download still proceeds.
                    if (_addr != null) {
                        DebugLog.d(_addr, "LL=" + _addr.getLatitude() + ", " + _addr.getLongitude());
                        mLocationManager.setLocation(_addr);
                    }
                }

                DebugLog.d("Not updated");
                boolean cached = ConfigManager.isModuleConfigInStandalone(mSmartActivity, mSelectedMboId);
                downloadDCMContent(cached);
            }
        }
    }

    @Override
    public void onDCMMenuItemClick(String rootView) {
        if (rootView != null) {

            // Clears the shown step so later logic treats the module as showing its list, and
            // records the root view to return to.
            mShownFragmentType = null;
            this.mRootView = rootView;

            DebugLog.d("Refresh clicked");
            // Nothing happens without a network connection or a valid retrieve URL.
            if (AppUtility.isNetworkConnected(mSmartActivity) && AppUtility.isValidString(mConfigJsonData.dcmOptions.mRetrieve.url)) {
                DebugLog.d("url=" + mConfigJsonData.dcmOptions.mRetrieve.url);
                DebugLog.d("FlexModuleLL: Ask location permission");

                RxPermissions.getInstance(mSmartActivity)
                        .request("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Boolean granted) {
                                // A denied request does nothing further; errors and completion are
                                // ignored.
                                if (granted) {
                                    mLocationManager.updateLocation(true);
                                    if (!mLocationManager.hasLocationUpdated()) {
                                        //The location is not updated, prompt user to enable location setting.
                                        mFlexLocationSettingsAlert.showAlert(false);
                                    } else {
                                        downloadDCMContent(true);
                                    }
                                }
                            }
                        });
            }
        }
    }
}
