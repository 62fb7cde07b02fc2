/*
 * Parses an HTTP response config's error list: the array under the error key becomes one
 * ConfigRESTHttpError per object entry.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTHttpResponse extends ConfigDataBaseCls {

	private static final class Names {
		public static final String ERRORS = "error";
	}

	public ConfigRESTHttpError[] configDataHttpErrors;

	public ConfigRESTHttpResponse( JSONObject jObj, boolean shouldStoreJson ) {
		super( jObj, shouldStoreJson );

		JSONArray jArrErrors = jObj.optJSONArray( Names.ERRORS );
		if ( jArrErrors != null ) {
			int arrLen = jArrErrors.length();
			if ( arrLen > 0 ) {
				// An empty or absent array leaves the field null. Non-object entries leave null
				// slots, so indexes match the JSON.
				this.configDataHttpErrors = new ConfigRESTHttpError[ arrLen ];
				for ( int i = 0; i < arrLen; i++ ) {
					JSONObject jObjCurError = jArrErrors.optJSONObject( i );
					if( jObjCurError != null ) {
						ConfigRESTHttpError error = new ConfigRESTHttpError( jObjCurError, shouldStoreJson );
						this.configDataHttpErrors[ i ] = error;
					}
				}
			}
		}
	}

}
