/*
 * Reads a Gimbal settings block from a JSON object into four public fields, looking each one up by
 * the key constants in the nested ConfigJsonGimbalName class.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonGimbalData extends ConfigJsonDataBaseCls {
    public String mGimbalApiKey;
    public String mOptInUrl;
    public boolean mEnabled = false;
    public String mMboId;

    public ConfigJsonGimbalData(JSONObject jObj, boolean rendered)
    {
        super(jObj, rendered);

        // A null object leaves the strings null and mEnabled false; with an object, a missing key
        // gives "" for a string and false for mEnabled, so null shows that no object was given.
        if (jObj != null)
        {
            mGimbalApiKey = jObj.optString(ConfigJsonGimbalName.apiKey);
            mOptInUrl = jObj.optString(ConfigJsonGimbalName.configUrl);
            mEnabled = jObj.optBoolean(ConfigJsonGimbalName.enabled);
            mMboId = jObj.optString(ConfigJsonGimbalName.mboid);
        }
    }

    public static final class ConfigJsonGimbalName
    {
        public static final String apiKey = "apiKey";
        public static final String configUrl = "configUrl";
        public static final String enabled = "enabled";
        public static final String mboid = "mboid";
    }
}
