package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;

import org.json.JSONObject;

/**
 * Used for storing data from the cellforce section of the app configuration
 * data.
 */

public class ConfigJsonCellforceData extends ConfigJsonDataBaseCls
{
    /**
     * "cellforce": {
     "enabled" : true, [bool, false, required]
     "apiKey" : "", [string, "", required]
     "deviceRegistrationURL" : "", [string, "", required]
     "customLocationURL" : "", [string, "", optional]
     "customTargetListURL" : "", [string, "", optional]
     }
     */
    public boolean mEnabled = false;
    /**
     * Holds the raw API key string exactly as read from the config.
     */
    public String mCellforceApiKey;
    public String mDeviceRegistrationURL;
    public String mCustomLocationURL;	// Not required
    public String mCustomTargetListURL;	// Not required


    /**
     * Constructor for parsing the data out of the json object given
     */
    public ConfigJsonCellforceData(JSONObject p_applicationObj, boolean p_defaultSettings)
    {
        super(p_applicationObj, p_defaultSettings);

        // Required and optional keys are read alike. A missing one yields "", and a missing
        // enabled flag yields false, so nothing here rejects an incomplete block.
        if(null != p_applicationObj)
        {
            mEnabled = p_applicationObj.optBoolean(ConfigJsonCellforceName.enabled);
            mCellforceApiKey = p_applicationObj.optString(ConfigJsonCellforceName.apiKey);
            mDeviceRegistrationURL = p_applicationObj.optString(ConfigJsonCellforceName.deviceRegistrationURL);
            mCustomLocationURL  = p_applicationObj.optString(ConfigJsonCellforceName.customLocationURL);
            mCustomTargetListURL = p_applicationObj.optString(ConfigJsonCellforceName.customTargetListURL);
        }
    }

    /**
     Class for storing the string names of the constant data
     */
    public final class ConfigJsonCellforceName
    {
        public static final String enabled = "enabled";
        public static final String apiKey = "apiKey";
        public static final String deviceRegistrationURL = "deviceRegistrationURL";
        public static final String customLocationURL = "customLocationURL";
        public static final String customTargetListURL = "customTargetListURL";
    }
}
