/*
 * Turns a JSON array of parameter objects into an array of ConfigJsonPostParamData of the same
 * length; param stays null for a null or empty array.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonPostParamsData {

    public ConfigJsonPostParamData[] param;

    public ConfigJsonPostParamsData(final JSONArray jsonArray) {

        if (jsonArray != null) {

            int len = jsonArray.length();
            if (len > 0) {
                param = new ConfigJsonPostParamData[len];
                for (int i = 0; i < len; i++) {

                    try {
                        // An element that is not an object throws here; its slot stays null and
                        // the loop goes on, e.g. [{...}, 5] gives a length-2 array whose second
                        // entry is null.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        param[i] = new ConfigJsonPostParamData(jsonObject, false);
                    }
                    catch (JSONException e) {
                        DebugLog.d("i=%d/%d, ex=%s", i, len, e.getMessage());
                    }
                }
            }
        }
    }
}
