package com.lormeno.mobileapp.components.ui_widgets;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.modules.lists.ListFragmentBase;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.modules.settings.SettingsFragment;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Wrapper for SmartModuleActivity Flyout and Up icons on the toolbar.
 */
public class UpIconWrapper {
    /**
     * Static flags set while those flows run. They are shared by every wrapper and read on each
     * icon decision.
     */
    private static boolean sRegistrationStarted;
    private static boolean sInstructionalModuleStarted;
    private static boolean sHomeScreenModuleStarted;
    private static boolean sOptInViewStarted;

    public static void setRegistrationModuleStarted(boolean started) {
        sRegistrationStarted = started;
    }
    public static void setInstructionalModuleStarted(boolean started) {
        sInstructionalModuleStarted = started;
    }
    public static void setHomeScreenModuleStarted(boolean started) {
        sHomeScreenModuleStarted = started;
    }
    public static void setsOptInViewStarted(boolean started) { sOptInViewStarted = started; }

    private SmartModuleActivity mActivity;

    /**
     * Constructor
     * @param activity SmartModuleActivity
     */
    public UpIconWrapper(SmartModuleActivity activity) {
        super();
        mActivity = activity;
    }

    /**
     * Set the Flyout menu or Back button icon on the toolbar.
     * @param fragment Fragment which is used to pull other information: module id, module type.
     */
    public void showFlyoutOrBackIcon(Fragment fragment) {
        // Everything defaults to false or null, so fragment types without a module id are decided
        // only by the default landing id, the current module id and the static flags.
        boolean rootFragment = false, fromFlyoutOrBottomnav = false, fromSplashScreen = false;
        String fragmentModuleId = null, currentModuleId, defaultLandingModuleId, moduleType = null;

        // pull values from the fragment being loaded to determine whether to
        // set the icon to be flyout or Up
        LaunchedModules launchedModules = LaunchedModules.getInstance();
        // Only the Smart* subclasses supply a module id. Any other fragment type returns below and
        // leaves the icon and toolbar state unchanged.
        if (fragment instanceof FragmentBase) {
            FragmentBase fragmentBase = (FragmentBase) fragment;
            rootFragment = fragmentBase.isModuleRootFragment();
            if (fragment instanceof SmartFragmentBase) {
                SmartFragmentBase smartFragmentBase = (SmartFragmentBase) fragment;
                fragmentModuleId = smartFragmentBase.getModuleId();
                fromFlyoutOrBottomnav = launchedModules.isModuleFromFlyoutOrBottomNav(fragmentModuleId);
                fromSplashScreen = launchedModules.isModuleFromSplashScreen(fragmentModuleId);
            }
        } else if (fragment instanceof ListFragmentBase) {
            ListFragmentBase listFragmentBase = (ListFragmentBase) fragment;
            rootFragment = listFragmentBase.isModuleRootFragment();
            if (fragment instanceof SmartListFragmentBase) {
                SmartListFragmentBase smartListFragmentBase = (SmartListFragmentBase) fragment;
                fragmentModuleId = smartListFragmentBase.getModuleId();
                fromFlyoutOrBottomnav = launchedModules.isModuleFromFlyoutOrBottomNav(fragmentModuleId);
                fromSplashScreen = launchedModules.isModuleFromSplashScreen(fragmentModuleId);
            }
        } else if (fragment instanceof SettingsFragment) {
            SettingsFragment settingsFragment = (SettingsFragment) fragment;
            rootFragment = settingsFragment.isModuleRootFragment();
            // The settings fragment has no module id of its own, so the currently launched
            // module's id is used.
            fragmentModuleId = launchedModules.getCurrentModuleId();
            fromFlyoutOrBottomnav = launchedModules.isModuleFromFlyoutOrBottomNav(fragmentModuleId);
            fromSplashScreen = launchedModules.isModuleFromSplashScreen(fragmentModuleId);
        } else {
            // if we get here, didn't find a fragment that is determinable as module root/home
            return;
        }
        // The module type is only looked up for the log line below.
        if (!TextUtils.isEmpty(fragmentModuleId)) {
            ConfigJsonModuleData configDataModule = AppConfigUtility.getModuleConfigByModuleId(mActivity, fragmentModuleId);
            if (configDataModule != null) {
                moduleType = configDataModule.dataType;
            }
        }

        // for development debugging
        defaultLandingModuleId = ModuleUtilities.getIdForDefaultLanding(mActivity);
        // Both ids feed the decision below as well as the log.
        currentModuleId = launchedModules.getCurrentModuleId();
        DebugLog.d(
                "fragmentModuleId=" + fragmentModuleId,
                "currentModuleId=" + currentModuleId,
                "defaultLandingModuleId=" + defaultLandingModuleId,
                "moduleType=" + moduleType,
                "fromFlyoutOrBottomnav=" + fromFlyoutOrBottomnav,
                "rootFragment=" + rootFragment);

        // if home screen module started, or if module id is equal to default landing module id,
        // or if current module id is equal to default landing module id, show flyout menu icon;
        // toolbar and bottom nav view are disabled while instructional/registration/opt-in is running
        if (sHomeScreenModuleStarted
                || defaultLandingModuleId.equals(fragmentModuleId)
                || defaultLandingModuleId.equals(currentModuleId)) {
            // On the landing path, the flyout icon is shown while any of these flows runs, but
            // showFlyoutIcon(false) only skips enabling the drawer; it does not disable it.
            if (sInstructionalModuleStarted || sRegistrationStarted || sOptInViewStarted) {
                mActivity.disableToolbarAndBottomNavView();
                showFlyoutIcon(false);
            } else {
                mActivity.enableToolbarAndBottomNavView();
                showFlyoutIcon(true);
            }

        } else {
            // if instructional or registering and launched from splash, show flyout menu icon, but disable it, disable bottom nav
            if (sInstructionalModuleStarted || sRegistrationStarted || sOptInViewStarted) {
                // Off the landing path, a running flow that was not launched from the splash
                // screen changes nothing. The previous icon and toolbar state stay.
                if (fromSplashScreen) {
                    mActivity.disableToolbarAndBottomNavView();
                    showFlyoutIcon(false);
                }

            // if from flyout menu or bottom nav and the root module is launching, show flyout menu and keep toolbar enabled
            } else if (fromFlyoutOrBottomnav && rootFragment) {
                mActivity.enableToolbarAndBottomNavView();
                showFlyoutIcon(true);

            } else {
                // any other situation, show the back button, leave toolbar and bottom nav enabled
                mActivity.enableToolbarAndBottomNavView();
                showUpIcon();
            }
        }
    }

