package com.lormeno.mobileapp.authentication;

import android.app.Dialog;
import android.view.View;

import org.json.JSONObject;

/**
 * Implemented by the authentication types. The authentication fragments start the flow through it
 * and hand it the server's reply.
 */
public interface AuthenticationListener
{
	/**
	 * Starts the authentication flow.
	 * @param dlg dialog hosting the flow, or null when it runs in the fragment's own view
	 * @param view view the flow runs in (the form's submit button or the web view)
	 */
	void startAuthentication(Dialog dlg, View view);

	/**
	 * Handles the authentication server's reply.
	 * @param jsonObject the parsed reply
	 * @param view the view that started the request
	 */
	void onAuthenticationResponse(JSONObject jsonObject, View view);
}
