/*
 * Holds one target's name and id read from a JSON object, tagged with a type given by the caller.
 * isValid accepts it only when both id and name pass AppUtility.isValidString.
 */
package com.lormeno.mobileapp.components.cellforce.response;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.JSONUtility;

import org.json.JSONObject;

public class CellforceTarget
{
    public String mType;
    public String mName;
    public String mId;

    public CellforceTarget(String type, JSONObject target)
    {
        // The type is not read from the JSON; CellforceTargetList passes one type for every
        // element it parses.
        mType = type;
        mName = JSONUtility.optStringFromJsonObject(target, Names.NAME);
        mId = JSONUtility.optStringFromJsonObject(target, Names.ID);
    }

    public boolean isValid()
    {
        return AppUtility.isValidString(mId) && AppUtility.isValidString(mName);
    }

    private final class Names
    {
        public final static String NAME = "name";
        public final static String ID = "id";
    }

}
