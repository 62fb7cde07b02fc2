/*
 * Reads a navigation button. On top of what ConfigBaseAndTheme takes from the object, it builds a
 * ConfigJsonNavStyleData from the nested navStyle object, passing on this button's isEncrypted
 * flag.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

public class ConfigJsonNavButtonData extends ConfigBaseAndTheme {

    public ConfigJsonNavStyleData navStyle;


    public ConfigJsonNavButtonData(final JSONObject jsonObject, final boolean isEncrypted) {
        super(jsonObject, isEncrypted);

        //==============================================================================
        // initialize default values
        //==============================================================================
        navStyle = null;

        if (jsonObject != null) {

            //==============================================================================
            // get object for key navStyle
            //==============================================================================
            JSONObject navStyleJsonObject = jsonObject.optJSONObject(Names.navStyle);
            // optJSONObject gives null both for a missing key and for a value that is not an
            // object, so navStyle stays null in either case.
            if (navStyleJsonObject != null) {
                navStyle = new ConfigJsonNavStyleData(navStyleJsonObject, isEncrypted);
            }
        }
    }

    public static final class Names {
        public static final String navStyle = "navStyle";
    }
}
