/*
 * Turns a JSON array of key/value header objects into an array of header elements, and flattens
 * them into a ContentValues map.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTHttpRequestHdr extends ConfigDataBaseCls {
	public ConfigRESTHttpRequestHdrElem[] headers;
	
	/**
	 * The base class is set up through its implicit no-argument constructor, so the array itself
	 * is not kept as stored JSON. shouldSaveJson reaches only the elements.
	 */
	public ConfigRESTHttpRequestHdr( JSONArray requestHeadersArr, boolean shouldSaveJson ) {
		int arrLen = requestHeadersArr.length();
		if ( arrLen > 0 ) {
			this.headers = new ConfigRESTHttpRequestHdrElem[ arrLen ];
			for ( int i = 0; i < requestHeadersArr.length() ; i++ ) {
				JSONObject jObjRequestHdrs = requestHeadersArr.optJSONObject( i );
				if ( jObjRequestHdrs != null ) {
					this.headers[ i ] = new ConfigRESTHttpRequestHdrElem( jObjRequestHdrs, shouldSaveJson );
				}
			}
		}
	}

	/**
	 * Returns null when no element has a non-empty key. A repeated key keeps the later value, so
	 * [{key:A,value:1},{key:"",value:2},{key:A,value:3}] yields {A=3}.
	 */
	public ContentValues getHttpHeaderContentValues() {
		ContentValues resultCV = null;

		if ( this.headers != null && this.headers.length > 0 ) {
			for ( ConfigRESTHttpRequestHdrElem curHeader : this.headers ) {
				if ( curHeader != null && !TextUtils.isEmpty( curHeader.headerKey ) ) {
					if ( resultCV == null ) {
						resultCV = new ContentValues();
					}
					resultCV.put( curHeader.headerKey, curHeader.headerValue );
				}
			}
		}
		return resultCV;
	}

}
