/*
 * Builds the flyout menu configuration. General settings come from the top-level object itself,
 * and the views key, when it holds an object, becomes a ConfigJsonFlyoutMenuViewsData with the
 * menu list view and its header and footer.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonFlyoutMenuData extends ConfigDataBaseCls
{
    public ConfigJsonGeneralData mGeneralData = null;
    public ConfigJsonFlyoutMenuViewsData mFlyoutMenuViews = null;

    public ConfigJsonFlyoutMenuData(JSONObject jo, boolean keepJo)
    {
        super(jo, keepJo);

        if (jo == null)
        {
            return;
        }

        mGeneralData = new ConfigJsonGeneralData(jo);

        JSONObject innertJo = null;

        // A views value that is not an object makes getJSONObject throw; the error is logged and
        // mFlyoutMenuViews stays null, while mGeneralData is already set.
        if (jo.has(ConfigJsonGeneralData.ConfigJsonGeneralNames.views))
        {
            try
            {
                innertJo = jo.getJSONObject(ConfigJsonGeneralData.ConfigJsonGeneralNames.views);

                if (innertJo != null)
                {
                    mFlyoutMenuViews = new ConfigJsonFlyoutMenuViewsData(innertJo, false);
                }
            }
            catch (JSONException e)
            {
                DebugLog.e(e);
            }
        }

    }


}
