/*
 * Builds a list of ClassificationConfigData records from a JSON array or from a classifications
 * XML block. In the XML path each classification tag supplies its attributes at START_TAG, and its
 * trimmed text becomes the name at TEXT. The record is then added at the next END_TAG. The list is
 * null for a null or empty JSON array, and toString joins each record's text.
 */
package com.lormeno.mobileapp.config_data;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClassificationsConfigData {
    public ArrayList<ClassificationConfigData> mClassConfigDataAL = null;

    public static class ClassificationsConfigXmlNames {
        public static final String xmlTagName = "classifications";
    }   // ClassificationsConfigXmlNames

    public ClassificationsConfigData(final JSONArray jsonArray) {
        if (jsonArray != null) {
            int ccNeeded = jsonArray.length();
            if (ccNeeded > 0) {
                // Elements that are not objects are logged and skipped, so the list may be shorter
                // than the array. The records keep no JSONObject.
                mClassConfigDataAL = new ArrayList<>();

                for (int i = 0; i < ccNeeded; i++) {
                    try {
                        mClassConfigDataAL.add(new ClassificationConfigData(jsonArray.getJSONObject(i), false));
                    } catch (JSONException x) {
                        DebugLog.e(x);
                    }
                }
            }   // if CCs are present
        }   // if the JSONArray is not null
    }   // JSONArray constructor

    // XmlPullParser should be set to the "classifications" tag when calling this constructor.
    public ClassificationsConfigData(XmlPullParser xpp) {
        int type;
        ClassificationConfigData classification = null;
        String name = null;

        while (!ClassificationsConfigXmlNames.xmlTagName.equalsIgnoreCase(name)) {
            try {
                type = xpp.next();
                name = xpp.getName();
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (ClassificationConfigData.ClassificationConfigXmlNames.xmlTagName.equalsIgnoreCase(name)) {
                            classification = new ClassificationConfigData(xpp);
                        }
                        break;

                    // Text reaches a record only between its start tag and the next end tag. For
                    // <classification id="5"> Books </classification> the name becomes Books.
                    case XmlPullParser.TEXT:
                        if (classification != null) {
                            classification.mName = xpp.getText().trim();
                        }
                        break;

                    case XmlPullParser.END_DOCUMENT:
                        return;

                    case XmlPullParser.END_TAG:
                        // The list is created on any end tag, including the closing
                        // classifications tag, so a block with no classification entries yields an
                        // empty list.
                        if (mClassConfigDataAL == null) {
                            mClassConfigDataAL = new ArrayList<>();
                        }

                        if (classification != null) {
                            mClassConfigDataAL.add(classification);
                            classification = null;
                        }

                        break;
                }
            } catch (XmlPullParserException x) {
                DebugLog.e(x);
                // Unlike the CTI list, both exception types end the constructor, leaving whatever
                // records were already added.
                return;
            } catch (IOException x) {
                DebugLog.e(x);
                return;
            }
        }   // while we haven't hit the end of the classifications tag
    }   // XmlPullParser constructor

    @Override
    public String toString() {
        String sToString = "";

        if (mClassConfigDataAL != null) {
            for (ClassificationConfigData classData : mClassConfigDataAL) {
                sToString += classData.toString();
            }   // for all of the ClassificationConfigData objects that we have found
        }   // if classes were found

        return sToString;
    }   // toString()
}   // ClassificationsConfigData
