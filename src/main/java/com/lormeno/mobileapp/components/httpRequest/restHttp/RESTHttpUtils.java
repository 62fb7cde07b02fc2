/*
 * Fills {name} placeholders in configured REST URLs and finds the values that a rest mapping names
 * among values taken from an earlier REST response. Placeholders are found by a regex after
 * escaped braces are removed. Each is then replaced by the matching argument value, and escaped
 * braces are finally restored as literal braces. A mapping is resolved in this order: a
 * passThrough_ or formField_ prefixed key, then a key the mapping ends with after a dot, then a
 * JsonPath read on the whole-response JSON kept in the same values.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.jsonPath.JsonPath;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RESTHttpUtils {
    
    public static final String ENCODED_SPACES = "%20";
    public static final String ENCODED_QUOTES = "%22";
    
    public static final String ESCAPED_SPACES = " ";
    public static final String ESCAPED_QUOTES = "\"";
    
    public static final String ESCAPE_CHAR = "\\";
    public static final String PARAM_START = "{";
    public static final String PARAM_END = "}";
    /**
     * As Java strings these become the regex \\\{ and \\\}, which match a backslash followed by a
     * brace.
     */
    public static final String ESCAPED_PARAM_START = "\\\\\\{"; // \{
    public static final String ESCAPED_PARAM_END = "\\\\\\}";   // \}
    public static final String ARGUMENT_FORMAT = "{%s}";
    
    // regex for getting the text between curly braces
    public static final String REG_EXPRESSION = "(?<=\\{)(.*?)(?=\\})";
    
    /**
     * Passed by RESTResponseJson as matchFirstIndex, so the JSON array path is cut at the first
     * [*].
     */
    public static final boolean MATCH_FIRST_JSON_ARRAY = true;
    
    private static final String PREFIX_DELIMETER = "_";
    private static String PREFIX_PASS_THROUGH = "passThrough" + PREFIX_DELIMETER;
    private static String PREFIX_FORM_FIELD = "formField" + PREFIX_DELIMETER;

    /**
     * Works only when the text contains a backslash. Escaped braces are then removed, or turned
     * into plain braces when reverse is true, and double quotes and spaces are percent-encoded.
     * For example, a\{b\} c becomes a{b}%20c with reverse and ab%20c without it. Text without a
     * backslash is returned unchanged, spaces included.
     */
    public static String processEscapedBraces(String text, boolean reverse) {
        String left = "";
        String right = "";
        
        if (reverse) {
            left = PARAM_START;
            right = PARAM_END;
        }

        return (!TextUtils.isEmpty(text) && text.contains(ESCAPE_CHAR)) ? text.replaceAll(ESCAPED_PARAM_START, left).replaceAll(ESCAPED_PARAM_END, right).replaceAll(ESCAPED_QUOTES, ENCODED_QUOTES).replaceAll(ESCAPED_SPACES, ENCODED_SPACES) : text;
    }

    public static String generateRequestURL(String urlString, ContentValues argumentValues) {
        if (!TextUtils.isEmpty(urlString)) {
            String restArgKey;
            String restArgValue;

            ArrayList<String> arguments = getArgumentsFromURL(urlString);

            if (AppUtility.isValidArrayList(arguments)) {

                // With null values the placeholders stay in the URL as they are.
                if (argumentValues == null) {
                    DebugLog.d("Debug: Values from REST server is missing.");
                }
                else {
                    for (String restArg : arguments) {

                        restArgKey = restArg;

                        restArgValue = argumentValues.getAsString(restArgKey);

                        // A placeholder whose value is missing is replaced by an empty string,
                        // e.g. "items/{id}?q={term}" with only id=7 becomes "items/7?q=".
                        if (restArgValue == null) {
                            restArgValue = "";
                        }

                        String formattedRestArg = String.format(ARGUMENT_FORMAT, restArg);
                        // String.replace changes every occurrence, so a placeholder used twice is
                        // filled everywhere on its first visit.
                        urlString = urlString.replace(formattedRestArg, restArgValue);
                    }
                }
            }

            // Restoring escaped braces only after substitution keeps them out of the placeholder
            // search and puts them into the URL as literal braces.
            return processEscapedBraces(urlString, true);
        }

        return null;
    }

    /**
     * Returns all of the arguments in {arg} format from the given http url.
     */
    public static ArrayList<String> getArgumentsFromURL(String urlString) {

        // Escaped braces are removed before matching so that \{x\} is not taken for an argument.
        if (!TextUtils.isEmpty(urlString)) {

            // process url
            urlString = processEscapedBraces(urlString, false);

            // find arguments in url
            ArrayList<String> arguments = new ArrayList<String>();

            // The lazy match between a lookbehind brace and a lookahead brace makes "{a}/{b}"
            // yield a and b, without braces, rather than one match spanning both.
            Pattern pattern = Pattern.compile(REG_EXPRESSION);
            Matcher matcher = pattern.matcher(urlString);
            while (matcher.find()) {
                arguments.add(matcher.group());
            }

            // An empty list means the URL has no placeholders; null comes only from null or empty
            // input.
            return arguments;
        }

        return null;
    }
    
    private static String getFirstParam(String text) {
        if (AppUtility.isValidString(text)) {
            int start = text.indexOf(PARAM_START);
            int end = text.indexOf(PARAM_END);
    
            if (start >= 0 && end >= 0 && start < end) {
                return text.substring(start + 1, end);
            }
        }
        
        return null;
    }
    
    /**
     * Returns null when the mapping is empty or no lookup step finds a non-empty value.
     */
    public static String getUrlArgValueByRestMapping(String restMapping, ContentValues subsettedRestRespValues) {
        if (AppUtility.isValidString(restMapping)) {
            String value = getValueForVariableWithPrefix(restMapping, subsettedRestRespValues);
            
            if (value != null) {
                return value;
            }
            
            Set<String> keys = subsettedRestRespValues.keySet();
            
            if (keys != null && keys.size() > 0) {
                // Only non-empty values count, and keys are visited in keySet order, so when
                // several keys match the end of the mapping the first one visited wins; e.g.
                // mapping "$.user.id" matches key "id".
                for (String key : keys) {
                    // find a match in contentvalues for fieldkey
                    value = subsettedRestRespValues.getAsString(key);
                    
                    if (AppUtility.isValidString(value)) {
                        if (matchFieldKeyToRestMapping(key, restMapping)) {
                            return value;
                        }
                    }
                }
                
                // if value was not set it could be we've got jsonpath set here
                JSONObject jsonObject = null;
                
                // The JSON fallback runs only when the values hold at least one key; a missing or
                // malformed whole-response entry is caught and logged, leaving jsonObject null.
                try {
                    String jsonResponse = subsettedRestRespValues.getAsString("com.tallatra.entire_response_json");
                    jsonObject = new JSONObject(jsonResponse);
                }
                catch (Exception e) {
                    DebugLog.ex(e);
                }
                
                if (jsonObject != null) {
                    JsonPath jsonPath = new JsonPath(jsonObject);
                    value = jsonPath.readStringValue(restMapping);
                    
                    if (AppUtility.isValidString(value)) {
                        return value;
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * With a recognized prefix, the key after the first underscore is looked up, e.g.
     * "formField_email" reads "email"; an absent key returns null, which sends the caller on to
     * its other lookups.
     */
    public static String getValueForVariableWithPrefix(String restMapping, ContentValues subsettedRestRespValues) {

        // remove the prefix
        if (isPassThroughRestMapping(restMapping) || isFormFieldRestMapping(restMapping)) {
            String strippedKey = removeRestMappingPrefix(restMapping);
            
            if (!TextUtils.isEmpty(strippedKey)) {
                return subsettedRestRespValues.getAsString(strippedKey);
            }

        }

        return null;
    }
    
    /**
     * Returns false for null or empty mappings.
     */
    public static boolean isPassThroughRestMapping(String restMapping) {
        return (!TextUtils.isEmpty(restMapping) && restMapping.length() >= PREFIX_PASS_THROUGH.length() ? restMapping.startsWith(PREFIX_PASS_THROUGH) : false);
    }
    
    public static boolean isFormFieldRestMapping(String restMapping) {
        return (!TextUtils.isEmpty(restMapping) && restMapping.length() >= PREFIX_FORM_FIELD.length() ? restMapping.startsWith(PREFIX_FORM_FIELD) : false);
    }
    
    public static String removeRestMappingPrefix(String restMapping) {
        // Cuts at the first underscore, so "passThrough_user_id" gives "user_id"; returns null
        // when there is no underscore or nothing follows it.
        int delimeterIndex = restMapping.indexOf(PREFIX_DELIMETER);
        
        if (delimeterIndex != -1) {
            String strippedKey = restMapping.substring(delimeterIndex + 1);
            
            if (!TextUtils.isEmpty(strippedKey)) {
                return strippedKey;
            }
        }
        
        return null;
    }

    private static boolean matchFieldKeyToRestMapping(String fieldKey, String restMapping) {
        // Requires a dot before the key, so key "id" matches "$.user.id" but not "$.userid".
        String match = String.format(".%s", fieldKey);
        boolean result = restMapping.endsWith(match);
        
        DebugLog.d(
            "fieldKey=" + fieldKey, 
            "restMapping=" + restMapping,
            "match=" + match,
            "result=" + result
        );
        
        return result;
    }
}
