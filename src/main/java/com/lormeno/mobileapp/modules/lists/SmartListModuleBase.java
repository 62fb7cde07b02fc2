package com.lormeno.mobileapp.modules.lists;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonClassesMenuData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.dialogs.RefineAlert;
import com.lormeno.mobileapp.dialogs.SearchAlert;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.modules.lists.classesmenu.ClassesListFragment;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * The Class SmartListModuleBase
 * Used by all module implementations that can display a list of simple value pairs.
 *
 */
public abstract class SmartListModuleBase extends SmartModuleBase implements
        OnModuleLoaderStateChange, SearchAlert.SearchRefineDialogListener {

    // summary bookmark indicator
    public static boolean sBookMarksFound;

    protected JSONObject mViewsConfigJO;
    protected ConfigJsonClassesMenuData mClassesMenuConfigData;
    protected ModuleLoader mModuleLoader;
    protected String mSLClassificationId;
    protected RefineAlert mRefineAlert;
    protected SearchAlert mSearchAlert;
    /**
     * Defaults to true; subclasses can opt out through setAllowFoldersView.
     */
    private boolean mAllowFoldersView = true;
    private boolean mIsRefresh;
    public static final String KEY_CLASSIFICATION_ID = "key_classification_id";

    /**
     * Default constructor
     *
     */
    public SmartListModuleBase() {
    }

    /**
     * Set flag for exception to allow folders view
     */
    protected void setAllowFoldersView(boolean allowFoldersView){
        mAllowFoldersView = allowFoldersView;
    }

    /**
     * Fragment callback that is called immediately after the fragment is associated with its activity.
     * Initialize local members from fragment args
     * @param context activty reference
     */
    @Override
    public void onAttach(Context context) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onAttach()", context, "---");
        }

        super.onAttach(context);

        // retrieve data from fragment calling class, as long as bundle values are passed
        if (getArguments() != null) {
            String guid = getArguments().getString("key_guid");
            DebugLog.d("onAttach: guid=" + guid);

            // A missing guid does not overwrite a selection that is already set.
            if (guid != null) {
                setSelectedItemGuid(guid);
            }
        }
    }

    /**
     * Fragment callback, at initial creation
     *
     * @param savedInstanceState saved activity instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onCreate()", savedInstanceState, "---");
        }

        super.onCreate(savedInstanceState);

        // create a module loader
        mModuleLoader = new ModuleLoader(mSmartActivity);
        // Registers this module for the onModuleLoader* callbacks below.
        mModuleLoader.setStateChangeListener( this );

        // get views config data
        if (mModuleConfigJO != null) {

            // optJSONObject yields null when "views" is missing or not an object. The classes menu
            // data then stays null and hasClassesMenu returns false.
            mViewsConfigJO              = mModuleConfigJO.optJSONObject("views");

            if (mViewsConfigJO != null) {
                mClassesMenuConfigData      = ParseConfigDataUtils.parseClassesMenu(mViewsConfigJO, "classesMenu", false);
            }
        }
    }

    /**
     * Fragment callback that is called to do initial creation of fragment's UI.
     *
     * @param inflater layout inflater for UI views
     * @param container view group (and view) that hosts derived fragment
     * @param savedInstanceState saved activity instance state
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onCreateView()", inflater, container, savedInstanceState, "---");
        }

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // if a guid exists, then invoke the deeplink fragment transaction instead of inflating
        if (TextUtils.isEmpty(mSelectedItemGuid) == false) {

            // When the deeplink is launched, no view is returned and inflateModuleFragment is
            // skipped. Otherwise the normal module fragment is inflated.
            if (isLaunchingDeeplinkGuid()) {
                return null;
            }
        }

        inflateModuleFragment();

        return rootView;
    }

    /**
     * Fragment callback, refresh fragment views when returned to by user
     */
    @Override
    public void onResume() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onResume()", "---");
        }
        super.onResume();

        // maintain getArguments() to ensure the open selected guide is only opened once after just tapped.
        if (getArguments() == null) {
            // reset SelectedItemGuid to null in order to prevent every resume deep link open.
            setSelectedItemGuid( null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Handles option menu item selection events.
     *
     * @param menuItem user selected item from option menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int menuItemId = menuItem.getItemId();

        if (menuItemId == R.id.options_menu_item_list_refine) {

            // Created once and reused on later selections of this menu item.
            if (mRefineAlert == null) {
                mRefineAlert = new RefineAlert(mSmartActivity,  this, mModuleConfigData);
            }

            mRefineAlert.showAlert(true);
            return true;

        } else if (menuItemId == R.id.options_menu_item_list_search) {

            // Created once and reused on later selections of this menu item.
            if (mSearchAlert == null) {
                mSearchAlert = new SearchAlert(mSmartActivity, this, mModuleConfigData);
            }

            mSearchAlert.showAlert(true);
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * OK button click listener for filter and search dialogs
     *
     */
    @Override
    public void handleOKClick() {
        // Rebuilds the module fragment so the chosen refine or search settings take effect.
        inflateModuleFragment();
    }

    /**
     * Method for resetting display to show no content
     *
     */
    public void showEmptyList() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "showEmptyList()", "---");
        }

        // clear out mselecteditemGuid in order to prevent every resume deep link open.
        resetSelectedItemGuid();

        Fragment fragment = SmartDetailViewFragment.newInstanceEmptyList(mSelectedMboId);
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, false);

    }

    /**
     * Do we use folders to display this module's content?
     *
     * @return true if folders view is allowed and config json uses folders as navigation
     */
    protected boolean isFoldersView() {

        if (mAllowFoldersView) {
            // Folders navigation also requires general config data; null means false.
            return mGeneralConfigJsonData != null && mGeneralConfigJsonData.mUseFoldersAsNav;

        } else {
            return false;
        }
    }

    /**
     * Do we use classes as an additional list menu?
     *
     * @return true if views config json has a classes menu, false if not
     */
    protected boolean hasClassesMenu() {
        return mClassesMenuConfigData != null;
    }

    /**
     * launch detail view for the selected guid, or the classes menu list
     *
     */
    protected void launchClassesMenuList() {

        Fragment fragment           = null;
        String mboId                = mModuleConfigData.mboId;
        // Requires mConfigJsonData and its generalData to be non-null.
        String baseClassificationId = mConfigJsonData.generalData.mSourceURL;

        // inform ListFragmentBase that it's responsible for rendering the classes menu
        SmartListFragmentBase.sIsClassesMenu = true;

        DebugLog.d("launchClassesMenuList: mClassificationId=" + mSLClassificationId);

        // A selected guid takes precedence: its detail view opens instead of the classes menu.
        // sIsClassesMenu is set in both cases.
        if (AppUtility.isValidString(mSelectedItemGuid)) {

            fragment = SmartDetailViewFragment.newInstance(mboId, mSelectedItemGuid, null);

        } else {

            fragment           = ClassesListFragment.newInstance(mboId, baseClassificationId, mSLClassificationId);
        }

        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, false);
    }

    @Override
    public void onModuleLoaderStart() {

        DebugLog.d("onModuleLoaderStart: ");
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData configDataItem) {

        if (configDataItem != null) {

            DebugLog.d("onModuleConfigDataReady: type=" + configDataItem.dataType);
        }
    }

    @Override
    public void onModuleContentTableReady() {

        DebugLog.d("onModuleContentTableReady: ");
    }

    @Override
    public void onModuleLoaderComplete(Fragment moduleContainer) {

        DebugLog.d("onModuleLoaderComplete: moduleContainer=" + moduleContainer);

        // The flag is cleared first, so only the completion right after a refresh takes this path.
        // popBackStackImmediate pops the top back stack entry synchronously.
        if (mIsRefresh) {  // replaces moduleContainer without adding to the back stack
            mIsRefresh = false;
            mSmartActivity.launchModuleContainer(moduleContainer, true);
            mSmartActivity.getSupportFragmentManager().popBackStackImmediate();

        } else {
            mSmartActivity.launchModuleContainer(moduleContainer, false);
        }
    }


    @Override
    public void onModuleLoaderError(int errorCode) {

        DebugLog.d("errorMsg=" + ModuleLoader.getMsgString(errorCode));

        // 14: permission not granted
        if (errorCode == 14) {
            PermissionUtils.toastPermissionNotGranted(mSmartActivity);
        }
    }
}
