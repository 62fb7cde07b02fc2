/*
 * Reads a segment's optional theme: when the object has a theme key holding a JSON object, it
 * becomes a ConfigJsonThemeData; otherwise mThemeData stays null.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonSegmentData extends ConfigDataBaseCls {

    public ConfigJsonThemeData mThemeData;

    public ConfigJsonSegmentData(final JSONObject jsonObject, final boolean isEncrypted) {
        super(jsonObject, isEncrypted);

        //==============================================================================
        // initialize default values
        //==============================================================================
        mThemeData = null;


        //==============================================================================
        // get object for key theme
        //==============================================================================
        if (jsonObject.has(ConfigJsonSegmentNames.theme)) {
            // The theme is always built with false for isEncrypted, whatever flag this segment
            // received; jsonObject must be non-null, since has is called on it directly.
            JSONObject themeJsonObject = jsonObject.optJSONObject(ConfigJsonSegmentNames.theme);
            if (themeJsonObject != null) {
                mThemeData = new ConfigJsonThemeData(themeJsonObject, false);
            }
        }
    }

    public static final class ConfigJsonSegmentNames {
        public static final String theme = "theme";
    }
}
