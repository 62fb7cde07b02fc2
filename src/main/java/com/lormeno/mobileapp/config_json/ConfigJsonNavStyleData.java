/*
 * Reads the navType string of a navigation style object. mNavType is null when no object is given
 * and "" when the object lacks a navType key.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonNavStyleData extends ConfigDataBaseCls {
    private static final String TAG = ConfigJsonNavigationViewData.class.getSimpleName();

    public String mNavType = null;

    public ConfigJsonNavStyleData(final JSONObject jsonObject, final boolean isEncrypted) {
        super(jsonObject, isEncrypted);

        if (jsonObject != null) {

            //==============================================================================
            // get navType
            //==============================================================================
            mNavType = jsonObject.optString(ConfigJsonNavStyleNames.navType);

        }
    }

    public static final class ConfigJsonNavStyleNames {
        public static final String navType = "navType";
    }
}
