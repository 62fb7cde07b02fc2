package com.lormeno.mobileapp.config_data.page_config_data;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.DataMappingUtils;

import java.util.Set;

/**
 *
 * Base class to hold fields used to "share"/"addToCalendar"; basically {caption, description, title, etc
 *
 */

public class RESTSharableFieldsBase {

    public String mTitle = null;

    /**
     * Both fields are set together, and only for non-null input. Lookups need them set.
     */
    protected ContentValues mReadContentValues = null;
    protected Set<String> mReadContentValuesKeys = null;

    public RESTSharableFieldsBase() {
        super();
    }

    public RESTSharableFieldsBase(ContentValues readContentValues) {
        super();
        if (readContentValues != null) {
            mReadContentValues = readContentValues;
            mReadContentValuesKeys = mReadContentValues.keySet();
        }
    }

    /*
     * The config value is a JSON path such as "$..events.name". Its prefix is
     * removed and the remaining field name is looked up in the read REST data:
     * first as an exact key, then as the ending of a key, since returned keys
     * carry an unknown prefix separated by ".".
     *
     * Returns "" when nothing matches.
     */
    protected String getStringValueFromReadContentValues(String configTitle) {
        // The lookup needs mReadContentValues to be non-null. Subclasses call this only after the
        // base constructor received non-null values.
        configTitle = DataMappingUtils.removeJsonPathPrefix(configTitle);
        if (!TextUtils.isEmpty(configTitle)) {
            // Exact Match
            if (mReadContentValues.containsKey(configTitle)) {
                return mReadContentValues.getAsString(configTitle);
            }
            // Search for a key ending with the field name
            for (String s : mReadContentValuesKeys) {
                // When several keys end with the field name, the first one the key set yields
                // wins, and that order is not defined.
                if (s.endsWith(configTitle)) {
                    return mReadContentValues.getAsString(s);
                }
            }
        }
        // This is also the result for an empty path, so callers cannot tell a missing field from
        // an empty value.
        return "";
    }

}
