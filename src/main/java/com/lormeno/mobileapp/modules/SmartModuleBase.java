/*
 * Base fragment for app modules that sets up shared helpers, applies the module's configuration to
 * the screen and keeps the app-wide record of the current module in sync. onAttach builds the
 * options-menu and bookmark helpers and the location manager. onCreate copies the module's config
 * row into shared preferences and configures the toolbar, bottom navigation and drawer. onStart
 * applies the orientation lock and the toolbar title. onResume handles a deeplinked item,
 * instructional screens and Gimbal, then points mCurrentModule at the LaunchedModules singleton's
 * data. The menu callbacks depend on the helpers built in onAttach, and onSaveInstanceState writes
 * out the mCurrentModule that onResume fills in.
 */
package com.lormeno.mobileapp.modules;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.DeeplinkHandler;
import com.lormeno.mobileapp.components.ModuleConfigJsonData;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.components.SmartClassesMenu;
import com.lormeno.mobileapp.components.SmartFlyoutMenu;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.components.launchedmodules.CurrentModule;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.hs.HomeScreenModule;
import com.lormeno.mobileapp.modules.instructions.InstructionalModule;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.modules.registration.RegistrationModule;
import com.lormeno.mobileapp.modules.settings.SettingsModule;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.instructional.InstructionalView;
import com.lormeno.mobileapp.views.optIn.GimbalOptInView;

import java.util.ArrayList;

/**
 * Base class for module fragments.
 */
public class SmartModuleBase extends SmartFragmentBase
{
    /**
     * Holds the module id and launch origin for this screen. onResume fills it, either by reusing
     * the LaunchedModules current module or by creating a new one. It is written to the saved
     * instance state and read back from it.
     */
    protected CurrentModule mCurrentModule;

    /**
     * Created in onAttach. The options-menu callbacks use it without a null check, so they rely on
     * onAttach having run first.
     */
    protected SmartOptionsMenu mSmartOptionsMenu;
    /**
     * Created in onAttach. It reports whether the selected item is bookmarked when the menu is
     * prepared, and it toggles that bookmark when the bookmark item is pressed.
     */
    protected SmartBookmarks mSmartBookmarks;
    /**
     * Shared instance, obtained after LocationManager.initialize in onAttach and available to
     * subclasses from then on.
     */
    protected LocationManager mLocationManager;

    /**
     * Set true when activity was launched.
     */
    protected boolean mLaunchingActivity;

    /**
     * Whether this is a flex module. Defaults to false.
     */
    protected boolean mFlexModule = false;

    protected String mShownFragmentType;

    /**
     * True only when the fragment arguments carried "laucnhed_from_udf" as true. When set,
     * setToolbarBottomNavViewVisibility hides the bottom navigation.
     */
    private boolean mFromUDF;

    public void setShownFragmentType(String shownFragmentType){
        mShownFragmentType = shownFragmentType;
    }

    /**
     * May return null before the first onResume has assigned a module.
     */
    public CurrentModule getCurrentModule(){
        return mCurrentModule;
    }

    /**
     * Builds the container through constructModuleContainer and hands it to the activity. The base
     * constructModuleContainer returns null, so without an override only the debug log runs.
     * onResume calls this for deeplinked item guids.
     */
    protected void relaunchModuleContainer(String selectedMboId, String selectedItemGuid, boolean addToBackStack){
        FragmentBase moduleFragment = constructModuleContainer(selectedMboId, selectedItemGuid);
        if(moduleFragment != null){
            mSmartActivity.launchModuleContainer(moduleFragment, addToBackStack);
        } else {
            DebugLog.d("Construct module failed.");
        }
    }

    /**
     * Constructs the module container for the given item. Returns null by default.
     */
    protected FragmentBase constructModuleContainer(String selectedMboId, String selectedItemGuid){
        // Subclasses override this; a null return makes relaunchModuleContainer log a failure and
        // launch nothing.
        return null;
    }

//********************************************************************************************************************************
//-----------------------------------------------Android OS life cycle methods while starting----------------------------------
//********************************************************************************************************************************

