package com.lormeno.mobileapp.config_data;

import com.lormeno.mobileapp.utilities.AppUtility;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The base for config entries. It can keep the source JSON object and reads XML attributes under
 * several spellings.
 */
public class ConfigDataBaseCls {
    protected JSONObject mSelfJO = null;

    // no-arg constructor
    public ConfigDataBaseCls() {
    }

    /**
     * The object is kept by reference only when saveJSONObj is true; otherwise getJsonObject
     * returns null.
     */
    public ConfigDataBaseCls(JSONObject jo, boolean saveJSONObj) {
        if (saveJSONObj) {
            mSelfJO = jo;
        }
    }

    public JSONObject getJsonObject() {
        return mSelfJO;
    }

    /**
     * Only the exact key is tried. Integer.valueOf throws NumberFormatException for values like
     * "abc" or " 3", and the exception reaches the caller.
     */
    protected int getIntAttribute(XmlPullParser xpp, final String key, int defVal) {
        String val = xpp.getAttributeValue(null, key);
        if (val != null) {
            defVal = Integer.valueOf(val);
        }

        return defVal;
    }   // getIntAttribute

    /*
        Looks up the attribute under the given key first. If that fails and bTryAlternateKeys is set,
        tries these keys in turn until a valid value is found:
            a) the key with a trailing "id" (any case) changed to "ID"
            b) the key with its first char in upper case
            c) the key from b) with a trailing "id" (any case) changed to "ID"
            d) the key in lower case
            e) the key in upper case
        Any value found is returned trimmed.
    */
    protected String getStringAttribute(XmlPullParser xpp, String key, boolean bTryAlternateKeys) {
        // Attributes are read without a namespace, which fits a parser with namespace processing
        // turned off. A value that AppUtility.isValidString rejects counts as absent.
        String s = xpp.getAttributeValue(null, key);
        if (AppUtility.isValidString(s)) {
            return s.trim();
        }   // if the string is valid

        // For key "parentId" the tries are "parentID", "ParentId", "ParentID", "parentid" and
        // "PARENTID", in that order.
        if (bTryAlternateKeys) {
            // try to convert from id to ID
            String tempKey = convertKeyEndIdToID(key);
            // The lookup is skipped when the key has no "id" ending, since it would only repeat
            // the first one.
            if (!key.equals(tempKey)) {
                s = xpp.getAttributeValue(null, tempKey);
                if (AppUtility.isValidString(s)) {
                    return s.trim();
                }   // if the string is valid
            }   // if the key value is different from the converted key

            // go from lower to upper
            String upperKey = convertFirstCharToUpperCase(key);
            s = xpp.getAttributeValue(null, upperKey);
            if (AppUtility.isValidString(s)) {
                return s.trim();
            }   // if the string is valid

            // again try to convert from id to ID
            tempKey = convertKeyEndIdToID(upperKey);
            if (!upperKey.equals(tempKey)) {
                s = xpp.getAttributeValue(null, tempKey);
                if (AppUtility.isValidString(s)) {
                    return s.trim();
                }   // if the string is valid
            }   // if the key value is different from the converted key

            // look for a lower case key you know, in case the above didn't work
            s = xpp.getAttributeValue(null, key.toLowerCase());
            if (AppUtility.isValidString(s)) {
                return s.trim();
            }   // if the string is valid

            // look for a upper case key you know, in case the above didn't work
            s = xpp.getAttributeValue(null, key.toUpperCase());
            if (AppUtility.isValidString(s)) {
                return s.trim();
            }   // if the string is valid
        }   // if alternate keys should be tried

        return null;
    }   // getStringAttribute

    // This routine will convert the passed in string key from xxxxxxid or xxxxxxId to xxxxxxID.
    private static String convertKeyEndIdToID(final String key) {
        String returnString = key;

        // This is negative for keys shorter than 2 characters, but it is used only after the
        // length check.
        final int subStringLen = key.length() - 2;

        if (key.length() >= 2 && "id".equalsIgnoreCase(key.substring(key.length() - 2))) {
            // "parentid" and "parentId" both give "parentID", and "id" gives "ID".
            returnString = (key.length() == 2) ? "ID" : String.format("%sID", key.substring(0, subStringLen));
        }   // if we need to do something conversion wise

        return returnString;
    }   // convertKeyEndIdToID

    // This routine will convert the passed in string key from xxxxxxx to Xxxxxxx.
    private static String convertFirstCharToUpperCase(final String key) {
        String returnString = "";

        // An empty key throws StringIndexOutOfBoundsException here.
        returnString += Character.toUpperCase(key.charAt(0));
        if (key.length() > 1) {
            returnString += key.substring(1);
        }

        return returnString;
    }   // convertFirstCharToUpperCase
}   // ConfigDataBaseCls
