/*
 * Wraps an authentication response from the service and copies its optional "Success", "Token",
 * "STATUS" and "MESSAGE" fields into public fields, which the authentication types read to decide
 * whether a login succeeded.
 */
package com.lormeno.mobileapp.authentication;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains data for authentication response from service
 */
public class ResponseJsonData {
	public JSONObject responseJsonObject;
	public int success = 0;
	public String token;
	public String status;
	public String message;

	/**
	 * A null object leaves every field at its default, so success is 0 and the strings are null.
	 * Key lookups are case-sensitive. If reading a value throws, for example a non-numeric
	 * "Success", the catch ends parsing and the fields after it keep their defaults.
	 */
	public ResponseJsonData(JSONObject jsonObject) {
		DebugLog.method(7, jsonObject);

		responseJsonObject = jsonObject;
		if(jsonObject != null) {
			try {
				if(jsonObject.has("Success")) {
					this.success = jsonObject.getInt("Success");
				} else {
					success = 0;
				}
				if(jsonObject.has("Token")) {
					this.token = jsonObject.getString("Token");
				} else {
					token = null;
				}
				if(jsonObject.has("STATUS")) {
					this.status = jsonObject.getString("STATUS");
				} else {
					status = null;
				}
				if(jsonObject.has("MESSAGE")) {
					this.message = jsonObject.getString("MESSAGE");
				} else {
					message = null;
				}
			} catch(JSONException e) {
				DebugLog.ex(e);
			}
		}
	}

	@Override
	public String toString() {
		return "ResponseJsonData{" +
				"success=" + success +
				", token='" + token + '\'' +
				", status='" + status + '\'' +
				", message='" + message + '\'' +
				", responseJsonObject=" + responseJsonObject +
				'}';
	}
}
