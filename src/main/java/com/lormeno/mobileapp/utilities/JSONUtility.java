/*
 * Helpers that read typed values out of org.json objects and arrays with fallbacks instead of
 * exceptions, turn ContentValues into a JSONObject, and write a JSONObject's text to a file. Each
 * method is static and independent, with no state shared between calls.
 */
package com.lormeno.mobileapp.utilities;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtility
{
    public static boolean optBooleanFromIntJsonObject(final JSONObject jsonObject, final String key, boolean defaultVal)
    {
        if (jsonObject != null)
        {
            // A missing or non-integer key yields the sentinel -1, so only an explicit 1 or 0
            // overrides defaultVal; e.g. 2 or a missing key returns defaultVal unchanged.
            int intVal = jsonObject.optInt(key, -1);
            switch (intVal)
            {
                case -1:
                default:
                    // Leave default value
                    break;

                case 1:
                    defaultVal = true;
                    break;

                case 0:
                    defaultVal = false;
                    break;
            }
        }

        return defaultVal;
    }

    /**
     * The clean way of getting a string value from a JSONObject
     * @param jsonObject JSONObject
     * @param key key to search
     * @return the string value from the given key
     */
    public static String optStringFromJsonObject(JSONObject jsonObject, final String key)
    {
        Object obj = jsonObject.opt(key);

        // Nested arrays and objects give null rather than being flattened into text.
        if (obj instanceof JSONArray || obj instanceof JSONObject)
        {
            return null;
        }

        if (obj instanceof String)
        {
            return (String) obj;
        }
        else
        {
            // Non-string scalars are converted to text, e.g. 42 becomes "42"; a missing key gives
            // String.valueOf(null), the text "null".
            return String.valueOf(obj);
        }
    }

    public static JSONObject[] optJOArrayFromJsonArray(JSONArray jsonArray)
    {
        // Stays null when the array is null or empty, so callers get null rather than a
        // zero-length array.
        JSONObject[] joArrray = null;
        if (jsonArray != null)
        {
            final int length = jsonArray.length();
            if (length > 0)
            {
                joArrray = new JSONObject[length];
                for (int i = 0; i < length; i++)
                {
                    // Entries that are not objects become null slots, keeping indexes aligned with
                    // the source array.
                    joArrray[i] = jsonArray.optJSONObject(i);
                }
            }
        }

        return joArrray;
    }

    /**
     * Concatenate a string array.
     *
     * @param delimiter to separate the values
     * @return Concatenated String
     */
    public static String optStringFromJOArrayWithDelimiter(JSONArray strArrays, String delimiter)
    {
        String results = "";
        int numVals = strArrays.length();
        for (int i = 0; i < numVals; i++)
        {
            results += strArrays.optString(i, "");
            // The delimiter goes only between values, so ["a","b","c"] with "," gives "a,b,c"; an
            // empty or null delimiter falls back to one space.
            if (i < numVals - 1)
            {
                results += TextUtils.isEmpty(delimiter) ? " " : delimiter;
            }
        }

        return results;
    }

    public static JSONObject generateJsonObjectfromContentValues(final ContentValues contentValues)
    {
        if (contentValues != null)
        {
            final Set<String> keySet = contentValues.keySet();
            if (keySet.size() > 0)
            {
                final JSONObject jsonObject = new JSONObject();

                try
                {
                    for (final String key : keySet)
                    {
                        // Every value is stored in its string form, so numbers and booleans lose
                        // their type in the JSON.
                        jsonObject.put(key, contentValues.getAsString(key));
                    }
                }
                catch (JSONException e)
                {
                    // A failure stops the loop, but the partly filled object is still returned.
                    DebugLog.ex(e);
                }

                return jsonObject;
            }
        }

        return null;
    }

    public static boolean writeJsonToFile(final String dstfileName, final JSONObject jsonObject)
    {
        final File dstFile = new File(dstfileName);
        // Any existing file is deleted first; the delete result is only logged.
        if (dstFile.exists())
        {
            DebugLog.d(dstfileName, dstFile.delete());
        }

        try
        {
            final FileWriter fileWriter = new FileWriter(dstfileName);
            try
            {
                fileWriter.write(jsonObject.toString());
                fileWriter.flush();
            }
            finally
            {
                // The writer is closed even when writing throws; the IOException then reaches the
                // outer catch and false is returned.
                fileWriter.close();
            }

            return true;
        }
        catch (IOException e)
        {
            DebugLog.e(e);
        }

        return false;
    }
}
