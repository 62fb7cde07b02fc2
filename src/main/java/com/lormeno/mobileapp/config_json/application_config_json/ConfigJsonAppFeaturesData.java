/*
 * Parses the appFeatures section into optional gimbal, cellforce and fastfill sub-configurations
 * plus a stand-alone mode flag. Each sub-section is built only when its key exists, inside its own
 * try block, so a value that is not a JSON object is logged and leaves just that field null.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonAppFeaturesData extends ConfigJsonDataBaseCls
{
    // Member Variables
    public ConfigJsonGimbalData mGimbalConfig;
    /**
     * Like mGimbalConfig and mFastFillConfig, stays null when its key is absent or malformed, so
     * callers must check for null before reading it.
     */
    public ConfigJsonCellforceData mCellforceConfig;
    public ConfigJsonFastFillData mFastFillConfig;
    public boolean standAloneMode;	// Optional, defaults to false.

    /** Constructor */
    public ConfigJsonAppFeaturesData(JSONObject p_applicationFeatureObj, boolean p_defaultSettings)
    {
        super(p_applicationFeatureObj, p_defaultSettings);

        if(null != p_applicationFeatureObj)
        {
            // Sub-objects are parsed with the default-settings flag false regardless of
            // p_defaultSettings.
            if (p_applicationFeatureObj.has(ConfigJsonApplicationName.GIMBAL))
            {
                try
                {
                    JSONObject gimbal =
                            p_applicationFeatureObj.getJSONObject(ConfigJsonApplicationName.GIMBAL);

                    mGimbalConfig = new ConfigJsonGimbalData(gimbal, false);
                }
                catch (JSONException l_jsonEx)
                {
                    DebugLog.e(l_jsonEx);
                }
            }

            if (p_applicationFeatureObj.has(ConfigJsonApplicationName.CELLFORCE))
            {
                try
                {
                    JSONObject cellforce =
                            p_applicationFeatureObj.getJSONObject(ConfigJsonApplicationName.CELLFORCE);

                    mCellforceConfig = new ConfigJsonCellforceData(cellforce, false);
                }
                catch (JSONException l_jsonEx)
                {
                    DebugLog.e(l_jsonEx);
                }
            }

            if (p_applicationFeatureObj.has(ConfigJsonApplicationName.FASTFILL))
            {
                try
                {
                    JSONObject fastfill =
                            p_applicationFeatureObj.getJSONObject(ConfigJsonApplicationName.FASTFILL);

                    mFastFillConfig = new ConfigJsonFastFillData(fastfill, false);
                }
                catch (JSONException l_jsonEx)
                {
                    DebugLog.e(l_jsonEx);
                }
            }

            // Stand Alone Mode
            standAloneMode = p_applicationFeatureObj.optBoolean(ConfigJsonApplicationName.STAND_ALONE_MODE);

        }
    }

    /**
     * Class for storing the string names of the constant data
     */
    public static final class ConfigJsonApplicationName
    {
        public static final String GIMBAL = "gimbal";
        public static final String STAND_ALONE_MODE = "standAloneMode";
        public static final String CELLFORCE = "cellforce";
        public static final String FASTFILL = "fastfill";
    }
}
