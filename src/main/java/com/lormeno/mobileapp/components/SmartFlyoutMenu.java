/*
 * Builds a navigation drawer whose width, background and rows come from flyout menu config JSON
 * read from preferences, and reports drawer open, drawer close and row clicks to an
 * OnFlyoutMenuListener. The constructor reads the config, sizes the NavigationView and attaches an
 * ArrayAdapter whose getView builds each row through CanvasViewFactory. A row is highlighted when
 * its target id matches mSelectedModuleId. That id is set from the default module at construction,
 * changed by a row click, and reset to the launched module's id each time the drawer opens. Each
 * change is followed by notifyDataSetChanged so the rows repaint. When no flyout config JSON is
 * stored, the constructor sets up no views, adapter or config.
 */
package com.lormeno.mobileapp.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonFlyoutMenuData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * Smart Flyout Menu based on Support Drawer Layout.
 * The DrawerLayout holds the NavigationView, which contains a list of menu rows built from the
 * flyout menu config data.
 */

public class SmartFlyoutMenu extends ActionBarDrawerToggle {

    private SmartModuleActivity mActivity;
    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    private FlyoutMenuListArrayAdapter mFlyoutMenuAdapter;
    private ListView mFlyoutMenuListView;
    private ConfigJsonFlyoutMenuData mFlyoutMenuConfigData;
    private OnFlyoutMenuListener mFlyoutMenuListener;
    private int mFlyoutMenuWidth;
    /**
     * Becomes true once onDrawerStateChanged has re-run initFlyoutMenu with a measured toolbar,
     * and never resets, so that re-run happens at most once per instance.
     */
    private boolean mCorrectHeight;

    /**
     * Target id of the highlighted row, compared case-insensitively against each row's
     * mAppBlockTarget.id; while null no row matches, so none is highlighted.
     */
    private String mSelectedModuleId;


    /**
     * Callback interface for parent component to handle flyout menu click event
     */
    public interface OnFlyoutMenuListener {
        void onFlyoutOpen();

        void onFlyoutClose();

        void onFlyoutMenuItemClick(String moduleId);
    }

    private class FlyoutMenuListClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position indexes the same child array the adapter was built from, so
            // position and config row always correspond.
            String moduleId = getTargetModuleIdFromPosition(position);
            // A row without a valid target id is ignored entirely: it is not checked and the
            // drawer stays open.
            if (!AppUtility.isValidString(moduleId)) {
                return;
            }
            mFlyoutMenuListView.setItemChecked(position, true);

