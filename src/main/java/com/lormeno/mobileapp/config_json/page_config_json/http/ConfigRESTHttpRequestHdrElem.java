/*
 * Holds one request header as a key and a value string, each empty when missing from the JSON
 * object.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigRESTHttpRequestHdrElem extends ConfigDataBaseCls {
	private static final class Names {
		public static final String HEADER_KEY = "key";
		public static final String HEADER_VALUE = "value";
	}

	public String headerKey;
	public String headerValue;

	public ConfigRESTHttpRequestHdrElem( JSONObject jObj, boolean shouldSaveJson ) {
		super( jObj, shouldSaveJson );
		this.headerKey = jObj.optString( Names.HEADER_KEY );
		this.headerValue = jObj.optString( Names.HEADER_VALUE );
	}
}
