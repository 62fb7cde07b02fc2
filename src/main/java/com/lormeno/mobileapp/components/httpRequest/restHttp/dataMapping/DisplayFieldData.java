/*
 * Holds one mapped display value from a REST response: the configured mapping it was requested by,
 * the JSONPath actually matched (used as its key), and the value read.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping;

public class DisplayFieldData {
    public String restMapping;
    public String fieldKey;
    public String fieldValue;

    public DisplayFieldData(String restMapping, String key, String value) {
        this.restMapping = restMapping;
        this.fieldKey = key;
        this.fieldValue = value;
    }

    @Override
    public String toString() {
        return "restMapping=" + this.restMapping + ", key=" + this.fieldKey + ", value=" + this.fieldValue;
    }
}
