/*
 * Builds the remove request by adding action and platform to the base parameters. On a success
 * response it stores the sent parameters, clears the registered flag in CellforcePrefs, and
 * notifies CellforceManager only when the posted action was remove. CellforceReqRegister reuses
 * both steps and then overrides the action and the flag.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;

import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CellforceReqUnregister extends CellforceReqBase {
	
	/**
	 * Shared with CellforceReqRegister, which reads the registered flag and the stored params from
	 * it.
	 */
	protected CellforcePrefs	mCellforcePrefs;
	public CellforceReqUnregister(Context context, String apiKey, String appId, int delayStart,
			int timeOut) {
		super(context, apiKey, appId, delayStart, timeOut);
		
		mCellforcePrefs = new CellforcePrefs(context);
	}
	
	@Override
	protected boolean constructHttpParams() {
		boolean constructHttp = super.constructHttpParams();
		
		if (constructHttp) {
			mHttpParams.put(CellforceUnregisterParams.ACTION, "remove");
			mHttpParams.put(CellforceUnregisterParams.PLATFORM, "Android");
			constructHttp = true;
		}

		DebugLog.d("unregister", "URL=" + mCellforceURL, "constructHttp=" + constructHttp);
		
		return constructHttp;
	}
	
	@Override
	protected void handleCellforceResponse(CellforceResponse cellforceResponse) {
		super.handleCellforceResponse(cellforceResponse);
		
    	if (cellforceResponse != null && "success".equals(cellforceResponse.mStatus)) { //Recognized status 
    		// This runs for every successful action, including a subclass's add or update, so the
    		// params of the last successful post are what gets stored.
    		mCellforcePrefs.putRegisterParams(mHttpParams);
    		mCellforcePrefs.putDeviceRegistered(false);
	    	if ("remove".equals(mCurPostAction)) {
				CellforceManager cellforceManager = CellforceManager.getInstance();
				if (cellforceManager != null) {
					cellforceManager.onDeviceUnregistered();
				}
				else {
					DebugLog.v("cellforceManager IS null");
				}
	    	}
    	}
	}
	
	
	protected static class CellforceUnregisterParams extends CellforceBaseParams {
		
		public static final String	ACTION			= "action";
		public static final String	PLATFORM		= "platform";
	}

}
