/*
 * Builds a navigation view from JSON: an optional nav button, the list of child nodes and an
 * optional theme. ConfigJsonGeneralViewData creates it from its NavigationView key. This class in
 * turn creates ConfigJsonNavButtonData and ConfigJsonThemeData from its own navButton and theme
 * keys, and gets the children from ParseConfigDataUtils.parseListViewChildren. All three fields
 * keep null when no object is given.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

public class ConfigJsonNavigationViewData extends ConfigDataBaseCls {

    private static final String TAG = ConfigJsonNavigationViewData.class.getSimpleName();

    public ConfigJsonNavButtonData mNavButton;
    public ConfigJsonChildData[] mChildDataArr;
    public ConfigJsonThemeData mTheme;


    public ConfigJsonNavigationViewData(final JSONObject jsonObject, final boolean isEncrypted) {
        super(jsonObject, isEncrypted);

        //==============================================================================
        // initialize default values
        //==============================================================================
        mNavButton = null;
        mChildDataArr = null;
        mTheme = null;


        if (jsonObject != null) {

            //==============================================================================
            // get object for key navButton
            //==============================================================================
            JSONObject navButtonJsonObject = jsonObject.optJSONObject(ConfigJsonNavigationViewNames.navButton);
            if (navButtonJsonObject != null) {
                // The button gets this view's isEncrypted flag, whereas the theme below is always
                // built with false.
                mNavButton = new ConfigJsonNavButtonData(navButtonJsonObject, isEncrypted);
            }

            //==============================================================================
            // parse the children nodes
            //==============================================================================
            mChildDataArr = ParseConfigDataUtils.parseListViewChildren(jsonObject);


            //==============================================================================
            // get object for key theme
            //==============================================================================
            if (jsonObject.has(ConfigJsonNavigationViewNames.theme)) {
                // A theme value that is not a JSON object yields null here and leaves mTheme null.
                JSONObject themeJsonObject = jsonObject.optJSONObject(ConfigJsonNavigationViewNames.theme);
                if (themeJsonObject != null) {
                    mTheme = new ConfigJsonThemeData(themeJsonObject, false);
                }
            }

        }
    }

    public static final class ConfigJsonNavigationViewNames {
        public static final String children = "children";
        public static final String navButton = "navButton";
        public static final String theme = "theme";
    }
}
