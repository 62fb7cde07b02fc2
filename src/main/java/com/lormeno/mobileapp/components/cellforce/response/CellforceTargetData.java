/*
 * Holds the name and id of one entry from a beacons or fences array; CellforceResponseTargets
 * keeps it only when isValid accepts both strings.
 */
package com.lormeno.mobileapp.components.cellforce.response;

import com.lormeno.mobileapp.utilities.AppUtility;

import org.json.JSONObject;

public class CellforceTargetData
{
    public String mName;
    public String mId;

    public CellforceTargetData(JSONObject target)
    {
        // optString yields an empty string rather than null for a missing key, so isValid is
        // handed an empty string in that case.
        mName = target.optString(CellforceResponseTargetJsonNames.NAME);
        mId = target.optString(CellforceResponseTargetJsonNames.ID);
    }

    public boolean isValid()
    {
        return AppUtility.isValidString(mId) && AppUtility.isValidString(mName);
    }

    public final class CellforceResponseTargetJsonNames
    {
        public final static String ID = "id";
        public final static String NAME = "name";
    }

}
