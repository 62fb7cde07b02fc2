/*
 * Turns one DCM configuration object into typed sections: general settings are read from the
 * top-level object itself, and each other section is built from its own key only when that key
 * holds the expected object or array. A section that is absent or of the wrong type leaves its
 * field null, and parsing moves on to the next section, so callers must null-check every field.
 * All nested sections are built with keepJo false, so only the top-level object can be kept by the
 * base class. isDataRemoteHosted and toString read the fields after construction.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData.ConfigJsonGeneralNames;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonDCMData extends ConfigDataBaseCls
{
    public ConfigJsonGeneralData generalData = null;
    public ConfigJsonAuthOptionsData authOptionsData = null;
    public ConfigJsonClassOptionsData classOptions = null;
    public String[] contentClassification = null;
    public ConfigJsonContentItemMetaData contentItemMeta = null;
    public ConfigJsonCustomAlertData customAlerts = null;
    public ConfigJsonDCMOptionsData dcmOptions = null;
    public ConfigJsonFieldsData fields = null;
    public ConfigJsonSharableFieldData sharableFields = null;
    public ConfigJsonViewsData views = null;

    public ConfigJsonDCMData(JSONObject jo, boolean keepJo)
    {
        super(jo, keepJo);

        if (jo == null)
        {
            return;
        }

        // Both locals are reused from section to section; each section assigns them before
        // reading, so no value carries over from one section into the next.
        JSONArray ja = null;
        JSONObject innerJo = null;

        ////////////////// GENERAL DATA ////////////////
        generalData = new ConfigJsonGeneralData(jo);


        ////////////////// CLASS OPTIONS ////////////////
        ja =  jo.optJSONArray(ConfigJsonGeneralData.ConfigJsonGeneralNames.classOptions);
        // optJSONArray yields null for a missing key or a non-array value, so classOptions stays
        // null with nothing logged.
        if (ja != null)
        {
            classOptions = new ConfigJsonClassOptionsData(ja);
        }

        ////////////////// CONTENT CLASSIFICATION ////////////////
        contentClassification = ParseConfigDataUtils.parseContentClassification(jo, ConfigJsonGeneralNames.content_classification);

        ////////////////// CONTENT ITEM META ////////////////

        if (jo.has(ConfigJsonGeneralNames.content_item_meta))
        {
            // has() rules out a missing key, so getJSONObject throws only when the value is not an
            // object; the exception is logged, contentItemMeta stays null and the later sections
            // still parse.
            try
            {
                innerJo = jo.getJSONObject(ConfigJsonGeneralNames.content_item_meta);
                if (innerJo != null)
                {
                    contentItemMeta = new ConfigJsonContentItemMetaData(innerJo, false);
                }
            }
            catch (JSONException e)
            {
                DebugLog.ex(e);
            }
        }

        ////////////////// CUSTOM ALERT ////////////////
        if (jo.has(ConfigJsonDCMNames.CUSTOM_ALERT))
        {
            // Same pattern as content_item_meta: a customAlert value that is, say, a string leaves
            // customAlerts null. The key comes from ConfigJsonDCMNames rather than the general
            // names.
            try
            {
                innerJo = jo.getJSONObject(ConfigJsonDCMNames.CUSTOM_ALERT);
                if (innerJo != null)
                {
                    customAlerts = new ConfigJsonCustomAlertData(innerJo, false);
                }
            }
            catch (JSONException e)
            {
                DebugLog.ex(e);
            }
        }

        ////////////////// DCM OPTIONS ////////////////
        if (jo.has(ConfigJsonDCMNames.DCM_OPTIONS))
        {
            // dcmOptions is the only section isDataRemoteHosted consults, so if it fails to parse
            // here, that check returns false.
            try
            {
                innerJo = jo.getJSONObject(ConfigJsonDCMNames.DCM_OPTIONS);
                if (innerJo != null)
                {
                    dcmOptions = new ConfigJsonDCMOptionsData(innerJo, false);
                }
            }
            catch (JSONException e)
            {
                DebugLog.ex(e);
            }
        }

        ////////////////// AUTH OPTIONS ////////////////
        if (jo.has(ConfigJsonDCMNames.AUTH_OPTIONS))
        {
            try
            {
                innerJo = jo.getJSONObject(ConfigJsonDCMNames.AUTH_OPTIONS);
                if (innerJo != null)
                {
                    authOptionsData = new ConfigJsonAuthOptionsData(innerJo, false);
                }
            }
            catch (JSONException e)
            {
                DebugLog.ex(e);
            }
        }
        ////////////////// FIELDS ////////////////
        ja =  jo.optJSONArray(ConfigJsonGeneralNames.fields);
        // Each element of the fields array becomes one ConfigJsonFieldData; an empty array still
        // creates the wrapper, but its mFieldDataArr then stays null.
        if (ja != null)
        {
            ConfigJsonFieldsData cjad = new ConfigJsonFieldsData(ja);
            fields = cjad;
        }


        ////////////////// SHARABLE FIELDS ////////////////
        innerJo =  jo.optJSONObject(ConfigJsonGeneralNames.sharableFields);
        // Unlike the sections above, a non-object sharableFields value is dropped silently through
        // optJSONObject, with no log entry.
        if (innerJo != null)
        {
            sharableFields = new ConfigJsonSharableFieldData(innerJo, false);
        }

        ////////////////// JSON VIEWS ////////////////
        if (jo.has(ConfigJsonGeneralNames.views))
        {
            try
            {
                innerJo = jo.getJSONObject(ConfigJsonGeneralNames.views);
                if (innerJo != null)
                {
                    views = new ConfigJsonViewsData(innerJo, false);
                }
            }
            catch (JSONException e)
            {
                DebugLog.ex(e);
            }
        }
    }

    /**
     * True only for an integer value of exactly 1: "dataRemotelyHosted":"1" parses to 1 and
     * returns true. A value of 0 or 2, a missing key, or a missing dcmOptions section all return
     * false.
     */
    public boolean isDataRemoteHosted()
    {
        return dcmOptions != null && dcmOptions.mDataRemotelyHosted == 1;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the classification strings themselves; concatenating the array
        // directly would print only its type and identity hash.
        return "ConfigJsonDCMData{" +
                "mGeneralData=" + generalData +
                ", authOptionsData=" + authOptionsData +
                ", classOptions=" + classOptions +
                ", contentClassification=" + Arrays.toString(contentClassification) +
                ", contentItemMeta=" + contentItemMeta +
                ", customAlerts=" + customAlerts +
                ", dcmOptions=" + dcmOptions +
                ", fields=" + fields +
                ", sharableFields=" + sharableFields +
                ", views=" + views +
                '}';
    }

    /**
     * Keys used only by this class; the remaining section keys come from ConfigJsonGeneralNames.
     */
    public static final class ConfigJsonDCMNames
    {
        public static final String CUSTOM_ALERT = "customAlert";
        public static final String DCM_OPTIONS = "dcmOptions";
        public static final String AUTH_OPTIONS = "authOptions";
    }
}
