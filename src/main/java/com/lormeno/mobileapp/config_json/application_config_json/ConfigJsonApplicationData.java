/*
 * Splits the application section into its configuration and theme sub-objects. Each is parsed only
 * when its key exists and in its own try block, so a malformed one is logged and leaves only its
 * own field null. Both sub-parsers get the default-settings flag false.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonApplicationData extends ConfigJsonDataBaseCls
{
    // Member Variables
    public ConfigJsonApplicationConfigData configData = null;

    public ConfigJsonApplicationThemeData appTheme = null;


    /** Constructor */
    public ConfigJsonApplicationData(JSONObject p_applicationObj, boolean p_defaultSettings)
    {
        super(p_applicationObj, p_defaultSettings);

        if(null != p_applicationObj)
        {
            // getJSONObject throws when configuration holds something other than a JSON object;
            // the catch keeps the theme parsing below running.
            if (p_applicationObj.has(ConfigJsonApplicationName.configuration))
            {
				try
				{
                    JSONObject configJson =
                            p_applicationObj.getJSONObject(ConfigJsonApplicationName.configuration);

                    configData = new ConfigJsonApplicationConfigData(configJson, false);
				}
                catch (JSONException l_jsonEx)
				{
                    DebugLog.e(l_jsonEx);
				}
            }

            if (p_applicationObj.has(ConfigJsonApplicationName.theme))
            {
                try

                {
                    JSONObject themeJson =
                            p_applicationObj.getJSONObject(ConfigJsonApplicationName.theme);

                    // appTheme stays null when theme is missing or not an object, so callers need
                    // a null check.
                    appTheme = new ConfigJsonApplicationThemeData(themeJson, false);
                }
                catch (JSONException l_jsonEx)
                {
                    DebugLog.e(l_jsonEx);
                }
            }

        }
    }

    /**
     * Class for storing the string names of the constant data
     */
    public static final class ConfigJsonApplicationName
    {
        public static final String theme = "theme";
        public static final String configuration = "configuration";
    }
}
