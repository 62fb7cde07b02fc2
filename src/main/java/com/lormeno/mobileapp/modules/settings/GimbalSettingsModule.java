package com.lormeno.mobileapp.modules.settings;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleUtilities;

/**
 * The Gimbal settings module: a SettingsModule showing the GimbalSettingsFragment.
 */
public class GimbalSettingsModule extends SettingsModule
{
    @Override
    protected void inflateModuleFragment()
    {
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, GimbalSettingsFragment.newInstance(mSelectedMboId), false);
    }
}
