package com.lormeno.mobileapp.modules.lists;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonViewsData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The Class SmartListFragmentBase
 * contains stubbed methods used by several list view modules implementations;
 * allows for common coding for basic list display, or treeview with folders
 *
 */
public abstract class SmartListFragmentBase extends ListFragmentBase implements View.OnClickListener {

    // members
    protected List<ContentValues> mListContentAL; // list content arraylist
    protected String mMboId;
    protected String mModuleContentUrl;
    protected String mClassificationId;
    protected SmartApplication mSmartApplication;
    private String mSelectedItemGuid;
    protected ConfigJsonDCMData mConfigJsonData;
    protected JSONObject mModuleConfigJO;
    protected ConfigJsonViewsData mViewsConfigData;     // views section of config json file
    /**
     * Static, so one value is shared by every list fragment in the process; SmartListModuleBase
     * sets it before launching the classes menu list.
     */
    protected static boolean sIsClassesMenu;
    protected FlexButtonHandler mButtonClickHandler;
    protected DCMHeaderFooter mHeaderFooter;
    protected ClassificationsTable mClassificationsTable;
    protected ConfigJsonModuleData mListModuleConfig;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Getter for presently selected list item guid
     *
     * @return selected item guid, or null if none is selected
     */
    protected String getSelectedItemGuid() {
        return mSelectedItemGuid;
    }

    /**
     * Setter for present selected item guid;
     * typically set for each cursor item that is clicked
     *
     * @param itemGuidString Guid value to be assigned
     */
    protected void setSelectedItemGuid(String itemGuidString) {
        mSelectedItemGuid = itemGuidString;
    }

    /**
     * Reset setter for present selected item guid
     */
    protected void resetSelectedItemGuid() {
        mSelectedItemGuid = null;
    }

