/*
 * Turns a JSON array of sharable-item objects into an array of ConfigJsonSharableFieldData with
 * one slot per element. A null or empty array leaves mSharableFieldDataArr null.
 */
package com.lormeno.mobileapp.config_json;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonSharableFieldsData {
    private static final String TAG = ConfigJsonSharableFieldsData.class.getSimpleName();


    public ConfigJsonSharableFieldData[] mSharableFieldDataArr;


    public ConfigJsonSharableFieldsData(final JSONArray jsonArray) {

        //==============================================================================
        // initialize default values
        //==============================================================================
        mSharableFieldDataArr = null;


        if (jsonArray != null) {

            int len = jsonArray.length();
            if (len > 0) {
                mSharableFieldDataArr = new ConfigJsonSharableFieldData[len];
                for (int i = 0; i < len; ++i) {
                    try {
                        // A non-object element throws JSONException here; the error is logged
                        // under TAG with its index, e.g. "i=2/5", and that slot stays null while
                        // later elements are still read.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        mSharableFieldDataArr[i] = new ConfigJsonSharableFieldData(jsonObject, false);
                    }
                    catch (JSONException e) {
                        Log.d(TAG, String.format("ConfigJsonSharableFieldsData: i=%d/%d, ex=%s", i, len, e.getMessage()));
                    }

                }
            }
        }

    }
}
