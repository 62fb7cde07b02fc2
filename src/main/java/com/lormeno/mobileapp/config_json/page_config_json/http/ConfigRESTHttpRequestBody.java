/*
 * Parses a request body config: a format string and an array of body elements, each holding a
 * component id, a body key and a mapping.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTHttpRequestBody extends ConfigDataBaseCls {
	private static final class Names {
		public static final String BODY_FORMAT = "format";
		public static final String BODY_ARRAY = "body";
	}

	public String bodyFormat;
	public ConfigRESTHttpRequestBodyElem[] bodyArray;

	public ConfigRESTHttpRequestBody( JSONObject jObjRequestBody, boolean shouldStoreJson ) {
		super( jObjRequestBody, shouldStoreJson );
		
		this.bodyFormat = jObjRequestBody.optString( Names.BODY_FORMAT );
		
		JSONArray requestBodyArr = jObjRequestBody.optJSONArray( Names.BODY_ARRAY );
		if ( requestBodyArr != null ) {
			int arrLen = requestBodyArr.length();
			if ( arrLen > 0 ) {
				// An empty array leaves bodyArray null, and non-object entries leave null slots at
				// their index.
				this.bodyArray = new ConfigRESTHttpRequestBodyElem[ arrLen ];
				for ( int i = 0; i < arrLen; i++ ) {
					JSONObject jObjBodyElem = requestBodyArr.optJSONObject( i );
					if ( jObjBodyElem != null ) {
						this.bodyArray[ i ] = new ConfigRESTHttpRequestBodyElem( jObjBodyElem, shouldStoreJson );
					}
				}
			}
		}
	}

	public boolean hasValidBodyArray() {
		// True only when at least one slot exists; individual slots may still be null.
		return ( this.bodyArray != null && this.bodyArray.length > 0 );
	}

}