    /**
     * Show the Flyout icon on the toolbar with the option to enable/disable the drawer as well.
     * @param enableDrawer Enable drawer or not
     */
    public void showFlyoutIcon(boolean enableDrawer) {
        // The Up arrow is turned off first, so the drawer toggle's indicator is what syncState
        // draws.
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        SmartAppCredentials credentials = SmartAppCredentials.getInstance(mActivity);
        // Without a flyout, only the Up arrow is hidden and no drawer state is touched.
        if (credentials.hasFlyout() && mActivity.getFlyoutMenu() != null) {
            mActivity.getFlyoutMenu().setDrawerIndicatorEnabled(true);
            if (enableDrawer) mActivity.getFlyoutMenu().enableDrawer();
            mActivity.getFlyoutMenu().syncState();
            DebugLog.d(">>Flyout icon: syncState()");
        }
    }

    /**
     * Show the Up icon on the toolbar.
     */
    public void showUpIcon() {
        SmartAppCredentials credentials = SmartAppCredentials.getInstance(mActivity);
        if (credentials.hasFlyout() && mActivity.getFlyoutMenu() != null) {
            // The drawer is disabled while the Up icon shows, and the navigation click is routed
            // to back handling instead of opening the drawer.
            mActivity.getFlyoutMenu().setDrawerIndicatorEnabled(false);
            mActivity.getFlyoutMenu().disableDrawer();
            mActivity.getFlyoutMenu().setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SmartToolbar.isToolbarActive()) {
                        // Set before onBackPressed so the flag is already true when the back
                        // handling runs.
                        ModuleUtilities.sBackPressed = true;
                        mActivity.onBackPressed();
                    }
                }
            });
            mActivity.getFlyoutMenu().syncState();
            DebugLog.d(">>Up icon: syncState()");
        } else {
            // Without a flyout, the back listener goes directly on the toolbar's navigation
            // button.
            mActivity.getSmartToolbar().getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SmartToolbar.isToolbarActive()) {
                        ModuleUtilities.sBackPressed = true;
                        mActivity.onBackPressed();
                    }
                }
            });
        }
        // Enabled last, once the click listener is in place.
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
