package com.lormeno.mobileapp.modules.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;

/**
 * A module that extends SmartModuleBase since we basically need everything up-to and including the Toolbar to appear as well
 * as the module container to be ready for the SettingsFragment (which is pretty much a ListView with Preferences)
 */
public class SettingsModule extends SmartModuleBase
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base view must exist first, since the fragment is placed into R.id.view_content
        // inside it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Put the fragment on the screen for the user
        inflateModuleFragment();
        return view;
    }

    @Override
    protected void setToolbarBottomNavViewVisibility(String moduleMboId)
    {
        if (mSmartToolbar != null)
        {
            mSmartToolbar.configToolbar(mModuleConfigData);
            mSmartToolbar.showOrHide(mSmartActivity, moduleMboId);
        }

        if (mSmartBottomNav != null)
        {
            mSmartBottomNav.configBottomNavView();
            mSmartBottomNav.showOrHide();
        }

        // Runs after both bars are shown or hidden, because the container size depends on their
        // visibility.
        configureModuleContainerSize();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilds the options menu whenever the screen returns.
        mSmartActivity.invalidateOptionsMenu();
    }

    @Override
    protected void inflateModuleFragment()
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager.beginTransaction() != null)
        {
            // Always places a fresh base SettingsFragment, not the Gimbal variant.
            ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, new SettingsFragment(), false);
        }
    }
}
