package com.lormeno.mobileapp.components.applock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAppLockData;
import com.lormeno.mobileapp.utilities.TimeDateUtility;

/**
 * Decides, from the app lock config, whether to ask for the device credential before the app is
 * used. It stores the last unlock time, in seconds, in the "appLock" preferences.
 */
public class AppLockManager {

	private static final String DIALOG_MESSAGE = "This device must have a screen lock enabled to use this app.";
	private static final String DIALOG_SETTINGS_TEXT = "Settings";
	private static final String DIALOG_CANCEL_TEXT = "OK";

	public static final int APP_LOCK_REQUEST_CODE = 60;
	public static final int LOCK_SETTINGS_REQUEST_CODE = 61;

	private static final String APP_LOCK_PREF_FILE_NAME = "appLock";
	private static final String APP_LOCK_PREF_UNLOCK_TIME_KEY = "lastUnlockedTime";

	private ConfigJsonAppLockData appLockConfig = new ConfigJsonAppLockData(null);

	/**
	 * Constructor
	 * 
	 * @param appLockConfig
	 */
	public AppLockManager(ConfigJsonAppLockData appLockConfig) {
		this.appLockConfig = appLockConfig;
	}

	/**
	 * Enforces app lock if necessary
	 * 
	 * @param activity
	 * @return true if app locked, else false
	 */
	public boolean lock(Activity activity) {
		if (!isEnabled()) {
			/*
			 * Not enabled, do nothing
			 */
			return false;

		} else if (shouldLockFirstTimeOnly()) {
			// The stored time defaults to 0, so 0 means the app has never been unlocked.
			if (hasBeenUnlockedBefore(activity)) {
				/*
				 * App has been unlocked before, no need to unlock again
				 */
				return false;
			}

			/*
			 * App hasn't been unlocked before
			 */
			lockOrShowDialog(activity);
			return true;

		} else if (hasTimeout()) {
			// If the app was never unlocked, the stored 0 makes the elapsed time equal to the
			// current UTC seconds, so this is true for any ordinary timeout.
			if (hasTimeoutExpired(activity)) {
				/*
				 * Timeout expired, need to unlock again
				 */
				lockOrShowDialog(activity);
				return true;

			} else {
				/*
				 * Already unlocked, and timeout hasn't expired
				 */
				return false;

			}

		}

		/*
		 * Default behavior, lock every time
		 */
		lockOrShowDialog(activity);
		// Reached when the timeout is 0 or negative and first-time-only is off. The lock is then
		// shown on every call.
		return true;

	}

	/**
	 * Determines if app lock timeout has expired
	 * 
	 * @param context
	 * @return true if app lock timeout has expired, else false
	 */
	private boolean hasTimeoutExpired(Context context) {
		// The timeout is read as seconds and the comparison is strict. Unlocked at 1000 with
		// timeout 300: still open at 1300, locked at 1301.
		return TimeDateUtility.getCurrentUtcTimeInSeconds() - getLastUnlockedTime(context) > appLockConfig.timeout;
	}

	/**
	 * Launches app lock if lock screen is enabled, otherwise shows dialog
	 * 
	 * @param activity
	 */
	private void lockOrShowDialog(Activity activity) {
		KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

		// Android returns null here when no secure lock screen is set up. That is why a null
		// intent leads to the dialog.
		Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);

		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// The result comes back to this activity under APP_LOCK_REQUEST_CODE. lock() does not
			// record the unlock itself; only onAppUnlocked does.
			activity.startActivityForResult(intent, APP_LOCK_REQUEST_CODE);

		} else {
			showDialog(activity);

		}

	}

	/**
	 * Determines if app has been unlocked before
	 * 
	 * @param context
	 * @return true if app has been unlocked before, else false
	 */
	private boolean hasBeenUnlockedBefore(Context context) {
		return getLastUnlockedTime(context) > 0;
	}

	/**
	 * Determines if app lock timeout exists
	 * 
	 * @return true if app lock timeout exists, else false
	 */
	private boolean hasTimeout() {
		return appLockConfig.timeout > 0;
	}

	/**
	 * Is app lock enabled?
	 * 
	 * @return true if enabled, else false
	 */
	public boolean isEnabled() {
		return appLockConfig.isEnabled;
	}

	/**
	 * Should app lock on first time only?
	 * 
	 * @return true if first time only, else false
	 */
	private boolean shouldLockFirstTimeOnly() {
		return appLockConfig.isFirstTimeOnly;
	}

	/**
	 * Displays alert dialog stating lock screen must be set up
	 * 
	 * @param activity
	 */
	private void showDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Both OK and cancelling (back or outside touch) finish the activity. Only Settings keeps
		// it open, returning under LOCK_SETTINGS_REQUEST_CODE.
		builder.setCancelable(true);
		builder.setMessage(DIALOG_MESSAGE);
		builder.setNegativeButton(DIALOG_CANCEL_TEXT, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				activity.finish();
			}
		});

		builder.setPositiveButton(DIALOG_SETTINGS_TEXT, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
				activity.startActivityForResult(intent, LOCK_SETTINGS_REQUEST_CODE);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});

		builder.show();

	}

	/**
	 * Updates app lock preferences to reflect app has just been unlocked
	 * 
	 * @param context
	 */
	public void onAppUnlocked(Context context) {
		// This is the only writer of the unlock time that the first-time-only and timeout checks
		// read.
		saveLastUnlockedTime(context, TimeDateUtility.getCurrentUtcTimeInSeconds());
	}

	/**
	 * Saves last unlocked time to preferences
	 * 
	 * @param context
	 * @param lastUnlockedTime
	 */
	private void saveLastUnlockedTime(Context context, long lastUnlockedTime) {
		// apply() writes asynchronously, but later reads in this process already see the new
		// value.
		context.getSharedPreferences(APP_LOCK_PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putLong(APP_LOCK_PREF_UNLOCK_TIME_KEY, lastUnlockedTime).apply();
	}

	/**
	 * Gets last unlocked time from preferences
	 * 
	 * @param context
	 * @return last unlocked time
	 */
	private long getLastUnlockedTime(Context context) {
		return context.getSharedPreferences(APP_LOCK_PREF_FILE_NAME, Context.MODE_PRIVATE).getLong(
				APP_LOCK_PREF_UNLOCK_TIME_KEY, 0);
	}

}
