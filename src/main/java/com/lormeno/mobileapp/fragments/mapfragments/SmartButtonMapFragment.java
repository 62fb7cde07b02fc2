/*
 * Shows a Google map inside the module screen, either with markers built from a list of address
 * records or centred on one preset point, and links the map to the surrounding FlexModule. In
 * onCreate it registers itself as the FlexModule's nav-button listener and reads its arguments. In
 * onResume it hands the records to the base class's background marker generation. Tapping a marker
 * stores its position in mMarkerLatLng and rebuilds the options menu, so the Directions item
 * appears. Tapping the empty map clears the position, which hides the item again. The nav buttons
 * and info-window taps open FlexModule list or detail views, a driving-directions intent or the
 * location settings alert.
 */
package com.lormeno.mobileapp.fragments.mapfragments;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.dialogs.FlexLocationSettingsAlert;
import com.lormeno.mobileapp.modules.dcm.FlexModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SmartButtonMapFragment extends SmartMapFragment implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener,
        FlexModule.OnMapNavButtonPressed {

    private static final String KEY_ADDRESS_COLUMN = "address_column";
    private static final String KEY_MARKER_TITLE_COLUMN = "marker_title_column";
    private static final String KEY_MODULE_ID = "module_id";
    private static final String KEY_CLASSIFICATION_ID = "classification_id";
    /**
     * The two %f slots take latitude then longitude; they are formatted with Locale.US so the
     * decimal separator is always a dot, e.g. 40.5, -3.25 gives daddr=40.500000,-3.250000.
     */
    private static final String GOOGLE_MAPS_URL = "http://maps.google.com/maps?daddr=%f,%f&mode=driving";

    private FlexModule mFlexModule;

    private String mAddressColumn;
    private String mMarkerTitleColumn;
    private String mMarkerGuid;
    private String mMboId;
    private String mClassificationId;

    /**
     * Handed to FlexLocationSettingsAlert when the location settings item is pressed; it stays
     * null unless setLocationAlertListener is called first.
     */
    private FlexLocationSettingsAlert.FlexLocationAlertListener mLocationSettingsAlertListener;

    public void setLocationAlertListener(FlexLocationSettingsAlert.FlexLocationAlertListener listener) {
        mLocationSettingsAlertListener = listener;
    }

    /**
     * A null or empty address list is left out of the bundle, so onResume generates no markers. A
     * non-empty list is cast to ArrayList, so it must actually be one. The current-location flag
     * is stored only when true, and the base class reads it with a default of false.
     */
    public static SmartButtonMapFragment newInstance(List<ContentValues> addresses, String addressColumn,
                                                     String markerTitleColumn, String mboId, String classificationId,
                                                     boolean addCurrentLatLngFlag) {
        Bundle extras = new Bundle();

        if (addresses != null && addresses.size() > 0) {
            extras.putParcelableArrayList(KEY_MARKER_VALUES, (ArrayList) addresses);
        }

        extras.putString(KEY_ADDRESS_COLUMN, addressColumn);
        extras.putString(KEY_MARKER_TITLE_COLUMN, markerTitleColumn);
        extras.putString(KEY_MODULE_ID, mboId);
        extras.putString(KEY_CLASSIFICATION_ID, classificationId);

        if (addCurrentLatLngFlag) {
            extras.putBoolean(KEY_INCLUDE_CURRENT_LATLNG, true);
        }

        SmartButtonMapFragment fragment = new SmartButtonMapFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    /**
     * Single-point variant: the base onCreate reads KEY_SHOW_LATLNG into mPreloadLatLng, and
     * onCameraChange then moves the camera there.
     */
    public static SmartButtonMapFragment newInstance(LatLng latLng) {
        Bundle extras = new Bundle();
        extras.putParcelable(KEY_SHOW_LATLNG, latLng);

        SmartButtonMapFragment fragment = new SmartButtonMapFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Precondition: mSmartActivity, set in the base onAttach, must be non-null and must hold a
        // FlexModule at R.id.module_layout, since the result is cast and used without checks.
        mFlexModule = (FlexModule) mSmartActivity.getSupportFragmentManager()
                .findFragmentById(R.id.module_layout);
        mFlexModule.setMapNavListener(this);
        mFlexModule.setShowMapView(true);

        Bundle args = getArguments();

        if (args != null) {
            mAddressesAL = args.getParcelableArrayList(KEY_MARKER_VALUES);
            mAddressColumn = args.getString(KEY_ADDRESS_COLUMN);
            mMarkerTitleColumn = args.getString(KEY_MARKER_TITLE_COLUMN);
            mMboId = args.getString(KEY_MODULE_ID);
            mClassificationId = args.getString(KEY_CLASSIFICATION_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, and each time it starts a new GenerateMarkers task with the title
        // column as well.
        if (mAddressesAL != null && mAddressesAL.size() > 0) {
            generateMarkers(mAddressesAL, mAddressColumn, mMarkerTitleColumn);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items that other fragments have added from staying next to this
        // menu.
        menu.clear();
        inflater.inflate(R.menu.button_map_menu, menu);

        // User hasn't selected map marker yet, remove "Directions" item
        if (mMarkerLatLng == null) {
            menu.removeItem(R.id.action_directions);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void configureMapSettings(UiSettings uiSettings) {
        // Called by the base onMapReady once the map exists, so all map listeners are attached
        // only after the map is available.
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setMyLocationEnabled(true);
        mMap.setOnCameraChangeListener(this);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The stored position decides whether Directions is shown and is the destination used by
        // the directions case.
        mMarkerLatLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

        // Makes the menu be built again, so onCreateOptionsMenu now keeps the Directions item.
        mSmartActivity.invalidateOptionsMenu();

        // This allows the marker title to be displayed also
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        mMarkerLatLng = null;

        mSmartActivity.invalidateOptionsMenu();
    }

    // On the first camera change, move to the preload position if any, then
    // remove the listener, ensuring only one camera move happens here.
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mPreloadLatLng != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPreloadLatLng, 15));
        }

        mMap.setOnCameraChangeListener(null);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        // Marker ids are filled into mMarkerGuidMap by the base onPostExecute. Each matching id
        // opens a detail view for the GUID stored with it.
        for (String markerGuidKey : mMarkerGuidMap.keySet()) {
            String markerID = markerGuidKey;

            if (markerID.equals(marker.getId())) {
                mMarkerGuid = mMarkerGuidMap.get(markerID);

                FlexModule flexModule = FlexModule.newInstance("detailView", mMboId,
                        mMarkerGuid, mClassificationId, R.anim.flip_fragment_in, R.anim.flip_fragment_out,
                        false);
                mSmartActivity.launchModuleContainer(flexModule, true);
            }
        }
    }

    @Override
    public void handleNavButtonClick(MenuItem menuItem) {

        // Only these three item ids do anything; any other id falls through with no effect.
        switch (menuItem.getItemId()) {

            case R.id.action_list_view:
                mMarkerGuid = null;
                FlexModule flexModule = FlexModule.newInstance("listView", mMboId,
                        null, mClassificationId, R.anim.flip_fragment_in, R.anim.flip_fragment_out, false);
                mSmartActivity.launchModuleContainer(flexModule, true);
                break;

            case R.id.action_directions:
                // This item is shown only while mMarkerLatLng is non-null, because
                // onCreateOptionsMenu removes it otherwise.
                String uriString = String.format(Locale.US, GOOGLE_MAPS_URL, mMarkerLatLng.latitude, mMarkerLatLng.longitude);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                // Opens the web URI with whatever activity handles ACTION_VIEW for it.
                startActivity(intent);
                break;

            case R.id.options_menu_item_flex_loc_settings:
                FlexLocationSettingsAlert alert =
                        new FlexLocationSettingsAlert(mSmartActivity, mLocationSettingsAlertListener);
                alert.showAlert(false);
                break;
        }
    }
}
