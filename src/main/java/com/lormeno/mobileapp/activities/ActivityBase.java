/*
 * Base activity that hosts one module fragment at a time in R.id.module_layout and reacts to
 * module loader callbacks. When loading finishes, onModuleLoaderComplete passes the landing
 * fragment to launchModuleContainer, which adds any deep-link GUID to the fragment arguments and
 * swaps the fragment into the layout. Lifecycle methods tie the notification presenter and the
 * location manager to visibility: registered in onStart, cleared and stopped in onStop, location
 * restarted in onRestart. setInitialResolution and adjustUsableHeightForToolbarBottomNavView write
 * the shared static AppConstants.USABLE_WIDTH/USABLE_HEIGHT. The toolbar, bottom navigation and
 * flyout fields are never assigned in this class, so every method using them checks for null
 * first.
 */
package com.lormeno.mobileapp.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.components.SmartFlyoutMenu;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.managers.PresentNotification;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityBase extends AppCompatActivity implements OnModuleLoaderStateChange {

    /**
     * Set from getApplication() in onCreate, so it is null until then.
     */
    protected SmartApplication mSmartApp;
    /**
     * Never assigned in this class; when non-null, launchModuleContainer reads the deep-link GUID
     * from it before looking at the fragment's own arguments.
     */
    protected Uri mIntentData;
    protected FrameLayout mFrameLayout;
    protected ProgressBar mProgressView;
    /**
     * Holds the last fragment passed to launchModuleContainer.
     */
    protected Fragment mCurrentModuleContainer;
    /**
     * This field and the two below are only written through the setters at the end of the class
     * and are not read here.
     */
    protected KeywordProperty[] mCurModuleSearchKeywords;
    protected KeywordProperty[] mCurModuleRefineKeywords;
    protected boolean mCurModuleRefineMatchAll;
    protected SmartToolbar mSmartToolbar;
    protected SmartFlyoutMenu mFlyoutMenu;
    protected SmartBottomNavView mSmartBottomNav;
    /**
     * Starts true and changes only through setNeedsContentUpdate; this class never reads it
     * itself.
     */
    private boolean mNeedsContentUpdate=true;

    public final void setNeedsContentUpdate(boolean needsContentUpdate){mNeedsContentUpdate = needsContentUpdate;}
    public final boolean getNeedsContentUpdate(){return mNeedsContentUpdate;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.method(5);
        super.onCreate(savedInstanceState);
        mSmartApp = (SmartApplication)getApplication();
        debugFragments();
        // Location is set up on every create, stopped in onStop and started again in onRestart,
        // so it runs only while the activity is visible.
        LocationManager.initialize(this);
        DebugLog.method(6);
    }

    @Override
    protected void onStart(){
        super.onStart();
        PresentNotification.setActivity(this);
        PresentNotification.setActivity(this);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Location stopped in onStop starts again when the activity comes back, if permitted.
        if (PermissionUtils.isLocationPermissionsGranted(this)) {
            LocationManager.getInstance().setupPermissions();
        }
    }

    @Override
    protected void onResume(){
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "onResume()", "---");
        super.onResume();
    }

    @Override
    protected void onPause(){
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "onPause()", "---");
        super.onPause();
    }

    @Override
    protected void onStop(){
        DebugLog.method(5);
        super.onStop();
        // Clearing the activity reference pairs with the registration in onStart.
        PresentNotification.setActivity(null);
        PresentNotification.setActivity(null);
        LocationManager oLocationManager =  LocationManager.getInstance();
        // The null check covers getInstance returning no instance.
        if(oLocationManager != null)
        {
            oLocationManager.stopLocationManager();
        }
        DebugLog.method(6);
    }

    @Override
    protected void onDestroy(){
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "onDestroy()", "---");
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level){
        DebugLog.method(5);
        // The image memory cache is trimmed at every level, before the call reaches the
        // superclass.
        ImageManager.trimMemoryCache();
        super.onTrimMemory(level);
        DebugLog.m(level);
        DebugLog.method(6);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        DebugLog.method(5, outState);
        super.onSaveInstanceState(outState);
        DebugLog.method(6);
    }

    @Override
    public void onLowMemory(){
        DebugLog.method(7);
        super.onLowMemory();
    }

    @Override
    public void onModuleLoaderStart() {
        DebugLog.method(7);
    }

    @Override
    public void onModulePermissionsGranted() {
        DebugLog.method(7);
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData configJsonModuleData) {
        DebugLog.method(7, configJsonModuleData);
    }

    @Override
    public void onModuleContentTableReady() {
        DebugLog.method(7);
    }

    @Override
    public void onModuleContentReady() {

    }
    @Override
    public void onModuleLoaderComplete(Fragment moduleLandingFragment) {
        DebugLog.method(7, moduleLandingFragment);
        // Every completed load is pushed onto the back stack, so Back returns to the previous
        // module.
        launchModuleContainer(moduleLandingFragment, true);
    }

    @Override
    public void onModuleLoaderError(int stage) {
        // getMsgString turns the numeric stage into readable text for the log only.
        DebugLog.method(7, ModuleLoader.getMsgString(stage));
        // 14: permissions were not granted
        if(stage == 14) {
            PermissionUtils.toastPermissionNotGranted(this);
        }
    }

    public final SmartApplication getSmartApplication() {
        return mSmartApp;
    }

    public SmartToolbar getSmartToolbar() {
        return mSmartToolbar;
    }

    public SmartBottomNavView getSmartBottomNav() {
        return mSmartBottomNav;
    }

    public SmartFlyoutMenu getFlyoutMenu() {
        return mFlyoutMenu;
    }

    /**
     * Sets USABLE_WIDTH to the full display width and USABLE_HEIGHT to the display height minus
     * the status bar, e.g. 1080x1920 with a 72 px status bar gives 1080 and 1848.
     */
    public void setInitialResolution() {
        DebugLog.method(7);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Status bar height
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is not found, and then the status bar height
        // stays 0.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        AppConstants.USABLE_WIDTH = dm.widthPixels;
        AppConstants.USABLE_HEIGHT = dm.heightPixels - statusBarHeight;

        DebugLog.d("USABLE_WIDTH=" + AppConstants.USABLE_WIDTH, "USABLE_HEIGHT=" + AppConstants.USABLE_HEIGHT);
    }

    /**
     * Returns the fragment manager's own list when showVisible is false, a new list of only
     * visible fragments when it is true, and an immutable empty list when the manager reports null
     * or no fragments.
     */
    protected List<Fragment> getFragments(boolean showVisible) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty() && showVisible) {
            List<Fragment> fragsList = new ArrayList<>();
            for (Fragment fragment : fragments) {
                if (fragment.isVisible()) {
                    fragsList.add(fragment);
                }
            }
            return fragsList;
        } else if (fragments != null && !fragments.isEmpty()) {
            return fragments;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Logs nothing outside debug mode; null entries in the manager's list are skipped.
     */
    protected void debugFragments() {
        if (DebugLog.isInDebugMode()) {
            List<Fragment> fragments = getFragments(false);
            DebugLog.d("Current Fragments");
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    DebugLog.d("Fragment: ", "Added : " + fragment.isAdded(), "Visible : " + fragment.isVisible(), fragment);
                }
            }
        }
        super.onLowMemory();
    }

    /**
     * Recomputes from the display first, so repeated calls do not subtract twice. Only bars
     * currently shown are subtracted, e.g. 1848 minus a 168 px toolbar and a 147 px bottom nav
     * leaves 1533.
     */
    public void adjustUsableHeightForToolbarBottomNavView() {
        setInitialResolution();
        if(mSmartToolbar != null && mSmartToolbar.isShown()) {
            AppConstants.USABLE_HEIGHT -= mSmartToolbar.getHeight();
        }
        if(null != mSmartBottomNav && mSmartBottomNav.isShown()) {
            AppConstants.USABLE_HEIGHT -= mSmartBottomNav.getHeight();
        }
    }

    /**
     * Each bar is hidden only if it exists and is currently shown.
     */
    public void hideToolbarAndBottomNavView() {
        if(mSmartToolbar != null && mSmartToolbar.isShown()) {
            mSmartToolbar.hide();
        }
        if(null != mSmartBottomNav && mSmartBottomNav.isShown()) {
            mSmartBottomNav.hide();
        }
    }

    /**
     * The flyout drawer takes precedence, and the bottom nav is deactivated only when there is no
     * flyout. invalidateOptionsMenu rebuilds the options menu, and the static toolbar flag then
     * records the inactive state.
     */
    public void disableToolbarAndBottomNavView() {
        if(null != mFlyoutMenu) {
            mFlyoutMenu.disableDrawer();
        } else if(null != mSmartBottomNav) {
            mSmartBottomNav.setActive(false);
        }

        invalidateOptionsMenu();
        SmartToolbar.setToolbarActive(false);
    }

    public void enableToolbarAndBottomNavView() {
        if(mSmartToolbar != null) {
            // Toolbar visibility is decided for the module that LaunchedModules reports as
            // current.
            mSmartToolbar.showOrHide(this, LaunchedModules.getInstance().getCurrentModuleId());
        }

        if(null != mFlyoutMenu) {
            mFlyoutMenu.enableDrawer();
        } else if(null != mSmartBottomNav) {
            mSmartBottomNav.showOrHide();
            mSmartBottomNav.setActive(true);
        }

        invalidateOptionsMenu();
        SmartToolbar.setToolbarActive(true);
    }

    /**
     * The GUID comes from mIntentData first; only if that yields an empty value is the
     * "key_deeplink_uri_launch" Uri in the fragment arguments tried. A found GUID is stored with a
     * deep-link marker, and a missing arguments bundle is replaced by a new one so the keys can
     * always be written.
     */
    public final void launchModuleContainer(Fragment newModuleContainer, boolean addToBackStack) {
        DebugLog.method(7, newModuleContainer, addToBackStack);
        String moboiGuid = null;
        Bundle bundle = newModuleContainer.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        // If the Activity was launched through a deep link intent
        if(null != mIntentData) {
            moboiGuid = UriUtils.getGuidFromIntentData(mIntentData);
            DebugLog.d("deeplinkMboid=" + UriUtils.getMboIdFromIntentData(mIntentData));
        }
        // If the Module was launched through a deep link intent
        if(TextUtils.isEmpty(moboiGuid)) {
            Uri deepLinkUri  = bundle.getParcelable("key_deeplink_uri_launch");
            if(null != deepLinkUri) {
                moboiGuid = UriUtils.getGuidFromIntentData(deepLinkUri);
            }
            DebugLog.d("Intent deepLinkGuid=" + moboiGuid);
        }

        // Add any active moboi GUID if launched by deep link
        if (!TextUtils.isEmpty(moboiGuid)) {
            bundle.putString("key_guid", moboiGuid);
            bundle.putBoolean("key_is_deeplink_guid", true);
        }

        // Set the updated arguments
        newModuleContainer.setArguments(bundle);
        mCurrentModuleContainer = newModuleContainer;

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Whatever currently occupies module_layout is removed in the same transaction that adds
        // the new fragment, and the add is skipped if the fragment is already added.
        Fragment curModule = fragmentManager.findFragmentById(R.id.module_layout);
        FragmentTransaction trans = fragmentManager.beginTransaction();

        String curModuleIdStr = LaunchedModules.getInstance().getCurrentModuleId();
        boolean curModuleFromBottomNav = LaunchedModules.getInstance().isCurrentModuleFromBottomNav();
        DebugLog.d("curModule=" + curModule, "mCurrentModuleContainer=" + mCurrentModuleContainer, "currentModuleId=" + curModuleIdStr, "fromBottomNav=" + curModuleFromBottomNav);

        if (null != curModule) {
            trans.remove(curModule);
        }
        if (null != mCurrentModuleContainer && !mCurrentModuleContainer.isAdded()) {
            trans.add(R.id.module_layout, mCurrentModuleContainer);
        }

        if (addToBackStack && null != mCurrentModuleContainer) {
            // The back stack entry is tagged with the fragment's simple class name.
            trans.addToBackStack(mCurrentModuleContainer.getClass().getSimpleName());
        }

        // commitAllowingStateLoss lets the swap run even after the state has been saved, accepting
        // that it may not be restored.
        trans.commitAllowingStateLoss();
        if (DebugLog.isInDebugMode()) {
            DebugLog.f(fragmentManager);
        }
        DebugLog.method(6);
    }

    /**
     * A null moduleId uses the app-block flag; otherwise e.g. moduleId "42" reads
     * "instructional_view_completed_42". The preference defaults to false, so the screen shows
     * until something else stores true; this method does not set the flag.
     */
    public final void launchInstructionalFragment(Fragment instructionalFragment, String moduleId, boolean addToBackStack) {
        DebugLog.method(5, instructionalFragment, moduleId, addToBackStack);
        // Get the instructional view completed flag
        String flagRequestedName;
        if (moduleId == null) {
            flagRequestedName = "instructional_appblock_completed";
        } else {
            flagRequestedName = String.format("instructional_view_completed_%s", moduleId);
        }

        // Show Instructional Screen only if user has not seen it
        boolean instructionalViewCompleted = AppUtility.getBoolFromAppPrefs(this, flagRequestedName, false);
        if(!instructionalViewCompleted) {
            launchInstructionalFragment(instructionalFragment, addToBackStack);
        }
        DebugLog.method(6);
    }

    /**
     * Adds the fragment over module_container without removing what is there; a null fragment does
     * nothing. When useReplace is true the add goes on the back stack under the tag, so Back
     * removes it; otherwise the fragment itself gets the tag and is not on the back stack.
     */
    public final void launchInstructionalFragment(Fragment instructionalFragment, boolean useReplace) {
        DebugLog.method(5);
        String backStackTag = "InstructionalFragment";
        if (instructionalFragment !=null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            if (useReplace) {
                trans.add(R.id.module_container, instructionalFragment);
                trans.addToBackStack(backStackTag);
            }
            else {
                trans.add(R.id.module_container, instructionalFragment, backStackTag);
            }
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Plain commit, unlike launchModuleContainer, so this is meant to run before the state
            // is saved.
            trans.commit();
            if (DebugLog.isInDebugMode()) {
                DebugLog.f(fragmentManager);
            }
        }
        DebugLog.method(6);
    }

    /**
     * When useModuleInstructionalViewFlag is true the fragment is shown unconditionally; otherwise
     * the app-block completed flag is checked through the null moduleId overload.
     */
    public final void launchInstructionalFragment(Fragment instructionalFragment, boolean addToBackStack, boolean useModuleInstructionalViewFlag) {
        DebugLog.method(5, instructionalFragment, addToBackStack, useModuleInstructionalViewFlag);
        if (useModuleInstructionalViewFlag) {
            // Show the fragment without checking the completed flag
            launchInstructionalFragment(instructionalFragment, addToBackStack);
        } else {
            // Show root level instructional view only if not completed yet
            launchInstructionalFragment(instructionalFragment, null, addToBackStack);
        }
        DebugLog.method(6);
    }

    public void showProgressSpinner() {
        DebugLog.method(7);
        if (mFrameLayout != null && mProgressView != null) {
            // Bringing the spinner to the front of the frame layout makes it draw above the
            // sibling views before fading in.
            mFrameLayout.bringChildToFront(mProgressView);
            AnimationUtilities.fadeIn(mProgressView);
        }
    }

    public void hideProgressSpinner() {
        DebugLog.method(7);
        AnimationUtilities.fadeOut(mProgressView);
    }

    /**
     * The array reference is stored as given.
     */
    public final void setCurModuleSearchKeywords(KeywordProperty[] keywords) {
        mCurModuleSearchKeywords = keywords;
    }

    /**
     * matchAll is stored together with the keywords so the two always describe the same
     * refinement.
     */
    public final void setCurModuleRefineKeywords(KeywordProperty[] keywords, boolean matchAll) {
        mCurModuleRefineKeywords = keywords;
        mCurModuleRefineMatchAll = matchAll;
    }

}
