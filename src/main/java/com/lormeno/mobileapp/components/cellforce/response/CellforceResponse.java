/*
 * Wraps one parsed server response: status, details and error code are copied as strings, and the
 * nested targets object is kept raw for a later parser.
 */
package com.lormeno.mobileapp.components.cellforce.response;

import com.lormeno.mobileapp.utilities.JSONUtility;

import org.json.JSONObject;

public class CellforceResponse
{
    public String mStatus;
    public String mDetails;
    public String mErrCode;
    public JSONObject mTargetsJO;

    public CellforceResponse(final JSONObject response)
    {
        mStatus = JSONUtility.optStringFromJsonObject(response, Names.STATUS);
        mDetails = JSONUtility.optStringFromJsonObject(response, Names.DETAILS);
        mErrCode = JSONUtility.optStringFromJsonObject(response, Names.ERRORCODE);
        // optJSONObject gives null when "targets" is missing or not an object, so readers of
        // mTargetsJO must check for null.
        mTargetsJO = response.optJSONObject(Names.TARGETS);
    }

    private final static class Names
    {
        public final static String STATUS = "status";
        public final static String DETAILS = "details";
        public final static String ERRORCODE = "errorcode";
        public final static String TARGETS = "targets";
    }
}
