/*
 * Holds one class option as an id and a name, built either directly from two strings or from a
 * JSON object.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonClassOptionData extends ConfigDataBaseCls {

    public static final class ConfigJsonClassOptionNames {
        public static final String id = "id";
        public static final String name = "name";
    }

    public String mId = null;
    public String mName = null;

    public ConfigJsonClassOptionData(String id, String name) {
        // Direct construction passes a null JSON object and isValid true to the base class.
        super(null, true);
        mId = id;
        mName = name;
    }

    public ConfigJsonClassOptionData(JSONObject jInfo, boolean isValid) {
        super(jInfo, isValid);
        // A null jInfo leaves both fields null. When jInfo is present, a missing key gives "".
        if (null != jInfo) {
            mName = jInfo.optString(ConfigJsonClassOptionNames.name);
            mId = jInfo.optString(ConfigJsonClassOptionNames.id);
        }
    }

}