    @Override
    public void onAttach(Context context)
    {
        // Called first; the helpers below are built from mSmartActivity.
        super.onAttach(context);

        mSmartOptionsMenu = new SmartOptionsMenu(mSmartActivity);
        mSmartBookmarks = new SmartBookmarks(mSmartActivity);

        // Get the location manager, for any module that might need location data.
        LocationManager.initialize(mSmartActivity);
        // initialize runs before getInstance so the shared instance exists when it is fetched.
        mLocationManager = LocationManager.getInstance();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this, Android does not call onCreateOptionsMenu or the other menu callbacks for
        // this fragment.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if(args != null){
            // A missing key reads as false.
            mFromUDF = args.getBoolean("laucnhed_from_udf");
        }

        // Only when a module is selected, its config row is looked up by mbo id and copied into
        // shared preferences. A missing table or row skips this without error.
        if(mSelectedMboId != null){
            ConfigJsonModulesTable moduleTable = ConfigJsonModulesTable.getInstance(mSmartActivity);

            if(moduleTable != null){
                ModuleConfigJsonData moduleConfigData = moduleTable.queryConfigXmlModuleDataByMboId(mSelectedMboId);
                if(moduleConfigData != null){
                    moduleConfigData.saveConfigDataToSharedPrefs(mSmartActivity);
                }
            }
        }

        // onCreate, onStart and onResume all dereference mModuleConfigData, so it must already be
        // set when they run.
        if(DebugLog.isInDebugMode()){
            DebugLog.d("mGeneralConfigJsonData", mGeneralConfigJsonData);
            DebugLog.d("mModuleConfigXmlData", mModuleConfigData);
            DebugLog.d("mModuleConfigJO", mModuleConfigJO);
            DebugLog.d("id=" + mModuleConfigData.id);
        }

        if (mSmartToolbar != null)
        {
            mSmartToolbar.configToolbar(mModuleConfigData);
        }

        if(mSmartBottomNav != null){
            mSmartBottomNav.configBottomNavView();
        }

        //Remove the classes menu layout.
        SmartClassesMenu.clearLayout(mSmartActivity);

        //Set the user authentication module to false.
        mSmartActivity.setIsUserAuthModule(false);

        // Each module creation clears the user-auth and UDF flags on the activity.
        mSmartActivity.setIsUDF(false);

