/*
 * Reads a range's unit, increment and message from a JSON object; the two ints are 0 and the
 * message "" when their keys are missing.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

public class ConfigJsonRangeData {

    public int unit;
    public int increment;
    public String message;


    public ConfigJsonRangeData(final JSONObject jsonObject) {

        //==============================================================================
        // initialize default values
        //==============================================================================
        unit = 0;
        increment = 0;

        // jsonObject must be non-null, since it is read directly with no check; a fractional unit
        // such as 2.7 is cut to 2 by optInt.
        unit = jsonObject.optInt(ConfigJsonRangeNames.unit);
        increment = jsonObject.optInt(ConfigJsonRangeNames.increment);
        message = jsonObject.optString(ConfigJsonRangeNames.message);
    }


    public static final class ConfigJsonRangeNames {
        public static final String unit = "unit";
        public static final String increment = "increment";
        public static final String message = "message";
    }
}
