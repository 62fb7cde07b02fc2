/*
 * Collects pagination GET parameters from a JSON array of name/value objects into ContentValues.
 * It then serves single values by name or a joined query-style string. It does not extend the
 * config base class and keeps no JSON.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import android.content.ContentValues;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.JSONUtility;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTPaginationRequestParams {
	private static final class Names {
		public static final String ARG_NAME = "argument_name";
		public static final String ARG_VALUE = "argument_value";
	}

	/**
	 * Null until the constructor sees a non-empty array, and both getters treat null as no
	 * parameters.
	 */
	private ContentValues mRequestParamsContentValues;

	public ConfigRESTPaginationRequestParams( JSONArray jArrPageRequestParams ) {
		if ( jArrPageRequestParams != null && jArrPageRequestParams.length() > 0 ) {

			this.mRequestParamsContentValues = new ContentValues();

			for ( JSONObject curParamObj : JSONUtility.optJOArrayFromJsonArray( jArrPageRequestParams ) ) {
				String argName = curParamObj.optString( Names.ARG_NAME );
				// Entries whose name fails AppUtility.isValidString are skipped, and a repeated
				// name keeps the later value.
				if ( AppUtility.isValidString( argName ) ) {
					String argVal = curParamObj.optString( Names.ARG_VALUE );
					this.mRequestParamsContentValues.put( argName, argVal );
				}
			}
		}
	}

	/**
	 * Returns null when there are no parameters or the name is absent.
	 */
	public String getParamValue( String paramName ) {
		String paramVal = null;

		if ( this.mRequestParamsContentValues != null ) {
			paramVal = this.mRequestParamsContentValues.getAsString( paramName );
		}
		return paramVal;
	}

	/**
	 * Joins the entries as key=value with & between them, appending values as stored. The order
	 * follows ContentValues iteration, not JSON order, so page=2 and size=10 give page=2&size=10
	 * or size=10&page=2. With no parameters it returns an empty string.
	 */
	public String getParamString() {
		StringBuilder sBuilder = new StringBuilder();
		
		if ( mRequestParamsContentValues != null ) {
			int paramCount = 0;
			Set<Map.Entry<String, Object>> cvSet = mRequestParamsContentValues.valueSet();
			for ( Map.Entry<String, Object> curEntry : cvSet ) {
				String key = curEntry.getKey().toString();
				// The cast holds because every value was put as a String from optString.
				String value = (String)curEntry.getValue();
				
				if ( paramCount > 0 ) {
					sBuilder.append( "&" );
				}
				sBuilder.append( key );
				sBuilder.append( "=" );
				sBuilder.append( value );
				paramCount++;
			}
		}
		return sBuilder.toString();
	}

}