        // Re-enables the drawer whenever a module with a flyout menu is created.
        if(mSmartActivity.getFlyoutMenu() != null){
            mSmartActivity.getFlyoutMenu().enableDrawer();
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();

        //Set the rotation lock state.
        setRotateScreenSupport();

        //Load Bottom Navigation View.
        setToolbarBottomNavViewVisibility(mModuleConfigData.id);

        // The title is applied only while the toolbar is visible.
        if(mSmartToolbar != null && mSmartToolbar.isShown()){
            mSmartToolbar.setToolbarTitle(200, mModuleConfigData.displayName);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Nothing is written if no current module exists yet.
        if(mCurrentModule != null){
            outState.putString("key_current_module_id", mCurrentModule.getModuleId());
            outState.putInt("key_current_module_from", mCurrentModule.getLaunchedFrom());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);

        // Saved values are applied only to an existing CurrentModule; otherwise they are dropped
        // and onResume builds the module from LaunchedModules and the arguments instead.
        if(mCurrentModule != null && savedInstanceState != null){
            mCurrentModule.setModuleId(savedInstanceState.getString("key_current_module_id"));
            mCurrentModule.setLaunchedFrom(savedInstanceState.getInt("key_current_module_from"));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        setBackground();

        boolean isLaunchingDeeplinkGuid = isLaunchingDeeplinkGuid();

        DebugLog.d("mSelectedMboId=" + mSelectedMboId, "mSelectedItemGuid=" + mSelectedItemGuid, "launchingDeeplinkGuid=" + isLaunchingDeeplinkGuid, "mFlexModule=" + mFlexModule);
        // Relaunches only for non-flex modules that have an item guid and the deeplink-guid flag.
        // Example: guid "abc", flag true and not flex sends the container to the back stack and
        // sets the guid to null. On the next resume the guid is empty, so the same relaunch does
        // not repeat.
        if(!mFlexModule && !TextUtils.isEmpty(mSelectedItemGuid) && isLaunchingDeeplinkGuid){
            relaunchModuleContainer(mSelectedMboId, mSelectedItemGuid, true);
            mSelectedItemGuid = null;
        }

        // Shows the module's instructional view only when the config defines one and no fragment
        // tagged "InstructionalFragment" is already present. This keeps each resume from stacking
        // another copy.
        if(mConfigJsonData != null
                && mConfigJsonData.views != null
                && mConfigJsonData.views.instructionalViewData != null
                && getActivity().getSupportFragmentManager().findFragmentByTag("InstructionalFragment") == null){
            mSmartActivity.launchInstructionalFragment(InstructionalView.newInstance(mSelectedMboId), mSelectedMboId, false);
        }

        String defaultModuleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
        DebugLog.d("defaultModuleId=" + defaultModuleId);

		// Only the default landing module starts Gimbal, skipped while mLaunchingActivity is set,
		// and asks InstructionalModule for a view. newInstance may return null, in which case
		// nothing is shown.
		if(defaultModuleId != null && defaultModuleId.equals(mModuleConfigData.id)) {

            //Launch Gimbal.
            if(!mLaunchingActivity){
                if(GimbalUtils.isGimbalEnabledInApp()){
                    mSmartActivity.startGimbal();
                }
            }

            //Use the InstructionalModule to get a smart instructional view.
            InstructionalModule instructionalView = InstructionalModule.newInstance(mSmartActivity);
            if(instructionalView != null){
                mSmartActivity.launchInstructionalFragment(instructionalView, null, false);
            }
		}

        // If LaunchedModules already tracks this module id as current, its object is shared
        // directly. Otherwise this fragment's object is created or updated and then pushed into
        // LaunchedModules.
        LaunchedModules launchedModules = LaunchedModules.getInstance();

        //Update the current module with the latest info.
        if(mModuleConfigData.id.equals(LaunchedModules.getInstance().getCurrentModuleId())){
            mCurrentModule = launchedModules.getCurrentModule();
        } else {
            //Instantiate the current module if null and update.
            if(mCurrentModule == null){
                mCurrentModule = new CurrentModule();
            }

            //Set the module id and update from.
            if(mModuleConfigData != null){
                mCurrentModule.setModuleId(mModuleConfigData.id);

                // The origin defaults to what LaunchedModules recorded for this id, and an
                // argument "key_current_module_from" overrides it. Example: LaunchedModules gives
                // 2 and the arguments lack the key, so 2 is kept; with the key set to 5, 5 is
                // used.
                int launchedFrom = launchedModules.getModuleLaunchedFrom(mModuleConfigData.id);
                Bundle args = getArguments();
                if(args != null){
                    launchedFrom = args.getInt("key_current_module_from", launchedFrom);
                }

                mCurrentModule.setLaunchedFrom(launchedFrom);

                //Update the mCurrentModule in LaunchedModules.
                launchedModules.setCurrentModule(mCurrentModule.getModuleId(), mCurrentModule.getLaunchedFrom());
            }
        }

        DebugLog.d("curModuleId=" + mCurrentModule.getModuleId(), "fromBNV=" + mCurrentModule.isFromBottomNavView());

        //Select the bottom navigation view from the selected module.
        SmartBottomNavView smartBottomNavView = mSmartActivity.getSmartBottomNav();
        // The matching navigation item is checked only while the bottom navigation is visible.
        if(smartBottomNavView != null && smartBottomNavView.isShown()){
            smartBottomNavView.setCheckedItemByModuleId(mModuleConfigData.id);
        }
    }

    @Override
    public void onDestroyView()
    {
        //Remove the classes menu layout.
        SmartClassesMenu.clearLayout(mSmartActivity);

        super.onDestroyView();
    }

//*******************************************************************************************************************************
//---------------------------------- Option Menu -----------------------------------------------------------------------------
//*******************************************************************************************************************************

    /**
     * Creates the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if(DebugLog.isInDebugMode()) DebugLog.d("+++", "onCreateOptionsMenu", menu, inflater, "---");

        // The activity keeps a reference to this menu.
        mSmartActivity.setOptionsMenu(menu);

        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu. This adds items to the action bar if it is present.
        if (mSmartToolbar != null)
        {
            if(DebugLog.isInDebugMode()) DebugLog.d("Use ActionBar");
            // Module menu items are added only when a toolbar exists.
            mSmartOptionsMenu.addItemsToMenu(menu, 1);
        }

        //Check the database to find and save if any module type is Bookmarks.
        ConfigJsonModulesTable moduleTable = ConfigJsonModulesTable.getInstance(mSmartActivity);
        String[] colValues = { "Bookmarks" };
        ArrayList<ContentValues> valueList = moduleTable.getContentValuesByColumn(
                "dataType", colValues, null);

        // This static flag is shared by every list module and recomputed each time a menu is
        // created. It is true when any module row has dataType "Bookmarks"; a null or empty result
        // gives false.
        SmartListModuleBase.sBookMarksFound = (valueList != null && valueList.size() > 0) ? true : false;
    }

    /**
     * Prepares the screen's standard options menu to be displayed. This is
     * called right before the menu is shown, every time it is shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        if(DebugLog.isInDebugMode()) DebugLog.d("+++", "onPrepareOptionsMenu()", menu, "---");
        super.onPrepareOptionsMenu(menu);

        // The bookmark item is shown only when bookmarks are allowed, an item guid is selected,
        // and the activity does not show bookmarks on the detail view itself. Its title and icon
        // then follow the current state: a bookmarked item gets the delete text and icon,
        // otherwise the add pair.
        if (mSmartOptionsMenu.isAllowBookmarkItem() && AppUtility.isValidString(mSelectedItemGuid) && !mSmartActivity.isBookmarksOnDetailView())
        {
            boolean isBookmarked = mSmartBookmarks.isBookmarked(mModuleConfigData.mboId, mSelectedItemGuid);

            MenuItem bookmarkItem = menu.findItem(R.id.options_menu_item_bookmark);

            int bookmarkStringID = (isBookmarked ? R.string.options_menu_item_DeleteBookmark : R.string.options_menu_item_AddBookmark);
            int drawableID = (isBookmarked ? R.drawable.ic_bookmark_delete : R.drawable.ic_bookmark_add);
            if (bookmarkItem != null)
            {
                bookmarkItem.setTitle(bookmarkStringID);
                bookmarkItem.setIcon(drawableID);
            }
        } else
        {
            // Hides the bookmark item in every other case, including when no item is selected.
            mSmartOptionsMenu.showBookmarkMenuItem(menu, false);
        }

        if (mSmartActivity.isShareableOnDetailView()) {
            mSmartOptionsMenu.showSharableMenuItem(menu, true);
        } else {
            mSmartOptionsMenu.showSharableMenuItem(menu, false);
        }

        //Hide the alert-prefs menu item on detail views that show alerts for a selected item.
        if(mSmartActivity.isAlertsOnDetailView() && AppUtility.isValidString(mSelectedItemGuid)){
            mSmartOptionsMenu.showAlertsMenuItem(menu, false);
        } else {
            mSmartOptionsMenu.showAlertsMenuItem(menu, true);
        }
    }

    /**
     * The user has selected a menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(DebugLog.isInDebugMode()) DebugLog.d("+++", "onOptionsItemSelected()", item, "---");

        switch (item.getItemId())
        {
            // With a flyout menu, home toggles the drawer only while the drawer is active. Without
            // one, home simulates a back press as a down and up pair unless back is blocked; a
            // visible Gimbal opt-in overrides the block. True is returned in every branch, so the
            // event counts as handled even when nothing happens.
            case android.R.id.home:
                final SmartFlyoutMenu flyoutMenu = mSmartActivity.getFlyoutMenu();

                if (flyoutMenu != null) // flyout menu enabled?
                {
                    if (flyoutMenu.isDrawerActive())
                    {
                        if (flyoutMenu.isDrawerOpen())
                        {
                            flyoutMenu.closeDrawer();
                        } else
                        {
                            flyoutMenu.openDrawer();
                        }
                    }
                } else if(!mBlockBack || GimbalOptInView.isShowingGimbalOptIn()) // no flyout menu?
                {
                    // send back command
                    mSmartActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    mSmartActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    // Blocks back after sending it, so further home taps send nothing until
                    // mBlockBack is cleared again.
                    setBlockBack(true);
                }

                return true;

            case R.id.options_menu_item_global_settings:
                FragmentBase settingsModule = new SettingsModule();
                // Settings is pushed onto the back stack so back returns to this module.
                mSmartActivity.launchModuleContainer(settingsModule, true);
                return true;

            case R.id.options_menu_item_bookmark:
                mSmartBookmarks.onBookmarkPressed(mModuleConfigData.mboId, mSelectedItemGuid);
                // Invalidating re-runs onPrepareOptionsMenu, which swaps the bookmark title and
                // icon to the new state.
                mSmartActivity.invalidateOptionsMenu();
                return true;

            case R.id.options_menu_item_share:
                ModuleUtilities.launchAndroidSharing(mSmartActivity, mSelectedMboId, mConfigJsonData, ModuleUtilities.getCurrentViewLayout(mSmartActivity));
                return true;

            case R.id.options_menu_item_alert_prefs:
                // mFlexModule is passed through so the dialog receives the same flex setting as
                // this module.
                CustomAlertPrefs.openPrefsDialog(mSmartActivity, mModuleConfigData.mboId, mModuleConfigJO, mFlexModule);
                return true;
        }
        // Unhandled items fall through to the base fragment.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isModuleRootFragment() {
        String defaultModuleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
        // The default landing module always counts as a root; any other module defers to the base
        // rule.
        if(defaultModuleId != null && defaultModuleId.equals(mModuleConfigData.id)){
            return true;
        }
        return super.isModuleRootFragment();
    }

//*******************************************************************************************************************************
// **************************************************** Utilities ****************************************************************
//*******************************************************************************************************************************

    /**
     * Sets whether to allow automatic rotation of the screen.
     */
    protected boolean setRotateScreenSupport() {
        // The preference is written with both flags false right before it is read back. The value
        // read decides the orientation: true leaves rotation unspecified, false locks the screen
        // to portrait.
        SettingsPrefs.setAutoRotateScreen(mSmartActivity, false, false);
        final boolean rotateScreen = SettingsPrefs.getAutoRotateScreen(mSmartActivity);

        DebugLog.d("setRotateScreenSupport:", "rotateScreen=" + rotateScreen);
        if (rotateScreen)
        {
            mSmartActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else
        {
            mSmartActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        return rotateScreen;
    }

    @Override
    protected void setToolbarBottomNavViewVisibility(String moduleId){
        // The base visibility rules run first. For a module launched from UDF, the bottom
        // navigation is then hidden and the container resized to the space it freed.
        super.setToolbarBottomNavViewVisibility(moduleId);
        if(mFromUDF){
            if(mSmartBottomNav != null){
                mSmartBottomNav.hide();
                configureModuleContainerSize();
            }
        }
    }

    /**
     * Create a single title based for google analytics
     *
     * @return -- the created title for google analytics
     */
    protected String analyticsTracker()
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "analyticsTracker()", this);
        // The name is the module's display name. When that is empty, home and registration modules
        // fall back to fixed names, and any other module returns the empty or null value
        // unchanged.
        String name = mModuleConfigData.displayName;

        // ********** Special Case for Home **********
        if (TextUtils.isEmpty(name) && this instanceof HomeScreenModule) {
            name = "Home";
        }
        if (TextUtils.isEmpty(name) && this instanceof RegistrationModule) {
            name = "Registration";
        }
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "analyticsTracker()->", name);
        }
        return name;
    }

