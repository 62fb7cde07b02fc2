/*
 * Parses the "base" block shared by most configuration elements into flat public fields:
 * identifiers, labels, data types, display and icon settings, counters and flags. It also builds
 * nested class options, a date range, a transition and gestures. Nested parts are built only when
 * their key is present, and a malformed part is logged and left null without stopping the rest.
 * Scalar values come from opt lookups, so an absent string ends up as "" rather than null, and
 * absent numbers and flags take their defaults. The REST mapping is turned into a JSON path before
 * it is stored.
 */
package com.lormeno.mobileapp.config_json;

import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTHttpUtils;
import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonBaseData extends ConfigDataBaseCls {

    /**
     * Raw "classOptions" array and its parsed form. Both stay null when the key is missing.
     */
    public JSONArray mClassOptionsJSONArray;
    public ConfigJsonClassOptionsData mClassOptionsData;

    /**
     * Built whenever the "dateRange" key exists, even when its value is not an object; the nested
     * constructor then receives null.
     */
    public ConfigJsonDateRangeData mDateRange;

    /**
     * Key strings do not always match the constant names: iconAndroid reads "iconDefaultAndroid",
     * stateIcon reads "bStateIcon", useIcon reads "bUseIcon" and elId reads "elID".
     */
    public static final class ConfigJsonBaseNames {
        public static final String blockname = "blockname";
        public static final String classOptions = "classOptions";
        public static final String code = "code";
        public static final String col_name = "col_name";
        public static final String datatype = "datatype";
        public static final String dateRange = "dateRange";
        public static final String default_value = "default_value";
        public static final String delimiter = "delimiter";
        public static final String displayText = "displayText";
        public static final String displayTextSelected = "displayTextSelected";
        public static final String displaydatatype = "displaydatatype";
        public static final String elId = "elID";
        public static final String elemcontext = "elemcontext";
        public static final String elemid = "elemid";
        public static final String formatDateTime = "formatDateTime";
        public static final String gestures = "gestures";
        public static final String hasPageControl = "hasPageControl";
        public static final String iconAndroid = "iconDefaultAndroid";
        public static final String iconIOS = "iconDefaultIOS";
        public static final String id = "id";
        public static final String isRequired = "isRequired";
        public static final String itemCount = "itemCount";
        public static final String itemName = "itemName";
        public static final String jumioFieldKey = "jumioFieldKey";
        public static final String keyboardType = "keyboardType";
        public static final String label = "label";
        public static final String mapping = "mapping";
        public static final String pageDelay = "pageDelay";
        public static final String pageid = "pageid";
        public static final String placeholderText = "placeholderText";
        public static final String preventDelete = "preventDelete";
        public static final String rest_body_key = "rest_body_key";
        public static final String rest_mapping = "rest_mapping";
        public static final String rootNodeId = "rootNodeId";
        public static final String rowid = "rowid";
        public static final String stateIcon = "bStateIcon";
        public static final String style = "style";
        public static final String transition = "transition";
        public static final String useIcon = "bUseIcon";
    }

    /**
     * After construction these string fields hold "" rather than null when their key is absent,
     * because optString returns an empty string for missing keys.
     */
    public String mBlockName = null;
    public String mCode = null;
    public String mColName = null;
    public String mDataType = null;

    public String mDefaultValue = null;
    public String mDelimiter = null;
    public String mDisplayDataType = null;
    public String mDisplayText = null;
    public String mDisplayTextSelected = null;
    public String mElemContext = null;
    public String mElemId = null;
    public String mElID = null;
    public ConfigJsonGestureData mGestureData;

    public String mFormatDateTime = null;

    public boolean mHasPageControl = false;
    public String mIconDefaultAndroid = null;
    public String mIconDefaultIOS = null;
    public String mId = null;
    public boolean mIsRequired = false;


    public int mItemCount = 0;
    public String mItemName = null;
    public String mJumioFieldKey = null;


    /**
     * Parsed from the "keyboardType" value. It is 0 when that value is absent or is not a plain
     * integer.
     */
    public int mKeyboardTypeInt = 0;
    public String mLabel = null;
    public String mMapping = null;

    public int mPageDelay = 0;
    public String mPageId = null;
    public String mPlaceholderText = null;

    /**
     * Defaults to true when "preventDelete" is absent. The other flags default to false.
     */
    public boolean mPreventDelete = true;

    public int mRowId = 0;
    public String mRestBodyKey = null;

    public String mRootNodeID;

    /**
     * Holds the "rest_mapping" value after the "$.." prefix has been applied, or "" when the key
     * is absent.
     */
    public String mRestMapping = null;

    public boolean mStateIcon = false;

    public String mStyle = null;

    public ConfigJsonTransitionData mTransition;

    public boolean mUseIcon = false;

    public ConfigJsonBaseData(JSONObject jBaseInfo, boolean isValid) {
        // jBaseInfo must be non-null: has() is called on it before anything else.
        super(jBaseInfo, isValid);

        if (jBaseInfo.has(ConfigJsonBaseNames.classOptions)) {
            try {
                // getJSONArray throws when the value is not an array. The exception is logged, and
                // neither class-option field is set.
                mClassOptionsJSONArray = jBaseInfo.getJSONArray(ConfigJsonBaseNames.classOptions);
                mClassOptionsData = new ConfigJsonClassOptionsData(mClassOptionsJSONArray);

            } catch (JSONException ex) {
                DebugLog.ex(ex);
            }
        }
        if (jBaseInfo.has(ConfigJsonBaseNames.dateRange)) {
            JSONObject jDateRange = jBaseInfo.optJSONObject(ConfigJsonBaseNames.dateRange);
            mDateRange = new ConfigJsonDateRangeData(jDateRange);
        }

        mBlockName = jBaseInfo.optString(ConfigJsonBaseNames.blockname);
        mCode = jBaseInfo.optString(ConfigJsonBaseNames.code);
        mColName = jBaseInfo.optString(ConfigJsonBaseNames.col_name);
        mDataType = jBaseInfo.optString(ConfigJsonBaseNames.datatype);

        mDefaultValue = jBaseInfo.optString(ConfigJsonBaseNames.default_value);
        mDelimiter = jBaseInfo.optString(ConfigJsonBaseNames.delimiter);
        mDisplayDataType = jBaseInfo.optString(ConfigJsonBaseNames.displaydatatype);
        mDisplayText = jBaseInfo.optString(ConfigJsonBaseNames.displayText);
        mDisplayTextSelected = jBaseInfo.optString(ConfigJsonBaseNames.displayTextSelected);
        mElemContext = jBaseInfo.optString(ConfigJsonBaseNames.elemcontext);
        mElemId = jBaseInfo.optString(ConfigJsonBaseNames.elemid);
        mElID = jBaseInfo.optString(ConfigJsonBaseNames.elId);

        mFormatDateTime = jBaseInfo.optString(ConfigJsonBaseNames.formatDateTime);
        // optBoolean gives false when the key is absent, and it also accepts the strings "true"
        // and "false".
        mHasPageControl = jBaseInfo.optBoolean(ConfigJsonBaseNames.hasPageControl);
        mIconDefaultAndroid = jBaseInfo.optString(ConfigJsonBaseNames.iconAndroid);
        mIconDefaultIOS = jBaseInfo.optString(ConfigJsonBaseNames.iconIOS);
        mId = jBaseInfo.optString(ConfigJsonBaseNames.id);

        mIsRequired = jBaseInfo.optBoolean(ConfigJsonBaseNames.isRequired);
        // optInt gives 0 when the key is absent. A numeric string such as "12" gives 12, and a
        // value like 4.9 is truncated to 4.
        mItemCount = jBaseInfo.optInt(ConfigJsonBaseNames.itemCount);
        mItemName = jBaseInfo.optString(ConfigJsonBaseNames.itemName);
        mJumioFieldKey = jBaseInfo.optString(ConfigJsonBaseNames.jumioFieldKey);

        mLabel = jBaseInfo.optString(ConfigJsonBaseNames.label);
        mMapping = jBaseInfo.optString(ConfigJsonBaseNames.mapping);

        mPageDelay = jBaseInfo.optInt(ConfigJsonBaseNames.pageDelay);
        mPageId = jBaseInfo.optString(ConfigJsonBaseNames.pageid);
        mPlaceholderText = jBaseInfo.optString(ConfigJsonBaseNames.placeholderText);

        // The explicit default of true keeps deletion prevented unless the config sets it to
        // false.
        mPreventDelete = jBaseInfo.optBoolean(ConfigJsonBaseNames.preventDelete, true);

        mRestBodyKey = jBaseInfo.optString(ConfigJsonBaseNames.rest_body_key);
        mRootNodeID = jBaseInfo.optString(ConfigJsonBaseNames.rootNodeId);

        mRowId = jBaseInfo.optInt(ConfigJsonBaseNames.rowid);

        mStateIcon = jBaseInfo.optBoolean(ConfigJsonBaseNames.stateIcon);
        mStyle = jBaseInfo.optString(ConfigJsonBaseNames.style);

        mUseIcon = jBaseInfo.optBoolean(ConfigJsonBaseNames.useIcon);

        try {
            // The value is read as a string and then parsed. An absent key gives "", which fails
            // and falls to 0. A JSON number 3 gives "3" and parses to 3, while 3.0 gives "3.0",
            // fails parseInt and also yields 0.
            mKeyboardTypeInt = Integer.parseInt(jBaseInfo.optString(ConfigJsonBaseNames.keyboardType));
        } catch (NumberFormatException ex) {
            mKeyboardTypeInt = 0;
        }

        // Prepend "$.." to mRestMapping if needed
        String restMappingString = jBaseInfo.optString(ConfigJsonBaseNames.rest_mapping);
        if (!TextUtils.isEmpty(restMappingString)) {
            // A mapping without "$" that is neither a pass-through nor a form-field mapping gets
            // the "$.." prefix, so "events.name" becomes "$..events.name". A value such as
            // "$.events.name", and an empty value, are stored unchanged.
            if (!restMappingString.contains("$") && !RESTHttpUtils.isPassThroughRestMapping(restMappingString) && ! RESTHttpUtils.isFormFieldRestMapping(restMappingString)){
                restMappingString = "$.." + restMappingString;
            }
        }
        mRestMapping = restMappingString;

		/* TRANSITION */
        if (jBaseInfo.has(ConfigJsonBaseNames.transition)) {
            try {
                // getJSONObject throws if "transition" is not an object. The error is logged,
                // mTransition stays null and parsing continues with the gestures.
                JSONObject jTransObl = jBaseInfo.getJSONObject(ConfigJsonBaseNames.transition);
                DebugLog.d(jTransObl);
                mTransition = new ConfigJsonTransitionData(jTransObl, isValid);
            } catch (JSONException ex) {
                DebugLog.ex(ex);
            }
        }

		/* GESTURES */
        if (jBaseInfo.has(ConfigJsonBaseNames.gestures)) {
            try {
                // A non-object "gestures" value is handled the same way: it is logged and
                // mGestureData stays null.
                JSONObject jGestures = jBaseInfo.getJSONObject(ConfigJsonBaseNames.gestures);
                mGestureData = new ConfigJsonGestureData(jGestures, isValid);
            } catch (JSONException ex) {
                DebugLog.ex(ex);
            }
        }

    }

}
