/*
 * Holds the three view settings of a flyout menu's views object: the list view and its header and
 * footer. Each is parsed by ParseConfigDataUtils.parseMcdViewConfig under its own key from
 * ConfigJsonFlyoutMenuViewsNames. With a null object all three stay null.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

public class ConfigJsonFlyoutMenuViewsData extends ConfigDataBaseCls
{
    public ConfigJsonGeneralViewData mMenuListViewConfigData = null;   // menuListView
    public ConfigJsonGeneralViewData mMenuListViewHeaderConfigData = null;  //menuListViewHeader
    public ConfigJsonGeneralViewData mMenuListViewFooterConfigData = null;   //menuListViewFooter


    public ConfigJsonFlyoutMenuViewsData(JSONObject jo, boolean keepJo)
    {
        super(jo, keepJo);

        // The three keys are parsed independently, so the header and footer are read whether or
        // not menuListView yields a value.
        if (jo != null)
        {
            ////////////////// JSON menuListView ////////////////

            mMenuListViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(jo, ConfigJsonFlyoutMenuViewsNames.menuListView);

            ////////////////// JSON menuListViewHeader ////////////////
            mMenuListViewHeaderConfigData = ParseConfigDataUtils.parseMcdViewConfig(jo, ConfigJsonFlyoutMenuViewsNames.menuListViewHeader);

            ////////////////// JSON menuListViewFooter ////////////////
            mMenuListViewFooterConfigData = ParseConfigDataUtils.parseMcdViewConfig(jo, ConfigJsonFlyoutMenuViewsNames.menuListViewFooter);
        }
    }

    public static final class ConfigJsonFlyoutMenuViewsNames
    {
        public static final String menuListView = "menuListView";
        public static final String menuListViewHeader = "menuListViewHeader";
        public static final String menuListViewFooter = "menuListViewFooter";
    }
}
