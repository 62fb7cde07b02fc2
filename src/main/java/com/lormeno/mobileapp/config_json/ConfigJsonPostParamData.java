/*
 * Holds one post parameter read from a JSON object: its key, its value and whether it is dynamic.
 * ConfigJsonPostParamsData builds one of these per element of its array.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.JSONUtility;

import org.json.JSONObject;

public class ConfigJsonPostParamData extends ConfigDataBaseCls {

    private static final String TAG = ConfigJsonPostParamData.class.getSimpleName();

    public String mKey;
    public boolean mIsDynamic;
    public String mValue;


    /**
     * jsonObject must be non-null, as it is read without a check; a missing key or value reads as
     * "".
     */
    public ConfigJsonPostParamData(final JSONObject jsonObject, final boolean isEncrypted) {
        super(jsonObject, isEncrypted);

        //==============================================================================
        // parse values
        //==============================================================================
        mKey = jsonObject.optString(ConfigJsonPostParamNames.key);
        mValue = jsonObject.optString(ConfigJsonPostParamNames.value);
        // isDynamic goes through JSONUtility.optBooleanFromIntJsonObject with false passed as its
        // default, since the JSON holds it as an integer flag.
        mIsDynamic = JSONUtility.optBooleanFromIntJsonObject(jsonObject, ConfigJsonPostParamNames.isDynamic, false);
    }

    public static final class ConfigJsonPostParamNames {
        public static final String key = "key";
        public static final String isDynamic = "isDynamic";    // this value is an integer where
                                                                //      0 -> false
                                                                //      1 -> true
        public static final String value = "value";
    }
}
