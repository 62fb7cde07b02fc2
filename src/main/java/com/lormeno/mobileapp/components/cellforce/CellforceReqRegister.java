/*
 * Builds the register request: it starts from the remove request of its superclass, replaces the
 * action with add or update, and adds the push token plus any profile fields a caller has set.
 * constructHttpParams compares the new parameters with those stored in CellforcePrefs. It returns
 * false when the device is already registered and nothing has changed. On a success response the
 * superclass stores the sent parameters, then this class marks the device registered and tells
 * CellforceManager.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CellforceReqRegister extends CellforceReqUnregister {
	
	/**
	 * Field initializers run after the superclass constructor, so the inherited mContext is
	 * already in place here; the token is read once, when the object is built.
	 */
	public String	mPushToken		= GCMManager.getInstance(mContext).getGcmToken();
	
	public String	mCellNumber;
	public String	mFirstName;
	public String	mLastName;
	public String	mEmail;
	public String	mGender;
	public String	mCity;
	public String	mState;
	public String	mCountry;
	
	public CellforceReqRegister(Context context, String apiKey, String appId, int delayStart,
			int timeOut) {
		super(context, apiKey, appId, delayStart, timeOut);
		
		
		DebugLog.d("mPushToken=" + mPushToken);
		
		// Every profile field starts null, so addOptionalParams sends none of them until a caller
		// assigns it.
		mCellNumber = null;
		mFirstName = null;
		mLastName = null;
		mEmail = null;
		mGender = null;
		mCity = null;
		mState = null;
		mCountry = null;
	}
	
	@Override
	protected boolean constructHttpParams() {
		boolean constructHttp = super.constructHttpParams();
		
		if (constructHttp) {
			
			DebugLog.d("register", "mPushToken=" + mPushToken);
			
			// Without a usable push token the method returns false, since registration cannot go
			// ahead without one.
			if (AppUtility.isValidString(mPushToken)) {
				mHttpParams.put(CellforceRegisterParams.PUSHTOKEN, mPushToken);
				
				addOptionalParams(mHttpParams);
				
				// Drops the superclass's remove action, so isParamsChanged sees the params without
				// it and only the branch below sets the action.
				mHttpParams.remove(CellforceUnregisterParams.ACTION);
				
				// Example: if the flag is unset, the action is add; if the device is registered
				// and the email changed, it is update; if it is registered with identical params,
				// the method returns false.
				if ( !mCellforcePrefs.getDeviceRegistered()) {
					//If device was NOT registered -> Add
					mHttpParams.put(CellforceUnregisterParams.ACTION, "add");
					DebugLog.d("URL=" + mCellforceURL, "ADD: constructHttp=" + constructHttp);
				}
				else if (mCellforcePrefs.isParamsChanged(mHttpParams)) {
					//If parameters have been changed -> Update
					mHttpParams.put(CellforceUnregisterParams.ACTION, "update");
					DebugLog.d("URL=" + mCellforceURL, "UPDATE: constructHttp=" + constructHttp);
				}
				else {
					constructHttp = false;
					DebugLog.d("URL=" + mCellforceURL, "Same params: constructHttp=" + constructHttp);
				}
			}
			else {
				constructHttp = false;
				
				DebugLog.d("URL=" + mCellforceURL, "constructHttp=" + constructHttp);
			}
		}
		
		return constructHttp;
	}
	
	@Override
	protected void handleCellforceResponse( CellforceResponse cellforceResponse) {
		super.handleCellforceResponse(cellforceResponse);
		
		if (cellforceResponse != null) {
			DebugLog.d("status=" + cellforceResponse.mStatus, 
					"errcode=" + cellforceResponse.mErrCode,
					"details=" + cellforceResponse.mDetails);
		}
		
		
        // The superclass ran first and, on success, set the registered flag to false, so setting
        // it true here must stay after that call.
        if (cellforceResponse != null && "success".equals(cellforceResponse.mStatus)) {
        	mCellforcePrefs.putDeviceRegistered(true);
    		if ("add".equals(mCurPostAction) ||
    				"update".equals(mCurPostAction)) {
    			CellforceManager cellforceManager = CellforceManager.getInstance();
    			if (cellforceManager != null) {
        			cellforceManager.onDeviceRegistered();
    			}
    			else {
    				DebugLog.v("cellforceManager IS null");
    			}
    		}
        }
	}
	
	/**
	 * Each field is put only when AppUtility.isValidString accepts it, so unset fields leave their
	 * key out instead of sending null.
	 */
	private void addOptionalParams(ContentValues httpParams) {
		if (httpParams != null) {

			if (AppUtility.isValidString(mCellNumber)) {
				httpParams.put(CellforceRegisterParams.CELLNUMBER, mCellNumber);
			}

			if (AppUtility.isValidString(mFirstName)) {
				httpParams.put(CellforceRegisterParams.FIRSTNAME, mFirstName);
			}

			if (AppUtility.isValidString(mLastName)) {
				httpParams.put(CellforceRegisterParams.LASTNAME, mLastName);
			}

			if (AppUtility.isValidString(mEmail)) {
				httpParams.put(CellforceRegisterParams.EMAIL, mEmail);
			}

			if (AppUtility.isValidString(mGender)) {
				httpParams.put(CellforceRegisterParams.GENDER, mGender);
			}

			if (AppUtility.isValidString(mCity)) {
				httpParams.put(CellforceRegisterParams.CITY, mCity);
			}

			if (AppUtility.isValidString(mState)) {
				httpParams.put(CellforceRegisterParams.STATE, mState);
			}

			if (AppUtility.isValidString(mCountry)) {
				httpParams.put(CellforceRegisterParams.COUNTRY, mCountry);
			}
		}
	}
	
	
	/**
	 * Extending the unregister keys makes ACTION and PLATFORM reachable alongside the
	 * register-only keys.
	 */
	protected static class CellforceRegisterParams extends CellforceUnregisterParams {
		//Required params
		public static final String	PUSHTOKEN		= "pushtoken";
		
		//Optional params
		public static final String	CELLNUMBER		= "cellnumber";
		public static final String	FIRSTNAME		= "firstname";
		public static final String	LASTNAME		= "lastname";
		public static final String	EMAIL			= "email";
		public static final String	GENDER			= "gender";
		public static final String	CITY			= "city";
		public static final String	STATE			= "state";
		public static final String	COUNTRY			= "country";
	}
	
}