    protected String analyticsFormatter(String prefix, String suffix) {
        // Example: ("Events", "Detail") gives "Events/Detail", and a null suffix gives "Events"
        // alone. An empty suffix still adds the slash, giving "Events/".
        if (suffix == null) {
            return prefix;
        }

        return String.format("%s/%s", prefix, suffix);
    }

    protected boolean isLaunchingDeeplinkGuid(){
        // Missing arguments or a missing key both give false.
        if(getArguments() != null){
            return getArguments().getBoolean("key_is_deeplink_guid");
        }
        return false;
    }

    protected void inflateModuleFragment() {
        // implemented by subclasses
    }

    /**
     * Handles an attached deeplink once. The stored value is cast to Uri before handling, and the
     * key is removed afterward so a later call does not handle it again.
     */
    protected void tryLaunchAttachedDeeplink() {
        if(getArguments() != null){
            Parcelable uri = getArguments().getParcelable("key_deeplink_uri_launch");
            if(uri != null){
                DeeplinkHandler handler = new DeeplinkHandler(mSmartActivity, (Uri)uri);
                handler.handleDeeplink();

                getArguments().remove("key_deeplink_uri_launch");
            }
        }
    }

//*******************************************************************************************************************************
//---------------------------------- Log Analytics -----------------------------------------------------------------------------
//*******************************************************************************************************************************

    @Override
    /**
     * This function will log device log analytics tracking
     */
    protected void logAnalytics()
    {
        // Tracks only when tracking is enabled and a module mbo id is selected.
        if (mTrackAnalytics && mSelectedMboId != null) {
            AnalyticsTrackService.trackModule(mSmartActivity, "AppBlocks", mSelectedMboId);
        }
    }

}
