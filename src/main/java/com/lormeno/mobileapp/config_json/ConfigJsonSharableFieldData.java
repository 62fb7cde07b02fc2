/*
 * Holds the text of one sharable item read from a JSON object: caption, description, link,
 * picture, source, hashtag, name, map pin title, and start and end dates and times. Every field is
 * null when no object is given; with an object, each missing key reads as "".
 * ConfigJsonSharableFieldsData builds one per element of a JSON array, and toString gives a
 * readable dump of the fields.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonSharableFieldData extends ConfigDataBaseCls {

    public String mCaption;
    /**
     * Dates and times are kept as the raw strings from the JSON; nothing here parses them or
     * checks their format.
     */
    public String mDateEnd;
    public String mDateStart;
    public String mDescription;
    public String mHashTag;
    public String mLink;
    public String mName;
    public String mPicture;
    public String mSource;
    public String mTimeEnd;
    public String mTimeStart;
    public String mapPinTitle;


    public ConfigJsonSharableFieldData(final JSONObject jsonObject, final boolean isEncrypted) {
        super(jsonObject, isEncrypted);

        //==============================================================================
        // initialize default values
        //==============================================================================
        mCaption = null;
        mDateEnd = null;
        mDateStart = null;
        mDescription = null;
        mHashTag = null;
        mLink = null;
        mapPinTitle = null;
        mName = null;
        mPicture = null;
        mSource = null;
        mTimeEnd = null;
        mTimeStart = null;


        if (jsonObject != null) {

            // Each optString reads its key on its own, so a missing key affects only its own
            // field; a non-string value such as 5 is turned into its text, "5".
            mCaption = jsonObject.optString(ConfigJsonSharableFieldNames.caption);
            mDateEnd = jsonObject.optString(ConfigJsonSharableFieldNames.dateend);
            mDateStart = jsonObject.optString(ConfigJsonSharableFieldNames.datestart);
            mDescription = jsonObject.optString(ConfigJsonSharableFieldNames.description);
            mHashTag = jsonObject.optString(ConfigJsonSharableFieldNames.hashtag);
            mLink = jsonObject.optString(ConfigJsonSharableFieldNames.link);
            mapPinTitle = jsonObject.optString(ConfigJsonSharableFieldNames.mapPinTitle);
            mName = jsonObject.optString(ConfigJsonSharableFieldNames.name);
            mPicture = jsonObject.optString(ConfigJsonSharableFieldNames.picture);
            mSource = jsonObject.optString(ConfigJsonSharableFieldNames.source);
            mTimeEnd = jsonObject.optString(ConfigJsonSharableFieldNames.timeend);
            mTimeStart = jsonObject.optString(ConfigJsonSharableFieldNames.timestart);

        }
    }

    public static final class ConfigJsonSharableFieldNames {
        public static final String caption = "caption";
        public static final String dateend = "dateend";
        public static final String datestart = "datestart";
        public static final String description = "description";
        public static final String hashtag = "hashtag";
        public static final String link = "link";
        public static final String mapPinTitle = "mapPinTitle";
        public static final String name = "name";
        public static final String picture = "picture";
        public static final String source = "source";
        public static final String timeend = "timeend";
        public static final String timestart = "timestart";
    }

    @Override
    public String toString() {
        // The text covers eleven fields in declaration order, leaving out mapPinTitle; a null
        // field prints in quotes, e.g. mCaption='null'.
        return "ConfigJsonSharableFieldData{" +
                "mCaption='" + mCaption + '\'' +
                ", mDateEnd='" + mDateEnd + '\'' +
                ", mDateStart='" + mDateStart + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mHashTag='" + mHashTag + '\'' +
                ", mLink='" + mLink + '\'' +
                ", mName='" + mName + '\'' +
                ", mPicture='" + mPicture + '\'' +
                ", mSource='" + mSource + '\'' +
                ", mTimeEnd='" + mTimeEnd + '\'' +
                ", mTimeStart='" + mTimeStart + '\'' +
                '}';
    }
}
