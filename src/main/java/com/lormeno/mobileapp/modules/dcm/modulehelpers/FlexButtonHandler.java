/*
 * Turns clicks from buttons, list items and menu items into actions of one SmartModuleActivity,
 * such as opening module fragments, dialogs, players, web views, alerts and bookmarks.
 * processClick branches on the component's data type, while processMenuItemClick and
 * processMenuButtonClick both reduce to a menu id that processMenuAction branches on. Many
 * branches forward to a single static OnMenuItemListener and fall back to local handlers when none
 * is registered. The last clicked component is kept in an instance field for the bookmark and app
 * block paths. App block loads finish asynchronously through the OnModuleLoaderStateChange
 * callbacks.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.dialogs.RefineAlert;
import com.lormeno.mobileapp.dialogs.SearchAlert;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.activitylauncher.activities.ActionMapModule;
import com.lormeno.mobileapp.modules.activitylauncher.activities.AddToCalendarModule;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.instructional.InstructionalView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import rx.Subscriber;

/**
 * Bring together all the scattered button handlers and put them in one single
 * place for FlexView, Toolbar, and Menu buttons.
 */
public class FlexButtonHandler implements OnModuleLoaderStateChange, SearchAlert.SearchRefineDialogListener {
    
    // Receives the menu item and button clicks that are handled outside of this class
    public interface OnMenuItemListener {
        /**
         * Returns the value that handleSave, handleDelete, handleReset and handleRefresh pass back
         * to processMenuAction for the matching menu ids.
         */
        public boolean onMenuItemClick(int menuId);
        /**
         * Receives the parsed button type and the component's view, so one listener can serve both
         * list rows and toolbar buttons.
         */
        public boolean onButtonClick(ComponentConstants.ComponentType buttonType, View view);
    }
    
    /**
     * Activity every action runs against; the constructor expects it non-null and every branch
     * dereferences it.
     */
    protected SmartModuleActivity mSmartActivity;
    /**
     * Mbo id of the displayed module; when empty, the module config is read from shared
     * preferences instead of looked up by id.
     */
    protected String mMboId;
    private String mClassificationId;
    /**
     * Component of the most recent processClick call; launchAppBlock, handleBookmarkButton and the
     * toggle branches read it after the switch has chosen a case.
     */
    private ViewInterface mComponent;
    /**
     * Created on the first app block click and then reused, so later clicks restart the same
     * loader.
     */
    private ModuleLoader mModuleLoader;
    private ConfigJsonDCMData mDCMConfigData;
    private AppConfigDataPrefs mAppConfigDataPrefs;

    /**
     * Static, so it is shared by every handler instance: the listener registered last receives all
     * forwarded clicks, and registering null makes the local fallbacks run.
     */
    private static OnMenuItemListener sMenuItemListener = null;


    /**
     * Bundle key that onModuleLoaderComplete adds to a loaded module fragment's arguments, holding
     * the activity's getIsUDF value.
     */
    public static final String KEY_LAUNCHED_FROM_UDF = "laucnhed_from_udf";

    /**
     * Constructor for the FlexButtonHandler class.  Keep a reference to mSmartActivity, mMboId, and the configuration data
     *
     * @param smartActivity The SmartModuleActivity.  Non-null value.
     * @param mboId         String representing the Mbo id that is displayed in the module
     * @param dcmConfig     The ConfigJsonDCMData that used
     */
    public FlexButtonHandler(SmartModuleActivity smartActivity, @Nullable String mboId, String classificationId, ConfigJsonDCMData dcmConfig) {
        // Only stores references; the preferences singleton is fetched here, while the click paths
        // fetch it again when they need module data.
        mSmartActivity = smartActivity;
        mMboId = mboId;
        mClassificationId = classificationId;
        mDCMConfigData = dcmConfig;
        mAppConfigDataPrefs = AppConfigDataPrefs.getInstance(mSmartActivity);
    }

    /**
     * Replaces the shared listener for all instances; pass null to detach it.
     */
    public static void setOnMenuItemListener(OnMenuItemListener listener) {
        sMenuItemListener = listener;
    }


