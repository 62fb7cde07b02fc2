/*
 * Turns a JSON array of class options into an array of ConfigJsonClassOptionData and gives access
 * to it by index, with a check against the upper end.
 */
package com.lormeno.mobileapp.config_json;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonClassOptionsData {

	private static final String TAG = ConfigJsonClassOptionsData.class.getSimpleName();

	public ConfigJsonClassOptionData[] mClassOptionDataArr = null;

	public ConfigJsonClassOptionsData(JSONArray array) {
		if (null != array) {
			final int optionCount = array.length();
			// A null or empty array leaves mClassOptionDataArr null. An element that is not an
			// object is logged and its slot stays null, so an array of three whose second item is
			// a string gives [option, null, option].
			if (optionCount > 0) {
				mClassOptionDataArr = new ConfigJsonClassOptionData[optionCount];
				for (int i = 0; i < optionCount; i++) {
					try {
						JSONObject json = array.getJSONObject(i);
						mClassOptionDataArr[i] = new ConfigJsonClassOptionData(json, false);
					} catch (JSONException ex) {
						Log.d(TAG, String.format("ConfigJsonClassOptionsData: i=%d/%d, ex=%s", i, optionCount, ex.getMessage()));
					}
				}
			}
		}
	}
	
	public int getClassOptionCount() {
		// -1 means no options were parsed, which covers both a null and an empty input array.
		int classOptionCount = -1;
		if (null != mClassOptionDataArr) {
			classOptionCount = mClassOptionDataArr.length;
		}
		return classOptionCount;
	}

    public ConfigJsonClassOptionData getClassOption(int i) {
        ConfigJsonClassOptionData classOption = null;
        // Returns null when the index is at or past the end, or when there is no array.
        if ((null != mClassOptionDataArr) && (i < this.getClassOptionCount())) {
            classOption = mClassOptionDataArr[i];
        }
        return classOption;
    }

}
