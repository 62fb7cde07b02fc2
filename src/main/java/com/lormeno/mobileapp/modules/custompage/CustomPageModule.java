/*
 * Shows a web detail page for a module. inflateModuleFragment puts a SmartDetailViewFragment for
 * the module's mboId and configured source URL into R.id.view_content, under a tag built from the
 * mboId. The options menu offers refresh and share. A refresh looks the fragment up again by that
 * tag and asks it to check its content for updates.
 */
package com.lormeno.mobileapp.modules.custompage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CustomPageModule extends SmartModuleBase {

    /**
     * Filled with the mboId, so mboId "42" gives the tag "CustomPageModule_mboId42".
     */
    private static final String DetailViewFragmentTagFormat = "CustomPageModule_mboId%s";

    /**
     * Set by inflateModuleFragment; until then it is null and a reload takes the relaunch path.
     */
    private String mDetailViewFragmentTag;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (mSmartToolbar != null) {
            mSmartToolbar.showOrHide(mSmartActivity, mModuleConfigData.id);
        }

        if (mSmartBottomNav != null) {
            mSmartBottomNav.showOrHide();
        }

        // default action bar menu
        mSmartOptionsMenu.clearMenu();

        mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.RefreshMenuItem);
        mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.Share);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Marks the activity as needing a content update. It then either asks the tagged detail
     * fragment to recheck its content or, when no tag has been built yet, launches a new
     * CustomPageModule and pops the back stack immediately. If a tag exists but its fragment is no
     * longer found, nothing happens beyond setting the flag.
     */
    protected void reloadCustomPageModule(){

            mSmartActivity.setNeedsContentUpdate(true);

            if(AppUtility.isValidString(mDetailViewFragmentTag)) {
                SmartDetailViewFragment fragment = (SmartDetailViewFragment) ModuleUtilities.getFragmentByTag(mSmartActivity, mDetailViewFragmentTag);
                if (fragment != null) {
                    fragment.checkContentForUpdate(true);
                }
            } else {

                //create a new instance of this object again
                mSmartActivity.launchModuleContainer(new CustomPageModule(), true);
                mSmartActivity.getSupportFragmentManager().popBackStackImmediate();
            }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.options_menu_item_list_refresh) {
            DebugLog.d("refresh hit");
            reloadCustomPageModule();
        }
        // Every item, refresh included, still goes on to the base class.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void inflateModuleFragment() {
        String src_url = mConfigJsonData.generalData.mSourceURL;
        String mboId = mModuleConfigData.mboId;
        mDetailViewFragmentTag = String.format(DetailViewFragmentTagFormat, mboId);
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content,
                SmartDetailViewFragment.newInstance(mboId, null, src_url),
                mDetailViewFragmentTag, false, false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // config toolbar and handle updates to notification status
        if (mSmartToolbar != null) {
            // Toolbar and bottom navigation are set up as alternatives here: the bottom navigation
            // is configured only when there is no toolbar.
            mSmartToolbar.configToolbar(mModuleConfigData);
            mSmartToolbar.showOrHide(mSmartActivity, mModuleConfigData.id);
        } else {
            // config bottom navigation view
            mSmartBottomNav.configBottomNavView();
            mSmartBottomNav.showOrHide();
        }

        inflateModuleFragment();
        return view;
    }
}