    /**
     * Convenience overload for callers without a view layout or item guid; branches that need
     * those values then receive null.
     */
    public void processClick(final ViewInterface buttonComponent, boolean isFromList) {
        processClick(buttonComponent, null, null, isFromList);
    }

    /**
     * Every single action that a button in the app header, navigation drawer, or module header,
     * or list item clicks or menu items performs.  This is the one centralized place for functionality for all of them.
     * We perform what the button is suppose to do, here.
     *
     * @param buttonComponent The ViewInterface which has all of the data for how the button will work
     */
    public void processClick(final ViewInterface buttonComponent, List<View> viewLayout, @Nullable final String guid, boolean isFromList) {

        // The varargs log call is guarded, so its arguments are not built outside debug mode.
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "processClick()", buttonComponent, guid, isFromList, "---");
        }
        // A null component is ignored before mComponent is overwritten, so the previous component
        // stays current.
        if (buttonComponent == null) {
            return;
        }

        mComponent = buttonComponent;

        String buttonDataType = mComponent.getDataType();
        String buttonData = mComponent.getData();

        //get currently loaded moduleconfig data
        ConfigJsonModuleData moduleData;
        // Both config sources give the module data that the refine and search dialogs use; it is
        // resolved on every click even though only those two branches read it.
        if (TextUtils.isEmpty(mMboId)) {
            moduleData = AppConfigDataPrefs.getInstance(mSmartActivity).getModuleDataFromSharedPrefs();
        } else {
            moduleData = AppConfigUtility.getModuleConfigByMboId(mSmartActivity, mMboId);
        }

        ComponentConstants.ComponentType buttonType;
        // Any data type string that is not an enum constant becomes unknown and ends up in the
        // default branch, which only logs. For example "btn_foo" logs and does nothing.
        try{
            buttonType = ComponentConstants.ComponentType.valueOf(buttonDataType);
        } catch (IllegalArgumentException e) {
            buttonType = ComponentConstants.ComponentType.unknown;
        }

        DebugLog.d("buttonType=" + buttonType.toString());

        switch (buttonType) {
            case btn_select: {
                // Folder navigation is chosen when the DCM general config enables it; otherwise
                // the item select view opens. The guid argument is always null here.
                FlexModule selectViewFragment = mDCMConfigData.generalData.mUseFoldersAsNav ? FlexModule.newInstance("foldersView", mMboId, null, mClassificationId, false) : FlexModule.newInstance("itemSelectView", mMboId, null, mClassificationId, false);
                mSmartActivity.launchModuleContainer(selectViewFragment, true);
                break;
            }
            case btn_map: {
                ModuleUtilities.launchMapFragment(mSmartActivity, mMboId, mClassificationId);
                break;
            }
            case btn_add_to_calendar: {

                launchAddToCalendar(viewLayout);
                break;
            }
            case btn_add_camera_ar: {

                FlexModuleAR fragment = FlexModuleAR.newInstance("overlayView", mMboId);
                mSmartActivity.launchModuleContainer(fragment, true);
                break;
            }
            case btn_instr_open: {
                InstructionalView fragment = InstructionalView.newInstance(mMboId);
                mSmartActivity.launchInstructionalFragment(fragment, true, true);
                break;
            }
            case btn_customalert: {
                // The alert is toggled: an active alert for this mbo id and guid is deleted,
                // otherwise one is added, and the component is set to the new state, which is the
                // opposite of hasAlert.
                boolean hasAlert = CustomAlertManager.getInstance(mSmartActivity).isActiveAlert(mMboId, guid);
                DebugLog.d("onOptionsItemSelected: activeAlert=" + hasAlert);
                if (hasAlert) {
                    DebugLog.d("onOptionsItemSelected: deleteAlert");
                    CustomAlertNotifyService.deleteManualAlert(mSmartActivity, mMboId, guid, isFromList);
                } else {
                    DebugLog.d("onOptionsItemSelected: enableAlert");
                    CustomAlertNotifyService.addManualAlert(mSmartActivity, mMboId, guid, isFromList);
                }
                mComponent.setToggled(!hasAlert);

                break;
            }
            case btn_directions: {
                launchDirections(guid, isFromList);
                break;
            }
            // Add passes a null guid and edit passes the clicked item's guid to the same input
            // view launcher.
            case btn_add:
                launchInputScreen(null, mComponent);
                break;
            case btn_edit:
                launchInputScreen(guid, mComponent);
                break;
            case btn_delete:
                // With a listener the view is forwarded; without one, handleDelete has nothing to
                // call and simply returns true. The save and reset branches below follow the same
                // pattern.
                if (sMenuItemListener != null) {
                    sMenuItemListener.onButtonClick(buttonType, buttonComponent.getView());
                } else {
                    handleDelete(0);
                }
                break;
            case btn_refresh:
                // Refine keywords, search keywords and the bookmark filter are cleared before the
                // listener is told, so the reload it triggers shows the unfiltered list.
                if (sMenuItemListener != null) {
                    mSmartActivity.setCurModuleRefineKeywords(null, false);
                    mSmartActivity.setCurModuleSearchKeywords(null);
                    mSmartActivity.setUsesBookmarkFilter(false);
                    sMenuItemListener.onButtonClick(buttonType, buttonComponent.getView());
                } else {
                    handleRefresh(0);
                }
                break;
            case btn_more: {
                // A new SmartNavigationView is built for each click and its visibility is toggled.
                SmartNavigationView smartNavigationView = new SmartNavigationView(mSmartActivity);
                smartNavigationView.toggleVisibility();
                break;
            }
            case btn_refine:
                RefineAlert moduleRefineAlert = new RefineAlert(mSmartActivity, this, moduleData);
                moduleRefineAlert.showAlert(true);
                break;
            case btn_search:
                SearchAlert moduleSearchAlert = new SearchAlert(mSmartActivity, this, moduleData);
                moduleSearchAlert.showAlert(true);
                break;
            // Unlike save and reset, this branch has no local fallback and does nothing without a
            // listener.
            case btn_udfsubmit:
                if (sMenuItemListener != null) {
                    sMenuItemListener.onButtonClick(buttonType, buttonComponent.getView());
                }
                break;
            case btn_save:
                if (sMenuItemListener != null) {
                    sMenuItemListener.onButtonClick(buttonType, buttonComponent.getView());
                } else {
                    handleSave(0);
                }
                break;
            case btn_reset:
                if (sMenuItemListener != null) {
                    sMenuItemListener.onButtonClick(buttonType, buttonComponent.getView());
                } else {
                    handleReset(0);
                }
                break;

            case btn_bookmark:
                handleBookmarkButton(true, guid);
                break;
            case btn_mark:
                // The toggle flips before the listener is called, so the listener sees the
                // component's new state.
                if (mComponent != null) {
                    mComponent.setToggled(!mComponent.isToggled());
                }
                if (sMenuItemListener != null) {
                    sMenuItemListener.onButtonClick(buttonType, buttonComponent.getView());
                }
                break;
            case btn_bookmark_filter:
                // Turning the bookmark filter on clears the refine and search keywords;
                // invalidateOptionsMenu then rebuilds the menu to match the new filter state.
                mSmartActivity.setUsesBookmarkFilter(true);
                mSmartActivity.setCurModuleRefineKeywords(null, false);
                mSmartActivity.setCurModuleSearchKeywords(null);
                if (sMenuItemListener != null) {
                    sMenuItemListener.onButtonClick(buttonType, buttonComponent.getView());
                }
                mSmartActivity.invalidateOptionsMenu();
                break;

            case btn_fastfill_netverify:
                launchJumioFastFill();
                break;
            
            // Both app block button kinds load the module named in the component's targetId
            // metadata, with ignoreProxy set to true.
            case ButtonImage:
            case ButtonText:
                launchAppBlock(true);
                break;


            case btn_cancel:
                // Cancel from a button passes false to smartPopBackStackImmediate, while the
                // cancel menu item passes true.
                mSmartActivity.smartPopBackStackImmediate(false);
                break;

            case btn_share:
                launchSharingAction(viewLayout);
                break;
            case ToolFlyout:
                // The flyout drawer opens only when the activity has one; otherwise the click is
                // ignored.
                if (mSmartActivity.getFlyoutMenu() != null){
                    mSmartActivity.getFlyoutMenu().openDrawer();
                }
                break;
            case btn_multidevice:
                String url = buttonData;
                IntentUtils.openBrowser(mSmartActivity, url);
                break;
            case url_web:
                // App block URLs are handed to the activity as deep links and are not tracked.
                // Other URLs are tracked in analytics under the button's own mbo id, then PDFs go
                // to an ACTION_VIEW intent and everything else to the in-app web view.
                if (UriUtils.isValidAppblockUrl(buttonData)) {
                    mSmartActivity.launchDeepLinkUri(Uri.parse(buttonData));
                } else {

                    String buttonMboId = mComponent.getMboid();
                    AnalyticsTrackService.trackData(mSmartActivity, "URL", buttonMboId, buttonData);

                    if (UriUtils.isPdfUrl(buttonData)) {
                        Intent pdfURIintent = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonData));
                        mSmartActivity.startActivity(pdfURIintent);
                    } else {
                        ModuleUtilities.launchWebview(mSmartActivity, buttonData, mComponent);
                    }
                }
                break;
            case url_audio:
                ModuleUtilities.launchAudioPlayer(mSmartActivity, buttonData);
                break;
            case url_video:
                ModuleUtilities.launchVideoPlayer(mSmartActivity, buttonData);
                break;
            default:
                DebugLog.d("processClick (Default Case): dataType=" + buttonDataType + ", content=" + buttonData);
                break;
        }
    }

    public boolean processMenuItemClick(MenuItem menuItem, @Nullable String guid) {
        // A menu item without a title is passed on as a null title, which is only used for
        // logging.
        String menuItemTitle = (menuItem.getTitle() == null) ? null : menuItem.getTitle().toString();

        return processMenuAction(menuItem.getItemId(), menuItemTitle, guid, null);
    }

    public boolean processMenuButtonClick(ViewInterface componentData, @Nullable String guid) {

        boolean result = false;
        if (componentData != null) {
            // The menu id comes from the component's menu_item_id metadata; if that value is
            // missing or not numeric, Integer.valueOf throws NumberFormatException. A null
            // component returns false without doing anything.
            result = processMenuAction(Integer.valueOf(componentData.getMetaData("menu_item_id")),
                    componentData.getMetaData("menu_item_title"),
                    guid,
                    componentData);
        }
        return result;
    }


    /**
     * Returns true only for cancel, or for whatever refresh, save, delete or reset return; every
     * other id, including unknown ones, returns false.
     */
    private boolean processMenuAction(int menuItemId, String menuItemTitle, @Nullable String guid, ViewInterface componentData) {

        DebugLog.d("menuItemTitle=" + menuItemTitle, "guid=" + guid);

        //get currently loaded moduleconfig data
        ConfigJsonModuleData moduleData;
        if (TextUtils.isEmpty(mMboId)) {
            moduleData = AppConfigDataPrefs.getInstance(mSmartActivity).getModuleDataFromSharedPrefs();
        } else {
            moduleData = AppConfigUtility.getModuleConfigByMboId(mSmartActivity, mMboId);
        }

        // hide the navigation drawer if it is showing
        if (ModuleUtilities.navigationViewVisible(mSmartActivity)) {
            ModuleUtilities.setVisibilityNavigationView(mSmartActivity);
        }

        boolean result = false;
        switch (menuItemId) {
            //data list screen specific: launches input screen
            case R.id.options_menu_item_add:
                // For add, edit and delete the menu path forwards the menu id to the same helpers
                // the button path uses, so one listener can handle both kinds of input.
                launchInputScreen(null, componentData);
                break;
            case R.id.options_menu_item_add_camera_ar:
                FlexModuleAR fragment = FlexModuleAR.newInstance("overlayView", mMboId);
                mSmartActivity.launchModuleContainer(fragment, true);
                break;
            case R.id.options_menu_item_add_to_calendar:
                launchAddToCalendar(ModuleUtilities.getCurrentViewLayout(mSmartActivity));
                break;

            case R.id.options_menu_item_cancel:
                mSmartActivity.smartPopBackStackImmediate(true);
                result = true;
                break;
            //data list screen
            case R.id.options_menu_item_list_search: {
                SearchAlert moduleSearchAlert = new SearchAlert(mSmartActivity, this, moduleData);
                moduleSearchAlert.showAlert(true);
                break;
            }
            case R.id.options_menu_item_rest_list_search:
                handleSearch(componentData);
                break;

            //data list screen specific: refine
            case R.id.options_menu_item_list_refine:
                RefineAlert moduleRefineAlert = new RefineAlert(mSmartActivity, this, moduleData);
                moduleRefineAlert.showAlert(true);
                break;
            case R.id.options_menu_item_bookmark:
                handleBookmarkButton(false, guid);
                mSmartActivity.invalidateOptionsMenu();
                break;
            case R.id.options_menu_item_bookmark_filter: {
                mSmartActivity.setUsesBookmarkFilter(true);
                mSmartActivity.setCurModuleRefineKeywords(null, false);
                mSmartActivity.setCurModuleSearchKeywords(null);
                // The listener is notified with the menu id and has no view, unlike the
                // btn_bookmark_filter button branch.
                if (sMenuItemListener != null) {
                    sMenuItemListener.onMenuItemClick(menuItemId);
                }
                mSmartActivity.invalidateOptionsMenu();
                break;
            }
            case R.id.options_menu_item_mark:
                if (sMenuItemListener != null) {
                    sMenuItemListener.onMenuItemClick(menuItemId);
                }
                mSmartActivity.invalidateOptionsMenu();
                break;
            case R.id.options_menu_item_remove_bookmark_filter:
                mSmartActivity.setUsesBookmarkFilter(false);
                if (sMenuItemListener != null) {
                    // Removing the filter reports the bookmark_filter id instead of its own id, so
                    // the listener handles both through one id and reads the activity's filter
                    // flag to tell them apart.
                    sMenuItemListener.onMenuItemClick(R.id.options_menu_item_bookmark_filter);
                }
                mSmartActivity.invalidateOptionsMenu();
                break;
            // The toggle_on item deletes the manual alert and toggle_off adds one, and both always
            // pass true for isFromList.
            case R.id.options_menu_item_alert_item_toggle_on:
                CustomAlertNotifyService.deleteManualAlert(mSmartActivity, mMboId, guid, true);
                break;
            case R.id.options_menu_item_alert_item_toggle_off:
                CustomAlertNotifyService.addManualAlert(mSmartActivity, mMboId, guid, true);
                break;

            //data item screen specific: map
            case R.id.options_menu_item_map:
                ModuleUtilities.launchMapFragment(mSmartActivity, mMboId, mClassificationId);
                break;

            case R.id.options_menu_item_list_refresh:
                // handleRefresh clears refine, search and bookmark filter state only when a
                // listener is present, then returns the listener's result.
                result = handleRefresh(menuItemId);
                break;

            //data item screen specific: editing, saving
            case R.id.options_menu_item_edit:
                launchInputScreen(guid, componentData);
                break;

            case R.id.options_menu_item_save:
                result = handleSave(menuItemId);
                break;

            case R.id.options_menu_item_delete:
                result = handleDelete(menuItemId);
                break;

            case R.id.options_menu_item_directions:
                launchDirections(guid, true);
                break;

            //list screen specific for reset
            case R.id.options_menu_item_list_reset:
                result = handleReset(menuItemId);
                break;

            case R.id.options_menu_item_share: {
                // Sharing is skipped when the activity has no current view layout, while the
                // btn_share branch passes its layout on without this check.
                List<View> viewLayout = ModuleUtilities.getCurrentViewLayout(mSmartActivity);
                if (viewLayout != null) {
                    launchSharingAction(viewLayout);
                }
                break;
            }
            case R.id.options_menu_item_instr_open:
                InstructionalView fragmentAppHelp = InstructionalView.newInstance(mMboId);
                mSmartActivity.launchInstructionalFragment(fragmentAppHelp, true, true);
                break;
            case R.id.options_menu_item_jumio_fastfill:
                launchJumioFastFill();
                break;
            // This id is matched but takes no action, so it returns false instead of being logged
            // as invalid in the default branch.
            case R.id.options_menu_item_camera:
                break;
            case R.id.options_menu_item_select:{
                FlexModule selectViewFragment = mDCMConfigData.generalData.mUseFoldersAsNav ? FlexModule.newInstance("foldersView", mMboId, null, mClassificationId, false) : FlexModule.newInstance("itemSelectView", mMboId, null, mClassificationId, false);
                mSmartActivity.launchModuleContainer(selectViewFragment, true);
                break;
            }
            default:
                DebugLog.d("processMenuButtonClick: " + menuItemTitle + " is not a valid menu item");
                break;

        }
        return result;
    }


    /**
     * Returns the listener's answer for the given menu id, or true when no listener is registered.
     * The button path calls it with 0 only when there is no listener, so that call only returns
     * true.
     */
    protected boolean handleSave(int menuItemId) {
        if (sMenuItemListener != null) {
            return sMenuItemListener.onMenuItemClick(menuItemId);
        }
        return true;
    }

    protected boolean handleDelete(int menuItemId) {
        if (sMenuItemListener != null) {
            return sMenuItemListener.onMenuItemClick(menuItemId);
        }
        return true;
    }

    protected boolean handleReset(int menuItemId) {
        if (sMenuItemListener != null) {
            return sMenuItemListener.onMenuItemClick(menuItemId);
        }
        return true;
    }

    /**
     * Filters are reset only when a listener will reload; with no listener the activity's keywords
     * and bookmark filter stay as they are.
     */
    protected boolean handleRefresh(int menuItemId) {
        if (sMenuItemListener != null) {
            mSmartActivity.setCurModuleRefineKeywords(null, false);
            mSmartActivity.setCurModuleSearchKeywords(null);
            mSmartActivity.setUsesBookmarkFilter(false);
            return sMenuItemListener.onMenuItemClick(menuItemId);
        }
        return true;
    }


    protected void launchJumioFastFill() {
        // TODO not implemented
    }

    protected void handleSearch(ViewInterface componentData) {
        // TODO not implemented
    }


    /**
     * Shares the module's data using the DCM config and the given view layout.
     */
    protected void launchSharingAction(List<View> viewLayout) {
        ModuleUtilities.launchAndroidSharing(mSmartActivity, mMboId, mDCMConfigData, viewLayout);
    }

    protected void launchAddToCalendar(List<View> viewLayout) {
        // Both storage and calendar write permissions are requested together; RxPermissions emits
        // one boolean, true only when every requested permission is granted.
        RxPermissions.getInstance(mSmartActivity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CALENDAR)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed permission request is only logged; no calendar screen opens.
                        DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
                    }

                    @Override
                    public void onNext(Boolean isGranted) {
                        if (isGranted) {
                            // The shareable fields from the DCM config are read from the view
                            // layout into the bundle that becomes the AddToCalendarModule
                            // arguments.
                            Bundle data = ModuleUtilities.retrieveShareableFieldsData(mSmartActivity, mMboId, mDCMConfigData.sharableFields, viewLayout, isGranted);
                            Fragment fragment = new AddToCalendarModule();
                            fragment.setArguments(data);
                            mSmartActivity.launchModuleContainer(fragment, true);
                        } else {
                            DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                        }
                    }
                });
    }

    /**
     * Loads the app block named by the component's "targetId" metadata through a ModuleLoader;
     * used when the app block button (ButtonImage, ButtonText) is clicked.
     *
     * @param ignoreProxy passed on to the ModuleLoader when it is started.
     */
    private void launchAppBlock(boolean ignoreProxy) {
        // Needs mComponent to be set by processClick first; a missing component or an empty
        // targetId metadata value ends the call without loading anything.
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "launchAppBlock()", mComponent, "---");
        }
        if (mComponent != null) {
            String targetId = mComponent.getMetaData("targetId");

            DebugLog.d("id=" + targetId, "mModuleLoader=" + mModuleLoader);

            if (!TextUtils.isEmpty(targetId)) {
                if (mModuleLoader == null) {
                    mModuleLoader = new ModuleLoader(mSmartActivity);
                }
                //configure loader
                mModuleLoader.setStateChangeListener(this);
                //load target
                mModuleLoader.start(targetId, ignoreProxy, true);
            }
        }
    }

    /**
     * The button path reads the bookmark state after the press and shows it on the component; the
     * menu path leaves that to invalidateOptionsMenu in its caller.
     */
    private void handleBookmarkButton(boolean isFromButton, String guid) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "handleBookmarkButton()", isFromButton, guid, "---");
        }
        SmartBookmarks smartBookmark = new SmartBookmarks(mSmartActivity);
        smartBookmark.onBookmarkPressed(mMboId, guid);
        if (isFromButton && mComponent != null) {
            boolean isEnabled = smartBookmark.isBookmarked(mMboId, guid);
            mComponent.setToggled(isEnabled);
        }
    }

    private void launchDirections(String guid, boolean isFromList) {
		DebugLog.d("launchDirections: guid=" + guid);
        // Latitude and longitude for the mbo id and guid are packed into the ActionMapModule
        // arguments, and isFromList is passed on to that lookup. The fragment is launched with
        // false, unlike most launches here, which pass true.
        Bundle data = ModuleUtilities.retrieveLatitudeLongitudeData(mSmartActivity, mMboId, guid, isFromList);
        Fragment actionMapsFragment = new ActionMapModule();
        actionMapsFragment.setArguments(data);
        mSmartActivity.launchModuleContainer(actionMapsFragment, false);
    }

    @Override
    public void handleOKClick() {
        if (sMenuItemListener != null) {
            sMenuItemListener.onMenuItemClick(R.id.options_menu_item_list_search);
        }
    }


    @Override
    public void onModuleLoaderStart() {
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleData) {
    }

    @Override
    public void onModulePermissionsGranted() {

    }

    @Override
    public void onModuleContentTableReady() {

    }

    @Override
    public void onModuleContentReady() {

    }

    @Override
    public void onModuleLoaderComplete(Fragment moduleFragment) {
        DebugLog.method(7, moduleFragment);
        // Existing fragment arguments are kept and only the flag is added; a fragment without
        // arguments gets a new bundle so the flag can still be stored.
        Bundle bundle = moduleFragment.getArguments();
        if (null == bundle) {
            bundle = new Bundle();
        }
        bundle.putBoolean(KEY_LAUNCHED_FROM_UDF, mSmartActivity.getIsUDF());
        moduleFragment.setArguments(bundle);
        mSmartActivity.launchModuleContainer(moduleFragment, true);
    }

    @Override
    public void onModuleLoaderError(int errorCode) {
        // Errors are always logged with their message string, and only one error code also shows a
        // toast.
        DebugLog.method(7, ModuleLoader.getMsgString(errorCode));
        // 14: permission not granted
        if (errorCode == 14) {
            ///  toast PERMISSION NOT GRANTED message
            PermissionUtils.toastPermissionNotGranted(mSmartActivity);
        }
    }

    protected void launchInputScreen(String guid, ViewInterface componentData) {

        // The guid selects the item to edit, or is null for a new item; the same module's
        // classification id is passed along each time.
        FlexModule fragment = FlexModule.newInstance("inputView", mMboId, guid, mClassificationId, false);

        mSmartActivity.launchModuleContainer(fragment, true);
    }


}
