/*
 * Keeps one process-wide record of which modules were launched and from where (bottom nav, flyout,
 * splash or elsewhere), keyed by module id. setCurrentModule both selects the current id and
 * replaces that module's entry. restoreCurrentModule reselects a module already in the map while
 * keeping its stored origin. A fragment reference supplied by the caller supports the
 * root-fragment check, and a previous-module slot is kept only through its setter and getter.
 */
package com.lormeno.mobileapp.components.launchedmodules;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.lists.ListFragmentBase;
import com.lormeno.mobileapp.modules.settings.SettingsFragment;

import java.util.HashMap;

/**
 * <p>
 * This singleton class keeps track of the modules launched by the user and the fragment of the current module.
 */

public class LaunchedModules {

    public static final int FROM_ELSEWHERE = 0;  // Default when no specific origin applies
    public static final int FROM_BOTTOM_NAV = 1;  // Launched from the bottom navigation view
    public static final int FROM_FLYOUT = 2;  // Launched from the flyout (aka hamburger)
    public static final int FROM_SPLASH = 3;  // Launched from splash screen

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static LaunchedModules self = null;

    /**
     * Null until the first setCurrentModule or reset; getCurrentModule treats null and "" alike as
     * no current module.
     */
    private String mCurrentModuleId;
    /**
     * One entry per id; launching the same module again replaces its entry, e.g. a module opened
     * from bottom nav and then from the flyout ends up recorded as FROM_FLYOUT.
     */
    private HashMap<String, CurrentModule> mLaunchedModuleMap = new HashMap<>();
    /**
     * Only read by isCurrentModuleShowingRootFragment; it is not cleared by resetLaunchedModules.
     */
    private Fragment mCurrentModuleFragment;
    /**
     * Not updated by setCurrentModule or restoreCurrentModule; callers must set it themselves.
     */
    private CurrentModule mPreviousModule;

    private LaunchedModules() {
        // Intentionally empty, singleton pattern
    }

    public static LaunchedModules getInstance() {
        if (self == null) {
            self = new LaunchedModules();
        }

        return self;
    }

    public void setCurrentModuleFragment(Fragment currentModuleFragment) {
        mCurrentModuleFragment = currentModuleFragment;
    }

    public void resetLaunchedModules() {
        // Clearing first and then resetting leaves exactly one entry in the map: "" mapped to
        // FROM_ELSEWHERE.
        mLaunchedModuleMap.clear();
        resetCurrentModule();
    }

    public String getCurrentModuleId() {
        return mCurrentModuleId;
    }

    public CurrentModule getCurrentModule() {
        if (TextUtils.isEmpty(mCurrentModuleId)) {
            // Returns null even though the map holds a "" entry after a reset.
            return null;
        }

        return mLaunchedModuleMap.get(mCurrentModuleId);
    }

    /**
     * Sets the current module to an empty id launched from elsewhere.
     */
    public void resetCurrentModule() {
        // Also puts a "" entry into the map, which isModule... lookups for "" will then find.
        setCurrentModule("", FROM_ELSEWHERE);
    }

    public void setCurrentModule(String moduleId, int launchedFrom) {
        mCurrentModuleId = moduleId;
        mLaunchedModuleMap.put(moduleId, new CurrentModule(moduleId, launchedFrom));
    }

    public CurrentModule getLaunchedModule(String moduleId) {
        if (mLaunchedModuleMap == null) {
            return null;
        }

        return mLaunchedModuleMap.get(moduleId);
    }

    /**
     * Unknown ids report FROM_ELSEWHERE, so a module that was never launched cannot be told apart
     * from one launched from elsewhere.
     */
    public int getModuleLaunchedFrom(String moduleId) {
        int launchedFrom = FROM_ELSEWHERE;
        if (mLaunchedModuleMap != null && mLaunchedModuleMap.containsKey(moduleId)) {
            CurrentModule module = mLaunchedModuleMap.get(moduleId);
            return module.getLaunchedFrom();
        }
        return launchedFrom;
    }

    public boolean isCurrentModuleFromBottomNav() {
        CurrentModule currentModule = getCurrentModule();
        // False when there is no current module.
        return currentModule == null ? false : currentModule.getLaunchedFrom() == LaunchedModules.FROM_BOTTOM_NAV;
    }

    public boolean isCurrentModuleFromFlyout() {
        CurrentModule currentModule = getCurrentModule();
        return currentModule == null ? false : currentModule.getLaunchedFrom() == LaunchedModules.FROM_FLYOUT;
    }

    public boolean isModuleFromFlyoutOrBottomNav(String moduleId) {
        boolean isFlyoutOrBottomNav = false;
        if (mLaunchedModuleMap != null && mLaunchedModuleMap.containsKey(moduleId)) {
            CurrentModule currentModule = mLaunchedModuleMap.get(moduleId);
            int launchedFrom = currentModule.getLaunchedFrom();
            // Splash and elsewhere launches count as false.
            isFlyoutOrBottomNav = launchedFrom == FROM_BOTTOM_NAV || launchedFrom == FROM_FLYOUT;
        }
        return isFlyoutOrBottomNav;
    }

    public boolean isModuleFromSplashScreen(String moduleId) {
        boolean isFromSplashScreen = false;
        if (mLaunchedModuleMap != null && mLaunchedModuleMap.containsKey(moduleId)) {
            CurrentModule currentModule = mLaunchedModuleMap.get(moduleId);
            int launchedFrom = currentModule.getLaunchedFrom();
            isFromSplashScreen = launchedFrom == FROM_SPLASH;
        }
        return isFromSplashScreen;
    }

    /**
     * Returns false for an empty or never-launched id and leaves the current module unchanged; on
     * success the entry is replaced by a new CurrentModule with the same origin.
     */
    public boolean restoreCurrentModule(String moduleId) {
        if (!TextUtils.isEmpty(moduleId)) {
            LaunchedModules launchedModules = getInstance();
            CurrentModule currentModule = launchedModules.getLaunchedModule(moduleId);
            if (currentModule != null) {
                setCurrentModule(moduleId, currentModule.getLaunchedFrom());
                return true; // To differentiate from the first time launch of the module
            }
        }

        return false;
    }

    /**
     * Checks if the current module fragment is showing the root fragment.
     */
    public boolean isCurrentModuleShowingRootFragment() {
        // Defaults to true, so a null fragment or one of any other type counts as showing the
        // root.
        boolean isRootFragment = true;
        if (mCurrentModuleFragment instanceof FragmentBase) {
            isRootFragment = ((FragmentBase)mCurrentModuleFragment).isModuleRootFragment();
        }
        else if (mCurrentModuleFragment instanceof ListFragmentBase) {
            isRootFragment = ((ListFragmentBase)mCurrentModuleFragment).isModuleRootFragment();
        }
        else if (mCurrentModuleFragment instanceof SettingsFragment) {
            isRootFragment = ((SettingsFragment)mCurrentModuleFragment).isModuleRootFragment();
        }

        return isRootFragment;
    }

    public CurrentModule getPreviousModule() {
        return mPreviousModule;
    }

    public void setPreviousModule(CurrentModule previousModule) {
        mPreviousModule = previousModule;
    }
}
