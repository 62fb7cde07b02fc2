package com.lormeno.mobileapp.config_data;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * One classification-to-item pair, read from a JSON object or from the attributes of a "cti" XML
 * tag.
 */
public class CTIConfigData extends ConfigDataBaseCls {
    public String mClassificationId = null;
    public String mCTIItemId = null;

    public static class CTIConfigDataNames {
        public static final String classificationId = "classificationId";
        public static final String itemId = "itemId";
    }   // CTIConfigDataNames

    public static final class CTIConfigXmlNames extends CTIConfigDataNames {
        public static final String xmlTagName = "cti";
    }   // CTIConfigXmlNames

    public CTIConfigData(JSONObject jo, boolean saveSelf) {
        super(jo, saveSelf);
        if (jo != null) {
            mClassificationId = jo.optString(CTIConfigDataNames.classificationId);
            mCTIItemId = jo.optString(CTIConfigDataNames.itemId);
            if (mCTIItemId != null) {
                final String subStr = ".0";
                // Only the exact suffix ".0" is cut, so "42.0" becomes "42", while "42.5" and
                // "42.00" are kept as they are.
                if (mCTIItemId.endsWith(subStr)) {
                    // strip a trailing ".0" from the itemId
                    mCTIItemId = mCTIItemId.substring(0, mCTIItemId.length() - subStr.length());
                }   // if we need to fix the itemId
            }   // if itemId is not null
        }   // if JSONObject is not null
    }   // JSONObject constructor

    // XmlPullParser should be set to the "cti" tag when calling this constructor.
    public CTIConfigData(final XmlPullParser xpp) {
        mClassificationId = getStringAttribute(xpp, CTIConfigXmlNames.classificationId, true);
        // Unlike the JSON path, no ".0" is stripped here. Either field is null when no spelling of
        // its attribute is present.
        mCTIItemId = getStringAttribute(xpp, CTIConfigXmlNames.itemId, true);
    }   // XmlPullParser constructor

    @Override
    public String toString() {
        String str = "";
        str += "mClassificationId=" + mClassificationId + "\n";
        // The blank line separates entries when CTIsConfigData.toString joins them.
        str += "mCTIItemId=" + mCTIItemId + "\n\n";
        return str;
    }   // toString()
}   // CTIConfigData
