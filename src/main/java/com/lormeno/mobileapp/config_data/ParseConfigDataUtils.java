/*
 * Static helpers that turn parts of the app's configuration into data objects. The JSON helpers
 * look up a key, check its type and wrap each object in the matching config class, returning null
 * when the key is missing or empty. The XML helpers scan an XmlPullParser for the classifications
 * block, the classificationToItems block and the rootNodeId text. Each XML helper reads forward
 * from the parser's current event and consumes it, so a second helper called on the same parser
 * starts where the first stopped. JSON and XML exceptions are caught and logged rather than
 * thrown.
 */
package com.lormeno.mobileapp.config_data;

import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonClassesMenuData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonViewsData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAnalyticsAgentsData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonTabData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.JSONUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ParseConfigDataUtils {
    private ParseConfigDataUtils() {
    }

    /**
     * Returns null when the factory cannot create a parser. A null encoding in setInput lets the
     * parser detect the encoding from the stream.
     */
    public static XmlPullParser getXmlPullParser(final InputStream is) {
        XmlPullParser xpp = null;

        try {
            // generating a new parser
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            xpp = factory.newPullParser();

            // setting some of the attributes and the input
            // disabling the namespace processing
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // With namespace processing off, attribute lookups must use a null namespace, which is
            // how ConfigDataBaseCls reads them.
            xpp.setInput(is, null);
        } catch (XmlPullParserException x) {
            DebugLog.e(x);
        }

        return xpp;
    }   // getXmlPullParser

    public static ConfigJsonViewsData parseViewsConfig(JSONObject jsonObject) {
        ConfigJsonViewsData configJsonViewsData = null;

        // A null object or a missing views key returns null. A views value that is not an object
        // makes getJSONObject throw; that is caught, and null is returned as well.
        if (jsonObject != null && jsonObject.has("views")) {
            try {
                JSONObject jo = jsonObject.getJSONObject("views");
                if (jo != null) {
                    configJsonViewsData = new ConfigJsonViewsData(jo, false);
                } else {
                    DebugLog.d("JSON error: views");
                }
            } catch (JSONException x) {
                x.printStackTrace();
            }
        } else {
            DebugLog.d("Not found: views");
        }

        return configJsonViewsData;
    }

    public static ConfigJsonGeneralViewData parseMcdViewConfigFromModuleJO(JSONObject jsonObject, String mcdView_key) {
        // jsonObject must not be null. A missing or non-object views entry gives null before the
        // view key is looked at.
        JSONObject jsonObject_views = jsonObject.optJSONObject("views");
        if (jsonObject_views != null) {
            return parseMcdViewConfig(jsonObject_views, mcdView_key);
        } else {
            return null;
        }
    } // parseMcdViewConfigFromModuleJO

    public static ConfigJsonGeneralViewData parseMcdViewConfig(JSONObject jsonObject, String mcdView_key) {
        ConfigJsonGeneralViewData configJsonGeneralViewData = null;

        // jsonObject must not be null. A missing key is logged and gives null, while a non-object
        // value throws JSONException, which is logged and also gives null.
        if (jsonObject.has(mcdView_key)) {
            try {
                JSONObject jo = jsonObject.getJSONObject(mcdView_key);
                if (jo != null) {
                    // The single-view form keeps its JSONObject (saveSelf true), unlike the array
                    // and views forms.
                    configJsonGeneralViewData = new ConfigJsonGeneralViewData(jo, true);
                } else {
                    DebugLog.d("JSON error:  " + mcdView_key);
                }
            } catch (JSONException x) {
                DebugLog.ex(x);
            }
        } else {
            DebugLog.d("Not found: " + mcdView_key);
        }

        return configJsonGeneralViewData;
    } // parseMcdViewConfig

    public static ConfigJsonGeneralViewData[] parseMcdViewArray(JSONObject jsonObject, String mcdView_key) {
        ConfigJsonGeneralViewData[] configJsonGeneralViewData = null;

        boolean bHasMcdViewKey = jsonObject.has(mcdView_key);
        if (bHasMcdViewKey) {
            try {
                JSONArray ja = jsonObject.getJSONArray(mcdView_key);
                if (ja != null) {
                    // When no objects come back the result stays null rather than an empty array.
                    // Each object is wrapped without keeping its JSON.
                    JSONObject[] jsonObjects = JSONUtility.optJOArrayFromJsonArray(ja);
                    if (jsonObjects != null && jsonObjects.length > 0) {
                        configJsonGeneralViewData = new ConfigJsonGeneralViewData[jsonObjects.length];
                        int ccNeeded = jsonObjects.length;
                        for (int i = 0; i < ccNeeded; i++) {
                            configJsonGeneralViewData[i] = new ConfigJsonGeneralViewData(jsonObjects[i], false);
                        }
                    }
                }
            } catch (JSONException x) {
                DebugLog.e(x);
            }
        } else {
            DebugLog.d("children not found");
        }

        return (configJsonGeneralViewData);
    } // parseMcdViewArray

    public static ConfigJsonChildData[] parseListViewChildren(final JSONObject jsonObject) {
        ConfigJsonChildData[] configJsonChildData = null;

        // Follows the same pattern as parseMcdViewArray with the fixed key children, but nothing
        // is logged when the key is missing.
        boolean bHasChildren = jsonObject.has("children");
        if (bHasChildren) {
            try {
                JSONArray ja = jsonObject.getJSONArray("children");
                if (ja != null) {
                    JSONObject[] jsonObjects = JSONUtility.optJOArrayFromJsonArray(ja);
                    if (jsonObjects != null && jsonObjects.length > 0) {
                        configJsonChildData = new ConfigJsonChildData[jsonObjects.length];
                        int ccNeeded = jsonObjects.length;
                        for (int i = 0; i < ccNeeded; i++) {
                            configJsonChildData[i] = new ConfigJsonChildData(jsonObjects[i], false);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return configJsonChildData;
    }

    public static ConfigJsonModuleData[] parseModuleArr(JSONObject jsonObject) {
        if (jsonObject.has("modules")) {
            try {
                // A non-object element makes getJSONObject throw inside the loop, so the partly
                // filled array is discarded and null is returned. For example, modules [ {...}, 5
                // ] yields null.
                JSONArray jsonArray = jsonObject.getJSONArray("modules");
                if (jsonArray != null) {
                    int nArrayLen = jsonArray.length();
                    if (nArrayLen > 0) {
                        ConfigJsonModuleData[] miscConfigData = new ConfigJsonModuleData[nArrayLen];

                        for (int i = 0; i < nArrayLen; i++) {
                            // Each module keeps its JSONObject (saveSelf true).
                            miscConfigData[i] = new ConfigJsonModuleData(jsonArray.getJSONObject(i), true);
                        }   // for the number of modules that we have to deal with

                        return miscConfigData;
                    }   // if the array len is good
                }   // if there was any json array
            } catch (JSONException x) {
                DebugLog.e(x);
            }
        }

        return null;
    }   // parseModuleArr

    public static ConfigRESTAppPage[] parsePagesArr(JSONObject jsonObject) {
        if (jsonObject.has("pages")) {
            try {
                // Pages follow the module rules: every element must be an object or the result is
                // null, and each page keeps its JSONObject.
                JSONArray jsonArray = jsonObject.getJSONArray("pages");
                if (jsonArray != null) {
                    int nArrayLen = jsonArray.length();
                    if (nArrayLen > 0) {
                        ConfigRESTAppPage[] miscConfigData = new ConfigRESTAppPage[nArrayLen];

                        for (int i = 0; i < nArrayLen; i++) {
                            miscConfigData[i] = new ConfigRESTAppPage(jsonArray.getJSONObject(i), true);
                        }   // for the number of pages that we have to deal with

                        return miscConfigData;
                    }   // if the array len is good
                }   // if there was any json array
            } catch (JSONException x) {
                DebugLog.e(x);
            }
        }

        return null;
    }   // parsePagesArr

    public static ConfigJsonTabData[] parseTabArr(final JSONObject jsonObject) {
        ConfigJsonTabData[] configJsonTabArr = null;

        // Uses the children pattern with the tabs key, and the tabs keep no JSONObject.
        boolean bHasChildren = jsonObject.has("tabs");
        if (bHasChildren) {
            try {
                JSONArray ja = jsonObject.getJSONArray("tabs");
                if (ja != null) {
                    JSONObject[] jsonObjects = JSONUtility.optJOArrayFromJsonArray(ja);
                    if (jsonObjects != null && jsonObjects.length > 0) {
                        configJsonTabArr = new ConfigJsonTabData[jsonObjects.length];
                        int ccNeeded = jsonObjects.length;
                        for (int i = 0; i < ccNeeded; i++) {
                            configJsonTabArr[i] = new ConfigJsonTabData(jsonObjects[i], false);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return configJsonTabArr;
    }   // parseTabArr

    public static ConfigJsonAnalyticsAgentsData[] parseAnalyticsAgentsArr(final JSONObject jsonObject) {
        JSONArray analyticsAgentsJa = jsonObject.optJSONArray("analyticsAgents");
        ConfigJsonAnalyticsAgentsData[] analyticsAgentsDataArr = null;

        if (analyticsAgentsJa != null) {
            // The array is sized even when the JSON array is empty, so an empty analyticsAgents
            // gives an empty array, not null. A non-object element is logged and its slot is left
            // null.
            analyticsAgentsDataArr = new ConfigJsonAnalyticsAgentsData[analyticsAgentsJa.length()];

            for (int j = 0; j < analyticsAgentsJa.length(); j++) {
                try {
                    analyticsAgentsDataArr[j] = new ConfigJsonAnalyticsAgentsData(analyticsAgentsJa.getJSONObject(j));
                } catch (JSONException e) {
                    // The log shows the whole array, not the index that failed.
                    DebugLog.d("analyticsAgents=" + analyticsAgentsJa.toString());
                }
            }
        }

        return analyticsAgentsDataArr;
    }

    public static ConfigJsonClassesMenuData parseClassesMenu(final JSONObject jsonObject, final String classesMenuKey, final boolean bSaveSelf) {
        ConfigJsonClassesMenuData configJsonClassesMenuData = null;

        // The caller names the key and chooses whether the menu keeps its JSONObject. A missing
        // key or a non-object value gives null.
        boolean bHasViews = jsonObject.has(classesMenuKey);
        if (bHasViews) {
            try {
                JSONObject jo = jsonObject.getJSONObject(classesMenuKey);
                if (jo != null) {
                    configJsonClassesMenuData = new ConfigJsonClassesMenuData(jo, bSaveSelf);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return configJsonClassesMenuData;
    }   // parseClassesMenu

    public static ClassificationsConfigData parseClassifications(XmlPullParser xpp) {
        int type;
        ClassificationsConfigData classifications = null;

        try {
            // Scanning starts at the current event, so a fresh parser begins at START_DOCUMENT.
            // Tags other than classifications are passed over, and reaching END_DOCUMENT without
            // one returns null.
            type = xpp.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        DebugLog.d("START_DOCUMENT");
                        break;

                    case XmlPullParser.START_TAG:
                        if (ClassificationsConfigData.ClassificationsConfigXmlNames.xmlTagName.equalsIgnoreCase(xpp.getName())) {
                            // The constructor reads up to the closing classifications tag, and the
                            // first such block is returned at once, so later blocks are never
                            // read.
                            classifications = new ClassificationsConfigData(xpp);
                            // we had something so return
                            return classifications;
                        }
                        break;

                    // Skip over other tags.
                    default:
                        break;
                }

                type = xpp.next();
            }   // while we have not hit the end of the document
        } catch (XmlPullParserException x) {
            DebugLog.e(x);
        } catch (IOException x) {
            DebugLog.e(x);
        }

        return classifications;
    }   // parseClassifications

    public static CTIsConfigData parseClassificationToItems(XmlPullParser xpp) {
        int type;
        CTIsConfigData ctIsConfigData = null;

        try {
            // the last block found is kept, and only once the whole document has been read
            CTIsConfigData foundCTIs = null;
            type = xpp.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        DebugLog.d("START_DOCUMENT");
                        break;

                    case XmlPullParser.START_TAG:
                        if (CTIsConfigData.CTIsConfigXmlNames.xmlTagName.equalsIgnoreCase(xpp.getName())) {
                            // The constructor leaves the parser at the block's closing tag, so
                            // next() resumes after it. A later block replaces an earlier one.
                            foundCTIs = new CTIsConfigData(xpp);
                        }
                        break;

                    // Skip over other tags.
                    default:
                        break;
                }

                type = xpp.next();
            }   // while we have not hit the end of the document
            ctIsConfigData = foundCTIs;
        } catch (XmlPullParserException x) {
            DebugLog.e(x);
        } catch (IOException x) {
            DebugLog.e(x);
        }

        return ctIsConfigData;
    }   // parseClassificationToItems

    // <rootNodeId>4100</rootNodeId>
    public static String parseRootNodeId(XmlPullParser xpp) {
        int type;
        String rootNodeIdStr = null, name = null;

        try {
            // only kept if the whole document was read without error
            String lastText = null;
            type = xpp.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        DebugLog.d("START_DOCUMENT");
                        break;

                    case XmlPullParser.START_TAG:
                        // name holds the most recent start tag, so each text is tested against the
                        // tag it follows. The match is case-sensitive, so a RootNodeId tag is not
                        // found.
                        name = xpp.getName();
                        break;

                    case XmlPullParser.TEXT:
                        if ("rootNodeId".equals(name)) {
                            lastText = xpp.getText();
                            // We got what we were looking for so return
                            if (AppUtility.isValidString(lastText)) {
                                // For <rootNodeId> 4100 </rootNodeId> this returns 4100 at once,
                                // without reading the rest of the document.
                                return lastText.trim();
                            }
                        }   // if this text could be what we are looking for
                        break;
                }

                // Skip over other tags.
                type = xpp.next();
            }   // while we have not hit the end of the document
            // This is reached only when no accepted text was found, so rejected rootNodeId text
            // gives null.
            rootNodeIdStr = AppUtility.isValidString(lastText) ? lastText.trim() : null;
        } catch (XmlPullParserException x) {
            DebugLog.e(x);
        } catch (IOException x) {
            DebugLog.e(x);
        }

        return rootNodeIdStr;
    }   // parseRootNodeId

    public static String[] parseContentClassification(JSONObject jo, final String name) {
        // jo must not be null. A missing key, a value that is not an array, or an empty array
        // gives null.
        JSONArray contentClassificationJa = jo.optJSONArray(name);

        if (contentClassificationJa != null) {
            int ccNeeded = contentClassificationJa.length();
            if (ccNeeded > 0) {
                String[] contentClassificationIdArr = new String[ccNeeded];

                for (int i = 0; i < ccNeeded; i++) {
                    try {
                        // An element that getString cannot read is logged and leaves null in its
                        // slot, so the result keeps the JSON array's length.
                        contentClassificationIdArr[i] = contentClassificationJa.getString(i);
                    } catch (JSONException x) {
                        DebugLog.ex(x);
                    }
                }   // for all content classifications

                return contentClassificationIdArr;
            }   // if the array of classifications has a number greater than 0
        }   // if we got the array of classifications

        return null;
    }   // parseContentClassification
}   // class ParseConfigDataUtils
