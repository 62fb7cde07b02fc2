/*
 * Fetches the beacon and fence target lists for the application id, caches their JSON in
 * CellforcePrefs, and answers whether a given beacon or fence id is in the current lists. The
 * lists are loaded from the cache at construction and replaced by each response that carries a
 * targets object. A Handler repeats the post every hour between startRequestTargetLists and
 * stopRequestTargetLists. A non-failure response is shown as a dialog listing each target.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.components.cellforce.response.CellforceTarget;
import com.lormeno.mobileapp.components.cellforce.response.CellforceTargetList;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class CellforceReqTargets extends CellforceReqBase {
	
	private static final int START_GET_TARGETS	= 0;
	private static final int STOP_GET_TARGETS	= 1;
	
	/**
	 * new Handler() binds to the Looper of the thread that builds this object, so posts start on
	 * that thread. Each START posts and queues another START an hour later, so two starts without
	 * a stop leave two repeating chains. STOP clears both message kinds.
	 */
	private Handler mTargetsHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case START_GET_TARGETS:
					sendCellforcePost(); //Start to send request
					sendEmptyMessageDelayed(START_GET_TARGETS, 60 * 60 * 1000); //Scheduler request for every 1 hour
					break;
				case STOP_GET_TARGETS:
					removeMessages(START_GET_TARGETS);
					removeMessages(STOP_GET_TARGETS);
					break;
			}
		}
		
	};
	
	public CellforceTargetList	mBeacons;
	public CellforceTargetList	mFences;
	
	public CellforceReqTargets(Context context, String apiKey, String appId, int delayStart,
			int timeOut) {
		super(context, apiKey, appId, delayStart, timeOut);
		
		
		// Loads the cached lists so isValidBeacon and isValidFence work before the first response
		// arrives.
		constructTargets(null);
		
	}
	
	
	
	private void constructTargets(JSONObject targetsJO) {
		CellforcePrefs cfPrefs = new CellforcePrefs(mContext);
		String beaconsJsonStr = null;
		String fencesJsonStr = null;
		
		// A null object means read the cache; otherwise the response overwrites the cache first.
		// optString gives an empty string for an absent key, so a response lacking one kind still
		// replaces that cached list.
		if (targetsJO == null) {
			//Get JSON strings from prefs
			beaconsJsonStr = cfPrefs.getBeasonsJsonString();	
			fencesJsonStr = cfPrefs.getFencesJsonString();
		}
		else {
			//Need to get new JSON strings from targetsJO
			beaconsJsonStr = targetsJO.optString(TargetNames.BEACONS);
			fencesJsonStr = targetsJO.optString(TargetNames.FENCES);
			
			//Update JSON strings inside prefs
			cfPrefs.putTargetsJsonStrings(beaconsJsonStr, fencesJsonStr);
		}
		
		mBeacons = new CellforceTargetList(TargetNames.BEACONS, beaconsJsonStr);
		mFences = new CellforceTargetList(TargetNames.FENCES, fencesJsonStr);
	}
	
	@Override
	protected void showCellforceResponseDlg(CellforceResponse cellforceResponse) {
		// mStatus is read without a null check, so a non-null response is expected here.
		if ("failure".equals(cellforceResponse.mStatus)) {
			super.showCellforceResponseDlg(cellforceResponse);
		}
		else {
			ArrayAdapter<String> targetsAA = new ArrayAdapter<String>(mContext, android.R.layout.select_dialog_item);
			ArrayList<CellforceTarget> targetList = (mBeacons != null) ? mBeacons.mTargetList : null;
			String itemStr = null;
			
			
			// Beacons come before fences, each shown as, for example, "Beacon: Lobby, ID=7".
			if (AppUtility.isValidArrayList(targetList)) {
				for ( CellforceTarget target : targetList ) {
					itemStr = String.format("%s: %s, ID=%s", "Beacon", target.mName, target.mId);
					targetsAA.add(itemStr);
					DebugLog.d(itemStr);
				}
			}
			
			targetList = (mFences != null) ? mFences.mTargetList : null;
			if (AppUtility.isValidArrayList(targetList)) {
				for ( CellforceTarget target : targetList ) {
					itemStr = String.format("%s: %s, ID=%s", "Fence", target.mName, target.mId);
					targetsAA.add(itemStr);
					DebugLog.d(itemStr);
				}
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(
					mContext);
			builder.setCancelable(true)
				.setTitle("Target List");
			
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			
			builder.setAdapter(targetsAA, null);
			
			// Dismisses a dialog that is still showing before mResponseDlg is overwritten, so the
			// old dialog is not left on screen with no reference to it.
			if (mResponseDlg != null && mResponseDlg.isShowing()) {
				mResponseDlg.dismiss();
			}
			
			mResponseDlg = builder.create();

			mResponseDlg.show();
		}
	}
	
	@Override
	protected boolean constructHttpParams() {
		boolean constructHttp = super.constructHttpParams();
		
		if (constructHttp) {
			if (AppUtility.isValidString(mCellforceApiKey) &&
					AppUtility.isValidString(mCellforceAppId)) {
				
				// Discards whatever the superclass put in mHttpParams, so only applicationid is
				// sent, though the API key must also be valid for the request to be built.
				mHttpParams = new ContentValues();
				
				//Fill params
				mHttpParams.put("applicationid", mCellforceAppId);
				constructHttp = true;
			}
			else {
				constructHttp = false;
			}
		}

		DebugLog.d("get targers", "URL=" + mCellforceURL, "constructHttp=" + constructHttp);
		
		return constructHttp;
	}
	
	@Override
	protected void handleCellforceResponse(
			CellforceResponse cellforceResponse) {
		DebugLog.d();
		
		if (cellforceResponse != null) {
			JSONObject targetsJO = cellforceResponse.mTargetsJO;
			
			// The lists are refreshed before super runs, so anything the superclass does with this
			// response sees the new targets.
			if (targetsJO != null) {
				constructTargets(targetsJO);
			}
		}
		
		super.handleCellforceResponse(cellforceResponse);
	}
	
	
	
	public void startRequestTargetLists() {
		mTargetsHandler.sendEmptyMessage(START_GET_TARGETS);
	}
	
	public void stopRequestTargetLists() {
		mTargetsHandler.sendEmptyMessage(STOP_GET_TARGETS);
	}
	
	public boolean isValidBeacon(String beaconId) {
		boolean valid = false;
		
		// Returns false for an invalid id or a missing list; otherwise the list decides by id.
		if (AppUtility.isValidString(beaconId) && mBeacons != null) {
			valid = mBeacons.isValidTarget(beaconId);
		}
		
		DebugLog.d("beaconId=" + beaconId, "valid=" + valid);
		
		return valid;
	}
	
	public boolean isValidFence(String fenceId) {
		boolean valid = false;
		
		if (AppUtility.isValidString(fenceId) && mFences != null) {
			valid = mFences.isValidTarget(fenceId);
		}
		
		DebugLog.d("fenceId=" + fenceId, "valid=" + valid);
		
		return valid;
	}
	
	
	/**
	 * These names serve both as keys in the response's targets object and as the name of each
	 * CellforceTargetList.
	 */
	private static final class TargetNames {
		public static final String	BEACONS	= "beacons";
		public static final String	FENCES	= "fences";
	}

}
