/*
 * Reads authentication options from a JSON object: an auth URL and a method as strings, plus
 * optional field-key and sample-key sets, each parsed into ConfigJsonKeysData. A missing string
 * becomes "" and a missing key set stays null.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonAuthOptionsData extends ConfigDataBaseCls {

    public static final class ConfigJsonAuthOptionsNames {
        public static final String AUTH_URL = "authurl";
        public static final String FIELD_KEYS = "fieldKeys";
        public static final String METHOD = "method";
        public static final String SAMPLE_KEYS = "sampleKeys";
    }

    public ConfigJsonKeysData fieldKeys = null;
    public ConfigJsonKeysData sampleKeys = null;
    public String authurl = null;
    public String method = null;

    public ConfigJsonAuthOptionsData(JSONObject jInfo, boolean isValid) {
        super(jInfo, isValid);
        this.authurl = jInfo.optString(ConfigJsonAuthOptionsNames.AUTH_URL);
        this.method = jInfo.optString(ConfigJsonAuthOptionsNames.METHOD);
        // Both key sets share one try block. If "fieldKeys" is present but not a JSON object,
        // getJSONObject throws, the error is logged and "sampleKeys" is never read, so both sets
        // stay null.
        try {
            if (jInfo.has(ConfigJsonAuthOptionsNames.FIELD_KEYS)) {
                JSONObject jo = jInfo.getJSONObject(ConfigJsonAuthOptionsNames.FIELD_KEYS);
                fieldKeys = new ConfigJsonKeysData(jo, isValid);
            }
            if (jInfo.has(ConfigJsonAuthOptionsNames.SAMPLE_KEYS)) {
                JSONObject jo = jInfo.getJSONObject(ConfigJsonAuthOptionsNames.SAMPLE_KEYS);
                sampleKeys = new ConfigJsonKeysData(jo, isValid);
            }
        } catch (JSONException ex) {
            DebugLog.d("json error, ex=" + ex.getMessage());
        }
    }

}
