/*
 * Holds the settings of one customAlert object from the configuration JSON: the constructor copies
 * six keys into public fields, and logd writes them to the debug log. ConfigJsonCustomAlertNames
 * supplies the key strings the constructor reads, and ConfigJsonCustomAlertTypeValues lists the
 * two alertType values. With a null object the base constructor still runs, and every field keeps
 * its initial null or 0.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.Serializable;

import org.json.JSONObject;

// "customAlert":{}

public class ConfigJsonCustomAlertData extends ConfigDataBaseCls implements Serializable
{
    /**
     * Pins the serialization version instead of letting Java compute it from the class shape, so
     * adding or removing a field does not by itself make older serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    public String mDateTimeField = null;
    public long mFirstAlertDefaultInSecs = 0;
    public String mEventNameField = null;
    public String mMessageAfter = null;
    public String mMessageBefore = null;
    public String mAlertType = null;

    public ConfigJsonCustomAlertData(JSONObject jo, boolean keepJo)
    {
        super(jo, keepJo);

        if (jo != null)
        {
            mDateTimeField = jo.optString(ConfigJsonCustomAlertNames.dateTimeField);
            // optLong also parses numeric strings, so the quoted "3600" in the example below
            // becomes 3600 seconds; a missing or non-numeric value gives 0.
            mFirstAlertDefaultInSecs = jo.optLong(ConfigJsonCustomAlertNames.firstAlertDefaultInSecs, 0);
            mEventNameField = jo.optString(ConfigJsonCustomAlertNames.eventNameField);
            mMessageAfter = jo.optString(ConfigJsonCustomAlertNames.messageAfter);
            mMessageBefore = jo.optString(ConfigJsonCustomAlertNames.messageBefore);
            // optString returns an empty string, not null, for an absent key, so the example
            // below, which has no alertType, leaves mAlertType as "" and matching neither type
            // value.
            mAlertType = jo.optString(ConfigJsonCustomAlertNames.alertType);
        }
    }

    public void logd()
    {
        // Each field goes in as a separate piece, and every piece after the first begins with a
        // newline and a space.
        DebugLog.d("mDateTimeField=" + mDateTimeField
                , "\n mFirstAlertDefaultInSecs=" + mFirstAlertDefaultInSecs
                , "\n mEventNameField=" + mEventNameField
                , "\n mMessageAfter=" + mMessageAfter
                , "\n mMessageBefore=" + mMessageBefore
                , "\n mAlertType=" + mAlertType
                );
    }

    public static final class ConfigJsonCustomAlertNames
    {
        public static final String dateTimeField = "dateTimeField";
        public static final String firstAlertDefaultInSecs = "firstAlertDefaultInSecs";
        public static final String eventNameField = "eventNameField";
        public static final String messageAfter = "messageAfter";
        public static final String messageBefore = "messageBefore";
        public static final String alertType = "alertType"; // values are auto and manual
    }

    /**
     * Nothing in the constructor limits mAlertType to these two strings, so comparisons against
     * these constants must allow for any other text the JSON holds.
     */
    public static final class ConfigJsonCustomAlertTypeValues
    {
        public static final String auto = "auto";
        public static final String manual = "manual";
    }
    /* Example of "customAlert":
    *             			"customAlert":{
                			"dateTimeField":"reusrv-01",
                			"firstAlertDefaultInSecs":"3600",
                			"eventNameField":"91030",
                			"messageAfter":"reusrv-02",
                			"messageBefore":"reusrv-03"
                			}
	*/
}
