package com.lormeno.mobileapp.pages;

import android.content.Context;
import android.util.Log;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPage;
import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.cache.CacheManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Loads a page configurations in the background.  On the call to loadInBackground()
 * this class should not be called on the UI thread.
 */

public class PageConfigurationLoader extends BaseLoader
{
   //---------------------
   // Fields

   protected PageConfiguration mPageConfiguration;

   //---------------------
   // Public Methods

   /**
    * Creates the loader.
    * @param context Context.
    * @param missingPageConfiguration PageConfiguration to download
    */
   public PageConfigurationLoader(Context context, PageConfiguration missingPageConfiguration)
   {
      super( context );

      DebugLog.method( Log.ASSERT, context, missingPageConfiguration );
      mPageConfiguration = missingPageConfiguration;
   }

   /**
    * Calls getModuleConfig() in ConfigManager to get the requested configuration file as
    * a string.
    * @return PageConfiguration with the loaded data.
    */
   @Override
   public Object loadInBackground()
   {
      DebugLog.method( Log.WARN );

      PageConfiguration loadedConfiguration = null;
      String loadString = null;

      try
      {
         // An already loaded configuration is returned as is, with no new fetch.
         if( ( mPageConfiguration == null ) || !mPageConfiguration.isLoaded() )
         {
            if( mPageConfiguration != null )
            {
               // The page id prefix is removed to get the config name used for the file lookup.
               String configName = CacheManager.removePageIdConfigPrefix( mPageConfiguration.pageId );

               loadString = ConfigManager.getModuleConfig( mSmartModuleActivity, mPageConfiguration.configurationUrl,
               		configName, "page_%s.json" );
            }
            // If nothing valid comes back, configDataPage stays null, so isLoaded() is still false
            // and a later load tries again.
            if( AppUtility.isValidString( loadString ) )
            {
               mPageConfiguration.configDataPage = new ConfigRESTPage( loadString, false );
            }

            DebugLog.d( loadString );
         }
         // This is the same instance that was passed in, filled in place. It is null when none was
         // given.
         loadedConfiguration = mPageConfiguration;
      }
      catch( Exception ex )
      {
         // Any failure, including a parse error, is logged and makes this method return null.
         DebugLog.ex( ex );
      }

      DebugLog.method( Log.ERROR, loadedConfiguration );
      return loadedConfiguration;
   }
}
