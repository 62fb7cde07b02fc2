/*
 * Builds beacon and fence lists from a targets JSON object by running one parser over its
 * "beacons" and "fences" arrays. Each array element becomes a CellforceTargetData and is kept only
 * if isValid accepts its id and name, and a non-object element is logged and skipped without
 * dropping the rest.
 */
package com.lormeno.mobileapp.components.cellforce.response;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellforceResponseTargets
{
    public ArrayList<CellforceTargetData> mBeacons;
    public ArrayList<CellforceTargetData> mFences;

    public CellforceResponseTargets(JSONObject targets)
    {
        mBeacons = parseTarget(targets, CellforceResponseTargetsNames.BEACONS);
        mFences = parseTarget(targets, CellforceResponseTargetsNames.FENCES);
    }

    private ArrayList<CellforceTargetData> parseTarget(JSONObject targets, String targetName)
    {
        // A missing key or a non-array value gives null here; targets itself must be non-null
        // because it is dereferenced directly.
        JSONArray targetArray = targets.optJSONArray(targetName);
        if (targetArray != null)
        {
            int size = targetArray.length();
            if (size > 0)
            {
                ArrayList<CellforceTargetData> arrayList = new ArrayList<CellforceTargetData>();
                for (int i = 0; i < size; i++)
                {
                    try
                    {
                        JSONObject target = targetArray.getJSONObject(i);
                        if (target != null)
                        {
                            CellforceTargetData targetData = new CellforceTargetData(target);
                            if (targetData.isValid())
                            {
                                arrayList.add(targetData);
                            }
                        }

                    }
                    catch (JSONException e)
                    {
                        // getJSONObject throws when element i is not an object; the loop logs it
                        // and carries on with the next index.
                        DebugLog.d("i=" + i + ", jason array error: e="
                                + e.getMessage());
                    }
                }
                // Can be empty when every element was rejected, unlike the null returned for a
                // missing or empty array.
                return arrayList;
            }
        }
        return null;
    }

    public final static class CellforceResponseTargetsNames
    {
        public final static String BEACONS = "beacons";
        public final static String FENCES = "fences";
    }
}
