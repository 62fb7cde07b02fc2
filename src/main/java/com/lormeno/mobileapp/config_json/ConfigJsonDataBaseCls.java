/*
 * Base for configuration wrappers that can keep their source JSON object, with helpers for reading
 * single values that log and swallow JSON errors instead of throwing.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonDataBaseCls
{
    /**
     * Set only when the two-argument constructor gets keepJo true; otherwise getJsonObject returns
     * null.
     */
    protected JSONObject mSelfJO = null;

    public ConfigJsonDataBaseCls()
    {

    }

    public ConfigJsonDataBaseCls(JSONObject jo, boolean keepJo)
    {
        if (keepJo)
        {
            mSelfJO = jo;
        }
    }

    public JSONObject getJsonObject()
    {
        return mSelfJO;
    }

    /**
     * Returns null for a missing key, unlike optString, which gives an empty string; a getString
     * failure is logged and also gives null.
     */
    protected String getStringValue(JSONObject jo, String paramName)
    {
        String value = null;
        try
        {
            if (jo.has(paramName))
            {
                value = jo.getString(paramName);
            }
        }
        catch (JSONException e)
        {
            DebugLog.e(e);
        }

        return value;
    }

    /**
     * Returns defVal when the key is missing or getInt fails; for example, "abc" with defVal 5
     * gives 5 after logging the error.
     */
    protected int getIntValue(JSONObject jo, String paramName, int defVal)
    {
        int value = defVal;
        try
        {
            if (jo.has(paramName))
            {
                value = jo.getInt(paramName);
            }
        }
        catch (JSONException e)
        {
            DebugLog.e(e);
        }

        return value;
    }
}
