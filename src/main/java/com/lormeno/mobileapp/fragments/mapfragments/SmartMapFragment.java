/*
 * Base class for map fragments hosted in SmartModuleActivity. It takes the activity on attach, and
 * on create it hides the toolbar and bottom nav, resizes the module container and asks for the map
 * asynchronously. Once the map arrives it passes the UiSettings to the subclass hook.
 * generateMarkers shows a spinner and runs an AsyncTask that turns ContentValues rows into
 * MarkerOptions off the main thread, either from latitude/longitude columns or by geocoding an
 * address column. While doing so it collects bounds and GUIDs. Back on the main thread it adds the
 * markers, maps each marker id to its GUID, draws optional circles and animates the camera to the
 * bounds. Subclasses share mMap, mBoundsBuilder, mMarkerGuidMap, mPreloadLatLng and mMarkerLatLng
 * with this class.
 */
package com.lormeno.mobileapp.fragments.mapfragments;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SmartMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    protected static final String KEY_MARKER_VALUES = "marker_item";
    /**
     * Column names read from each row; when both are present, the row is placed directly and its
     * address is never geocoded.
     */
    private static final String COL_LAT = "Latitude";
    private static final String COL_LNG = "Longitude";
    protected static final String KEY_SHOW_LATLNG = "show_latlng";
    protected static final String KEY_INCLUDE_CURRENT_LATLNG = "include_current_latlng";

    /**
     * Limits the geocoder to a single match, and only the first result is used anyway.
     */
    protected static final int MAX_ADDRESS_NUMBER = 1;
    /**
     * Padding in pixels left between the marker bounds and the map edge when the camera is fitted.
     */
    protected static final int MAP_DEFAULT_ZOOM_PADDING = 80;
    protected static final int MAP_DEFAULT_ZOOM_VALUE = 15;
    /**
     * A circle is drawn only for radii strictly above this value in metres, so a radius of 0.0
     * never draws one.
     */
    protected static final int MIN_CIRCLE_RADIUS = 50;
    protected static final int CIRCLE_STROKE_WIDTH = 5;

    protected SmartModuleActivity mSmartActivity;
    protected GoogleMap mMap;
    /**
     * Built lazily by the first row that gets a position and never reset, so positions from later
     * generateMarkers runs add to the same bounds.
     */
    protected LatLngBounds.Builder mBoundsBuilder;
    protected LatLng mMarkerLatLng;
    protected LatLng mPreloadLatLng;
    /**
     * Key is a Marker id, value is the row's GUID, which may be null; it is filled only in
     * onPostExecute.
     */
    protected HashMap<String, String> mMarkerGuidMap;
    protected ArrayList<ContentValues> mAddressesAL;

    // Used for showing/hiding toolbar and bottom nav bande during onCreate:
    private SmartToolbar mSmartToolbar;
    private SmartBottomNavView mSmartBottomNav;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any other host leaves the activity, toolbar and nav fields null; the null checks in
        // onCreate and configureModuleContainerSize then skip their work.
        if (context instanceof SmartModuleActivity) {

            mSmartActivity = (SmartModuleActivity) context;
            mSmartToolbar = mSmartActivity.getSmartToolbar();
            mSmartBottomNav = mSmartActivity.getSmartBottomNav();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mSmartToolbar != null) {
            mSmartToolbar.showOrHide(mSmartActivity, null);
        }

        if (mSmartBottomNav != null) {
            mSmartBottomNav.hide();
        }

        configureModuleContainerSize();

        // The map arrives later in onMapReady, so mMap is null until then, and map calls made
        // earlier must check it.
        getMapAsync(this);

        Bundle args = getArguments();

        if (args != null) {
            // Set only by the single-point factory; it is later added to the bounds and used by
            // subclasses for the first camera move.
            mPreloadLatLng = (LatLng) args.getParcelable(KEY_SHOW_LATLNG);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        if (mMap != null) {
            configureMapSettings(mMap.getUiSettings());
        }
    }

    protected abstract void configureMapSettings(UiSettings uiSettings);

    // Place a map marker at the given LatLng
    protected void displayMarker(String title, String status, BitmapDescriptor icon, LatLng markerLatLng) {

        if (markerLatLng != null) {
            MarkerOptions markerOptions = new MarkerOptions();

            if (title != null) {

                if (title.length() > 0) {
                    markerOptions.title(title);
                }
            }

            if (status != null) {

                if (status.length() > 0) {
                    markerOptions.snippet(status);
                }
            }

            if (icon != null) {
                markerOptions.icon(icon);
            }

            markerOptions.position(markerLatLng);

            mMap.addMarker(markerOptions);
        }
    }

    protected void displayCircle(LatLng center, double radius, float strokeWidth, int strokeColor) {

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(center);
        circleOptions.radius(radius);
        // The fill is transparent, so only the outline ring is visible.
        circleOptions.fillColor(Color.TRANSPARENT);
        circleOptions.strokeWidth(strokeWidth);
        circleOptions.strokeColor(strokeColor);

        mMap.addCircle(circleOptions);
    }

    // Get LatLng object from address in the form of a String object
    protected static LatLng geocodeAddress(Context context, String address) {
        LatLng latLng = null;

        if (context == null) {
            return null;
        }

        Geocoder geocoder = new Geocoder(context);

        if (address == null) {
            return null;
        }

        try {

            // Expecting a single address for this
            List<Address> addresses = geocoder.getFromLocationName(address, MAX_ADDRESS_NUMBER);

            if (addresses != null && addresses.size() > 0) {

                Address geocodedAddress = addresses.get(0);

                Double geocodedLatitude = geocodedAddress.getLatitude();
                Double geocodedLongitutde = geocodedAddress.getLongitude();

                latLng = new LatLng(geocodedLatitude, geocodedLongitutde);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return latLng;
    }

    /**
     * The three overloads pass 2, 4 or 3 parameters, and doInBackground reads them by their
     * position. Each overload shows the spinner, and onPostExecute hides it.
     */
    protected void generateMarkers(ArrayList<ContentValues> addresses, String addressColumn) {
        mSmartActivity.showProgressSpinner();
        new GenerateMarkers().execute(addresses, addressColumn);
    }

    protected void generateMarkers(ArrayList<ContentValues> addresses, String addressColumn, String markerTitleColumn) {
        mSmartActivity.showProgressSpinner();
        // The radius slot gets 0.0 so the title column sits at INDEX_TITLE_COL. Since 0.0 is not
        // above MIN_CIRCLE_RADIUS, no circles are drawn.
        new GenerateMarkers().execute(addresses, addressColumn, 0.0, markerTitleColumn);
    }

    protected void generateMarkers(ArrayList<ContentValues> addresses, String addressColumn, double radius) {
        mSmartActivity.showProgressSpinner();
        new GenerateMarkers().execute(addresses, addressColumn, radius);
    }

    private class GenerateMarkers extends AsyncTask<Object, Void, ArrayList<MarkerOptions>> {

        private static final int INDEX_ARRAY_LIST = 0;
        private static final int INDEX_ADDRESS_COL = 1;
        private static final int INDEX_RADIUS = 2;
        private static final int INDEX_TITLE_COL = 3;

        /**
         * Stays 0.0 when fewer than three parameters are passed.
         */
        private double mRadius;
        /**
         * Matches the marker list by index, because generateMarkerOptions adds one GUID exactly
         * when it returns a non-null MarkerOptions.
         */
        private ArrayList<String> mGuidAL;

        @Override
        protected ArrayList<MarkerOptions> doInBackground(Object... params) {
            ArrayList<ContentValues> addresses = null;

            if (params[INDEX_ARRAY_LIST] != null) {
                addresses = (ArrayList<ContentValues>) params[INDEX_ARRAY_LIST];
            }

            String addressColumnName = (String) params[INDEX_ADDRESS_COL];

            if (params.length > 2) {
                // The radius must arrive boxed as a Double; the double passed to execute is
                // autoboxed.
                mRadius = (Double) params[INDEX_RADIUS];
            }

            String markerTitleColumnName = null;

            if (params.length > 3) {
                markerTitleColumnName = (String) params[INDEX_TITLE_COL];
            }

            ArrayList<MarkerOptions> markersAL = null;

            // markersAL stays null when no row yields a position, and onPostExecute then adds no
            // markers.
            if (addresses != null && addresses.size() > 0) {
                MarkerOptions currMarker;

                for (ContentValues content : addresses) {
                    currMarker = generateMarkerOptions(content, addressColumnName, markerTitleColumnName);

                    if (currMarker != null) {

                        if (markersAL == null) {
                            markersAL = new ArrayList<>();
                        }

                        markersAL.add(currMarker);
                    }
                }
            }

            // Extra points are added only when at least one marker was built, because the builder
            // does not exist before that.
            if (mBoundsBuilder != null) {
                Bundle args = SmartMapFragment.this.getArguments();

                if (args != null && args.getBoolean(KEY_INCLUDE_CURRENT_LATLNG, false)) {
                    // Also include current location:
                    LocationManager manager = LocationManager.getInstance();

                    double currLatitude = manager.getCurrentLatitude();
                    double currLongitude = manager.getCurrentLongitude();

                    DebugLog.d("Current location: lat=" + currLatitude, "lng=" + currLongitude);

                    // A position of exactly 0,0 counts as having no fix and is skipped; (0.0,
                    // 12.3) is still included.
                    if (currLatitude != 0.0 || currLongitude != 0.0) {
                        mBoundsBuilder.include(new LatLng(currLatitude, currLongitude));
                    }
                }

                if (mPreloadLatLng != null) {
                    mBoundsBuilder.include(mPreloadLatLng);
                }
            }

            return markersAL;
        }

        @Override
        protected void onPostExecute(ArrayList<MarkerOptions> markers) {

            if (mMap != null) {

                if (markers != null) {

                    Marker currMarker;
                    MarkerOptions currMarkerOptions;
                    int len = markers.size();

                    // A non-null marker list means at least one GUID was added, so mGuidAL is
                    // non-null here.
                    DebugLog.d("len=" + len, "mGuidAL=" + mGuidAL.size(), "mPreloadLatLng=" + mPreloadLatLng);

                    for (int i = 0; i < len; i++) {
                        currMarkerOptions = markers.get(i);

                        currMarker = mMap.addMarker(currMarkerOptions);

                        if (mMarkerGuidMap == null) {
                            mMarkerGuidMap = new HashMap<>();
                        }

                        // Index i of markers and mGuidAL refer to the same row, so the id-to-GUID
                        // pair is correct.
                        mMarkerGuidMap.put(currMarker.getId(), mGuidAL.get(i));

                        // For example, a radius of 100 is above 50, so a blue 100 m ring with
                        // stroke width 5 is drawn around each marker.
                        if (mRadius > MIN_CIRCLE_RADIUS) {
                            displayCircle(currMarkerOptions.getPosition(), mRadius, CIRCLE_STROKE_WIDTH, Color.BLUE);
                        }
                    }
                }

                if (mBoundsBuilder != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mBoundsBuilder.build(), MAP_DEFAULT_ZOOM_PADDING));
                }

            }

            // The spinner is hidden even when the map was not ready and nothing was drawn.
            mSmartActivity.hideProgressSpinner();
        }

        private MarkerOptions generateMarkerOptions(ContentValues content, String addressColumnName,
                                                    String markerTitleColumnName) {

            // getAsDouble gives null when the column is missing or not numeric, and that sends the
            // row to the geocoding branch.
            Double latitude = content.getAsDouble(COL_LAT);
            Double longitude = content.getAsDouble(COL_LNG);
            String formattedAddress = null;
            String markerTitle = null;

            if (!TextUtils.isEmpty(addressColumnName)) {

                if (content.containsKey(addressColumnName)) {
                    formattedAddress = content.getAsString(addressColumnName);
                }
            }

            if (markerTitleColumnName != null && content.containsKey(markerTitleColumnName)) {
                markerTitle = content.getAsString(markerTitleColumnName);
            }

            LatLng latLng = null;

            // Geocode if no lat/lng, but do have a non-empty address:
            if (latitude != null && longitude != null) {
                latLng = new LatLng(latitude, longitude);
            } else if (!TextUtils.isEmpty(formattedAddress)) {
                // If the fragment is detached, getActivity() is null, so geocodeAddress returns
                // null and the row is dropped.
                latLng = geocodeAddress(getActivity(), formattedAddress);
            }

            MarkerOptions markerOptions = null;

            if (latLng != null) {
                markerOptions = new MarkerOptions();

                // A title column gives the title, with the address as snippet. Without one, the
                // address becomes the title, and with neither the marker has no title.
                if (markerTitle != null) {
                    markerOptions.title(markerTitle);

                    if (formattedAddress != null) {
                        markerOptions.snippet(formattedAddress);
                    }
                } else if (formattedAddress != null) {
                    markerOptions.title(formattedAddress);
                }

                markerOptions.position(latLng);

                String guid = null;
                // A missing GUID still adds null, so the GUID list stays aligned with the markers.
                if (content.containsKey("GUID")) {
                    guid = content.getAsString("GUID");
                }

                if (mGuidAL == null) {
                    mGuidAL = new ArrayList<>();
                }

                mGuidAL.add(guid);

                if (mBoundsBuilder == null) {
                    mBoundsBuilder = new LatLngBounds.Builder();
                }
                mBoundsBuilder.include(latLng);
            }

            return markerOptions;
        }
    }

    /**
     * Sizes the module container to AppConstants.USABLE_WIDTH by USABLE_HEIGHT. It returns true
     * only when the activity and container were both found.
     */
    private boolean configureModuleContainerSize() {
        boolean result = false;

        DebugLog.method(7);

        if (mSmartActivity != null) {
            View moduleContainer = mSmartActivity.findViewById(R.id.module_container);

            if (moduleContainer != null) {
                result = true;
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT);

                moduleContainer.setLayoutParams(params);
            }
        }

        return result;
    }
}
