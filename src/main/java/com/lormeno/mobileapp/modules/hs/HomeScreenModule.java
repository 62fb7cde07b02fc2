/*
 * Runs the home screen module: it places a HomeScreenFragment in R.id.view_content and passes
 * canvas button clicks to a FlexButtonHandler. It also handles deep links stored in its arguments
 * under key_deeplink_uri_launch. When a link names a configured module, onCreateView starts a
 * ModuleLoader with this object as its state listener and returns no view. onModuleLoaderComplete
 * later attaches any guid from the link to the target fragment and launches it. The UpIconWrapper
 * home-screen flag is set true in onStart and false in onDestroyView.
 */
package com.lormeno.mobileapp.modules.hs;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.analytics.AnalyticsAgent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class HomeScreenModule extends SmartModuleBase implements View.OnClickListener,
        OnModuleLoaderStateChange {

    public static final int MAX_SIZE = 200;

    // used for handling all button clicks in this module
    private FlexButtonHandler mButtonClickHandler;

    /**
     * Guid from a deep link, stored by processDeeplinkIntentData and held until
     * onModuleLoaderComplete copies it into the target fragment's arguments under key_guid.
     */
    private String mHSDeepLinkGuid;

    public static HomeScreenModule newInstance() {
        return new HomeScreenModule();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so it exists before any canvas button click reaches onClick; it uses
        // the selected mboId, classification id and config data held by the base class.
        mButtonClickHandler = new FlexButtonHandler(mSmartActivity,
                mSelectedMboId, mClassificationId, mConfigJsonData);
    }

    @Override
    public void onStart() {
        // The flag is set before super.onStart and cleared again in onDestroyView.
        UpIconWrapper.setHomeScreenModuleStarted(true);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Method overrides super class to create the options menu,
     * depending on whether the toolbar is shown in the app config.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onCreateOptionsMenu()", menu, inflater, "---");
        }
        super.onCreateOptionsMenu(menu, inflater);

        // Cleared after the super call, then refilled with one of two item sets chosen by whether
        // the toolbar exists and is shown in the app config; 1 or 0 is passed as-is to
        // addItemsToMenu.
        mSmartOptionsMenu.clearMenu();

        if (mSmartToolbar != null && mSmartToolbar.isShownInAppConfig()) {
            mSmartOptionsMenu.addItemsToMenu(menu, 1);
        } else {
            mSmartOptionsMenu.addItemsToMenu(menu, 0);
        }
    }

    @Override
    public void onDestroyView() {
        UpIconWrapper.setHomeScreenModuleStarted(false);
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change launches a fresh HomeScreenModule rather than adjusting this one,
        // so the home screen is rebuilt for the new configuration.
        mSmartActivity.launchModuleContainer(new HomeScreenModule(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onCreateView()", inflater, container, savedInstanceState, "---");
            DebugLog.d("mModuleConfigXmlData.mNavDisplayName: " + mModuleConfigData.displayName);
        }

        // check for DeepLinking parameter
        Bundle args = getArguments();
        if (args != null) {
            Uri uri = args.getParcelable("key_deeplink_uri_launch");

            // For HS, check if linked module is valid mbo id, if not return a toast error message
            if (uri != null) {
                // On success the key is removed so this instance does not act on the same link
                // again, and null is returned because the loader will launch the linked module.
                if (processDeeplinkIntentData(uri)) {
                    args.remove("key_deeplink_uri_launch");

                    // the module loader launches the linked module
                    return null;
                }

                // Reached when the link was not handled: a host other than launch, the home
                // target, an mboId failing isValidString, or an mboId with no module config.
                // Unless tryLaunchAttachedDeeplink removes the key, inflateModuleFragment below
                // still finds it and skips adding the HomeScreenFragment.
                tryLaunchAttachedDeeplink();
            }
        }

        // null is passed instead of savedInstanceState to the super class.
        View view = super.onCreateView(inflater, container, null);

        inflateModuleFragment();

        return view;
    }

    @Override
    protected void inflateModuleFragment() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "inflateModuleFragment()", "---");
        }

        Bundle args = getArguments();
        // The HomeScreenFragment is added only when no deep-link Uri is pending in the arguments.
        if (args == null || !args.containsKey("key_deeplink_uri_launch")) {

            ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content,
                    HomeScreenFragment.newInstance(), null, false, true);
        }
    }

    @Override
    public void onClick(View view) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onClick()", view, "---");
        }

        // Only views implementing ViewInterface, which the canvas gave this listener, are handed
        // to the button handler.
        if (view instanceof ViewInterface) {

            ViewInterface button = (ViewInterface) view;
            mButtonClickHandler.processClick(button, false);
        }
    }

    private boolean processDeeplinkIntentData(Uri data) {
        String scheme = data.getScheme();
        String auth = data.getAuthority();
        String host = data.getHost();
        String path = data.getPath();
        String query = data.getQuery();

        String mboId;
        String guid;

        // This guid is only logged; the stored value comes from UriUtils.getGuidFromIntentData
        // further down.
        guid = data.getQueryParameter("guid");

        DebugLog.d(String.format("data uri=%s", data.toString()));
        DebugLog.d(String.format("schme=%s, auth=%s, host=%s, path=%s\n query:%s, quid:%s",
                scheme, auth, host, path, query, guid));

        // Example: host launch with an mboId that has a module config starts the loader and
        // returns true. Host launch with mboId home, any other host, or an mboId failing
        // isValidString returns false without a toast.
        if ("launch".equals(host)) {

            mboId = UriUtils.getMboIdFromIntentData(data);
            DebugLog.d("mboId=" + mboId);

            if ("home".equals(mboId)) {
                DebugLog.d("launch home");

            } else if (AppUtility.isValidString(mboId)) {
                // check for guid
                mHSDeepLinkGuid = UriUtils.getGuidFromIntentData(data);

                ConfigJsonModuleData cmxd = AppConfigDataPrefs.getInstance(mSmartActivity)
                        .getModuleConfigDataFromPrefs(mboId);

                if (cmxd != null) {
                    hsStartModule(cmxd.id);
                    return true;
                } else {
                    // Only the unknown-module case shows the invalid-deeplink toast, and the
                    // method still returns false, so onCreateView falls through to the normal home
                    // screen path.
                    Toast.makeText(mSmartActivity, R.string.Invalid_deeplink, Toast.LENGTH_SHORT).show();
                    DebugLog.d("Module not found: mboId=" + mboId);
                }
            }
        }
        return false;
    }

    private void hsStartModule(String moduleId) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "hsStartModule()", moduleId, "---");
        }

        // A new loader is made for each launch, with this module as its OnModuleLoaderStateChange
        // callback.
        ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity, this);
        moduleLoader.start(moduleId, false);
    }

    //======================================================
    // OnModuleLoaderStateChange callbacks
    //======================================================
    public void onModuleLoaderStart() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onModuleLoaderStart()", "---");
        }
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData cmxd) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onModuleConfigDataReady()", cmxd, "---");
        }
    }

    @Override
    public void onModuleContentTableReady() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onModuleContentTableReady()", "---");
        }
    }

    @Override
    public void onModuleContentReady() {
    }

    @Override
    public void onModulePermissionsGranted() {
    }

    @Override
    public void onModuleLoaderComplete(Fragment targetFragment) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onModuleLoaderComplete()", targetFragment, "---");
        }
        DebugLog.d("mHSDeepLinkGuid=" + mHSDeepLinkGuid);
        if (AppUtility.isValidString(mHSDeepLinkGuid)) {
            // Existing arguments of the target are kept and the guid is added; a target with no
            // arguments gets a new Bundle.
            Bundle targetArgs = targetFragment.getArguments();
            if (targetArgs == null) {
                targetArgs = new Bundle();
            }
            targetArgs.putString("key_guid", mHSDeepLinkGuid);
            targetFragment.setArguments(targetArgs);
            // Cleared so the guid is attached to one launched module only.
            mHSDeepLinkGuid = null;
        }

        mSmartActivity.launchModuleContainer(targetFragment, true);
    }

    @Override
    public void onModuleLoaderError(int errorCode) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onModuleLoaderError()", ModuleLoader.getMsgString(errorCode), "---");
        }

        // error code 14: a required permission was not granted
        if (errorCode != 14) {
            // Every code other than 14 shows the generic module loader error.
            AppUtility.showError(mSmartActivity, R.string.module_loader_error);
        } else {
            PermissionUtils.toastPermissionNotGranted(mSmartActivity);
        }
    }

    //==========================================
    // analytics
    //==========================================

    @Override
    protected void logAnalytics() {
        // Logs under the AppBlocks category with the module's display name and data type and an
        // empty final value.
        AnalyticsAgent.logEvent(mSmartActivity, "AppBlocks",
                mModuleConfigData.displayName, mModuleConfigData.dataType, "");
    }

}
