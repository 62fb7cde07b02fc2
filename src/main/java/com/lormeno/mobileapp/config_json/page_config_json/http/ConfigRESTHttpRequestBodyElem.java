/*
 * Holds one body element of a request: component id, REST body key and REST mapping, each read as
 * a string that is empty when its key is missing.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigRESTHttpRequestBodyElem extends ConfigDataBaseCls {
	private static final class Names {
		public static final String COMPONENT_ID = "component_id";
		public static final String REST_BODY_KEY = "rest_body_key";
		public static final String REST_MAPPING = "rest_mapping";
	}

	public String componentId;
	public String restBodyKey;
	public String restMapping;

	public ConfigRESTHttpRequestBodyElem( JSONObject jObjBodyElem, boolean shouldSaveJson ) {
		super( jObjBodyElem, shouldSaveJson );
		
		// jObjBodyElem must be non-null. The parent body parser passes only entries that
		// optJSONObject returned as objects.
		this.componentId = jObjBodyElem.optString( Names.COMPONENT_ID );
		this.restBodyKey = jObjBodyElem.optString( Names.REST_BODY_KEY );
		this.restMapping = jObjBodyElem.optString( Names.REST_MAPPING );

	}
}
