/*
 * Builds a Page for an app page configuration by handing the configuration and both social flags
 * to PageFragment.newInstance.
 */
package com.lormeno.mobileapp.pages;

import android.util.Log;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Factory for creating PageFragments.
 */

public abstract class PageFactory
{
   public static Page getPage(ConfigRESTAppPage pageConfig, boolean useTwitter, boolean useFacebook)
   {
      DebugLog.method( Log.ASSERT, pageConfig, useTwitter );
      // Every page from this factory is a PageFragment, whatever the configuration or flags.
      return PageFragment.newInstance( pageConfig, useTwitter, useFacebook );
   }

}
