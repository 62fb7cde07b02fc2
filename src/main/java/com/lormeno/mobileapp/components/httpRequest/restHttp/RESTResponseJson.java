/*
 * Turns the JSON body of a REST reply into response objects for a set of configured views, read
 * either from a top-level JSON object or from a JSON array. For arrays, the views' rest mappings
 * decide where the array lives. The text before the first [*] becomes a JsonPath; without one, the
 * whole body must itself be an array. When a pagination mapping is given, it is read from the same
 * object to get the next page URL. JSONException failures are logged and produce null.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp;

import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.components.httpRequest.jsonPath.JsonPath;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonArray;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTPagination;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RESTResponseJson extends MSHttpResponse {

    private static final String JSON_ARRAY_SIGN = "[*]";

    public RESTResponseJson(MSHttpResponse response) {
        super(response);
    }

    public RESTHttpResponseFromJsonObject parseJsonObjectResponse(ConfigRESTView[] viewList) {

        RESTHttpResponseFromJsonObject resultObject = null;

        // Null is returned for an empty body or one that is not a JSON object.
        if (AppUtility.isValidString(bodyText)) {

            try {
                JSONObject jsonObject = new JSONObject(bodyText);

                resultObject = new RESTHttpResponseFromJsonObject(jsonObject, viewList);
            }
            catch (JSONException e) {
                DebugLog.ex(e);
            }
        }

        return resultObject;
    }

    public RESTHttpResponseFromJsonArray parseJsonArrayResponse(ConfigRESTView[] viewList, ConfigRESTPagination pagination) {

        RESTHttpResponseFromJsonArray result = null;
        // E.g. "$.timeWeatherList[*].infoTxt" gives "$.timeWeatherList", which JsonPath reads as
        // the array under timeWeatherList.
        String jsonArrayPath = getJsonArrayPath(viewList, RESTHttpUtils.MATCH_FIRST_JSON_ARRAY);
        JSONArray jsonArray = null;
        String nextPaginationUrl = null;

        DebugLog.d("jsonArrayPath=" + jsonArrayPath);

        try {
            if (AppUtility.isValidString(jsonArrayPath)) {
                JSONObject jsonObject = new JSONObject(bodyText);
                jsonArray = parseJsonArray(jsonObject, jsonArrayPath);
                
                // The next URL is read only when the array sits inside an object; a bare array
                // body gives no next URL.
                if (pagination != null) {
                    nextPaginationUrl = parseNextPaginationUrl(jsonObject, pagination);
                }
            }
            else {
                jsonArray = new JSONArray(bodyText);
            }
        }
        catch (JSONException e) {
            DebugLog.ex(e);
        }

        if (null != jsonArray) {

            RESTHttpResponseFromJsonArray resultArray = new RESTHttpResponseFromJsonArray(jsonArray, viewList);
            int len = resultArray.getResponseFromJsonArraySize();

            DebugLog.d("LEN=" + len);

            // A size of -1 makes the method return null; otherwise a missing next URL is stored as
            // an empty string.
            if (len != -1) {
                resultArray.setNextPaginationUrl((nextPaginationUrl == null ? "" : nextPaginationUrl));
                result = resultArray;
            }
        }

        return result;
    }

    private String getJsonArrayPath(ConfigRESTView[] viewList, boolean matchFirstIndex) {
        if (null != viewList && viewList.length > 0) {
            String restMapping = null;
            // The last view with a non-empty mapping wins, since each match overwrites
            // restMapping.
            for (ConfigRESTView view : viewList) {
                if (null != view && null != view.base && !TextUtils.isEmpty(view.base.mRestMapping)) {
                    restMapping = view.base.mRestMapping;
                }
            }

            if (!TextUtils.isEmpty(restMapping)) {
                // $..renderingList[*].timeWeatherList[*].tabList[*].infoTxt || $.timeWeatherList[*].infoTxt
                int jsonArrayPathEndIndex = (matchFirstIndex ? restMapping.indexOf(JSON_ARRAY_SIGN) : restMapping.lastIndexOf(JSON_ARRAY_SIGN));
                if (jsonArrayPathEndIndex > 0) {
                    // The minimum index differs by prefix so that at least one name character
                    // follows "$.." or "$."; e.g. "$..renderingList[*]..." is cut to
                    // "$..renderingList", which JsonPath normalizes to "renderingList".
                    if (restMapping.startsWith(JsonPath.JSON_PATH_START + ".")) {
                        if (jsonArrayPathEndIndex > (JsonPath.JSON_PATH_START.length() + 1)) {
                            return restMapping.substring(0, jsonArrayPathEndIndex);
                        }
                    }
                    else if (restMapping.startsWith(JsonPath.JSON_PATH_START)) {
                        if (jsonArrayPathEndIndex > JsonPath.JSON_PATH_START.length()) {
                            return restMapping.substring(0, jsonArrayPathEndIndex);
                        }
                    }
                }

            }
        }
        return null;
    }

    private JSONArray parseJsonArray(JSONObject jsonObject, String jsonArrayPath) {
        JsonPath jsonPath = new JsonPath(jsonObject);
        return jsonPath.readJsonArrayValue(jsonArrayPath);
    }
    
    private String parseNextPaginationUrl(JSONObject jsonObject, ConfigRESTPagination pagination) {
        String nextPaginationUrl = null;
        
        if (AppUtility.isValidString(pagination.restNextMapping)) {
            JsonPath jsonPath = new JsonPath(jsonObject);
            // Returns null when no mapping is configured or the mapping ends on an object or
            // array; numbers come back as text.
            nextPaginationUrl = jsonPath.readStringValue(pagination.restNextMapping);
        }
        
        return nextPaginationUrl;
    }
}
