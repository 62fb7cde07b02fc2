/*
 * Builds a preference screen for a SmartModuleActivity from up to three XML preference resources,
 * each added only when its flag on the SmartApplication is set, and wires click handlers that load
 * the registration module or push an instructional fragment. onAttach must supply the activity
 * before onCreate, which reads the application from it and then calls
 * setupPreferencesFromResources, the hook subclasses override. The fragment is also the
 * ModuleLoader's listener: a loaded fragment is tagged to open its registration detail view and
 * handed to the activity. While resumed it paints its container white, then clears it to
 * transparent on pause.
 */
package com.lormeno.mobileapp.modules.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.instructions.InstructionalModule;
import com.lormeno.mobileapp.modules.settings.preference.PreferenceFragment;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SettingsFragment extends PreferenceFragment implements OnModuleLoaderStateChange
{
    /**
     * Set only when the attached context is a SmartModuleActivity; onCreate uses it without a null
     * check, so this fragment expects to live in such an activity.
     */
    protected SmartModuleActivity mActivity;

    /**
     * The container handed to onCreateView, kept so onResume and onPause can switch its background
     * colour.
     */
    protected ViewGroup mBackground;
    protected SmartApplication mSmartApplication;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof SmartModuleActivity)
        {
            this.mActivity = (SmartModuleActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mSmartApplication = mActivity.getSmartApplication();

        // Runs after mSmartApplication is set because the default implementation reads its module
        // flags; GimbalSettingsFragment overrides it to add its own resource instead.
        setupPreferencesFromResources();
    }

    protected void setupPreferencesFromResources()
    {
        if (mSmartApplication.isEnableRSSModulePref())
        {
            addPreferencesFromResource(R.xml.rss_settings);
        }

        if (mSmartApplication.isEnableRegistrationModulePref())
        {
            addPreferencesFromResource(R.xml.registration_settings);

            // Looked up by this literal key, which has to match the key declared in the
            // registration_settings resource for the listener to be attached.
            findPreference("Registration Pref Key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    DebugLog.d("Registration Preferences Clicked");

                    // Do we have registration data from the server?
                    ConfigJsonModulesTable modulesTable = ConfigJsonModulesTable.getInstance(mActivity);
                    ModuleLoader moduleLoader = new ModuleLoader(mActivity);
                    // This fragment receives the loader's callbacks, so a successful load ends in
                    // onModuleLoaderComplete.
                    moduleLoader.setStateChangeListener(SettingsFragment.this);

                    ListDataTable moduleDataTable = new ListDataTable(mActivity, modulesTable.getModuleMboId("Registration"));

                    // The registration module is loaded only when its list table, found by the
                    // module's MboId, holds data; otherwise the click is consumed and nothing
                    // happens.
                    if (!moduleDataTable.isEmptyOrNotExists())
                    {
                        moduleLoader.start(modulesTable.getRegistrationModuleId(), false);
                    }
                    return true;
                }
            });
        }

        if (mSmartApplication.isEnableInstructionModulePref())
        {
            addPreferencesFromResource(R.xml.instruction_preferences);

            findPreference(getResources().getString(R.string.instruction_module_preference_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();

                    InstructionalModule iModule = InstructionalModule.newInstance(mActivity);

                    if (iModule != null) {

                        // getId() is this fragment's own container id, so the instructional
                        // fragment is added over this screen, and the back-stack entry lets Back
                        // remove it again.
                        transaction.add(getId(), iModule);
                        transaction.addToBackStack(null);

                        // Fragment transition effect
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                        transaction.commit();
                    }

                    return true;
                }
            });
        }
    }

    /*
     **  Is the the main fragment in this module?
     */
    public boolean isModuleRootFragment()
    {
        // Always true, so the settings screen is treated as the root of its module.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mBackground = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Tell the SmartToolbar to hide the flyout icon and display the back arrow instead
        if (mActivity != null && mActivity.getSmartToolbar() != null && mActivity.getSmartToolbar().getUpIconWrapper() != null)
        {
            mActivity.getSmartToolbar().getUpIconWrapper().showFlyoutOrBackIcon(this);
            // Registered as the current module fragment only when the toolbar and its up-icon
            // wrapper both exist.
            LaunchedModules.getInstance().setCurrentModuleFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having stored the container; white while shown, reset to fully
        // transparent in onPause.
        mBackground.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBackground.setBackgroundColor(0x00000000);
    }

    /**
     * ModuleLoader callbacks
     */
    @Override
    public void onModuleLoaderComplete(Fragment fragment)
    {
        // Show the registration detail view in the loaded module
        Bundle bundle = new Bundle();

        // Tells the loaded module to open its registration detail view rather than its default
        // screen.
        bundle.putString("key_shown_fragment_type", "reg_show_detail_view");
        fragment.setArguments(bundle);

        mActivity.launchModuleContainer(fragment, true);
    }

    @Override
    public void onModuleLoaderError(int errorCode)
    {
        String errorMsg = ModuleLoader.getMsgString(errorCode);
        // The message is only logged; code 14 is the only error that gives the user feedback.
        DebugLog.d("errorMsg=" + errorMsg);

        // Status 14: required permission was not granted
        if (errorCode == 14)
        {
            PermissionUtils.toastPermissionNotGranted(mActivity);
        }
    }

    /**
     * The remaining loader callbacks need no action on this screen.
     */
    @Override
    public void onModuleContentReady() {}

    @Override
    public void onModuleContentTableReady() {}

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {}

    @Override
    public void onModuleLoaderStart() {}

    @Override
    public void onModulePermissionsGranted() {}

}
