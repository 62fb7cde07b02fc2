/*
 * Splits a dateRange object into a past and a future range, each handed to ConfigJsonRangeData;
 * the comment below shows the propertyField, range and type keys those objects carry. The
 * constructor dereferences jo directly, so it needs a non-null object.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

public class ConfigJsonDateRangeData
{
    public ConfigJsonDateRangeData(JSONObject jo)
    {
        // optJSONObject gives null when pastRange is absent or not an object, and that null is
        // passed straight to ConfigJsonRangeData, so pastRange is constructed in every case.
        pastRange = new ConfigJsonRangeData(jo.optJSONObject(ConfigJsonDateRangeNames.pastRange));

        // Built the same way from futureRange, whether or not pastRange was present.
        futureRange = new ConfigJsonRangeData(jo.optJSONObject(ConfigJsonDateRangeNames.futureRange));
    }

    public static final class ConfigJsonDateRangeNames
    {
        public static final String pastRange = "pastRange";
        public static final String futureRange = "futureRange";
    }

    /*
    ////////////// "dateRange"  ///////////////
    "dateRange":{
    "futureRange":{
                  "propertyField":"cnd-05",
                     "range":"7",
                     "type":"list"
                     }
                  ,"pastRange":{
                     "propertyField":"cnd-04",
                     "range":"7",
                     "type":"before"
                     }
    }
    Example #3.
    ////////////// "dateRange"  ///////////////
    "dateRange":{
    "futureRange":{
                  "propertyField":"cle-06",
                     "range":"30",
                     "type":"after"
                     }
                  ,"pastRange":{
                     "propertyField":"cle-05",
                     "range":"14",
                     "type":"before"
                     }

    Example #2:
     ////////////// "dateRange" ///////////////
     "dateRange":{
	"futureRange":{
            "propertyField":"ordinalname",
            "range":"0",
            "type":"none"
            },
	"pastRange":{
            "propertyField":"ordinalname",
            "range":"0",
            "type":"none"
            }
     }
     */

    public ConfigJsonRangeData pastRange;
    public ConfigJsonRangeData futureRange;
}
