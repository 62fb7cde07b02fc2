/*
 * Shows a web page inside a module container and maps the options menu onto that page's
 * navigation. onCreate decides whether Back/Forward controls are shown and which URL to load, and
 * onCreateOptionsMenu builds the menu from that decision. onCreateView calls inflateModuleFragment
 * to place a CustomTextFragment. onOptionsItemSelected then forwards Back, Forward and Refresh to
 * that fragment. Both settings are fixed in onCreate, which the lifecycle runs before the menu is
 * built or the view is created.
 */
package com.lormeno.mobileapp.modules.customtext;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CustomTextModule extends SmartModuleBase {

    /**
     * Compared case-insensitively, so "true", "TRUE" and "True" all enable web controls; any other
     * config value, including "false", disables them.
     */
    public static final String TRUE = "true";
    private CustomTextFragment mCTFragment;
    private boolean mHasWebControls;
    private String mUrl;

    /**
     * No arguments are set here, so onCreate takes both the controls flag and the URL from
     * mModuleConfigData.
     */
    public static CustomTextModule newInstance() {
        return new CustomTextModule();
    }

    /**
     * These argument keys must match the ones read in onCreate; when present they take precedence
     * over the module config data.
     */
    public static CustomTextModule newInstance(boolean hasWebControls, String url) {

        Bundle args = new Bundle();
        args.putBoolean("key_has_web_controls", hasWebControls);
        args.putString("urlToload", url);

        CustomTextModule fragment = new CustomTextModule();
        fragment.setArguments(args);
        return fragment;
    }

    public CustomTextModule() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            /*
            hasWebControls comes from the module config data as a 'true' or 'false' string value,
            unless the arguments provide it as a boolean. The url is taken the same way.
             */
            if (args.containsKey("key_has_web_controls")) {
                mHasWebControls = args.getBoolean("key_has_web_controls");
            } else {
                // Example: a config value of "True" gives mHasWebControls = true.
                // mModuleConfigData and its hasWebControls string must already be non-null here,
                // because this runs before super.onCreate.
                mHasWebControls = mModuleConfigData.hasWebControls.equalsIgnoreCase(TRUE);
            }

            if (args.containsKey("urlToload")) {
                // The key is present even when a null URL was passed to the factory, so
                // newInstance(true, null) yields a null mUrl and the config URL is not consulted.
                mUrl = args.getString("urlToload");
            } else {
                mUrl = mModuleConfigData.websiteUrl;
            }
        } else {
            mHasWebControls = mModuleConfigData.hasWebControls.equalsIgnoreCase(TRUE);
            mUrl = mModuleConfigData.websiteUrl;
        }

        if (DebugLog.isInDebugMode()) {
            DebugLog.d("httpRequestArgs", args);
            DebugLog.d("mHasWebControls", mHasWebControls);
            DebugLog.d("mUrl", mUrl);
        }

        // The base class onCreate runs only after both fields are set.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The smart menu is cleared and rebuilt on each call, appending Back, Refresh, Forward in
        // that order with web controls, or Refresh alone without them.
        mSmartOptionsMenu.clearMenu();

        if (mHasWebControls) {
            mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.BackMenuItem);
        }

        mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.RefreshMenuItem);

        if (mHasWebControls) {
            mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.ForwardMenuItem);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the base view exists, because the new fragment is placed into
        // R.id.view_content.
        inflateModuleFragment();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void inflateModuleFragment() {
        if (DebugLog.isInDebugMode()) DebugLog.d("+++", "inflateModuleFragment()", mUrl, "---");

        // Each call creates a new fragment and replaces the reference, so menu actions always
        // target the most recently inflated page.
        mCTFragment = CustomTextFragment.newInstance(mUrl, false);
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, mCTFragment, false);
    }

    /*
    Handle Options Menu events.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.options_menu_item_ct_back:
                // mCTFragment stays null until inflateModuleFragment runs; until then the item
                // falls through to the base class.
                if (mCTFragment != null) {
                    mCTFragment.webViewGoBack();
                    return true;
                }
                break;
            case R.id.options_menu_item_ct_forward:
                if (mCTFragment != null) {
                    mCTFragment.webViewGoForward();
                    return true;
                }
                break;
            // The Refresh item appended in onCreateOptionsMenu is the shared list refresh item.
            case R.id.options_menu_item_list_refresh:
            case R.id.options_menu_item_ct_refresh:
                if (mCTFragment != null) {
                    mCTFragment.webViewRefresh();
                    return true;
                }
                break;
        }

        // Items not matched above, or matched while no fragment exists yet, are handled by the
        // base class.
        return super.onOptionsItemSelected(item);
    }
}
