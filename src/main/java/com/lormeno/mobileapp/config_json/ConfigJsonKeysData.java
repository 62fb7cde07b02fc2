/*
 * Holds the username, password and token strings read from a keys JSON object, each "" when its
 * key is absent.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonKeysData extends ConfigDataBaseCls {

    public String username;
    public String password;
    public String token;

    public ConfigJsonKeysData(final JSONObject jsonObject, final boolean isEncrypted) {
        super(jsonObject, isEncrypted);

        //==============================================================================
        // initialize default values
        //==============================================================================
        username = null;
        password = null;
        token = null;

        // The object is used without a null check, so callers must pass a non-null JSONObject; on
        // every normal return the null defaults above have been replaced.
        username = jsonObject.optString(ConfigJsonKeysNames.USERNAME);
        password = jsonObject.optString(ConfigJsonKeysNames.PASSWORD);
        token = jsonObject.optString(ConfigJsonKeysNames.TOKEN);
    }


    public static final class ConfigJsonKeysNames {
        public static final String PASSWORD = "password";
        public static final String TOKEN = "token";
        public static final String USERNAME = "username";
    }
}
