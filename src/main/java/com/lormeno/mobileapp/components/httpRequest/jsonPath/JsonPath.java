/*
 * Resolves a simple dotted path such as $.data.items[0].name against one JSONObject and returns
 * the value it reaches as a string, an object or an array. Each read call first normalizes the
 * path and splits it into node names. It then walks those nodes from the root, one JsonPathValue
 * step per node. The path, the nodes and the current value live in fields that the next read
 * overwrites, so one instance serves one read at a time.
 */
package com.lormeno.mobileapp.components.httpRequest.jsonPath;

import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonPath {

    public static final String JSON_PATH_START = "$.";
    public static final String JSON_PATH_SPLIT = ".";

    private JSONObject mJsonObject;
    private String mJsonPath;
    /**
     * Node names of the last accepted path; the list is cleared and reused on each split rather
     * than reallocated.
     */
    private ArrayList<String> mPathNodes;
    private JsonPathValue mJsonPathValue;

    public JsonPath(JSONObject jsonObject) {
        mJsonObject = jsonObject;
    }

    /**
     * Returns the path as last normalized, e.g. "data.items[0].name" for "$.data.items[0].name",
     * or just the trimmed input when that input was rejected.
     */
    public String getJsonPath() {
        return mJsonPath;
    }

    /**
     * Returns null when the path is rejected, when nothing resolved, or when the final value is an
     * object or array rather than a scalar.
     */
    public String readStringValue(String jsonPath) {
        if (initJsonPath(jsonPath)) {
            parseJsonPath();
            if (mJsonPathValue != null) {
                return mJsonPathValue.getStringValue();
            }
        }
        return null;
    }

    public JSONObject readJsonObjectValue(String jsonPath) {
        if (initJsonPath(jsonPath)) {
            parseJsonPath();
            if (mJsonPathValue != null) {
                return mJsonPathValue.getJsonObjectValue();
            }
        }
        return null;
    }

    public JSONArray readJsonArrayValue(String jsonPath) {
        if (initJsonPath(jsonPath)) {
            parseJsonPath();
            if (mJsonPathValue != null) {
                return mJsonPathValue.getJsonArrayValue();
            }
        }
        return null;
    }

    /**
     * A node that resolves to nothing leaves the current value unchanged, so the walk continues
     * from the last level that did resolve; e.g. "$.a.missing" ends on the object at a.
     */
    private void parseJsonPath() {
        mJsonPathValue = null;
        if (null != mPathNodes) {
            mJsonPathValue = new JsonPathValue(JsonPathValue.TYPE_JSON_OBJECT, mJsonObject);
            JsonPathValue tmpJsonPathValue;
            for (String pathNode : mPathNodes) {
                // Nodes that AppUtility.isValidString rejects are skipped; two dots in a row
                // produce an empty node here.
                if (AppUtility.isValidString(pathNode)) {
                    tmpJsonPathValue = mJsonPathValue.parseJsonPathValue(pathNode);
                    if (null != tmpJsonPathValue) {
                        mJsonPathValue = tmpJsonPathValue;
                    }
                }
            }
        }
    }

    private boolean initJsonPath(String jsonPath) {
        mJsonPath = jsonPath.trim();
        if(isValidJsonPath(mJsonPath)) {
            // Strips "$." and then one more dot, so "$..items" and "$.items" both normalize to
            // "items".
            mJsonPath = mJsonPath.substring(JSON_PATH_START.length());
            if(mJsonPath.startsWith(JSON_PATH_SPLIT)) {
                mJsonPath = mJsonPath.substring(JSON_PATH_SPLIT.length());
            }

            if (AppUtility.isValidString(mJsonPath)) {
                int nodeCount = splitJsonPathNodes();
                if (nodeCount > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isValidJsonPath(String jsonPath) {
        return AppUtility.isValidString(jsonPath) && jsonPath.startsWith(JSON_PATH_START) && jsonPath.contains(JSON_PATH_SPLIT);
    }

    private int splitJsonPathNodes() {
        if (null == mPathNodes) {
            mPathNodes = new ArrayList<>();
        } else {
            mPathNodes.clear();
        }

        // Cuts at each dot, and the text after the last dot is always added, so "a.b[1].c" gives
        // a, b[1] and c, and the count is at least one.
        int start = 0;
        int end = mJsonPath.indexOf(JSON_PATH_SPLIT, start);
        while (end > 0) {
            mPathNodes.add(mJsonPath.substring(start, end));

            start = end + 1;
            end = mJsonPath.indexOf(JSON_PATH_SPLIT, start);
        }
        mPathNodes.add(mJsonPath.substring(start));

        return mPathNodes.size();
    }
}
