/*
 * Maps a JSON array response into one RESTHttpResponseFromJsonObject per array element that is a
 * JSONObject, each built against the same view definitions. Elements that are not objects are
 * skipped. A next-page URL for pagination is stored separately through its setter and is not read
 * from the array.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RESTHttpResponseFromJsonArray {

    private ArrayList<RESTHttpResponseFromJsonObject> mResponseJsonObjects;
    private String mNextPaginationUrl;

    public RESTHttpResponseFromJsonArray(JSONArray rootJA, ConfigRESTView[] viewDefinitions) {
        // For a null or empty array the list stays null, so getResponseFromJsonArray returns null
        // and getResponseFromJsonArraySize returns -1.
        if (rootJA != null && rootJA.length() > 0) {
            mResponseJsonObjects = new ArrayList<>();
            for (int i = 0; i < rootJA.length(); i++) {
                JSONObject jo = rootJA.optJSONObject(i);
                // Skipped elements shift positions: for [obj, 5, obj] the list has two records,
                // and record 1 comes from array index 2.
                if (jo != null) {
                    RESTHttpResponseFromJsonObject record = new RESTHttpResponseFromJsonObject(jo, viewDefinitions);
                    mResponseJsonObjects.add(record);
                }
            }
        }
    }

    public String getNextPaginationUrl() {
        return mNextPaginationUrl;
    }

    public void setNextPaginationUrl(String nextPageUrl) {
        this.mNextPaginationUrl = nextPageUrl;
    }

    public ArrayList<RESTHttpResponseFromJsonObject> getResponseFromJsonArray() {
        return mResponseJsonObjects;
    }

    public int getResponseFromJsonArraySize() {
        // -1 rather than 0 when the list is null or not accepted by AppUtility.isValidArrayList.
        int responseSize = -1;
        if (AppUtility.isValidArrayList(mResponseJsonObjects)) {
            responseSize = mResponseJsonObjects.size();
        }
        return responseSize;
    }

    public RESTHttpResponseFromJsonObject getResponseJsonObject(int index) {
        RESTHttpResponseFromJsonObject responseJO = null;
        // An index out of range or a missing list gives null instead of throwing.
        if (mResponseJsonObjects != null && index >= 0 && index < mResponseJsonObjects.size())
            responseJO = mResponseJsonObjects.get(index);
        return responseJO;
    }
}
