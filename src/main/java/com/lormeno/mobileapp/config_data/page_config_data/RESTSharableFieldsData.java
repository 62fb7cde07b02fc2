/*
 * Fills the caption, description, image, link and title used for sharing from one row of REST
 * response data, using the field paths held in a ConfigRESTSharableFields. Each value comes from
 * the superclass lookup, which tries an exact key first and then a key ending with the field name.
 */
package com.lormeno.mobileapp.config_data.page_config_data;

import android.content.ContentValues;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTSharableFields;

public class RESTSharableFieldsData extends RESTSharableFieldsBase {

    public String mCaption = null;
    public String mDescription = null;
    public String mImage = null;
    public String mLink = null;

    public RESTSharableFieldsData() {
        super();
    }

    public RESTSharableFieldsData(ContentValues readContentValues, ConfigRESTSharableFields configData) {
        super(readContentValues);
        // Null values leave all five fields null, so "no data" (null) stays distinct from "no
        // matching key" ("").
        if (readContentValues != null) {
            mCaption = getStringValueFromReadContentValues(configData.config.mCaption);
            mDescription = getStringValueFromReadContentValues(configData.config.mDescription);
            mImage = getStringValueFromReadContentValues(configData.config.mImage);
            mLink = getStringValueFromReadContentValues(configData.config.mLink);
            mTitle = getStringValueFromReadContentValues(configData.config.mTitle);
        }
    }

}
