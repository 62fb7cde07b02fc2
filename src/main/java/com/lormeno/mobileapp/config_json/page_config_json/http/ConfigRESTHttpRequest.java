/*
 * Describes a configured HTTP request: verb, URL and response format as strings, plus optional
 * headers, body and pagination parsed from their own keys. Headers come from a JSON array under
 * custom_headers, while body and pagination come from objects. Each part is built only when
 * present with the right type, and each receives the same save flag. The no-argument constructor
 * leaves every field null.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTHttpRequest extends ConfigDataBaseCls {

	private static final class Names {
		public static final String REQUEST_HEADERS = "custom_headers";
		public static final String REQUEST_BODY    = "request_body";
		public static final String REQUEST_VERB    = "request_verb";
		public static final String REQUEST_URL    = "request_url";
		public static final String RESPONSE_FORMAT    = "response_format";
		public static final String PAGINATION    = "pagination";
	}

	public String requestVerb;
	public String requestUrl;
	public String responseFormat;
	public ConfigRESTHttpRequestHdr header;
	public ConfigRESTHttpRequestBody body;
	public ConfigRESTPagination pagination;
	
	public ConfigRESTHttpRequest() {
		super();
	}
	public ConfigRESTHttpRequest( JSONObject jObj , boolean shouldSaveJson ) {
		super( jObj, shouldSaveJson );

		// Missing verb, URL or format keys become empty strings, so callers should test for
		// emptiness rather than null.
		this.requestVerb = jObj.optString( Names.REQUEST_VERB );
		this.requestUrl = jObj.optString( Names.REQUEST_URL );
		this.responseFormat = jObj.optString( Names.RESPONSE_FORMAT );

		JSONArray requestHeadersArr = jObj.optJSONArray( Names.REQUEST_HEADERS );
		if ( requestHeadersArr != null ) {
			this.header = new ConfigRESTHttpRequestHdr( requestHeadersArr, shouldSaveJson );
		}
		
		JSONObject jObjRequestBody = jObj.optJSONObject( Names.REQUEST_BODY );
		if ( jObjRequestBody != null ) {
			this.body = new ConfigRESTHttpRequestBody( jObjRequestBody, shouldSaveJson );
		}
		
		JSONObject jObjRequestPagination = jObj.optJSONObject( Names.PAGINATION );
		if ( jObjRequestPagination != null ) {
			this.pagination = new ConfigRESTPagination( jObjRequestPagination, shouldSaveJson );
		}
	}
}
