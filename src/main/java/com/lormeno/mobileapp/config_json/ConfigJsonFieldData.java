/*
 * Describes one entry of a configuration's fields array. The constructor copies the label, column,
 * datatype and code keys into strings, two flags into booleans, and an optional classOptions array
 * into ConfigJsonClassOptionsData. isImageField then classifies the field by its datatype text. A
 * null object leaves all members at their initial values.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigJsonFieldData extends ConfigDataBaseCls
{
    private static final String TAG = "ConfigJsonFieldData";
    /**
     * The datatype prefix that isImageField tests for, compared case-sensitively.
     */
    private static final String ImageFieldPrefix = "img_";

    //"label":"Value in Use","col_name":"propuse","datatype":"d2","codefamily":"value-in-use","description":"Use Code"
    // "col_name":["busnm1","busnm2","prefdir","names"]
    //"isDatatypePredefined":false
    public boolean mIsDatatypePredefined = true;

    public String mCode = null;
    public String mCodeFamily = null;
    public String mColName = null;    //: string or array of strings
    public String mDataType = null;
    public String mDescription = null;
    public boolean mIsHidden = false;   //Boolean to indicate a Hidden Field.
    public String mLabel = null;
    public String mParam = null;

    public ConfigJsonClassOptionsData mClassOptions = null;

    public ConfigJsonFieldData(JSONObject jo, boolean keepJo)
    {
        super(jo, keepJo);

        if (jo == null)
        {
            return;
        }

        mCode = jo.optString(ConfigJsonFieldNames.code);

        mCodeFamily = jo.optString(ConfigJsonFieldNames.codefamily);

        // optString turns an array value such as ["busnm1","busnm2"] into that array's JSON text,
        // so mColName then holds the whole list as one string rather than one name.
        mColName = jo.optString(ConfigJsonFieldNames.col_name);    //TODO array of strings

        mDataType = jo.optString(ConfigJsonFieldNames.datatype);

        mDescription = jo.optString(ConfigJsonFieldNames.description);

        // The key is spelled with a capital I; a lowercase isHidden key is not read and leaves the
        // field false.
        mIsHidden = jo.optBoolean(ConfigJsonFieldNames.IsHidden, false);

        // Defaults to true both here and in the field initializer, so only an explicit false in
        // the JSON clears it.
        mIsDatatypePredefined = jo.optBoolean(ConfigJsonFieldNames.isDatatypePredefined, true);

        mLabel = jo.optString(ConfigJsonFieldNames.label);

        mParam = jo.optString(ConfigJsonFieldNames.postparam);

        JSONArray innerJa = jo.optJSONArray(ConfigJsonFieldNames.classOptions);

        // classOptions must be an array; an object or a missing key leaves mClassOptions null.
        if (innerJa != null)
        {
            mClassOptions = new ConfigJsonClassOptionsData(innerJa);
        }

    }

    /**
     * Trims before testing, so "  img_jpg " counts as an image field while "IMG_jpg" does not. A
     * null datatype, possible only when the constructor got a null object, returns false.
     */
    public boolean isImageField()
    {
        String dt = mDataType != null ? mDataType.trim() : null;
        return (dt != null && dt.startsWith(ImageFieldPrefix));
    }

    public static final class ConfigJsonFieldNames
    {
        public static final String code = "code";
        public static final String codefamily = "codefamily";
        public static final String col_name = "col_name";
        public static final String datatype = "datatype";
        public static final String description = "description";
        public static final String IsHidden = "IsHidden";
        public static final String isDatatypePredefined = "isDatatypePredefined";
        public static final String label = "label";
        public static final String postparam = "postparam";
        public static final String classOptions = "classOptions";
    }
}
