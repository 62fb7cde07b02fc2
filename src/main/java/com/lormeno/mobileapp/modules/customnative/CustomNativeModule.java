/*
 * Shows a plugin fragment inside this module. When the view is created, it sets up the toolbar and
 * bottom navigation, then asks ModuleFactory for the fragment registered under the module's mboId
 * and places it in R.id.view_content. The fragment is kept in mPluginMainFragment. Back key
 * presses reach it through reflection, and activity results are forwarded to it directly. When no
 * fragment is registered, a toast is shown and the content area is left as it was.
 */
package com.lormeno.mobileapp.modules.customnative;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.modules.ModuleFactory;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.lang.reflect.Method;

/**
 * Hosts the plugin fragment that {@link ModuleFactory} supplies for this module's mboId.
 */
public class CustomNativeModule extends SmartModuleBase {

    public static final String CONTAINER_VIEW_ID = "container_view_id";
    /**
     * Null until inflateModuleFragment finds a registered plugin, and stays null when none is
     * registered; back key handling and result forwarding both check for null first.
     */
    private Fragment mPluginMainFragment;

    /**
     * @param menu     app options menu instance
     * @param inflater menu inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DebugLog.d("onCreateOptionsMenu: ");

        if (mSmartToolbar != null) {
            mSmartToolbar.showOrHide(mSmartActivity, mModuleConfigData.id);
        }

        if (mSmartBottomNav != null) {
            mSmartBottomNav.showOrHide();
        }

        // default action bar menu
        mSmartOptionsMenu.clearMenu();

        // The options menu is emptied first, so this module adds no items of its own before the
        // base class builds the menu.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void inflateModuleFragment() {
        int activityState = SmartModuleActivity.getActivityState();
        // Only activity states 1 and 2 count as active. Any other state, or an activity that is
        // finishing, skips the transaction and leaves mPluginMainFragment unchanged.
        boolean isActive = (activityState == 1
                || activityState == 2) ? true : false;
        boolean finish = mSmartActivity.isFinishing();
        //block fragment transaction if the activity is in destroyed or stopped state
        DebugLog.d("active=" + isActive, "finish=" + finish);
        if (isActive && !finish) {
            mPluginMainFragment = ModuleFactory.getCustomModule(mModuleConfigData.mboId);
            if (mPluginMainFragment == null) {
                //Plugin is not registered.
                Toast.makeText(mSmartActivity, R.string.custom_module_error, Toast.LENGTH_SHORT).show();
            } else {
                Bundle extras = mPluginMainFragment.getArguments();
                // The container id is added only when the plugin already carries an arguments
                // bundle; it is the same R.id.view_content that is passed to replaceFragment
                // below.
                if (extras != null) {
                    extras.putInt(CONTAINER_VIEW_ID, R.id.view_content);
                    mPluginMainFragment.setArguments(extras);
                }
                ModuleUtilities.replaceFragment(getActivity(), R.id.view_content, mPluginMainFragment, null, false, true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.d("onCreateView:");

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // config toolbar and handle updates to notification status
        if (mSmartToolbar != null) {
            mSmartToolbar.configToolbar(mModuleConfigData);
            mSmartToolbar.showOrHide(mSmartActivity, mModuleConfigData.id);
        }

        // config bottom navigation view
        if (mSmartBottomNav != null) {
            mSmartBottomNav.configBottomNavView();
            mSmartBottomNav.showOrHide();
        }
        DebugLog.d("Reset Action bar...");

        // Runs once the toolbar and bottom navigation have been set up.
        inflateModuleFragment();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        tryLaunchAttachedDeeplink();
    }

    /**
     * Asks the plugin fragment to handle a key by calling its public handleBackButton(int,
     * KeyEvent) through reflection, because the field is typed only as Fragment. Returns false
     * when there is no plugin, when the plugin has no such method, or when the call throws or
     * yields null, since each of these ends in the catch.
     */
    public boolean handleBackButton(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (mPluginMainFragment != null) {
            try {
                Method method = mPluginMainFragment.getClass().getMethod("handleBackButton", int.class, KeyEvent.class);
                DebugLog.d(method);
                if (method != null) {
                    handled = (Boolean) method.invoke(mPluginMainFragment, keyCode, event);
                }
            } catch (Exception e) {
                DebugLog.ex(e);
            }
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //forward result to plugin module fragment
        if (mPluginMainFragment != null) {
            // Results go straight to the plugin and not to the base class, so requests the plugin
            // started come back to it.
            mPluginMainFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
