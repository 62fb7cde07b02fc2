/*
 * Builds a list of CTIConfigData records, either from a JSON array or by reading a
 * classificationToItems block from an XmlPullParser, where each cti tag's attributes become one
 * record. The list stays null when the JSON array is null or empty, or when the document ends
 * before any end tag is read. toString joins the records' own text.
 */
package com.lormeno.mobileapp.config_data;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CTIsConfigData {
    public ArrayList<CTIConfigData> mCTIConfigDataAL = null;

    public static final class CTIsConfigXmlNames {
        public static final String xmlTagName = "classificationToItems";
    }   // CTIsConfigXmlNames

    public CTIsConfigData(final JSONArray jsonArray) {
        if (jsonArray != null) {
            int ccNeeded = jsonArray.length();
            if (ccNeeded > 0) {
                // Elements that are not JSON objects make getJSONObject throw; they are logged and
                // skipped, so the list can hold fewer entries than the array. Passing false means
                // the records keep no JSONObject.
                mCTIConfigDataAL = new ArrayList<>();

                for (int i = 0; i < ccNeeded; i++) {
                    try {
                        mCTIConfigDataAL.add(new CTIConfigData(jsonArray.getJSONObject(i), false));
                    } catch (JSONException x) {
                        DebugLog.e(x);
                    }
                }
            }   // if CTICs are present
        }   // if the JSONArray is not null
    }   // JSONArray constructor

    // XmlPullParser should be set to the "classificationToItems" tag when calling this constructor.
    public CTIsConfigData(XmlPullParser xpp) {
        int type;
        CTIConfigData cti = null;
        String name = null;

        // The loop ends on the next event named classificationToItems, normally the block's
        // closing tag. Because that event is an END_TAG, the list is created before the loop
        // exits, so an empty block gives an empty list rather than null.
        while (!CTIsConfigXmlNames.xmlTagName.equalsIgnoreCase(name)) {
            try {
                type = xpp.next();
                name = xpp.getName();
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (CTIConfigData.CTIConfigXmlNames.xmlTagName.equalsIgnoreCase(name)) {
                            cti = new CTIConfigData(xpp);
                        }
                        break;

                    case XmlPullParser.END_DOCUMENT:
                        return;

                    case XmlPullParser.END_TAG:
                        if (mCTIConfigDataAL == null) {
                            mCTIConfigDataAL = new ArrayList<>();
                        }

                        // A cti record is added at the next end tag, which for <cti .../> is its
                        // own. A pending record is dropped if END_DOCUMENT comes first.
                        if (cti != null) {
                            mCTIConfigDataAL.add(cti);
                            cti = null;
                        }

                        break;
                }
            } catch (XmlPullParserException x) {
                DebugLog.e(x);
                // A parser error stops reading but keeps the records already collected.
                break;
            } catch (IOException x) {
                DebugLog.e(x);
            }
        }   // while we haven't hit the end of the classificationToItems tag
    }   // XmlPullParser constructor

    @Override
    public String toString() {
        String sToString = "";

        if (mCTIConfigDataAL != null) {
            for (CTIConfigData ctiConfigData : mCTIConfigDataAL) {
                sToString += ctiConfigData.toString();
            }
        }

        return sToString;
    }   // toString
}   // CTIsConfigData
