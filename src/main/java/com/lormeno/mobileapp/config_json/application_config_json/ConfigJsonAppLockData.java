/*
 * Holds the app-lock settings, read from an appLock JSON object: whether the lock is on, whether
 * it applies only the first time, and a timeout.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

public class ConfigJsonAppLockData {
    /**
     "appLock" : {
         "isEnabled": true,
         "isFirstTimeOnly": false,
         "timeout": 3600
         }
     */

    public Boolean isEnabled = false;
    public Boolean isFirstTimeOnly = false;
    public int timeout = 0;

    /**
     * A null object keeps the defaults false, false and 0, which is how the configuration class
     * builds its fallback instance; missing keys give the same values.
     */
    public ConfigJsonAppLockData(JSONObject jsonData)
    {
        if(null != jsonData)
        {
            isEnabled = jsonData.optBoolean(ConfigJsonAppLockName.isEnabled);
            isFirstTimeOnly = jsonData.optBoolean(ConfigJsonAppLockName.isFirstTimeOnly);
            timeout = jsonData.optInt(ConfigJsonAppLockName.timeout);
        }
    }


    /** Const Strings **/
    public static final class ConfigJsonAppLockName
    {
        public static final String isEnabled = "isEnabled";
        public static final String isFirstTimeOnly = "isFirstTimeOnly";
        public static final String timeout = "timeout";
    }
}
