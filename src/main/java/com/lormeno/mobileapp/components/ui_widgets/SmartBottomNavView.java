package com.lormeno.mobileapp.components.ui_widgets;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonTabData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

/**
 * Bottom navigation bar whose tabs come from the app config. It also listens to the ModuleLoader
 * that a tab selection starts.
 */
public class SmartBottomNavView extends SmartWidgetBase implements OnModuleLoaderStateChange {
    /**
     * Extra key under which each tab's Intent stores its module id. addMenuItems writes it, and
     * the selection listener and matchesModuleId read it, so all three must use this one key.
     */
    private static final String KEY_MODULE_ID = "key_module_id";
    private BottomNavigationView mBottomNavView;
    /**
     * Becomes true once configBottomNavView has filled the menu from config. After that, later
     * calls return early instead of clearing and rebuilding the tabs.
     */
    private boolean mInitialized;
    public BottomNavigationView getBottomNavView() { return mBottomNavView; }

    /**
     * Constructor
     * @param activity SmartModuleActivity
     */
    public SmartBottomNavView(SmartModuleActivity activity) {
        super(activity);

        // bottom navigation view
        mBottomNavView = (BottomNavigationView) activity.findViewById(R.id.bottom_nav_view);

        // Needs app config data loaded by the base constructor, and tabBarColorBg must be a color
        // string Color.parseColor accepts, or it throws IllegalArgumentException.
        final ConfigJsonApplicationData configDataApp = mAppConfigData.applicationConfigData;
        mShownInAppConfig = configDataApp.configData.showTabBar;
        mBottomNavView.setBackgroundColor(Color.parseColor(configDataApp.appTheme.tabBarColorBg));

        // text and icon color state lists
        int color = Color.parseColor(mAppConfigData.applicationConfigData.appTheme.tabBarColorText);
        // ColorStateList uses the first state set that matches. Checked and enabled items get the
        // configured text color, and only disabled items fall through to gray. A checked item gets
        // the configured color even when disabled.
        ColorStateList colorList = new ColorStateList(
            new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled}
            },
            new int[] {
                //android.R.attr.state_checked
                color,
                //android.R.attr.state_enabled
                color,
                //-android.R.attr.state_enabled
                Color.GRAY
            }
        );
        mBottomNavView.setItemIconTintList(colorList);
        mBottomNavView.setItemTextColor(colorList);

        mBottomNavView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The tab is checked before any load check, so it shows as selected even when no
                // module is started. Returning true keeps it selected.
                item.setChecked(true);
                Intent intent = item.getIntent();
                if (intent != null) {
                    String id = intent.getStringExtra(KEY_MODULE_ID);
                    // Nothing is loaded for a tab without an id, for an id canLoadModule rejects,
                    // or for the module already on screen, so reselecting the current tab does not
                    // reload it.
                    if (id != null && canLoadModule(id) && !id.equals(LaunchedModules.getInstance().getCurrentModuleId())) {
                        ModuleLoader moduleLoader = new ModuleLoader(mActivity);
                        moduleLoader.setStateChangeListener(SmartBottomNavView.this);
                        moduleLoader.start(id, false, true, 1);
                    }
                }
                return true;
            }
        });
    }


    /**
     * Show or hide the bottom nav view.
     */
    public void showOrHide() {
        if (mShownInAppConfig) {
            show();
        } else {
            hide();
        }
    }

    /**
     * Show the bottom nav view.
     */
    @Override
    public void show() {
        if (mBottomNavView != null) {
            setDisplayed(true);
            mBottomNavView.setVisibility(View.VISIBLE);
            mActivity.adjustUsableHeightForToolbarBottomNavView();
        }
    }

    /**
     * Hide the bottom nav view.
     */
    @Override
    public void hide() {
        if (mBottomNavView != null) {
            setDisplayed(false);
            mBottomNavView.setVisibility(View.GONE);
            mActivity.adjustUsableHeightForToolbarBottomNavView();
        }
    }

    /**
     * @return True if bottom nav view is shown.
     */
    @Override
    public boolean isShown() {
        // Counts as shown if the last show/hide call said so or the view itself reports shown.
        // mDisplayed starts true, so this is true before any call.
        return mBottomNavView != null && (mDisplayed || mBottomNavView.isShown());
    }

    /**
     * @return Bottom nav height.
     */
    @Override
    public int getHeight() {
        int h = 0;
        if (mBottomNavView != null) {
            // The first positive measured height is stored in the shared constant and returned
            // from then on, even if the view is later measured differently. Before layout, the
            // result is 0.
            if (AppConstants.BOTTOMNAV_HEIGHT > 0) {
                // use constant value
                h = AppConstants.BOTTOMNAV_HEIGHT;
            }  else if (mBottomNavView.getHeight() > 0) {
                // found value - save as constant and return
                h = mBottomNavView.getHeight();
                AppConstants.BOTTOMNAV_HEIGHT = mBottomNavView.getHeight();
            }
        }
        DebugLog.d("height=" + h);
        return h;
    }

    /**
     * Enable or disable menu items.
     * @param active true to enable menu items, false to disable menu items
     */
    public void setActive(boolean active) {
        if (mBottomNavView != null) {
            Menu menu = mBottomNavView.getMenu();
            if (menu != null) {
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    item.setEnabled(active);
                }
            }
        }
    }

    /**
     * Configures the bottom navigation view, one time only.
     */
    public void configBottomNavView() {
        // One-time setup. mInitialized is set only after the menu is rebuilt from at least one
        // configured tab.
        if (mInitialized) return;

        if (mBottomNavView != null && mAppConfigData != null) {
            if (DebugLog.isInDebugMode()) DebugLog.d("Number of Tabs", mBottomNavView.getMenu().size());

            if (isShownInAppConfig()) {
                Menu menu = mBottomNavView.getMenu();
                // The menu is cleared only when config has at least one tab. Otherwise the
                // existing menu stays, and mInitialized stays false so a later call tries again.
                if (menu != null && mAppConfigData.tabsConfigData != null && mAppConfigData.tabsConfigData.length > 0) {
                    menu.clear();
                    for (int i = 0; i < mAppConfigData.tabsConfigData.length; i++) {
                        // The tab's index becomes the item id and the order, so tabs appear in
                        // config order.
                        addMenuItems(mAppConfigData.tabsConfigData[i], i);
                    }
                    mInitialized = true;
                }
            }
        }
    }

    /**
     * Sets the correct menu item as checked based on the specified module id.
     * @param id Module identifier
     */
    public void setCheckedItemByModuleId(String id) {
        // The first item whose module id matches is checked. If none matches, the first item
        // already checked is checked again so the selection stays put.
        MenuItem itemToCheck = null;
        MenuItem currSelectedItem = null;
        Menu menu = mBottomNavView.getMenu();
        if (menu != null) {
            for(int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (matchesModuleId(item, id)) {
                    itemToCheck = item;
                    break;
                } else if (currSelectedItem == null && item.isChecked()) {
                    currSelectedItem = item;
                }
            }
            if (itemToCheck != null) {
                itemToCheck.setChecked(true);
            } else if (currSelectedItem != null) {
                // no matching module id found, keep currently selected item checked
                currSelectedItem.setChecked(true);
            }
        }
    }

    /**
     * Does the MenuItem's moduleId match the specified moduleId?
     * @param item MenuItem
     * @param moduleId Module identifier
     * @return true if moduleId matches the id stored in MenuItem, false if no match
     */
    private boolean matchesModuleId(MenuItem item, String moduleId) {
        boolean r = false;
        Intent intent = item.getIntent();
        // Items without an Intent, such as tabs with an empty id, never match.
        if (intent != null) {
            r = intent.getStringExtra(KEY_MODULE_ID).equals(moduleId);
        }
        return r;
    }

    /**
     * Add a new tab to the bottom navigation view Menu.
     * @param configDataTab Tab's configuration data from config json
     */
    private void addMenuItems(ConfigJsonTabData configDataTab, int order) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "addTab()", configDataTab, order, "---");

        if (configDataTab != null) {
            String modId = configDataTab.id;
            String tabDisplayName = configDataTab.tabDisplayName;
            if (TextUtils.isEmpty(tabDisplayName)) {
                // Falls back to the display name of the module with the same id, compared ignoring
                // case. The result can still be null.
                tabDisplayName = getTabDisplayName(modId);
            }
            MenuItem item = mBottomNavView.getMenu().add(Menu.NONE, order, order, tabDisplayName);
            item.setIcon(ImageUtils.getDrawableFromProject(mActivity, configDataTab.tabIcon));
            // A tab with an empty id gets no Intent, so selecting it starts no module and it never
            // matches a module id.
            if (!TextUtils.isEmpty(modId)) {
                item.setIntent(new Intent().putExtra(KEY_MODULE_ID, modId));
            }
            item.setEnabled(true);
        }
    }

    /**
     * Try to get tab's displayName from the array of module config data in ConfigJsonModuleData.
     * @param moduleId Module identifier
     * @return Tab's displayName from the module config data or null if not found
     */
    private String getTabDisplayName(String moduleId) {
        for (ConfigJsonModuleData configDataModule : mAppConfigData.modulesConfigData) {
            if (moduleId != null && moduleId.equalsIgnoreCase(configDataModule.id)) {
                return configDataModule.displayName;
            }
        }
        return null;
    }

    /**
     * Given a module id, can it be loaded?
     * @param moduleId Module identifier
     * @return true if module config data is in prefs
     */
    private boolean canLoadModule(String moduleId) {
        // The instructional module is never started from a tab.
        if ("InstructionalModule".equals(moduleId)) {
            return false;
        } else {
            // Try to find the id in prefs, return true if found
            if (AppConfigDataPrefs.getInstance(mActivity).getModuleConfigDataFromPrefsById(moduleId) != null) return true;
            if (AppConfigDataPrefs.getInstance(mActivity).getAppPageConfigDataFromPrefsById(moduleId) != null) return true;
        }
        return false;
    }

    @Override
    public void onModuleLoaderStart() {
        DebugLog.d();
    }

    @Override
    public void onModulePermissionsGranted() {
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData configDataModule) {
        DebugLog.d();
    }

    @Override
    public void onModuleContentReady() {
    }

    @Override
    public void onModuleContentTableReady() {
        DebugLog.d();
    }

    @Override
    public void onModuleLoaderComplete(Fragment fragment) {
        // The fragment from a finished load is handed to the activity to display.
        mActivity.launchModuleContainer(fragment, false);
    }

    /**
     * Show error to user.
     * @param e Error code
     */
    @Override
    public void onModuleLoaderError(int e) {
        DebugLog.method(Log.ASSERT, ModuleLoader.getMsgString(e));
        // Error code 14 shows the permission-not-granted toast. Every other code shows the generic
        // module loader error.
        if (e != 14) {
            AppUtility.showError(mActivity, R.string.module_loader_error);
        } else {
            PermissionUtils.toastPermissionNotGranted(mActivity);
        }
    }
}
