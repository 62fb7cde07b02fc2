/*
 * Wraps one JSON value with a type tag and moves from it to a child one path node at a time,
 * giving JsonPath its walk step. Containers keep their own object or array tag. Any other value,
 * including numbers, booleans and JSONObject.NULL, becomes a TYPE_OBJECT leaf. The typed getters
 * return null whenever the tag does not match.
 */
package com.lormeno.mobileapp.components.httpRequest.jsonPath;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonPathValue {

    private static final String[] JSON_ARRAY_SIGNS = new String[] {"[", "]"};

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_OBJECT = 1;
    public static final int TYPE_JSON_OBJECT = 2;
    public static final int TYPE_JSON_ARRAY = 3;

    private int type = 0;
    private Object value;

    public JsonPathValue(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getStringValue() {
        if (type == TYPE_OBJECT) {
            // Non-string leaves are converted by concatenation, so the number 42 becomes "42".
            return value instanceof String ? (String) value : "" + value;
        }
        return null;
    }

    public JSONObject getJsonObjectValue() {
        return type == TYPE_JSON_OBJECT ? (JSONObject)value : null;
    }

    public JSONArray getJsonArrayValue() {
        return type == TYPE_JSON_ARRAY ? (JSONArray)value : null;
    }

    /**
     * A leaf absorbs any further node and stays the result. An object resolves "name" by key, or
     * "name[i]" as element i of the array under name, and returns null if that array is absent. An
     * array reacts only to a bracketed node, indexing itself and ignoring any name before the
     * bracket; for any other node it keeps itself.
     */
    public JsonPathValue parseJsonPathValue(String pathNode) {
        switch (type) {
        case TYPE_OBJECT:
            return this;
        case TYPE_JSON_OBJECT:
            if (isJsonArrayName(pathNode)) {
                String jsonArrayName = getJsonArrayName(pathNode);
                JSONArray jsonArray = ((JSONObject) value).optJSONArray(jsonArrayName);
                if (null != jsonArray) {
                    int arrayIndex = getJsonArrayIndex(pathNode);
                    return parseJsonArray(jsonArray, arrayIndex);
                }
            } else {
                return parseJsonObject((JSONObject) value, pathNode);
            }
            return null;
        case TYPE_JSON_ARRAY:
            if(isJsonArrayName(pathNode)) {
                int arrayIndex = getJsonArrayIndex(pathNode);
                return parseJsonArray((JSONArray) value, arrayIndex);
            }

            return this;
        }
        return null;
    }

    private JsonPathValue parseJsonPathValue(int jsonArrayIndex) {
        switch (type) {
        case TYPE_OBJECT:
            return this;
        case TYPE_JSON_OBJECT:
            return this;
        case TYPE_JSON_ARRAY:
            return parseJsonArray((JSONArray) value, jsonArrayIndex);
        }
        return null;
    }

    /**
     * Array and object are tried before the generic opt so containers get their own tags instead
     * of becoming a TYPE_OBJECT leaf; a missing key gives null.
     */
    private JsonPathValue parseJsonObject(JSONObject jsonObject, String nodeName) {
        JSONArray jsonArray = jsonObject.optJSONArray(nodeName);
        if (null != jsonArray) {
            return new JsonPathValue(TYPE_JSON_ARRAY, jsonArray);
        }

        JSONObject itemJsonObject = jsonObject.optJSONObject(nodeName);
        if (null != itemJsonObject) {
            return new JsonPathValue(TYPE_JSON_OBJECT, itemJsonObject);
        }

        Object itemValue = jsonObject.opt(nodeName);
        if (null != itemValue) {
            return new JsonPathValue(TYPE_OBJECT, itemValue);
        }

        return null;
    }

    /**
     * Uses the same order as parseJsonObject, but by index; an index outside the array makes every
     * opt call return null, so the step yields null.
     */
    private JsonPathValue parseJsonArray(JSONArray jsonArray, int index) {
        JSONArray itemJsonArray = jsonArray.optJSONArray(index);
        if (null != itemJsonArray) {
            return new JsonPathValue(TYPE_JSON_ARRAY, itemJsonArray);
        }

        JSONObject itemJsonObject = jsonArray.optJSONObject(index);
        if (null != itemJsonObject) {
            return new JsonPathValue(TYPE_JSON_OBJECT, itemJsonObject);
        }

        Object itemValue = jsonArray.opt(index);
        if (null != itemValue) {
            return new JsonPathValue(TYPE_OBJECT, itemValue);
        }

        return null;
    }

    /**
     * Only checks that both brackets occur somewhere in the node, not their order.
     */
    private boolean isJsonArrayName(String nodeName) {
        return nodeName.contains(JSON_ARRAY_SIGNS[0]) && nodeName.contains(JSON_ARRAY_SIGNS[1]);
    }

    private String getJsonArrayName(String nodeName) {
        return nodeName.substring(0, nodeName.indexOf(JSON_ARRAY_SIGNS[0]));
    }

    /**
     * Takes the text between the first "[" and the first "]", so "items[3]" gives 3; a non-numeric
     * index such as "*" makes Integer.parseInt throw NumberFormatException.
     */
    private int getJsonArrayIndex(String nodeName) {
        return Integer.parseInt(nodeName.substring(nodeName.indexOf(JSON_ARRAY_SIGNS[0]) + 1, nodeName.indexOf(JSON_ARRAY_SIGNS[1])));
    }
}
