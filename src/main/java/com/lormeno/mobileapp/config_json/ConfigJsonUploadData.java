/*
 * Holds the settings for one upload read from a JSON object: target url and type, key names for
 * location and token, limits on distance and item count, date pointers and a list of post
 * parameters. Limits fall back to NO_LIMIT when absent. params is parsed into
 * ConfigJsonPostParamsData only when its key exists.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.JSONUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonUploadData extends ConfigDataBaseCls {

    /**
     * -1 marks a limit the JSON did not set; the field is public, static and not final, so any
     * code can change the fallback that later constructions use.
     */
    static public int NO_LIMIT = -1;

    public String datePointers;
    public String latitudeKey;
    public String longitudeKey;
    public int maxDistanceMiles;
    public int maxItemCount;
    public ConfigJsonPostParamsData params;
    public String tokenKey;
    public String type;
    public String url;

    public ConfigJsonUploadData(final JSONObject jsonObject, final boolean isEncrypted) {
        super(jsonObject, isEncrypted);

        //==============================================================================
        // parse values
        //==============================================================================
        datePointers = JSONUtility.optStringFromJsonObject(jsonObject, ConfigJsonUploadNames.DATE_POINTERS);
        // The key names stay null when absent: their users add a parameter only for a non-null key.
        latitudeKey = jsonObject.optString(ConfigJsonUploadNames.LATITUDE_KEY, null);
        longitudeKey = jsonObject.optString(ConfigJsonUploadNames.LONGITUDE_KEY, null);
        // Either limit is -1 only when its key is missing or not numeric; an explicit 0 in the
        // JSON stays 0 and is distinct from NO_LIMIT.
        maxDistanceMiles = jsonObject.optInt(ConfigJsonUploadNames.MAX_DISTANCE_MILES, NO_LIMIT);
        maxItemCount = jsonObject.optInt(ConfigJsonUploadNames.MAX_ITEM_COUNT, NO_LIMIT);

        // Without a params key, params keeps its default null. A params value that is not an array
        // makes getJSONArray throw, and params is set to null. An empty array gives a
        // ConfigJsonPostParamsData whose param array is null.
        if (jsonObject.has(ConfigJsonUploadNames.PARAMS)) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(ConfigJsonUploadNames.PARAMS);
                params = new ConfigJsonPostParamsData(jsonArray);
            }
            catch (JSONException e) {
                params = null;
            }
        }

        // tokenKey is null when absent, as for the location keys; type and url are "" then.
        tokenKey = jsonObject.optString(ConfigJsonUploadNames.TOKEN_KEY, null);
        type = jsonObject.optString(ConfigJsonUploadNames.TYPE);
        url = jsonObject.optString(ConfigJsonUploadNames.URL);
    }

    public static final class ConfigJsonUploadNames {
        public static final String DATE_POINTERS = "datePointers";
        public static final String LATITUDE_KEY = "latitudeKey";
        public static final String LONGITUDE_KEY = "longitudeKey";
        public static final String MAX_DISTANCE_MILES = "maxDistanceMiles";
        public static final String MAX_ITEM_COUNT = "maxItemCount";
        public static final String PARAMS = "params";
        public static final String TOKEN_KEY = "tokenKey";
        public static final String TYPE = "type";
        public static final String URL = "url";
    }
}
