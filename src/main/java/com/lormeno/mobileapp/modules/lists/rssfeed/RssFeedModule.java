package com.lormeno.mobileapp.modules.lists.rssfeed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertPrefs;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.utilities.AppUtility;

/**
 * Shows an RSS feed as a list or, when a guid is selected, as the detail view of one item.
 * Choosing an item relaunches the module with mboId and guid as arguments.
 */
public class RssFeedModule extends SmartListModuleBase
        implements RssFeedListFragment.OnListContentClickListener
{
    protected String mContentUrl = null;

    /**
     * The general data source URL wins, and the module config's content URL is used only when it
     * is null. mConfigJsonData and its generalData must be non-null here.
     */
    protected String getContentUrl() {
        String url = mConfigJsonData.generalData.mSourceURL;

        if(url != null) {
            return url;
        }
        return mModuleConfigData.contentUrl;
    }

    /**
     * Built with no arguments, so onResume resets the selected guid each time this instance
     * resumes.
     */
    public static RssFeedModule newInstance()
    {
        return new RssFeedModule();
    }

    /**
     * Arguments keep mboId and guid across recreation. Folders view is turned off for these
     * instances.
     */
    public static RssFeedModule newInstance(String mboId, String selectedItemGuid)
    {
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_guid", selectedItemGuid);
        RssFeedModule module = new RssFeedModule();
        module.setArguments(args);
        module.setAllowFoldersView(false);

        return module;
    }


    // *******************************************************************
    // implement SmartModuleBase methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Like getContentUrl, the general data source URL wins. The module content URL is used
        // when that URL is null or when the config or its general data is missing.
        if (mConfigJsonData != null && mConfigJsonData.generalData != null) {
            mContentUrl = mConfigJsonData.generalData.mSourceURL;
            if (mContentUrl == null && mModuleConfigData != null) {
                mContentUrl = mModuleConfigData.contentUrl;
            }
        }
        else if (mModuleConfigData != null) {
            mContentUrl = mModuleConfigData.contentUrl;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set current item guid if any
        Bundle args = getArguments();
        // A key mapped to null leaves the guid null, which means list mode.
        if(args != null && args.containsKey("key_guid")) {
            mSelectedItemGuid = args.getString("key_guid");
        }
    }

    @Override
    public void onModuleLoaderStart()
    {
        super.onModuleLoaderStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Clear the selected guid when the module has no arguments
        if(getArguments() == null) {
            resetSelectedItemGuid();
        }
    }

    @Override
    public void onModuleContentReady()
    {
    }

    @Override
    public void onModulePermissionsGranted()
    {
    }

    @Override
    protected void inflateModuleFragment()
    {
        Fragment oFragment;
        // A selected guid means detail mode, otherwise the list. Both fragments use
        // mSelectedMboId, not mModuleConfigData.mboId.
        if(mSelectedItemGuid != null) {
            // inflate detail view of feed
            oFragment = SmartDetailViewFragment.newInstance(mSelectedMboId, mSelectedItemGuid, mContentUrl);
        }
        else {
            // inflate list view
            oFragment = RssFeedListFragment.newInstance(mSelectedMboId, mContentUrl);
        }

        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, oFragment,false);
    }

    @Override
    protected FragmentBase constructModuleContainer(String mboId, String selectedItemGuid)
    {
        // Returns an instance with arguments, so its guid is not reset in onResume.
        return newInstance(mboId, selectedItemGuid);
    }

    @Override
    public void onListContentItemClick(int position, String mboId, String itemGuid)
    {
        // Clicking the item that is already selected does nothing.
        if(itemGuid.equals(mSelectedItemGuid)) {
            return;
        }

        // isDetail is false only in landscape.
        boolean isDetail = true;
        if(AppUtility.isLandscapeMode(mSmartActivity) && itemGuid != null)
            isDetail = false;

        relaunchModuleContainer(mboId, itemGuid, isDetail);
    }

    /***************************************************************
     *  OPTIONS MENU
     ***************************************************************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        mSmartOptionsMenu.clearMenu();      // Clear old items if any

        // Map Location Settings (hidden in onPrepareOptionsMenu)
        mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.LocationMap);

	    // Add Customer Alerts info to options menu
        if(mModuleConfigJO != null && mModuleConfigJO.has("customAlert")) {

            CustomAlertPrefs alertPrefs = new CustomAlertPrefs(mSmartActivity, mModuleConfigData.mboId);
            // Alert times go on the list menu. The manual toggle appears only in detail mode and
            // only for the "manual" alert type. getAlertType must not return null.
            if (mSelectedItemGuid == null) {
                // List fragment only - show alert times
                mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.AlertPrefs);
            }
            else if (alertPrefs.getAlertType().equals("manual")) {
                // Detail fragment only - show manual toggle
                mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.AlertManualToggle);
            }
        }

        // Search and Refine are offered only in list mode.
        if(mSelectedItemGuid == null) {
            // Only show Search Menu Item if this Mbo has enabled it
            if (mSmartOptionsMenu.enableSearchItem(mModuleConfigData.mboId)) {
                mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.SearchMenuItem);
            }
            // Only show Refine Menu Item if this Mbo has enabled it
            if (mSmartOptionsMenu.enableRefineItem(mModuleConfigData.mboId)) {
                mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.RefineMenuItem);
            }
        }

        /**
         * If an item guid is present we are in Detail Mode
         *  Allow user to Bookmark this item  (if enabled)
         *  Allow user to Share this item
         */
        if(mSelectedItemGuid != null) {
            // Share is always offered in detail mode; Bookmark only when sBookMarksFound is set.
            if (sBookMarksFound) {
                mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.BookmarkMenuItem);
            }
            mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.Share);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }



    /** Customer Alerts
     *
     * Set Alert Icon based on if any times are set
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Turn off Location Settings
        AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_location_settings, false);

        // Customer Alerts
        if (menu.findItem(R.id.options_menu_item_alert_prefs) != null) {

            // At least one saved alert time gives the "on" icon, and none gives "off".
            CustomAlertPrefs alertPrefs = new CustomAlertPrefs(mSmartActivity, mModuleConfigData.mboId);

            if (alertPrefs.getAlertTimesInSecs().size() > 0) {
                menu.findItem(R.id.options_menu_item_alert_prefs).setIcon(R.drawable.ic_alert_on);
            }
            else {
                menu.findItem(R.id.options_menu_item_alert_prefs).setIcon(R.drawable.ic_alert_off);
            }
        }
        // Alert Manual Toggle (alert off/on)
        if (menu.findItem(R.id.options_menu_item_alert_item_toggle) != null) {
            CustomAlertManager alertMan = CustomAlertManager.getInstance(mSmartActivity);
            // The icon tracks whether an alert is active for this exact mboId and guid pair.
            if (alertMan.isActiveAlert(mModuleConfigData.mboId, mSelectedItemGuid)) {
                menu.findItem(R.id.options_menu_item_alert_item_toggle).setIcon(R.drawable.ic_alert_on);
            }
            else {
                menu.findItem(R.id.options_menu_item_alert_item_toggle).setIcon(R.drawable.ic_alert_off);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handle options menu item click events
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Flips the manual alert for the selected item. The base handler still runs afterwards for
        // every item, this one included.
        if (item.getItemId() == R.id.options_menu_item_alert_item_toggle) {
            // User has clicked on Alert Manual Toggle option menu icon
            CustomAlertManager alertMan = CustomAlertManager.getInstance(mSmartActivity);
            if (alertMan.isActiveAlert(mModuleConfigData.mboId, mSelectedItemGuid)) {
                CustomAlertNotifyService.deleteManualAlert(mSmartActivity, mModuleConfigData.mboId, mSelectedItemGuid, false);
            }
            else {
                CustomAlertNotifyService.addManualAlert(mSmartActivity, mModuleConfigData.mboId, mSelectedItemGuid, false);
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
