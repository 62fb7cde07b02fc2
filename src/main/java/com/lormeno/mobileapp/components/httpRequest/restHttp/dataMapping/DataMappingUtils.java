/*
 * Removes a leading JSONPath root prefix from a path string, returning null when there is no
 * prefix to remove.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping;

import android.text.TextUtils;

public class DataMappingUtils {

    public static String removeJsonPathPrefix(String jsonPathValue) {
        String removeJsonPathPrefix = null;
        if (!TextUtils.isEmpty(jsonPathValue)) {
            // "$.." is tested before "$." because every "$.." path also starts with "$."; in the
            // other order "$..name" would give ".name".
            if (jsonPathValue.startsWith("$..")) {
                removeJsonPathPrefix = jsonPathValue.substring(3); // '$..' removed
            } else if (jsonPathValue.startsWith("$.")) {
                removeJsonPathPrefix = jsonPathValue.substring(2); // '$.' removed
            }
        }
        // Null for null, empty or unprefixed input, e.g. "name" gives null, not "name".
        return removeJsonPathPrefix;
    }
}