            closeDrawer();
            // Clicking the module that is already selected only closes the drawer; the listener is
            // not notified a second time.
            if (!moduleId.equalsIgnoreCase(mSelectedModuleId)) {
                mSelectedModuleId = moduleId;

                if (mFlyoutMenuAdapter != null) {
                    mFlyoutMenuAdapter.notifyDataSetChanged();
                }

                DebugLog.d("pos=" + position, "mSelectedModuleId=" + mSelectedModuleId);
                // The listener runs only after the new id is stored and the rows are refreshed, so
                // the highlight is already correct when it reacts.
                mFlyoutMenuListener.onFlyoutMenuItemClick(mSelectedModuleId);
            }
        }

    }

    /**
     * List adapter for the flyout menu rows; each row keeps a view holder as its tag
     */


    public class FlyoutMenuListArrayAdapter extends ArrayAdapter<ConfigJsonChildData> {

        private Context mContext;

        /**
         * Resource id 0 is passed because getView builds every row in code rather than inflating a
         * layout.
         */
        FlyoutMenuListArrayAdapter(Context context, ConfigJsonChildData[] values) {
            super(context, 0, values);
            mContext = context;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            if (DebugLog.isInDebugMode()) {
                DebugLog.v("+++", "getView(position, rowView, parent)", position, rowView, parent, "---");
            }

            ConfigJsonChildData jsonData = getItem(position);
            // Row height is the theme's rowHeight scaled through ViewUtilities.adjustPxByRatio,
            // and row width is the drawer width computed in the constructor, so rows fill the
            // drawer.
            int rowHeight = ViewUtilities.adjustPxByRatio(jsonData.theme.rowHeight);
            AbsListView.LayoutParams fullWidthParams = new AbsListView.LayoutParams(mFlyoutMenuWidth, rowHeight);;
            DebugLog.d("pos=" + position, "id=" + jsonData.mAppBlockTarget.id);

            RelativeLayout resultRow = new RelativeLayout(mContext);
            resultRow.setLayoutParams(fullWidthParams);
            CanvasViewInterface layout = CanvasViewFactory.getView(mContext, null, jsonData.theme, jsonData.mChildDataArr,
                    mFlyoutMenuWidth, rowHeight, new ColorDrawable(Color.TRANSPARENT), false);

            // If the factory returns no layout, the row stays empty but still gets its holder tag
            // and background colour.
            if(layout != null){
                resultRow.addView(layout.getView());
            }
            ListRowViewHolder holder = new ListRowViewHolder();
            holder.mResultRow = resultRow;
            holder.mRowLayout = layout;
            resultRow.setTag(holder);
            if (layout != null) {
                layout.setData(jsonData);
                layout.setDefaultValues(null);
            }

            // The selected row uses the list theme's listRowSelectedColorBg in place of the row's
            // own colorBg; every other row keeps its own colour.
            String colorBg = jsonData.theme.colorBg;
            if (jsonData.mAppBlockTarget.id.equalsIgnoreCase(mSelectedModuleId)) {
                colorBg = mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.theme.listRowSelectedColorBg;
            }
            resultRow.setBackgroundColor(ColorUtils.parseMCDColor(colorBg));

            return resultRow;
        }
    }

    /**
     * Registers itself as the drawer's listener, reads the flyout config from AppConfigDataPrefs,
     * and wires the NavigationView and ListView found by id in the activity.
     */
    public SmartFlyoutMenu(SmartModuleActivity activity, DrawerLayout drawerLayout,
                           SmartToolbar toolbar, OnFlyoutMenuListener flyoutMenuListener) {
        // openDrawerContentDescRes, closeDrawerContentDescRes
        super(activity, drawerLayout, toolbar.getToolbar(), 0, 0);
        mActivity = activity;
        mFlyoutMenuListener = flyoutMenuListener;

        mDrawerLayout = drawerLayout;
        // Without this registration the overridden onDrawerStateChanged, onDrawerOpened and
        // onDrawerClosed callbacks would never run.
        mDrawerLayout.addDrawerListener(this); // Set the drawer toggle as the DrawerListener

        // Init flyout menu config data
        AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(activity);
        AndroidAppConfigJsonData appConfigData = prefs.getAppConfigDataFromPrefs();
        JSONObject flyoutMenuJO = prefs.getFlyoutMenuConfigJO();

        if (flyoutMenuJO != null) {
            mFlyoutMenuConfigData = new ConfigJsonFlyoutMenuData(flyoutMenuJO, false);
            // Yields the target id of the first row matching the configured default module id,
            // ignoring case, or null if no row matches, in which case nothing starts highlighted.
            mSelectedModuleId = getFlyoutDefaultModulePosition(appConfigData.applicationConfigData.configData.flyoutDefaultModuleID);
            // Drawer width is a fraction of the usable width and the cast truncates, for example
            // 1080 * 0.8 = 864 px.
            mFlyoutMenuWidth = (int) (AppConstants.USABLE_WIDTH * mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.theme.width);
            mNavigationView = (NavigationView) activity.findViewById(R.id.nav_view);
            mFlyoutMenuListView = (ListView) activity.findViewById(R.id.flyout_menulist_view);

            // Applying the width to the NavigationView's layout params makes the drawer itself
            // match the width used for each row.
            ViewGroup.MarginLayoutParams params = (DrawerLayout.LayoutParams) mNavigationView.getLayoutParams();
            if(params != null){
                params.width = mFlyoutMenuWidth;
                mNavigationView.setLayoutParams(params);
            }

            ConfigJsonChildData[] configDataArr = mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.mChildDataArr;
            // The adapter and click listener are attached only when the config has rows; otherwise
            // mFlyoutMenuAdapter stays null and selection changes skip the refresh.
            if (configDataArr != null && configDataArr.length > 0) {
                mFlyoutMenuAdapter = new FlyoutMenuListArrayAdapter(activity, configDataArr);
                mFlyoutMenuListView.setAdapter(mFlyoutMenuAdapter);
                mFlyoutMenuListView.setOnItemClickListener(new FlyoutMenuListClickListener());
            }
            mNavigationView.setBackgroundColor(ColorUtils.parseMCDColor(mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.theme.colorBg));
        }
    }

    /**
     * Called when a drawer's state changes.
     *
     * @param newState - The new drawer motion state.
     */

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        // When the drawer starts settling, initFlyoutMenu is re-run once the toolbar has a
        // measured height; if the height is still 0, the check repeats on the next settling state.
        if (!mCorrectHeight && newState == DrawerLayout.STATE_SETTLING) {
            if (mActivity.getSmartToolbar().getHeight() > 0) {
                mActivity.initFlyoutMenu();
                mCorrectHeight = true;
            }
        }
    }

    /*
       Called once the drawer is opened
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        mFlyoutMenuListener.onFlyoutOpen();

        // restore flyout menu selection
        setSelectedFlyoutModuleId(LaunchedModules.getInstance().getCurrentModuleId());
        AnalyticsTrackService.resetAnalyticsCurrentModuleId();
    }

    /**
     * Called once the drawer is closed
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        mFlyoutMenuListener.onFlyoutClose();
    }

    public boolean isDrawerOpen() {

        return mDrawerLayout.isDrawerOpen(mNavigationView);
    }

    public void openDrawer() {

        mDrawerLayout.openDrawer(mNavigationView);
    }

    public void closeDrawer() {

        mDrawerLayout.closeDrawer(mNavigationView);
    }

    public void disableDrawer() {

        mDrawerLayout.setDrawerLockMode (DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void enableDrawer() {

        mDrawerLayout.setDrawerLockMode (DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public boolean isDrawerActive() {

        // Only the START drawer's lock mode is checked; disableDrawer and enableDrawer set the
        // lock mode for every drawer edge, so the check reflects them.
        return mDrawerLayout.getDrawerLockMode (GravityCompat.START) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    /**
     * Set current selected menu item
     * @param moduleId
     */
    public void setSelectedFlyoutModuleId(String moduleId) {
        // Passing null clears the highlight. The refresh is skipped when the menu had no rows.
        mSelectedModuleId = moduleId;

        if (mFlyoutMenuAdapter != null) {
            mFlyoutMenuAdapter.notifyDataSetChanged();
        }
    }

    private String getFlyoutDefaultModulePosition(String flyoutDefaultModuleID) {
        String position = null;
        ConfigJsonChildData[] configDataArr = mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.mChildDataArr;
        if (configDataArr != null && configDataArr.length > 0) {
            for (ConfigJsonChildData config : configDataArr) {
                // The match ignores case and stops at the first matching row.
                if (flyoutDefaultModuleID.equalsIgnoreCase(config.mAppBlockTarget.id)) {
                    position = config.mAppBlockTarget.id;
                    break;
                }
            }
        }
        return position;
    }

    private String getTargetModuleIdFromPosition(int position) {
        // The position must lie within the child array; click positions do, because the adapter
        // holds the same array.
        ConfigJsonChildData childData = mFlyoutMenuConfigData.mFlyoutMenuViews.mMenuListViewConfigData.mChildDataArr[position];

        return childData.mAppBlockTarget.id;
    }
}
