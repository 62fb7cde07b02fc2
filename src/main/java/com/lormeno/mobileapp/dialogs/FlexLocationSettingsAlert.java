/*
 * Lets the user choose between device location and a typed city or zip code, and reports the
 * choice to a listener. The constructor looks up the buttons, label, entry area, autocomplete
 * field and radio group in the inflated view, and registers this object as their listener. Each
 * time the dialog is shown it prepares the autocomplete adapter and preselects a radio button from
 * the location service state or the stored preference. Radio changes swap the status label for the
 * entry area and back. OK passes a marker string, null or the validated entry, while an invalid
 * entry keeps the dialog open with a toast.
 */
package com.lormeno.mobileapp.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.managers.location.LocationUtilities;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.placeAutoComplete.PlaceAutoCompleteTextView;

public class FlexLocationSettingsAlert extends SmartAlertBase implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * Passed to onFlexLocationSettingsOK in place of a city or zip when device location is chosen
     * and location is on, so listeners must test for it before treating the argument as an
     * address.
     */
    public static final String LOCATION_SETTINGS_USE_CURRENT_SELECTED = "com.tallatra.LOCATION_SETTINGS_USE_CURRENT_SELECTED";

    private static final boolean IGNORE_SAME_ADDRESS = false;

    private Button mCancelBtn;
    private Button mOkBtn;
    private TextView mEnableLocSrvLabel;
    private RelativeLayout mEnterZipArea;
    private PlaceAutoCompleteTextView mPlaceAutoComplete;
    private RadioGroup mUseWhatRadioGrp;

    private LocationManager mLocationManager;
    private FlexLocationAlertListener mFlexLocationAlertListener;

    /**
     * Set in setAlertOptions each time the dialog is shown and reused by onClick, so the OK result
     * reflects the state when the dialog was shown, not when the button was pressed.
     */
    private boolean mGpsEnabled = false;

    /**
     * Cancel reaches onFlexLocationSettingsCancel. OK reaches onFlexLocationSettingsOK with the
     * marker, with null for device location while location is off, or with the entered text.
     */
    public interface FlexLocationAlertListener
    {
        public void onFlexLocationSettingsCancel();
        public void onFlexLocationSettingsOK(String city_zip);
    }

    public FlexLocationSettingsAlert(SmartModuleActivity activity, FlexLocationAlertListener flexLocationAlertListener)
    {
        super(activity, R.layout.dialog_flex_location_settings_layout, R.string.location_settings_title, 0);
        mFlexLocationAlertListener = flexLocationAlertListener;

        mLocationManager = LocationManager.getInstance();

        mCancelBtn = (Button) mAlertDlgView.findViewById(R.id.LocSettingsDlg_Cancel_BtnId);
        mOkBtn = (Button) mAlertDlgView.findViewById(R.id.LocSettingsDlg_OK_BtnId);
        mCancelBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);

        mEnableLocSrvLabel = (TextView) mAlertDlgView.findViewById(R.id.LocSettingsDlg_EnableLocService_LabelId);
        mEnterZipArea = (RelativeLayout) mAlertDlgView.findViewById(R.id.LocSettingsDlg_EnterZip_AreaId);

        mPlaceAutoComplete = (PlaceAutoCompleteTextView) mAlertDlgView.findViewById(R.id.LocSettingsDlg_PlacesAutoComplete);

        mUseWhatRadioGrp = (RadioGroup) mAlertDlgView.findViewById(R.id.LocSettingsDlg_UseWhat_RadioGrpId);
        mUseWhatRadioGrp.setOnCheckedChangeListener(this);
    }

    /**
     * Option setup runs after the base show on every display, so the radio state and the GPS flag
     * are refreshed each time.
     */
    @Override
    public void showAlert(boolean bCancellable)
    {
        super.showAlert(bCancellable);

        mPlaceAutoComplete.initPlaceListAdapter(mSmartActivity);

        setAlertOptions();
    }

    /**
     * When location is on, the stored preference is overwritten with the GPS choice and treated as
     * 1; otherwise the stored value decides. For example, with location off and a stored 2, the
     * zip radio is checked and the saved city or zip is filled in. A value outside 0 to 3 leaves
     * the radio group unchanged.
     */
    private void setAlertOptions()
    {
        mGpsEnabled = mLocationManager.isLocationEnabled();
        int loc_preference;
        if(mGpsEnabled)
        {
            SettingsPrefs.setFlexLocationUseGPS(mSmartActivity);
            loc_preference = 1;
        }
        else
            loc_preference = SettingsPrefs.getFlexLocationSettings(mSmartActivity);

        DebugLog.d("loc setting=" + loc_preference, "mGpsEnabled" + mGpsEnabled);

        // 0: none, 1: device location, 2 and 3: city or zip
        switch(loc_preference)
        {
            case 1:
                mUseWhatRadioGrp.check(R.id.LocSettingsDlg_UseLoc_RadioId);
                mEnableLocSrvLabel.setVisibility(View.VISIBLE);
                // The label reads as enabled only when location is on. A stored preference of 1
                // with location off reaches this case too, and then the label prompts the user to
                // enable the service.
                mEnableLocSrvLabel.setText(mGpsEnabled? R.string.location_settings_enabled : R.string.location_settings_enable_loc_service);
                break;
            case 2:
            case 3:
                mUseWhatRadioGrp.check(R.id.LocSettingsDlg_UseZip_RadioId);
                mPlaceAutoComplete.setText(SettingsPrefs.getFlexLocationCityZip(mSmartActivity));
                break;
            case 0:
                mUseWhatRadioGrp.check(R.id.LocSettingsDlg_UseZip_RadioId);
                break;
        }
    }

    /**
     * Cancel always dismisses and notifies. OK with no radio checked gets -1 from
     * getCheckedRadioButtonId and does nothing.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.LocSettingsDlg_Cancel_BtnId)
        {
            mAlertDlg.dismiss();
            mFlexLocationAlertListener.onFlexLocationSettingsCancel();
        }
        else if (viewId == R.id.LocSettingsDlg_OK_BtnId)
        {
            String city_or_zip = "";
            int checkedId = mUseWhatRadioGrp.getCheckedRadioButtonId();

            // Dismisses before notifying. With location off the listener receives null rather than
            // the marker.
            if(checkedId ==  R.id.LocSettingsDlg_UseLoc_RadioId) // use device location
            {
                mAlertDlg.dismiss();
                if(mGpsEnabled)
                    mFlexLocationAlertListener.onFlexLocationSettingsOK(LOCATION_SETTINGS_USE_CURRENT_SELECTED);
                else // location not enabled
                    mFlexLocationAlertListener.onFlexLocationSettingsOK(null);
            }
            else if (checkedId ==  R.id.LocSettingsDlg_UseZip_RadioId )
            {
                // validate the city or zip entry
                city_or_zip = mPlaceAutoComplete.getInputText();

                DebugLog.d("input=" + city_or_zip);
                // The zip format is tried before the city format, and either valid form dismisses
                // the dialog. Text that matches neither shows a long toast and leaves the dialog
                // open for correction.
                if(LocationUtilities.isValidZipCode(city_or_zip))
                {
                    mAlertDlg.dismiss();
                    if(IGNORE_SAME_ADDRESS || !isSameCityOrZip(city_or_zip))
                        mFlexLocationAlertListener.onFlexLocationSettingsOK(city_or_zip);
                }
                else if(LocationUtilities.isValidCityAddress(city_or_zip))
                {
                    mAlertDlg.dismiss();
                    if(IGNORE_SAME_ADDRESS || !isSameCityOrZip(city_or_zip))
                        mFlexLocationAlertListener.onFlexLocationSettingsOK(city_or_zip);
                }
                else
                    Toast.makeText(mSmartActivity, R.string.location_settings_invalid_city_or_zip, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Views are looked up on the dialog only if the constructor left them null. Checking device
     * location shows the status label and hides the entry area; checking city or zip does the
     * reverse.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
    {
        if(mEnableLocSrvLabel == null)
            mEnableLocSrvLabel = (TextView) mAlertDlg.findViewById(R.id.LocSettingsDlg_EnableLocService_LabelId);
        if(mEnterZipArea == null)
            mEnterZipArea = (RelativeLayout) mAlertDlg.findViewById(R.id.LocSettingsDlg_EnterZip_AreaId);

        if(R.id.LocSettingsDlg_UseLoc_RadioId == checkedId)
        {
            mEnableLocSrvLabel.setVisibility(View.VISIBLE);
            mEnterZipArea.setVisibility(View.GONE);
        }
        else if (R.id.LocSettingsDlg_UseZip_RadioId == checkedId)
        {
            mEnableLocSrvLabel.setVisibility(View.GONE);
            mEnterZipArea.setVisibility(View.VISIBLE);
        }
    }

    private boolean isSameCityOrZip(String city_or_zip)
    {
        return false;
    }
}
