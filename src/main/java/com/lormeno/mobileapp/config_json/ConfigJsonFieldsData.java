/*
 * Converts a configuration fields array into one ConfigJsonFieldData per element, then into
 * database column descriptions through getColumnInfoArr, each typed as TEXT.
 */
package com.lormeno.mobileapp.config_json;

import android.util.Log;

import com.lormeno.mobileapp.database.ColumnInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ConfigJsonFieldsData
{
    private static final String TAG = "ConfigJsonFieldsData";

    /**
     * Every column built by getColumnInfoArr gets this type, whatever the field's datatype says.
     */
    public static final String DefaultColumnType = "TEXT";
    public ConfigJsonFieldData[] mFieldDataArr = null;

    public ConfigJsonFieldsData(JSONArray ja)
    {
        if (ja == null)
        {
            return;
        }

        int len = ja.length();
        // A null or empty array leaves mFieldDataArr null rather than a zero-length array, so
        // callers must check for null.
        if (len <= 0)
        {
            return;
        }

        // Sized to the input, so slot i matches element i; an element that is not an object is
        // logged and leaves its slot null.
        mFieldDataArr = new ConfigJsonFieldData[len];
        for (int i = 0; i < len; i++)
        {
            try
            {
                JSONObject jo = ja.getJSONObject(i);
                ConfigJsonFieldData fd = new ConfigJsonFieldData(jo, false);
                mFieldDataArr[i] = fd;
            }
            catch (JSONException ex)
            {
                Log.d(TAG, String.format("ConfigJsonFieldsData: i=%d/%d, ex=%s", i, len,
                        ex.getMessage()));
            }
        }
    }

    /**
     * Returns null, not an empty array, when there are no fields. For [{col_name:a}, "x",
     * {col_name:b}], the slots are fd, null, fd, and the result holds two TEXT columns, a and b.
     */
    public ColumnInfo[] getColumnInfoArr()
    {
        if (mFieldDataArr == null || mFieldDataArr.length <= 0)
        {
            return null;
        }

        // A null slot (an entry that was not an object) gives no column.
        List<ColumnInfo> colInfoAL = new ArrayList<ColumnInfo>();
        for (ConfigJsonFieldData fd : mFieldDataArr)
        {
            if (fd != null)
            {
                colInfoAL.add(new ColumnInfo(fd.mColName, DefaultColumnType));
            }
        }

        return colInfoAL.toArray(new ColumnInfo[colInfoAL.size()]);
    }
}