    /**
     * Fragment callback: attached to parent activity, read fragment args and load module config
     *
     * @param context parent activity
     */
    @Override
    public void onAttach(Context context) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onAttach()", context, "---");
        }

        super.onAttach(context);

        Bundle args = getArguments();

        if (args != null) {

            // These keys must match the ones written in onSaveInstanceState.
            mMboId                      = args.getString("key_mboId");
            mSelectedItemGuid           = args.getString("key_guid");
            mModuleContentUrl           = args.getString("key_contentUrl");
            mClassificationId           = args.getString("key_classificationId");
        }

        // Module config is loaded only when hosted by SmartModuleActivity. onStart reads
        // mListModuleConfig.id, so this branch has to have run before then.
        if (context instanceof SmartModuleActivity) {

            mSmartApplication = (SmartApplication) mSmartActivity.getApplication();

            // With no mboId in the arguments, use the module config stored in shared prefs;
            // otherwise look it up by mboId.
            if (TextUtils.isEmpty(mMboId)) {
                mListModuleConfig = AppConfigDataPrefs.getInstance(
                        mSmartActivity).getModuleDataFromSharedPrefs();

            } else {
                mListModuleConfig = AppConfigUtility.getModuleConfigByMboId(mSmartActivity, mMboId);
            }

            // Must follow the lookup above, because a null mMboId falls back to
            // mListModuleConfig.mboId.
            fetchConfigJsonData();
        }
    }

    /**
     * Fragment callback, fragment creation
     *
     * @param savedInstanceState saved activity instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onCreate()", savedInstanceState, "---");
        }

        super.onCreate(savedInstanceState);
        // A recreated fragment takes back the values saved in onSaveInstanceState, which may have
        // changed since the arguments were set.
        if (savedInstanceState != null) {
            mMboId = savedInstanceState.getString("key_mboId");
            mClassificationId = savedInstanceState.getString("key_classificationId");
            mModuleContentUrl = savedInstanceState.getString("key_contentUrl");
        }
        // Discards any guid read from the arguments in onAttach. The header/footer below is built
        // with a null guid, and getSelectedItemGuid returns null until an item is selected again.
        resetSelectedItemGuid();
        // instantiate flex button handler class if json data not null
        if (mConfigJsonData != null) {

            // Left null when no config JSON was loaded; onClick checks for that and then ignores
            // clicks.
            mButtonClickHandler = new FlexButtonHandler(mSmartActivity, mMboId, null, mConfigJsonData);
        }

        if (mModuleConfigJO != null) {

            // Only built when the module config JSON loaded; onDestroyView and onDestroy both
            // check for null.
            mHeaderFooter = new DCMHeaderFooter(mSmartActivity, mMboId, mSelectedItemGuid, mModuleConfigJO, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Dereferences mListModuleConfig without a check, so onAttach must have loaded it.
        setToolbarBottomNavViewVisibility(mListModuleConfig.id);

        if (mSmartActivity != null && !(null == mSmartToolbar) && !(null == mSmartToolbar.getUpIconWrapper())) {
            mSmartToolbar.getUpIconWrapper().showFlyoutOrBackIcon(this);
        }
    }

    /**
     * Fragment callback, called after onCreate()
     *
     * @param savedInstanceState saved activity instance state
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onActivityCreated()", savedInstanceState, "---");
        }

        super.onActivityCreated(savedInstanceState);

        ListView listView = getListView();

        // A cache color hint of 0 (transparent) keeps the list from painting a solid background
        // while scrolling. Dividers are removed together with their height.
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setDividerHeight(0);

    }

    @Override
    public void onDestroyView() {

        if (mHeaderFooter != null) {
            // Starts the exit animation while the views still exist, before super tears them down.
            // onDestroy later removes them.
            mHeaderFooter.animateHeaderFooterExit(mSmartActivity);
        }

        super.onDestroyView();
    }
    /**
     * Fragment callback, fragment destroyed/shutting down
     */
    @Override
    public void onDestroy() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onDestroy()", "---");
        }

        if (mHeaderFooter != null) {
            mHeaderFooter.hideAndRemoveViews();
        }

        super.onDestroy();
    }

    /**
     * Fragment callback, configure menu options
     *
     * @param menu for options menu configure
     * @param menuInflater for toolbar menu manipulation
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onCreateOptionsMenu()", menu, menuInflater, "---");
        }

        // configure menu options
        menu.clear();
        // The menu is cleared before super, so items from a previously shown fragment don't pile
        // up. Only what super and subclasses add afterwards remains.
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Save fragment state info on exit
     *
     * @param outState saves info values to fragment state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onSaveInstanceState()", outState, "---");
        }

        if (outState != null) {

            // Same keys that onAttach reads from the fragment arguments.
            outState.putString("key_mboId", mMboId);
            outState.putString("key_guid", mSelectedItemGuid);
            outState.putString("key_classificationId", mClassificationId);
            outState.putString("key_contentUrl", mModuleContentUrl);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Default behaviour for the flex button in list module
     * @param view clicked view
     */
    @Override
    public void onClick(View view) {

        // Only ViewInterface views are forwarded to the flex button handler; any other clicked
        // view is ignored.
        if ((view instanceof ViewInterface)) {
            ViewInterface viewInterface = (ViewInterface) view;

            if (mButtonClickHandler != null) {
                mButtonClickHandler.processClick(viewInterface, null, null, false);
            }
        }
    }

    /**
     * Is this the root fragment in the current module?
     *
     * @return boolean
     */
    @Override
    public boolean isModuleRootFragment() {

        // view name not set yet; get it from fragment args
        if (TextUtils.isEmpty(mViewName)) {

            Bundle bundle = getArguments();

            // mViewName is filled lazily from the arguments on first use and then kept.
            if ((bundle != null) && (bundle.containsKey("key_view_name"))) {
                mViewName = bundle.getString("key_view_name");
            }
        }

        // default implementation
        return AppUtility.isModuleRootFragmentDefaultImpl(mViewName, mModuleConfigJO);
    }

    /**
     * Start cursor loader
     *
     */
    public void startLoading() {
        // stubbed; overridden in child fragments
    }


    /**
     * Stop cursor loader
     *
     */
    public void stopLoading() {
        // stubbed; overridden in child fragments
    }

    /**
     * Is most basic configuration valid? Do we have a mboId?
     *
     * @return true if valid, false if not
     */
    protected boolean isConfigurationValid() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "isConfigurationValid()", mMboId, mModuleConfigJO, mViewsConfigData, "---");
        }

        // Only a null mboId fails here; an empty string passes this check.
        if (mMboId == null) {
            DebugLog.d("isConfigurationValid(): mMboId=null");
            return false;

        } else if (mModuleConfigJO == null) {
            DebugLog.d("isConfigurationValid(): config json error");
            return false;

        } else if (mViewsConfigData == null) {
            DebugLog.d("isConfigurationValid(): listView config JSON error");
            return false;
        }

        return true;
    }

    /**
     * query classification-to-items table for items associated with passed classification id
     *
     * @param classificationId  key for classification folder info
     * @return array of String guid values that indicate which items are associated with the passed classification id
     */
    protected String[] queryAssociatedGuids(String classificationId) {

        // Stays null, not an empty array, when the table is empty or missing, the query returns
        // null, or no rows match. Callers must check for null.
        String[] guids          = null;
        Cursor cursor           = null;

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "queryAssociatedGuids()", classificationId, "---");
        }

        ClassificationToItemsTable classificationToItemsTable = new ClassificationToItemsTable(mSmartActivity, mMboId);

        if (!classificationToItemsTable.isEmptyOrNotExists()) {

            cursor = classificationToItemsTable.queryByClassificationId(classificationId);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    ArrayList<String> guidsAL = new ArrayList<String>();

                    do {

                        // Requires the cursor to contain an "itemId" column.
                        String guidValue = cursor.getString(cursor.getColumnIndex("itemId"));

                        guidsAL.add(guidValue);
                        DebugLog.d("queryAssociatedGuids: id=" + guidValue);

                    } while (cursor.moveToNext());

                    int arraySize = guidsAL.size();
                    guids = guidsAL.toArray(new String[arraySize]);     // convert array list to array
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return guids;
    }

    /**
     * Download the list content xml
     */
    protected void downloadListContent() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "downloadListContent()", mModuleContentUrl, "---");
        }

        ContentDownloadService.downloadContentXml(mSmartActivity, mModuleContentUrl, mMboId, false);

    }

    public String getModuleId() {

        if (mListModuleConfig == null) {
            // Null when onAttach did not load a module config.
            return null;
        }

        return mListModuleConfig.id;
    }

    /**
     * Get config data;
     * use mboId from fragment args to fetch config data value; use module config mboId if value not set
     */
    private void fetchConfigJsonData() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "fetchConfigJsonData()", "---");
        }

        // get view data from the displayed module's config json string
        if (mMboId == null) {
            // Falls back to the module config's mboId; needs mListModuleConfig to be non-null
            // here.
            mMboId = mListModuleConfig.mboId;
        }

        if (AppUtility.isValidString(mMboId)) {

            DebugLog.d("mboId=" + mMboId);

            ModuleConfigJsonPrefs configJsonPrefs = ModuleConfigJsonPrefs.getInstance(mSmartActivity);
            mModuleConfigJO = configJsonPrefs.getModuleConfigJsonObject(mMboId);

            if (mModuleConfigJO == null) {

                DebugLog.d("fetchJsonData: config json error");
                // Leaves mConfigJsonData unset, so onCreate skips creating the flex button
                // handler.
                return;
            }

            mConfigJsonData = new ConfigJsonDCMData(mModuleConfigJO, false);
        }
    }
    
    // init for pull-to-refresh with a Swipe Refresh Layout
    protected void addSwipeToRefreshLayout() {
        // Guard makes repeated calls a no-op once the refresh layout has been installed.
        if( mSwipeRefreshLayout == null ) {
            mSwipeRefreshLayout = new SwipeRefreshLayout( getContext() );
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh simply reruns the subclass's loader.
                    startLoading();
                }
            });
            // The list must already sit inside a ViewGroup. A view can have only one parent, so
            // the list is detached before being added to the refresh layout. The refresh layout is
            // appended to the end of the list's former parent.
            ListView listView = getListView();
            ((ViewGroup)listView.getParent()).addView( mSwipeRefreshLayout );
            ((ViewGroup)listView.getParent()).removeView(listView );
            mSwipeRefreshLayout.addView(listView);
        }
    }
}
