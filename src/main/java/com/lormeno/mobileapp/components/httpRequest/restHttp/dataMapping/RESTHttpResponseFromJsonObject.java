/*
 * Flattens one JSON object into ContentValues and a map of display fields, all inside the
 * constructor. The whole object is stored as JSON text under RESPONSE_JSON_OBJ, and each top-level
 * key is stored under its own name. Then each view definition's REST mapping is read through a
 * single JsonPath, first as a string and then as an array joined with the definition's delimiter.
 * A hit becomes a DisplayFieldData keyed by the mapping and is also added to the ContentValues
 * under the matched path. The getters only return what the constructor built.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.jsonPath.JsonPath;
import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.JSONUtility;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RESTHttpResponseFromJsonObject {

    public static final String RESPONSE_JSON_OBJ = "com.tallatra.entire_response_json";
    /**
     * Public and mutable; getFieldsContentValues returns this same object, so changes made by
     * callers are visible through both.
     */
    public ContentValues mReadContentValues = new ContentValues();
    private ContentValues mRequestArgsContentValues;
    private JSONObject mContentJO;
    private HashMap<String, DisplayFieldData> mDisplayFieldsHM;

    public RESTHttpResponseFromJsonObject(JSONObject contentJO, ConfigRESTView[] viewDefinitions) {
        // contentJO must not be null: the toString call on the next line would throw.
        mContentJO = contentJO;
        /************* Entire Raw Response JSON *************/
        mReadContentValues.put(RESPONSE_JSON_OBJ, mContentJO.toString());

        /************* Top level JSONObject values ****************/

        Iterator<String> keysIt = mContentJO.keys();
        if (keysIt != null) {
            while (keysIt.hasNext()) {
                String key = keysIt.next();

                String value = JSONUtility.optStringFromJsonObject(mContentJO, key);
                if (value != null) {
                    mReadContentValues.put(key, value);
                }

                // ContentValues.put replaces any earlier value for the same key, so for a nested
                // object or array the JSON text stored here is what remains.
                JSONObject jo = mContentJO.optJSONObject(key);
                if (jo != null) {
                    mReadContentValues.put(key, jo.toString());
                }

                JSONArray ja = mContentJO.optJSONArray(key);
                if (ja != null) {
                    mReadContentValues.put(key, ja.toString());
                }
            }
        }

        /************* Mapped fields values for display ****************/

        mDisplayFieldsHM = new HashMap<>();
        JsonPath jsonPath = new JsonPath(mContentJO);

        // viewDefinitions must not be null, or the loop throws.
        for (ConfigBaseAndTheme config : viewDefinitions) {

            String restMapping = config.base.mRestMapping;
            // Definitions without a valid mapping add nothing.
            if (AppUtility.isValidString(restMapping)) {

                /************** Attempt to read in the value as a String first, then as a JSONArray **************/

                String value = jsonPath.readStringValue(restMapping);

                if (AppUtility.isValidString(value)) {
                    String key = jsonPath.getJsonPath();  // The path matched by the last read is used as the key, not restMapping
                    // Keyed by the configured mapping, so getDisplayFieldData finds it with the
                    // same string taken from the config.
                    mDisplayFieldsHM.put(restMapping, new DisplayFieldData(restMapping, key, value));
                    // Existing keys win: a top-level value, or a value stored by an earlier
                    // mapping that matched the same path, is not overwritten.
                    if (!TextUtils.isEmpty(key) && !mReadContentValues.containsKey(key))
                        mReadContentValues.put(key, value);
                } else {
                    // Fallback for mappings that match an array: its elements are joined into one
                    // string using the definition's delimiter.
                    JSONArray readJA = jsonPath.readJsonArrayValue(restMapping);

                    if (readJA != null) {
                        String delimiter = config.base.mDelimiter;
                        // If readJA is null, value keeps the invalid result of the string read, so
                        // the check below fails and nothing is stored.
                        value = JSONUtility.optStringFromJOArrayWithDelimiter(readJA, delimiter);
                    }
                    if (AppUtility.isValidString(value)) {
                        String key = jsonPath.getJsonPath();  // The path matched by the last read is used as the key, not restMapping
                        mDisplayFieldsHM.put(restMapping, new DisplayFieldData(restMapping, key, value));
                        if (!TextUtils.isEmpty(key) && !mReadContentValues.containsKey(key))
                            mReadContentValues.put(key, value);
                    }
                }
            }
        }
    }

    public ContentValues getFieldsContentValues() {
        return mReadContentValues;
    }

    public DisplayFieldData getDisplayFieldData(String restMapping) {
        DisplayFieldData fieldData = null;
        // Null when no display field was mapped or the mapping is unknown.
        if (mDisplayFieldsHM != null && mDisplayFieldsHM.size() > 0) {
            fieldData = mDisplayFieldsHM.get(restMapping);
        }
        return fieldData;
    }
}
