/*
 * Describes one node in a tree of list-view children. Its base and theme parts come from
 * ConfigBaseAndTheme, and an optional "appBlockTarget" object becomes the node's target. Its
 * children are parsed by ParseConfigDataUtils into further ConfigJsonChildData.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

public class ConfigJsonChildData extends ConfigBaseAndTheme {

    public static final class ConfigJsonChildNames {
        public static final String appBlockTarget = "appBlockTarget";
    }

    public ConfigJsonAppBlockTargetData mAppBlockTarget = null;

    public ConfigJsonChildData[] mChildDataArr = null;

    public ConfigJsonChildData(JSONObject jInfo, boolean isValid) {
        super(jInfo, isValid);
        JSONObject json = (null != jInfo) ? jInfo.optJSONObject(ConfigJsonChildNames.appBlockTarget) : null;
        if (null != json) {
            mAppBlockTarget = new ConfigJsonAppBlockTargetData(json, isValid);
        }

        // Load children
        if (null != jInfo) {
            mChildDataArr = ParseConfigDataUtils.parseListViewChildren(jInfo);
        }

    }

}
