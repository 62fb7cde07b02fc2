/*
 * Static helpers for page layout and for loading component fragments. Size and position helpers
 * scale a value by a factor and truncate the result to int. loadComponentFragment swaps a
 * component's fragment into a container and consults the LaunchedModules singleton to decide
 * whether to animate. Each call that passes its argument checks records the current module as the
 * previous one, which the next call compares against. The config readers walk nested page config
 * and return null or false as soon as any link in the chain is missing.
 */
package com.lormeno.mobileapp.pages;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lormeno.mobileapp.components.framework.Component;
import com.lormeno.mobileapp.components.launchedmodules.CurrentModule;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPageObj;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class PageUtilities
{
    /**
     * The cast truncates toward zero: for example, a usable width of 1080 with ratio 0.333 gives
     * 359.64, returned as 359.
     */
    public static int getComponentWidth( double widthRatio ) {
        return (int) (AppConstants.USABLE_WIDTH * widthRatio);
    }

    public static int getComponentHeight( double heightRatio ) {
        return (int) (AppConstants.USABLE_HEIGHT * heightRatio);
    }

    public static boolean loadComponentFragment( Context context, int containerId, Component component, ConfigRESTComponent configRESTComponent ) {
        // -1 is forwarded to setTransition as the transition when the caller gives none.
        return loadComponentFragment(context, containerId, component, configRESTComponent, -1);
    }

    public static boolean loadComponentFragment( Context context, int containerId, Component component, ConfigRESTComponent configRESTComponent, int transition )
    {
        DebugLog.method(5, context, containerId, component, configRESTComponent, transition);
        boolean success = false;

        // If the component is null, the context is not a FragmentActivity or the container id is
        // not positive, nothing happens: no transaction is committed, the previous module is left
        // unchanged and false is returned.
        if( component!=null && context instanceof FragmentActivity && containerId > 0 )
        {
            Fragment fragment;
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            // A component with no fragment commits nothing and returns false, but still reaches
            // the previous-module update below.
            fragment = component.getFragment();

            LaunchedModules launchedModules = LaunchedModules.getInstance();

            if (fragment != null) {
                boolean isNavToModule = launchedModules.isCurrentModuleFromBottomNav();
                {
                  //Panels from bottom navigation are not animated, unless the previous module launched
                  //equals the current module.
                  boolean isNavToSameModuleAsLastModule = false;
                  {
                    CurrentModule previousModuleLaunched = LaunchedModules.getInstance().getPreviousModule();
                    if( previousModuleLaunched != null )
                    {
                      String activeTabId = launchedModules.getCurrentModuleId();
                      isNavToSameModuleAsLastModule = previousModuleLaunched.getModuleId().equals(activeTabId);
                    }

                  } /////////////// END isNavToSameModuleAsLastModule ////////////

                  // Bottom-nav loads get no animation unless they return to the module that was
                  // launched last; all other loads are animated. The current back-stack count is
                  // passed along to the helper.
                  if( !isNavToModule || isNavToSameModuleAsLastModule ) {
                    ModuleUtilities.setFragmentTransitionAnimation( fragment, fragmentTransaction, fm.getBackStackEntryCount() );
                  }

                    // Reset after every fragment load, whether or not an animation was applied.
                    ModuleUtilities.sBackPressed = false;
                }

                // Replace current fragment by this new one
                fragmentTransaction.replace(containerId, fragment);
                fragmentTransaction.setTransition(transition);
                // commit() schedules the replace instead of running it immediately, so the
                // fragment is not yet attached when this method returns true.
                fragmentTransaction.commit();
                success = true;
            }

            //Always set the previous module (even if null during tab navigation (no fragment)
            //otherwise we will retain and use any previous tab that had a fragment during back navigation
            LaunchedModules.getInstance().setPreviousModule( launchedModules.getCurrentModule() );

        }

        DebugLog.method(6, success);
        return success;
    }

    /**
     * Returns null when either the configuration or its page data is missing.
     */
    public static ConfigRESTPageObj getConfigRESTPageObj( PageConfiguration pageConfiguration )
    {
        if( pageConfiguration != null && pageConfiguration.configDataPage != null ) {
            return pageConfiguration.configDataPage.pageObj;
        }
        return null;
    }

  /**
   * Checks whether the navigation button has the "btn_share" data type
   */
  public static boolean hasNavButtonShareable( ConfigRESTPageObj configRESTPageObj )
  {
    // Returns true only for an exact, case-sensitive match. It returns false if any object along
    // the chain is null or if AppUtility.isValidString rejects the type.
    if( configRESTPageObj != null && configRESTPageObj.navigationView!=null && configRESTPageObj.navigationView.navButton!=null){
      ConfigJsonBaseData configJsonBaseData = configRESTPageObj.navigationView.navButton.base;
      if( configJsonBaseData != null )
      {
        String dataType = configJsonBaseData.mDataType;
        if( AppUtility.isValidString(dataType) )
        {
          return "btn_share".equals(dataType);
        }
      }

    }
    return false;
  }

  /**
   * Checks whether the navigation button has the "jumio_dummy_button" data type
   */
  public static boolean hasNavButtonFastfillNetverify(ConfigRESTPageObj configRESTPageObj )
  {
    // Same chain and null handling as hasNavButtonShareable; only the compared data type differs.
    if( configRESTPageObj != null && configRESTPageObj.navigationView!=null && configRESTPageObj.navigationView.navButton!=null){
      ConfigJsonBaseData configJsonBaseData = configRESTPageObj.navigationView.navButton.base;
      if( configJsonBaseData != null )
      {
        String dataType = configJsonBaseData.mDataType;
        if( AppUtility.isValidString(dataType) )
        {
          return "jumio_dummy_button".equals(dataType);
        }
      }

    }
    return false;
  }

    /**
     * For example, a factor of 0.25 with a size of 800 gives 200; any fractional part is
     * truncated.
     */
    public static int getComponentPositionValue( double positionFactor, int sizeValue ) {
        return (int) (positionFactor * sizeValue);
    }
}
