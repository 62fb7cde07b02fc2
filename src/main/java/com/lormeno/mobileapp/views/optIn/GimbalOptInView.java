/*
 * Gimbal opt-in screen built on OptInView. newInstance packs the module's display name for the
 * toolbar, the config URL, the mboId and the current Gimbal setting into the arguments. A static
 * flag marks the opt-in as showing from onCreate to onDestroy, and back is blocked for that span
 * except while a link opens a web overlay. onStart swaps in the toolbar title and saves the old
 * one, and onStop puts it back along with bar visibility. Submit and cancel both record the
 * one-shot opt-in, pop this screen, and restore the bars and up icon; submit enables Gimbal, while
 * cancel resets the settings checkbox to its prior value.
 */
package com.lormeno.mobileapp.views.optIn;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.components.gimbal.GimbalManager;
import com.lormeno.mobileapp.components.gimbal.GimbalPrefs;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.settings.GimbalSettingsFragment;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

public class GimbalOptInView extends OptInView {
    public static final String GIMBAL_OPTIN_TAG = "gimbal_opt_in";

    //-- these keys are for passing data to the opt-in view
    private static final String KEY_TOOLBAR     = "toolbar_key";
    private static final String KEY_GIMBAL_ENABLED      = "gimbal_enabled";
    /**
     * Static, so it is shared across instances and read through isShowingGimbalOptIn.
     */
    private static boolean sShowingGimbalOptIn;

    private String oldToolbarTitle;

    public static boolean isShowingGimbalOptIn() {
        return sShowingGimbalOptIn;
    }

    public static void setShowingGimbalOptIn(boolean showingGimbalOptIn) {
        sShowingGimbalOptIn = showingGimbalOptIn;
    }

    public static GimbalOptInView newInstance(Context context, String configUrl, String mboId, boolean gimbalEnabled) {
        AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(context);
        String toolbarText = String.valueOf(prefs.getModuleConfigDataFromPrefs(mboId).displayName);

        Bundle args = new Bundle();
        args.putString(KEY_TOOLBAR, toolbarText);
        args.putString("key_configUrl", configUrl);
        args.putString("key_mboId", mboId);
        args.putBoolean(KEY_GIMBAL_ENABLED, gimbalEnabled);

        GimbalOptInView instance = new GimbalOptInView();
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already true while the base class loads config
        // or starts a download.
        setShowingGimbalOptIn(true);
        super.onCreate(savedInstanceState);
        setBlockBack(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    @Override
    public void onStart() {
        UpIconWrapper.setsOptInViewStarted(true);
        super.onStart();
        Bundle bundle = getArguments();

        /*
            In here we replace the existing toolbar title with the specific toolbar text needed
            for the opt-in screen.  We save the value coming in so we can restore it later.
        */
        if (mSmartToolbar != null && bundle.containsKey(KEY_TOOLBAR)) {
            // The current title is saved before it is replaced, so onStop can restore it.
            oldToolbarTitle = mSmartToolbar.getToolbar().getTitle().toString();
            mSmartToolbar.setToolbarTitle(200, bundle.getString(KEY_TOOLBAR));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        UpIconWrapper.setsOptInViewStarted(false);

        /*
            If the toolbar's property to show its content is set to true in the AppConfig data
            we call the routine that will make the toolbar visible and set the title attribute
            back to the value that was there when we came into the opt in screen.
        */
        if (mSmartToolbar != null && mSmartToolbar.isShownInAppConfig()) {
            // The title and visibility are restored only when the app config shows the toolbar;
            // otherwise it stays as the opt-in left it.
            mSmartToolbar.setToolbarTitle(oldToolbarTitle);
            mSmartToolbar.showOrHide(mSmartActivity, mModuleConfigData.id);
        }

        if (mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig()) {
            mSmartBottomNav.showOrHide();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        setShowingGimbalOptIn(false);
        setBlockBack(false);
        super.onDestroy();
    }

    @Override
    void handleOptInSubmit() {
        // The one-shot opt-in is recorded on both submit and cancel, so answering either way
        // counts.
        GimbalPrefs.setOneShotOptInTaken(mSmartActivity);
        GimbalManager gimbalMgr = GimbalManager.getInstance(mSmartActivity, mSmartApplication);
        gimbalMgr.enableGimbal();
        // The pop comes first so that getCurrentViewFragment returns the fragment underneath when
        // choosing between the flyout and back icon.
        mSmartActivity.smartPopBackStackImmediate(false);          // remove the opt in view

        mSmartActivity.enableToolbarAndBottomNavView();
        Fragment currentFrag = mSmartActivity.getCurrentViewFragment();

        if (mSmartToolbar != null && mSmartToolbar.getUpIconWrapper() != null) {
            mSmartToolbar.getUpIconWrapper().showFlyoutOrBackIcon(currentFrag);
        }
    }

    @Override
    void handleCancel() {
        GimbalPrefs.setOneShotOptInTaken(mSmartActivity);

        Bundle bundle = getArguments();

        if (bundle != null ) {
            // Restores the checkbox to the Gimbal setting passed in at creation, defaulting to
            // false if the argument is absent.
            boolean wasGimbalEnabled = bundle.getBoolean(KEY_GIMBAL_ENABLED, false);
            GimbalSettingsFragment.setGimbalServicesChkbox(wasGimbalEnabled);
        }

        mSmartActivity.smartPopBackStackImmediate(false);          // remove the opt in view

        mSmartActivity.enableToolbarAndBottomNavView();
        Fragment currentFrag = mSmartActivity.getCurrentViewFragment();

        if (mSmartToolbar != null && mSmartToolbar.getUpIconWrapper() != null) {
            mSmartToolbar.getUpIconWrapper().showFlyoutOrBackIcon(currentFrag);
        }
    }

    @Override
    void handleOverridingUrl(String url) {
        // Back is unblocked for the web overlay, while the showing flag stays true.
        setShowingGimbalOptIn(true);
        setBlockBack(false);
        ModuleUtilities.launchWebviewOverlay(mSmartActivity, url, true);
    }
}
