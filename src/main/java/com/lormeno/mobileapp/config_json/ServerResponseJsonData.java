/*
 * Wraps a server reply with three string fields, MESSAGE, GUID and STATUS, read either from raw
 * JSON text or from an already parsed object. isStatusSuccess tells whether STATUS marks success,
 * and logData prints all three to the debug log.
 */
package com.lormeno.mobileapp.config_json;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponseJsonData
{
    private static final String TAG = ServerResponseJsonData.class.getSimpleName();

    public String mMessage = null;
    public String mGuid = null;
    public String mStatus = null;

    public ServerResponseJsonData(String p_jsonString)
    {
        // If the text is not valid JSON, the exception is caught and logged, so the object is
        // still built but all three fields stay null.
        try
        {
            JSONObject obj = new JSONObject(p_jsonString);
            mMessage = obj.optString(ServerResponseJsonDataNames.MESSAGE);
            mGuid = obj.optString(ServerResponseJsonDataNames.GUID);
            mStatus = obj.optString(ServerResponseJsonDataNames.STATUS);
        }
        catch (JSONException e)
        {
            Log.d(TAG, "ServerResponseJsonData: JSON string error");
        }
    }

    /**
     * p_obj must not be null, because nothing here catches errors. Missing keys give empty strings
     * rather than null.
     */
    public ServerResponseJsonData(JSONObject p_obj)
    {
        mMessage = p_obj.optString(ServerResponseJsonDataNames.MESSAGE);
        mGuid = p_obj.optString(ServerResponseJsonDataNames.GUID);
        mStatus = p_obj.optString(ServerResponseJsonDataNames.STATUS);
    }

    public boolean isStatusSuccess()
    {
        boolean l_return = false;
        // Case-sensitive exact match: "Success" gives true, while "success", an empty string from
        // a missing key, or null after a parse failure give false.
        if(ServerResponseStatusValues.Success.equals(mStatus))
        {
            l_return = true;
        }
        return l_return;
    }

    public void logData()
    {
        Log.d(TAG, "logData: MESSAGE : " + mMessage);
        Log.d(TAG, "logData: GUID : " + mGuid);
        Log.d(TAG, "logData: STATUS : " + mStatus);
    }

    //**************************************************************
    // STATIC INNER CLASS: ServerResponseStatusValues
    //**************************************************************
    public static final class ServerResponseStatusValues
    {
        public static final String Success = "Success";
        public static final String Failure = "Failure";
    }

    public static final class ServerResponseJsonDataNames
    {
        public static final String MESSAGE = "MESSAGE";
        public static final String GUID = "GUID";
        public static final String STATUS = "STATUS";
    }
}
