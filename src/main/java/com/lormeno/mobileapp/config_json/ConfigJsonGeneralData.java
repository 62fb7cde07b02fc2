/*
 * Reads general settings from a single object: list and row identifiers, source and upload URLs,
 * flags for which credentials or coordinates exist, and timestamps and counts.
 * ConfigJsonGeneralNames supplies the keys, which ConfigJsonDCMData and ConfigJsonFlyoutMenuData
 * also use to find their nested sections. The constructor reads every field with an opt method and
 * a fallback, so a missing or mistyped key leaves a default instead of throwing; it needs a
 * non-null object.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

public class ConfigJsonGeneralData
{
    /**
     * Besides the keys the constructor reads, this list holds section keys such as classOptions,
     * fields, content_item_meta and views that ConfigJsonDCMData looks up.
     */
    public static final class ConfigJsonGeneralNames
    {
        public static final String classOptions = "classOptions";
        public static final String sharableFields = "sharableFields";
        public static final String fields = "fields";
        public static final String classifications = "classifications";
        public static final String content_classification = "content_classification";
        public static final String content_item_meta = "content_item_meta";
        public static final String views = "views";
        public static final String listid = "listid";
        public static final String CodeExists = "CodeExists";
        public static final String TokenExists = "TokenExists";
        public static final String UsernameExists = "UsernameExists";
        public static final String PasswordExists = "PasswordExists";
        public static final String LatitudeExists = "LatitudeExists";
        public static final String LongitudeExists = "LongitudeExists";
        public static final String rowID = "rowID";
        public static final String rowCount = "rowCount";
        public static final String SourceType = "SourceType";
        public static final String sourceURL = "sourceURL";
        public static final String useFoldersAsNav = "useFoldersAsNav";
        public static final String transparent = "transparent";
        public static final String uploadURL = "uploadURL";
        public static final String proximityXPath = "proximityXPath";
        public static final String rootView = "rootView";

        public static final String currentAppletDate = "currentAppletDate";
        public static final String rootNodeId = "rootNodeId";
        public static final String orderBy = "orderBy";

        ////////////// DC Map
        public static final String showMapFirst = "showMapFirst";

        // ////////// DC File
        public static final String uploadDisabled = "uploadDisabled";

        public static final String elapsed = "elapsed";
        public static final String fileSize = "fileSize";
        public static final String bytesSent = "bytesSent";
        public static final String sourceZipURL = "sourceZipURL";
        public static final String sourceZipVersion = "sourceZipVersion";
        public static final String approvalRequired = "approvalRequired";
        /**
         * The JSON key is the plural hasPageControls, while the constant and field names are
         * singular.
         */
        public static final String hasPageControl = "hasPageControls";
        public static final String LastSchemaUpdate = "LastSchemaUpdate";
        public static final String LastContentUpdate = "LastContentUpdate";
        public static final String LastStructureUpdate = "LastStructureUpdate";
        public static final String LastConfigDate = "LastConfigDate";
        public static final String dsguid = "dsguid";
        public static final String sharing = "sharing";
    }

    /**
     * Numeric and boolean initial values match the constructor's fallbacks; string fields differ,
     * starting null but becoming an empty string when their key is missing.
     */
    public long mBytesSent = 0;
    public boolean mCodeExists = false;
    public String mDSGuid = null;
    public double mElapsed = 0;
    public String mFileSize = null;
    public boolean mHasPageControl = false;
    public long mLastConfigDate = 0;
    public long mLastContentUpdate = 0;
    public long mLastSchemaUpdate = 0;
    public long mLastStructureUpdate = 0;
    public boolean mLatitudeExists = false;
    public long mListId = 0;
    public boolean mLongitudeExists = false;
    public String mOrderBy = null;
    public boolean mPasswordExists = false;
    public String mProximityXPath = null;
    public String mRootNodeId = null; // Name of top level (parent) node for local data
    public String mRootView = null;
    public int mRowCount = 0;
    public int mRowID = 0;
    /**
     * The only flag that defaults to true, both here and when the sharing key is absent.
     */
    public boolean mSharing = true;
    public String mSourceType = null;
    public String mSourceURL = null;
    public String mSourceZipURL = null;
    public double mSourceZipVersion = 0;

    ////////////// DC File
    public int mUploadDisabled = 0;

    public String mUploadURL = null;
    public boolean mUseFoldersAsNav = false;
    public boolean mUsernameExists = false;

    ////////////// DC Map
    public boolean showMapFirst;
    public long mCurrentAppletDate = 0;
    public int mApprovalRequired = 0;

    /**
     * Each line reads one key into one field, with no dependency between lines, so lines can be
     * reordered or added independently.
     */
    public ConfigJsonGeneralData(JSONObject jo)
    {
        mApprovalRequired = jo.optInt(ConfigJsonGeneralNames.approvalRequired,0);
        mBytesSent = jo.optLong(ConfigJsonGeneralNames.bytesSent, 0);
        // Date and update values are read as long; optLong also accepts a quoted number such as
        // "12345" and otherwise falls back to 0.
        mCurrentAppletDate = jo.optLong(ConfigJsonGeneralNames.currentAppletDate, 0);
        // optBoolean accepts true/false and the strings "true"/"false"; a 1 or 0 is not a boolean
        // to it and gives the fallback false.
        mCodeExists = jo.optBoolean(ConfigJsonGeneralNames.CodeExists, false);
        mDSGuid = jo.optString(ConfigJsonGeneralNames.dsguid);
        // mElapsed and mSourceZipVersion are doubles, so a fractional value such as 1.5 survives;
        // the optInt and optLong fields would truncate it to 1.
        mElapsed = jo.optDouble(ConfigJsonGeneralNames.elapsed, 0);
        // mFileSize is kept as text, so a size given as 2048 becomes the string "2048".
        mFileSize = jo.optString(ConfigJsonGeneralNames.fileSize);
        mHasPageControl = jo.optBoolean(ConfigJsonGeneralNames.hasPageControl, false);
        mLastConfigDate = jo.optLong(ConfigJsonGeneralNames.LastConfigDate, 0);
        mLastContentUpdate = jo.optLong(ConfigJsonGeneralNames.LastContentUpdate, 0);
        mLastSchemaUpdate = jo.optLong(ConfigJsonGeneralNames.LastSchemaUpdate, 0);
        mLastStructureUpdate = jo.optLong(ConfigJsonGeneralNames.LastStructureUpdate, 0);
        mLatitudeExists = jo.optBoolean(ConfigJsonGeneralNames.LatitudeExists, false);
        mListId = jo.optLong(ConfigJsonGeneralNames.listid,0);
        mLongitudeExists = jo.optBoolean(ConfigJsonGeneralNames.LongitudeExists, false);
        mOrderBy = jo.optString(ConfigJsonGeneralNames.orderBy);
        mPasswordExists = jo.optBoolean(ConfigJsonGeneralNames.PasswordExists, false);
        mProximityXPath = jo.optString(ConfigJsonGeneralNames.proximityXPath);
        mRootNodeId = jo.optString(ConfigJsonGeneralNames.rootNodeId);
        mRootView = jo.optString(ConfigJsonGeneralNames.rootView);
        mRowCount = jo.optInt(ConfigJsonGeneralNames.rowCount,0);
        mRowID = jo.optInt(ConfigJsonGeneralNames.rowID,0);
        showMapFirst = jo.optBoolean(ConfigJsonGeneralNames.showMapFirst, false);
        mSharing = jo.optBoolean(ConfigJsonGeneralNames.sharing, true);
        mSourceType = jo.optString(ConfigJsonGeneralNames.SourceType);
        mSourceURL = jo.optString(ConfigJsonGeneralNames.sourceURL);
        mSourceZipURL = jo.optString(ConfigJsonGeneralNames.sourceZipURL);
        mSourceZipVersion = jo.optDouble(ConfigJsonGeneralNames.sourceZipVersion,0);
        // mTokenExists is declared below the constructor, but field initializers run before the
        // constructor body, so this assignment is the value that stands.
        mTokenExists = jo.optBoolean(ConfigJsonGeneralNames.TokenExists, false);
        // mUploadDisabled is an int flag, not a boolean, so a JSON value of true gives 0 through
        // optInt.
        mUploadDisabled = jo.optInt(ConfigJsonGeneralNames.uploadDisabled, 0);
        mUploadURL = jo.optString(ConfigJsonGeneralNames.uploadURL);
        mUseFoldersAsNav = jo.optBoolean(ConfigJsonGeneralNames.useFoldersAsNav,false);
        mUsernameExists = jo.optBoolean(ConfigJsonGeneralNames.UsernameExists, false);
    }

    /**
     * Its initializer runs before the constructor assigns it, so false remains only when the
     * object has no TokenExists boolean.
     */
    public boolean mTokenExists = false;
}
