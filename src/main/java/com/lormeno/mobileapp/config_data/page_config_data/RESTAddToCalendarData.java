/*
 * Fills the start and end dates, start and end times and title of a calendar entry from one row of
 * REST response data, using the field paths held in a ConfigRESTAddToCalendar. The superclass
 * constructor must run first, because it stores the values and key set that every lookup reads.
 */
package com.lormeno.mobileapp.config_data.page_config_data;

import android.content.ContentValues;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAddToCalendar;

public class RESTAddToCalendarData extends RESTSharableFieldsBase {

    public String mDateEnd = null;
    public String mDateStart = null;
    public String mTimeEnd = null;
    public String mTimeStart = null;

    public RESTAddToCalendarData() {
        super();
    }

    public RESTAddToCalendarData(ContentValues readContentValues, ConfigRESTAddToCalendar configData) {
        super(readContentValues);
        // Null values leave every field null. Otherwise configData must be non-null, and each
        // field becomes "" when no key matches its path.
        if (readContentValues != null) {
            mDateEnd = getStringValueFromReadContentValues(configData.config.mDateEnd);
            mDateStart = getStringValueFromReadContentValues(configData.config.mDateStart);
            mTimeEnd = getStringValueFromReadContentValues(configData.config.mTimeEnd);
            mTimeStart = getStringValueFromReadContentValues(configData.config.mTimeStart);
            mTitle = getStringValueFromReadContentValues(configData.config.mTitle);
        }
    }
}
