/*
 * Reads a dcmOptions object. The create, delete, retrieve and update entries each become a
 * ConfigJsonUploadData when present as objects, overlays is kept as the raw JSON object, and the
 * remaining keys become a type string and integer flags. Names holds the keys and is private, so
 * they are read only here. Every member keeps its initial null or 0 when the input object is null
 * or the key is missing.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonDCMOptionsData extends ConfigDataBaseCls
{
    private static final class Names
    {
        public static final String create = "create";
        public static final String delete = "delete";
        public static final String overlays = "overlays";
        public static final String retrieve = "retrieve";
        public static final String update = "update";

        public static final String dataRemotelyHosted = "dataRemotelyHosted";
        public static final String dcmType = "dcmType";
        public static final String hasCreate = "hasCreate";
        public static final String hasDelete = "hasDelete";
        public static final String hasMark = "hasMark";
        public static final String hasUpdate = "hasUpdate";
        public static final String isList = "isList";
        public static final String isLocationsList = "isLocationsList";
        public static final String sendToServer = "sendToServer";

    }
    /* example of dcmOptions json:
     * "dcmOptions":{"dataRemotelyHosted":"1",
     * "dcmType":"RS",
     * "hasCreate":0,
     * "hasDelete":0,
     * "hasMark":1,
     * "hasUpdate":1,
     * "isList":"1",
     * "isLocationsList":"0",
     * "sendToServer":1,
     * "create":{"method":"POST"},
     * "delete":{"method":"DELETE"},
     * "retrieve":{"method":"POST"},
     * "update":{"method":"POST"}
     * }
     * */

    public ConfigJsonUploadData mCreate;
    public ConfigJsonUploadData mDelete;
    /**
     * Stored unparsed; null when the key is absent or not an object.
     */
    public JSONObject overlays;
    public ConfigJsonUploadData mRetrieve;
    public ConfigJsonUploadData mUpdate;
    /**
     * Flags are kept as ints read with optInt, which accepts both 1 and "1" as in the example
     * above; ConfigJsonDCMData.isDataRemoteHosted treats only 1 as set.
     */
    public int mDataRemotelyHosted = 0;
    public String mDCMType = null;
    public int mHasCreate = 0;
    public int mHasDelete = 0;
    public int mHasMark = 0;
    public int mHasUpdate = 0;
    public int mIsList = 0;
    public int mIsLocationsList = 0;
    public int mSendToServer = 0;

    public ConfigJsonDCMOptionsData(JSONObject jo, boolean keepJo)
    {
        super(jo, keepJo);

        if (jo != null)
        {
            // optJSONObject reassigns this before every use and returns null for an absent key, so
            // one operation's object is never picked up by the next.
            JSONObject innerJo = null;

            // ///////////// create
            innerJo = jo.optJSONObject(Names.create);
            // An operation is built only when its key holds an object; otherwise mCreate stays
            // null, and the same holds for mDelete, mRetrieve and mUpdate below.
            if (innerJo != null)
            {
                mCreate = new ConfigJsonUploadData(innerJo, false);
            }

            // ///////////// delete
            innerJo = jo.optJSONObject(Names.delete);
            if (innerJo != null)
            {
                mDelete = new ConfigJsonUploadData(innerJo, false);
            }

            overlays = jo.optJSONObject(Names.overlays);

            // ///////////// retrieve
            innerJo = jo.optJSONObject(Names.retrieve);
            if (innerJo != null)
            {
                mRetrieve = new ConfigJsonUploadData(innerJo, false);
            }
            // ///////////// update
            innerJo = jo.optJSONObject(Names.update);
            if (innerJo != null)
            {
                mUpdate = new ConfigJsonUploadData(innerJo, false);
            }

            // optInt parses numeric strings, so "isList":"1" gives 1 and "hasCreate":0 gives 0; a
            // non-numeric string or a missing key falls back to 0.
            mDataRemotelyHosted = jo.optInt(Names.dataRemotelyHosted, 0);
            // Gives "RS" for the example above, and an empty string, not null, when dcmType is
            // missing.
            mDCMType = jo.optString(Names.dcmType);
            mHasCreate = jo.optInt(Names.hasCreate, 0);
            mHasDelete = jo.optInt(Names.hasDelete, 0);
            mHasMark = jo.optInt(Names.hasMark, 0);
            mHasUpdate = jo.optInt(Names.hasUpdate, 0);
            mIsList = jo.optInt(Names.isList, 0);
            mIsLocationsList = jo.optInt(Names.isLocationsList, 0);
            mSendToServer = jo.optInt(Names.sendToServer, 0);
        }
    }
}
