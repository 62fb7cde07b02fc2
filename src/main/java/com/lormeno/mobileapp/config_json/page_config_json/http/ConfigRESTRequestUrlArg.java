/*
 * Describes one URL argument of a REST request: argument name, component id, default value and
 * REST mapping, read from JSON or restored from a Parcel. The Parcel path writes and reads the
 * four strings in one fixed order. Adding a field therefore means changing writeToParcel and the
 * private Parcel constructor in step.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import android.os.Parcel;
import android.os.Parcelable;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigRESTRequestUrlArg extends ConfigDataBaseCls implements Parcelable {

	public static final class Names {
		public static final String ARGUMENT_NAME = "argument_name";
		public static final String COMPONENT_ID = "component_id";
		public static final String DEFAULT_VALUE = "default_value";
		public static final String REST_MAPPING = "rest_mapping";
	}

	public String argumentName;
	public String componentId;
	public String defaultValue;
	public String restMapping;

	public ConfigRESTRequestUrlArg() {
		super();
	}

	/**
	 * jObjNavigationBtn must be non-null, and missing keys become empty strings.
	 */
	public ConfigRESTRequestUrlArg( JSONObject jObjNavigationBtn, boolean shouldSaveJson ) {
		super( jObjNavigationBtn, shouldSaveJson );

		this.argumentName = jObjNavigationBtn.optString( Names.ARGUMENT_NAME );
		this.componentId = jObjNavigationBtn.optString( Names.COMPONENT_ID );
		this.defaultValue = jObjNavigationBtn.optString( Names.DEFAULT_VALUE );
		this.restMapping = jObjNavigationBtn.optString( Names.REST_MAPPING );
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		// This order must match the reads in the Parcel constructor exactly, or the fields come
		// back swapped.
		dest.writeString( this.argumentName );
		dest.writeString( this.componentId );
		dest.writeString( this.defaultValue );
		dest.writeString( this.restMapping );
	}

	public static final Parcelable.Creator<ConfigRESTRequestUrlArg> CREATOR = new Parcelable.Creator<ConfigRESTRequestUrlArg>() {
		@Override
		public ConfigRESTRequestUrlArg createFromParcel( Parcel source ) {
			return new ConfigRESTRequestUrlArg( source );
		}

		@Override
		public ConfigRESTRequestUrlArg[] newArray( int size ) {
			return new ConfigRESTRequestUrlArg[ size ];
		}
	};
	
	/**
	 * Runs the base class no-argument constructor implicitly, so any stored JSON is not restored;
	 * only the four strings come back.
	 */
	private ConfigRESTRequestUrlArg( Parcel p ) {
		this.argumentName = p.readString();
		this.componentId = p.readString();
		this.defaultValue = p.readString();
		this.restMapping = p.readString();
	}

}
