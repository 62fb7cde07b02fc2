/*
 * Reads a screen transition's direction, an int that is 0 when missing, and its type string, ""
 * when missing, from a JSON object that must not be null.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonTransitionData extends ConfigDataBaseCls {


    public int mDirection;
    public String mType;

    public ConfigJsonTransitionData(final JSONObject jsonObject, final boolean isEncrypted) {
        super(jsonObject, isEncrypted);

        //==============================================================================
        // initialize default values
        //==============================================================================
        mDirection = 0;
        mType = null;

        // optInt cuts a fractional direction toward zero, e.g. 1.6 becomes 1.
        mDirection = jsonObject.optInt(ConfigJsonTransitionNames.direction, 0);
        mType = jsonObject.optString(ConfigJsonTransitionNames.type);

    }

    public static final class ConfigJsonTransitionNames {

        public static final String direction = "direction";
        public static final String type = "type";
    }

}
