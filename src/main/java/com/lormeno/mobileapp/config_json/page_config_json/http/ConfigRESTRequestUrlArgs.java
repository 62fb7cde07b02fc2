/*
 * Wraps an array of URL arguments parsed from JSON, looks up an argument's REST mapping by name,
 * and writes the whole array to and reads it from a Parcel.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTRequestUrlArgs implements Parcelable {

	public ConfigRESTRequestUrlArg[] argsArray;

	public ConfigRESTRequestUrlArgs( JSONArray jArrUrlArgs, boolean shouldSave ) {

		if ( jArrUrlArgs != null && jArrUrlArgs.length() > 0 ) {

			// The slot count matches the JSON array, and non-object entries leave null slots. An
			// empty or null array leaves argsArray null.
			this.argsArray = new ConfigRESTRequestUrlArg[ jArrUrlArgs.length() ];

			for ( int i = 0; i < jArrUrlArgs.length(); i++ ) {

				JSONObject curArgJSONObj = jArrUrlArgs.optJSONObject( i );
				if ( curArgJSONObj != null ) {
					this.argsArray[ i ] = new ConfigRESTRequestUrlArg( curArgJSONObj, shouldSave );
				}
			}
		}
	}

	public int length() {
		// Returns -1 when argsArray is null, which keeps unset apart from empty; a parceled empty
		// array gives 0.
		int result = -1;
		if ( this.argsArray != null ) {
			result = this.argsArray.length;
		}
		return result;
	}

	/**
	 * Helper function : to find the restMapping value corresponding to the
	 * argumentName.
	 */
	public String findRestMapping( String argumentName ) {
		// The first matching argument wins and null slots are skipped. argumentName must be
		// non-null once a non-null slot is reached. Returns null when nothing matches.
		String result = null;

		if ( this.length() > 0 ) {
			for ( ConfigRESTRequestUrlArg curArg : this.argsArray ) {
				if ( curArg != null && argumentName.equals( curArg.argumentName ) ) {
					result = curArg.restMapping;
					break;
				}
			}
		}

		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		// A null argsArray is written as well and reads back as null.
		dest.writeParcelableArray( this.argsArray, flags );
	}

	public static final Parcelable.Creator<ConfigRESTRequestUrlArgs> CREATOR = new Parcelable.Creator<ConfigRESTRequestUrlArgs>() {
		@Override
		public ConfigRESTRequestUrlArgs createFromParcel( Parcel source ) {
			return new ConfigRESTRequestUrlArgs( source );
		}

		@Override
		public ConfigRESTRequestUrlArgs[] newArray( int size ) {
			return new ConfigRESTRequestUrlArgs[ size ];
		}
	};

	private ConfigRESTRequestUrlArgs( Parcel p ) {
		Parcelable[] parcelables = p.readParcelableArray(ConfigRESTRequestUrlArg.class.getClassLoader() );
		if ( parcelables != null ) {
			this.argsArray = new ConfigRESTRequestUrlArg[ parcelables.length ];
			// Copying is needed because readParcelableArray returns Parcelable[], which cannot be
			// cast to the subtype array. arraycopy checks each element's type as it stores it.
			System.arraycopy( parcelables, 0, this.argsArray, 0, parcelables.length );
		}
	}
}
