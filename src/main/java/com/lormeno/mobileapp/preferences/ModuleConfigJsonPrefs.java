/*
 * Keeps a JSON config string and a modified flag for each module in a private preferences file,
 * each under a key built by inserting the mboId into a format string. The two kinds of entry use
 * distinct formats, so removing the flag leaves the JSON in place.
 */
package com.lormeno.mobileapp.preferences;

import android.content.Context;

import org.json.JSONObject;

public class ModuleConfigJsonPrefs extends SmartPrefsBase {

    private static final String PREFS_FILE = "com.lormeno.module_config_json_prefs";

    /**
     * Example: mboId "42" gives "module_config_json_mboid_42"; a null mboId formats as
     * "module_config_json_mboid_null", so all null ids share one entry.
     */
    private static final String KEY_CONFIG_JSON_FORMAT = "module_config_json_mboid_%s";
    private static final String KEY_CONFIG_MODIFIED_FORMAT = "module_config_modified_mboid_%s";

    private static ModuleConfigJsonPrefs sSelf;

    public static ModuleConfigJsonPrefs getInstance(Context context) {

        if (sSelf == null) {
            sSelf = new ModuleConfigJsonPrefs(context);
        }

        return sSelf;
    }

    private ModuleConfigJsonPrefs(Context context) {
        super(context, PREFS_FILE);
    }

    /**
     * Tests only that the key exists; the stored text may still fail to parse, in which case
     * getModuleConfigJsonObject returns null.
     */
    public boolean hasModuleConfigJsonString(String mboId) {
        return mPrefs.contains(getConfigJsonKey(mboId));
    }

    public JSONObject getModuleConfigJsonObject(String mboId) {
        return getJsonObject(getConfigJsonKey(mboId));
    }

    public String getModuleConfigJsonString(String mboId) {
        return getStringValue(getConfigJsonKey(mboId));
    }

    public void saveModuleConfigJsonString(String mboId, String json) {
        putStringValue(getConfigJsonKey(mboId), json);
    }

    /**
     * Returns false when the flag was never saved or has been removed.
     */
    public boolean getModuleConfigModified(String mboId) {
        String key = String.format(KEY_CONFIG_MODIFIED_FORMAT, mboId);
        return mPrefs.getBoolean(key, false);
    }

    public void saveModuleConfigModified(String mboId, boolean modified) {
        String key = String.format(KEY_CONFIG_MODIFIED_FORMAT, mboId);
        mPrefs.edit().putBoolean(key, modified).commit();
    }

    public void removeModuleConfigModified(String mboId) {
        String key = String.format(KEY_CONFIG_MODIFIED_FORMAT, mboId);
        mPrefs.edit().remove(key).commit();
    }

    private String getConfigJsonKey(String mboId) {
        return String.format(KEY_CONFIG_JSON_FORMAT, mboId);
    }

}
