/*
 * Reads pagination settings: a next-page mapping string and, when the request_get_parameters array
 * is non-empty, a parameter set built from it.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTPagination extends ConfigDataBaseCls {
	private static final class Names {
		public static final String REST_NEXT_MAPPING = "rest_next_mapping";
		public static final String REQUEST_GET_PARAMS = "request_get_parameters";
	}

	public String restNextMapping;
	public ConfigRESTPaginationRequestParams requestParams;
	
	public ConfigRESTPagination( JSONObject jObjRequestPagination, boolean shouldStoreJson ) {
		super( jObjRequestPagination, shouldStoreJson );
		this.restNextMapping = jObjRequestPagination.optString( Names.REST_NEXT_MAPPING );

		JSONArray requestGetParams = jObjRequestPagination.optJSONArray( Names.REQUEST_GET_PARAMS );
		if ( requestGetParams != null && requestGetParams.length() > 0 ) {
			// The save flag is not passed on, since the parameter class keeps only ContentValues
			// and no JSON. An empty array leaves requestParams null.
			this.requestParams = new ConfigRESTPaginationRequestParams( requestGetParams );
		}
		
	}

}
