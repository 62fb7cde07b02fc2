package com.lormeno.mobileapp.components.launchedmodules;

import android.content.Context;

import com.lormeno.mobileapp.modules.ModuleUtilities;

/**
 * <p>
 * This data object is used to keep track of the modules the user has launched and where each was launched from
 * (e.g. a tab of the bottom nav view or a button of the flyout menu).
 */

public class CurrentModule {

    /**
     * A no-argument instance has an empty id and origin 0, which equals
     * LaunchedModules.FROM_ELSEWHERE.
     */
    private String     mModuleId   = "";
    private int mLaunchedFrom;

    public CurrentModule() {
    }

    public CurrentModule(String moduleId, int launchedFrom) {
        mModuleId = moduleId;
        mLaunchedFrom = launchedFrom;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    /**
     * False when no default landing id is configured, even if this module's id is empty.
     */
    public boolean isHomeScreen(Context context) {
        boolean isHome = false;
        String defaultLandingId = ModuleUtilities.getIdForDefaultLanding(context);
        if (defaultLandingId != null) {
            isHome = defaultLandingId.equals(mModuleId);
        }
        return isHome;
    }

    public int getLaunchedFrom() {
        return mLaunchedFrom;
    }

    public void setLaunchedFrom(int launchedFrom) {
        mLaunchedFrom = launchedFrom;
    }

    /**
     * Compared against the LaunchedModules.FROM_* origin constants.
     */
    public boolean isFromBottomNavView() {
        return mLaunchedFrom == LaunchedModules.FROM_BOTTOM_NAV;
    }

    public void setFromBottomNavView() {
        setLaunchedFrom(LaunchedModules.FROM_BOTTOM_NAV);
    }
}
