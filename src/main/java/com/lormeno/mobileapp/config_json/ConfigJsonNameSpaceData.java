/*
 * Holds a namespace's prefix and uri strings from a JSON object; each is read only when its key
 * exists, so an absent key leaves null rather than "".
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonNameSpaceData extends ConfigDataBaseCls {

    public String mPrefix;
    public String mUri;

    public ConfigJsonNameSpaceData(final JSONObject jsonObject, final boolean isEncrypted) {
        super(jsonObject, isEncrypted);

        //==============================================================================
        // initialize default values
        //==============================================================================
        mPrefix = null;
        mUri = null;

        // prefix is read before uri, so if getString throws on prefix, uri is never read and stays
        // null; the exception is printed, not rethrown.
        try {
            if (jsonObject.has(ConfigJsonNameSpaceNames.prefix)) {
                mPrefix = jsonObject.getString(ConfigJsonNameSpaceNames.prefix);
            }

            if (jsonObject.has(ConfigJsonNameSpaceNames.uri)) {
                mUri = jsonObject.getString(ConfigJsonNameSpaceNames.uri);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static final class ConfigJsonNameSpaceNames {
        public static final String prefix = "prefix";
        public static final String uri = "uri";
    }


}
