/*
 * Parses the top-level app configuration JSON into its main parts: home-screen view settings from
 * the views object, application and app-features data, and arrays of tab, module and page
 * configurations. Each optional section is checked with has() and parsed in its own try block. A
 * malformed section is therefore logged and leaves only its own field null, while the rest still
 * parse. After construction, the two lookup methods search the module array for the first entry
 * that matches an id or a data type.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top Level Object for parsing of Configuration JSON
 */
public class AndroidAppConfigJsonData extends ConfigJsonDataBaseCls
{
    // Application Data
    public ConfigJsonApplicationData applicationConfigData;

    // Application Features Data
    public ConfigJsonAppFeaturesData appFeaturesConfigData;

    // Page Configurations
    public ConfigRESTAppPage[] pagesConfigData;

    // Tab Configurations
    public ConfigJsonTabData[] tabsConfigData;

    // Module Configurations
    public ConfigJsonModuleData[] modulesConfigData;

    // View data
    public ConfigJsonGeneralViewData homeScreenViewConfigData;
    public ConfigJsonGeneralViewData homeScreenViewSmallConfigData;

    /** Constructor */
    public AndroidAppConfigJsonData(JSONObject p_object, boolean p_defaultSettings)
    {
        super(p_object, p_defaultSettings);

        if(null != p_object)
        {
            //Parse the views
            if(p_object.has(AndroidAppConfigJsonName.views))
            {
                try
                {
                    // The views object is fetched separately for each home-screen view, so a
                    // failure on one does not skip the other. If views is present but is not a
                    // JSON object, both calls throw and both fields stay null.
                    homeScreenViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object.getJSONObject(AndroidAppConfigJsonName.views), AndroidAppConfigJsonName.homeScreenView);
                }
                catch (JSONException l_jsonEx)
                {
                    l_jsonEx.printStackTrace();
                }

                try
                {
                    homeScreenViewSmallConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object.getJSONObject(AndroidAppConfigJsonName.views), AndroidAppConfigJsonName.homeScreenViewSmall);
                }
                catch (JSONException l_jsonEx)
                {
                    l_jsonEx.printStackTrace();
                }
            }

            // Parse application Configuration data
            if(p_object.has(AndroidAppConfigJsonName.application))
            {
                try
                {
                    JSONObject application =
                            p_object.getJSONObject(AndroidAppConfigJsonName.application);

                    // Sub-sections are always built with the default-settings flag false, whatever
                    // p_defaultSettings the top level received.
                    applicationConfigData = new ConfigJsonApplicationData(application, false);
                }
                catch (JSONException l_jsonEx)
                {
                    DebugLog.e(l_jsonEx);
                }
            }

            // Parse application features Configuration data
            if(p_object.has(AndroidAppConfigJsonName.appFeatures))
            {
                try
                {
                    JSONObject appFeatures =
                            p_object.getJSONObject(AndroidAppConfigJsonName.appFeatures);

                    appFeaturesConfigData = new ConfigJsonAppFeaturesData(appFeatures, false);
                }
                catch (JSONException l_jsonEx)
                {
                    DebugLog.e(l_jsonEx);
                }
            }

            // Parse tab Configurations
            tabsConfigData = ParseConfigDataUtils.parseTabArr(p_object);

            // Parse module Configurations
            modulesConfigData = ParseConfigDataUtils.parseModuleArr(p_object);

            // Parse Page Configurations
            pagesConfigData = ParseConfigDataUtils.parsePagesArr(p_object);
        }
    }

    /**
     * Returns the first module whose id equals p_id ignoring case, e.g. "abc" matches "ABC".
     * Returns null when p_id is null, no modules were parsed, or nothing matches.
     */
    public ConfigJsonModuleData getModuleConfigDataById(String p_id)
    {
        ConfigJsonModuleData l_return = null;
        if((null != modulesConfigData) && (null != p_id))
        {
            for (ConfigJsonModuleData l_moduleConfigData_iter : modulesConfigData)
            {
                if(p_id.equalsIgnoreCase(l_moduleConfigData_iter.id))
                {
                    l_return = l_moduleConfigData_iter;
                    break;
                }
            }
        }
        return l_return;
    }

    /**
     * Same first-match, case-insensitive search on dataType, but p_dataType must not be null: with
     * a non-empty module array, a null argument throws NullPointerException.
     */
    public ConfigJsonModuleData getModuleConfigDataByType(String p_dataType)
    {
        ConfigJsonModuleData l_return = null;
        if(null != modulesConfigData)
        {
            for (ConfigJsonModuleData l_moduleConfigData_iter : modulesConfigData)
            {
                if(p_dataType.equalsIgnoreCase(l_moduleConfigData_iter.dataType))
                {
                    l_return = l_moduleConfigData_iter;
                    break;
                }
            }
        }
        return l_return;
    }

    /**
     * Class for storing the string names of the constant data
     */
    public static final class AndroidAppConfigJsonName
    {
        public static final String tabs = "tabs";
        public static final String pages = "pages";
        public static final String modules = "modules";
        private static final String views = "views";
        private static final String homeScreenView = "homeScreenView";
        private static final String homeScreenViewSmall = "homeScreenViewSmall";
        private static final String application = "application";
        private static final String appFeatures = "appFeatures";
    }
}
