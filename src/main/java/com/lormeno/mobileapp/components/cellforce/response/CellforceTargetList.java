/*
 * Parses a raw JSON array string into CellforceTarget objects that all carry one given type, then
 * answers whether an id belongs to that list. The constructor parses once and stores the result in
 * mTargetList, and isValidTarget scans that list in order.
 */
package com.lormeno.mobileapp.components.cellforce.response;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellforceTargetList
{
    private String mTargetType;
    public ArrayList<CellforceTarget> mTargetList;

    public CellforceTargetList(String targetType, String response)
    {
        mTargetType = targetType;
        mTargetList = parseTargetList(targetType, response);
    }

    private ArrayList<CellforceTarget> parseTargetList(String targetType,
            String response)
    {
        JSONArray targetsJArray = null;
        if (AppUtility.isValidString(response))
        {
            try
            {
                // Unparseable text is logged and leaves targetsJArray null, so the method falls
                // through to return null.
                targetsJArray = new JSONArray(response);
            }
            catch (JSONException e)
            {
                DebugLog.ex(e);
            }
        }

        if (targetsJArray != null)
        {
            int size = targetsJArray.length();
            if (size > 0)
            {
                ArrayList<CellforceTarget> tList = new ArrayList<CellforceTarget>();
                for (int i = 0; i < size; i++)
                {
                    // optJSONObject returns null for an element that is not an object, which is
                    // skipped rather than ending the parse.
                    JSONObject target = targetsJArray.optJSONObject(i);
                    if (target != null)
                    {
                        CellforceTarget ctrg = new CellforceTarget(targetType, target);
                        if (ctrg.isValid())
                        {
                            tList.add(ctrg);
                        }
                    }

                }
                // Can be empty if no element passed isValid; null instead means blank, unparseable
                // or empty input.
                return tList;
            }
        }
        return null;
    }

    public boolean isValidTarget(String targetId)
    {
        // A null or empty list answers false without scanning.
        if (AppUtility.isValidArrayList(mTargetList))
        {
            return isValidTarget(targetId, mTargetList);
        }

        return false;
    }

    private boolean isValidTarget(String id, ArrayList<CellforceTarget> targetList)
    {
        for (CellforceTarget ct : targetList)
        {
            // The match is exact and case-sensitive, so a list holding id "7" answers true only
            // for "7". targetId must be non-null once the list has entries.
            if (id.equals(ct.mId))
            {
                return true;
            }
        }
        return false;
    }

}
