/*
 * Copies the five sharing strings (title, description, caption, image and link) from a JSON object
 * into the RESTSharableFieldsData held in config.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.page_config_data.RESTSharableFieldsData;

import org.json.JSONObject;

public class ConfigRESTSharableFields extends ConfigDataBaseCls {
	
	
	public static final class Names {
		public static final String title = "title";
		public static final String description = "description";
		public static final String caption = "caption";
		public static final String image = "image";
		public static final String link = "link";
	}
	
	public RESTSharableFieldsData config;
	
	/**
	 * Builds an empty instance with config left null.
	 */
	public ConfigRESTSharableFields() {
		super();
	}
	public ConfigRESTSharableFields( JSONObject jObjSharableFields, boolean shouldStoreJson ) {
		super( jObjSharableFields, shouldStoreJson );
		if ( jObjSharableFields != null ) {
			// config is created only for a non-null object, so a null input leaves it null. Each
			// missing key becomes an empty string.
			this.config = new RESTSharableFieldsData();
			this.config.mCaption = jObjSharableFields.optString( Names.caption );
			this.config.mDescription = jObjSharableFields.optString( Names.description );
			this.config.mImage = jObjSharableFields.optString( Names.image );
			this.config.mLink = jObjSharableFields.optString( Names.link );
			this.config.mTitle = jObjSharableFields.optString( Names.title );
		}
		// else -- normal if there are really no sharable fields for this page/view.
	}
	
}
