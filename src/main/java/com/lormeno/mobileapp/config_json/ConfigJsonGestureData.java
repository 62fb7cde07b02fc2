/*
 * Reads a click target from a gesture JSON object: the page_id inside its click object, prefixed
 * with page_ when it is not empty.
 */
package com.lormeno.mobileapp.config_json;

import android.text.TextUtils;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public class ConfigJsonGestureData extends ConfigDataBaseCls {

    public String mPageId;

    ConfigJsonGestureData(final JSONObject jsonObject, final boolean isEncrypted) {
        super(jsonObject, isEncrypted);
        try {
            // getJSONObject throws when click is missing or is not an object; the catch logs it
            // and mPageId stays null.
            JSONObject jsonObjectClick = jsonObject.getJSONObject(ConfigJsonGestureNames.click);
            mPageId = jsonObjectClick.optString(ConfigJsonGestureNames.pageId, "");
            if (!TextUtils.isEmpty(mPageId)) {
                // e.g. a page_id of "42" becomes "page_42"; an empty or missing page_id stays "".
                mPageId = ConfigJsonGestureNames.pageIdStart + mPageId;
            }

        }
        catch (Exception ex) {
            DebugLog.ex(ex);
        }
    }

    public static final class ConfigJsonGestureNames {

        public static final String click = "click";
        public static final String pageId = "page_id";
        static final String pageIdStart = "page_";
    }
}
