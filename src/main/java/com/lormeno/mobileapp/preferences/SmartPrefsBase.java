/*
 * Base for the preference classes that own a private SharedPreferences file, opened once in the
 * constructor and used by every helper method. Writes commit synchronously, and reads return null
 * for absent keys.
 */
package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartPrefsBase {
	protected Context mContext;
    protected SharedPreferences mPrefs;

    protected SmartPrefsBase(Context context, String prefsFileName) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }

    protected void putStringValue(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }
    
    protected String getStringValue(String key) {
        return mPrefs.getString(key, null);
    }
    
    protected void putBooleanValue(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }
    
    /**
     * Returns null when the key is absent or the text is not valid JSON; the parse error is only
     * printed, never rethrown.
     */
    protected JSONObject getJsonObject(String key) {
        String jsonStr = getStringValue(key);
        JSONObject jo = null;

        if (jsonStr != null) {
            try {
                jo = new JSONObject(jsonStr);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        return jo;
    }
}
