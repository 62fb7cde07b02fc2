package com.lormeno.mobileapp.components.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lormeno.mobileapp.R;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provide a central place to manage the error code returned from communication with the webserver
 * and the display of the message if needed.
 */
public class ResponseCodeHandler
{
	/**
	 * Mapping of the status code to the message to display.
	 */
	private static final Map<Integer, DisplayMsgInfo> sResponseCodeMsgMap;

	/**
	 * Map entries copy these values when the class is initialised. Reassigning these fields later
	 * would stop those entries from matching either popup type.
	 */
	public static int POPUP_ALERT;
	public static int POPUP_TOAST = 1;
	
	/**
	 * Holds the popup type and the string resource for one status code.
	 */
	public static class DisplayMsgInfo 
	{
		/**
		 * The type of pop up to show.
		 */
		public int mPopupType;
		
		/**
		 * The message string to show.
		 */
		public int mMessageRes;
		
		/**
		 * The first argument is the popup type (POPUP_ALERT or POPUP_TOAST), not a response code.
		 */
		public DisplayMsgInfo(int response, int message)
		{
			mPopupType = response;
			mMessageRes = message;
		}
	}
	
	// Determine the Popup message type and error string to use
	static
	{
		// Create our map, initialize it and make it unmodifiable
		Map<Integer, DisplayMsgInfo> aMap = new HashMap<Integer, DisplayMsgInfo>();

		// Success
		aMap.put(200, new DisplayMsgInfo(POPUP_TOAST, R.string.rest_respond_msg_Success));
		// Success codes get a short toast rather than a dialog.
		aMap.put(201, new DisplayMsgInfo(POPUP_TOAST, R.string.rest_respond_msg_Success));
		aMap.put(202, new DisplayMsgInfo(POPUP_TOAST, R.string.rest_respond_msg_Success));
		aMap.put(204, new DisplayMsgInfo(POPUP_TOAST, R.string.rest_respond_msg_Success));
		
		// Redirection
		aMap.put(304, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));

		// Client Errors
		aMap.put(400, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
		aMap.put(404, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
		aMap.put(405, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_No_permission));
		aMap.put(406, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
		aMap.put(408, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_Timeout_error));
		aMap.put(409, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_Cannot_update));
		aMap.put(410, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
		aMap.put(411, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
		aMap.put(412, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
		aMap.put(413, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
		aMap.put(414, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
		aMap.put(415, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
		aMap.put(416, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_General_error));
		
		// Server Errors
		aMap.put(500, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_Server_error));
		aMap.put(501, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_Server_error));
		aMap.put(502, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_Server_error));
		aMap.put(505, new DisplayMsgInfo(POPUP_ALERT, R.string.rest_respond_msg_Server_error));

		// The map cannot be changed after class initialisation.
		sResponseCodeMsgMap = Collections.unmodifiableMap(aMap);
	}

	/**
	 * Show a pop up message about the status code
	 * @param statusCode status code returned
     */
	public static void processResponseStatusCode(Context context, int statusCode)
	{
		// Zero, negative, 401 and 403 codes show nothing here. ListComponent passes these codes
		// through its authentication handler before calling this.
		if (statusCode > 0 && statusCode != HttpURLConnection.HTTP_UNAUTHORIZED && statusCode != HttpURLConnection.HTTP_FORBIDDEN)
		{
			int nMessageResId;
			int nPopupType;
			// An unmapped code gets the default message in an alert. For example, 503 shows the
			// default-errors string under the title "503".
			DisplayMsgInfo displayMsgInfo = getResponseCodeMapping(statusCode);
			
			// Get the Error Info.  If null, we did not get one to lookup!
			if(displayMsgInfo != null)
				nMessageResId = displayMsgInfo.mMessageRes;
			else
				nMessageResId = R.string.rest_respond_msg_Default_errors;
			
			// Get the popup type from error info, and default is to show alerts!
			if(displayMsgInfo != null)
				nPopupType = displayMsgInfo.mPopupType;
			else
				nPopupType = POPUP_ALERT;
			
			// Compose the message and show it.
            if(nPopupType == POPUP_ALERT)
            	showErrorAlert(context, statusCode, context.getString(nMessageResId));
            else if(nPopupType == POPUP_TOAST)
            	Toast.makeText(context, nMessageResId, Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Returns null for any code not in the map.
	 */
	public static DisplayMsgInfo getResponseCodeMapping(int responseCode)
	{
		return sResponseCodeMsgMap.get(responseCode);
	}
	
	private static void showErrorAlert(Context context, int statusCode, String sMessage)
	{
		// The dialog cannot be cancelled with the back button, so it closes only through OK. Its
		// title is the bare numeric code, for example "404".
		new AlertDialog.Builder(context)
				.setTitle(String.valueOf(statusCode))
				.setMessage(sMessage)
				.setCancelable(false)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.create()
				.show();
	}
}
