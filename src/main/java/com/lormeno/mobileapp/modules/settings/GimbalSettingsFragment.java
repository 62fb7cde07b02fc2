package com.lormeno.mobileapp.modules.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.gimbal.GimbalManager;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

/**
 * <p/>
 * A Settings fragment that extends SettingsFragment.  This lets us get the Gimbal
 * settings from the Smart Application preferences (key/value pairs)
 * <p/>
 * The attached activity is used to get the GimbalManager object.  Since our
 * gimbal module does not have any views on the screen this is what we must do to start and
 * get the gimbal tracking going.
 */
public class GimbalSettingsFragment extends SettingsFragment
{
    /**
     * Static so setGimbalServicesChkbox() can be called without a fragment reference. It holds the
     * checkbox of the most recently set-up fragment.
     */
    private static CheckBoxPreference sGimbalServicesChkbox;
    private GimbalManager mGimbalMgr;
    private ConfigJsonModuleData mModuleData;
    private String mMboId;

    /**
     * Set the preference value
     */
    public static void setGimbalServicesChkbox(boolean value)
    {
        // Does nothing until a fragment has found the checkbox.
        if (sGimbalServicesChkbox != null)
        {
            sGimbalServicesChkbox.setChecked(value);
        }
    }

    /**
     * Create an instance of GimbalSettingsFragment
     */
    public static GimbalSettingsFragment newInstance(String mboId)
    {
        Bundle bundle = new Bundle();
        bundle.putString("key_mboId", mboId);
        GimbalSettingsFragment fragment = new GimbalSettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The manager is fetched before super.onCreate() because that call runs
        // setupPreferencesFromResources(), and the click listener it installs uses mGimbalMgr.
        mGimbalMgr = GimbalManager.getInstance(mActivity, mActivity.getApplication());

        // mMboId and mModuleData are still null while the preferences are built here; they are
        // only read from the arguments afterwards.
        super.onCreate(savedInstanceState);

        Bundle bundleArgs = getArguments();
        if (bundleArgs != null)
        {
            mMboId = bundleArgs.getString("key_mboId");
            mModuleData = AppConfigDataPrefs.getInstance(mActivity).getModuleConfigDataFromPrefs(mMboId);
        }
    }

    @Override
    public void onDestroy()
    {
        // Release the static checkbox if it belongs to this fragment.
        if (sGimbalServicesChkbox == findPreference(getString(R.string.gimbal_enable_preference_key)))
        {
            sGimbalServicesChkbox = null;
        }
        super.onDestroy();
    }

    /**
     * Replaces the base preferences entirely: super is not called, so the RSS, registration and
     * instruction entries are not added here.
     */
    @Override
    protected void setupPreferencesFromResources()
    {
        // Configure and show the app settings fragment
        addPreferencesFromResource(R.xml.gimbal_preferences);

        sGimbalServicesChkbox = (CheckBoxPreference) findPreference(getString(R.string.gimbal_enable_preference_key));

        if (sGimbalServicesChkbox != null)
        {
            // Check to see if the Gimbal services checkbox should be checked to start with
            setGimbalServicesChkbox(GimbalUtils.shouldGimbalActive(mActivity));

            // The platform toggles a CheckBoxPreference before calling this listener, so the
            // setChecked() calls below decide the final state.
            sGimbalServicesChkbox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    if (GimbalUtils.isGimbalEnabledInApp()) {

                        // The toggle follows the stored Gimbal state, not the checkbox's current
                        // state.
                        if (GimbalUtils.shouldGimbalActive(mActivity)) {
                            // Turn off Gimbal services
                            sGimbalServicesChkbox.setChecked(false);

                            mGimbalMgr.disableGimbal();

                        } else {

                            // With custom opt-in, the checkbox is not set here.
                            if (GimbalUtils.isUsingCustomOptIn()) {
                                mActivity.showCustomOptInMessage();

                            } else {
                                // Turn on Gimbal services
                                sGimbalServicesChkbox.setChecked(true);
                                mGimbalMgr.enableGimbal();
                            }
                        }

                    } else {
                        // Gimbal is not available in this app
                        sGimbalServicesChkbox.setChecked(false);
                        Toast.makeText(mActivity, R.string.gimbal_not_enabled_in_app, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
        }

        // Gimbal version preference key-value pair set here
        Preference version = findPreference(getString(R.string.gimbal_version_key));
        if (version != null) {
            version.setDefaultValue("4.01");
            version.setSummary("4.01");
            // Display-only, so the version cannot be edited.
            version.setEnabled(false); // this disables the ability to click the preference to show the dialog
        }

        // Shown each time the preferences are built while Gimbal is off in the app.
        if (!GimbalUtils.isGimbalEnabledInApp()) {
            Toast.makeText(getActivity(), R.string.gimbal_not_enabled_in_app, Toast.LENGTH_SHORT).show();
        }
    }
}
