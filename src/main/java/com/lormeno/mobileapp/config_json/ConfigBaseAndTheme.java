package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * BaseData and ThemeData are the common elements to many (most) Config JSon
 * elements. They should be added if they exist.
 */

public class ConfigBaseAndTheme extends ConfigDataBaseCls {

    public ConfigJsonBaseData base = null;
    public ConfigJsonThemeData theme = null;

    public ConfigBaseAndTheme(ConfigJsonBaseData base, ConfigJsonThemeData theme) {
        this.base = base;
        this.theme = theme;
    }

    /**
     * A null jInfo, or a missing "base" or "theme", or one that is not a JSON object, leaves that
     * field null.
     */
    public ConfigBaseAndTheme(JSONObject jInfo, boolean isValid) {
        super(jInfo, isValid);
        if (null == jInfo) {
            return;
        }
        JSONObject json = jInfo.optJSONObject(Names.base);
        if (null != json) {
            // Both nested parts inherit the caller's isValid flag.
            base = new ConfigJsonBaseData(json, isValid);
        }

        json = jInfo.optJSONObject(Names.theme);
        if (null != json) {
            theme = new ConfigJsonThemeData(json, isValid);
        }
    }

    // JSON keys
    public static final class Names {
        public static final String base = "base";
        public static final String theme = "theme";
    }

}
