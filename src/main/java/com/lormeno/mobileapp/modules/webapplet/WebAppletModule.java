/*
 * Prepares a web applet: it works out the folder the applet's zip is unpacked to, then chooses one
 * of three sources. It can download a newer zip, unpack the cached download, or unpack the zip
 * bundled in the app assets, and then it shows a WebAppletFragment pointed at that folder. The
 * installed version, and whether a download ever succeeded, are kept in a per-applet
 * WebAppletPrefs file. A local broadcast receiver, live only between onResume and onPause,
 * finishes a download by recording the new version, unpacking it and replacing the fragment. The
 * fragment is shown at once, so until a download finishes it displays whatever is already
 * unpacked.
 */
package com.lormeno.mobileapp.modules.webapplet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.services.DownloadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.JSONUtility;
import com.lormeno.mobileapp.utilities.ZipUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppletModule extends SmartModuleBase
{
	/**
	 * Filled as files dir, "applets", module id; for example id "42" gives "<files
	 * dir>/applets/42/".
	 */
	private static final String UNZIP_FILE_LOCATION = "%s/%s/%s/";
	private static final String KEY_MOST_CUST = "mostCustomizations";
	private static final String MOST_CUST_FILENAME = "mostCustomizations.json";
	private static final String APPLET_FILE_NAME = "applet_%s.zip";
	private String mFileLocation;
	/**
	 * Zip version advertised by the config; it is written to prefs only after its download
	 * succeeds.
	 */
	private double mLatestVersion;
	private WebAppletPrefs mWebAppletPrefs;


	//region General Setup Functionality

	public static String getAppletFileName(String mboid)
	{
		return String.format(APPLET_FILE_NAME, mboid);
	}

	public static String getUnzipFileLocation(String storageFolder, String mboid)
	{
		return String.format(UNZIP_FILE_LOCATION, storageFolder, "applets", mboid);
	}

	public static WebAppletModule newInstance(String mboId)
	{
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId);

		WebAppletModule fragment = new WebAppletModule();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The prefs file is named per module id, so each applet tracks its own version and
		// download flag.
		String prefFileName = WebAppletPrefs.formatWebAppletPrefsFile(mSelectedMboId);
		this.mWebAppletPrefs = new WebAppletPrefs(mSmartActivity, prefFileName);
		mSmartActivity.setIsWebApplet(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View layoutReturn = super.onCreateView(inflater, container, savedInstanceState);

		// -1 means no version was ever saved, in which case the module config's version becomes
		// the baseline. For example, a baseline of 2.0 with a config source zip version of 2.5
		// starts a download, while 2.0 against 2.0 does not.
		double storedVersionNew = mWebAppletPrefs.getDoubleValue(WebAppletPrefs.KEY_WEB_APPLET_VERSION, -1);

		if(storedVersionNew < 0)
		{
			try
			{
				storedVersionNew = mModuleConfigData.version;
			}
			catch (NumberFormatException e) { }
		}

		// With no files directory there is no folder to unpack into, so unpacking is skipped and
		// only the toast appears.
		if (mSmartActivity.getFilesDir() == null)
		{
			Toast.makeText(mSmartActivity, "applet zip file not found", Toast.LENGTH_SHORT).show();
		}
		else
		{
			String storageFolder = mSmartActivity.getFilesDir().getAbsolutePath();
			mFileLocation = getUnzipFileLocation(storageFolder, mSelectedMboId);
			DebugLog.d("storageFolder=" + storageFolder, "mFileLocation=" + mFileLocation);

			if (mConfigJsonData != null)
			{
				mLatestVersion = mConfigJsonData.generalData.mSourceZipVersion;

				String zipAppletFilename = getAppletFileName(this.mSelectedMboId);
				// Cache dir plus "applet_<id>.zip"; the receiver's failure branch rebuilds this
				// same path.
				String zipAppletDir = mSmartActivity.getCacheDir() + "/" + zipAppletFilename;
				DebugLog.d("zipAppletFilename=" + zipAppletFilename, "zipAppletDir=" + zipAppletDir);

				//Check connection
				if (AppUtility.isNetworkConnected(mSmartActivity))
				{
					// Example: config 3.0 against stored 2.0 starts the download, and its result
					// arrives later through mFileDownloadReceiver.
					if (mLatestVersion > storedVersionNew)
					{
						//If connected and update is needed, download zip
						DownloadService.downloadFile(mSmartActivity, mSelectedMboId, mConfigJsonData.generalData.mSourceZipURL, zipAppletFilename);
					}
					else
					{
						//If updated application is not required, get zip file from cache
						unzipAppletFile(false, zipAppletDir);
					}
				}
				else
				{
					//If not connected, get zip file from cache
					unzipAppletFile(false, zipAppletDir);
				}
			}
			else
			{
				//no config json data, use the static assets
				unzipAppletFile(true, null);
			}
		}

		inflateModuleFragment();
		
		return layoutReturn;
	}
	
	@Override
	protected void inflateModuleFragment()
	{
		if (mConfigJsonData != null)
		{
			//If its null we can assume that the developer manually created these files
			//and they should not be overridden
			saveUpdatedMostCustomization();
		}

		// Each call replaces the content fragment, so the receiver's call after a download swaps
		// in a fresh fragment that loads the newly unpacked files.
		WebAppletFragment viewFragment = WebAppletFragment.newInstance(mSelectedMboId, mFileLocation);
		
		ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, viewFragment, false);
	}

	//endregion

	//region Broadcast Receiver

	private BroadcastReceiver mFileDownloadReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts for "DOWNLOAD_FILE" plus this module's id reach here, and
			// "service_data" carries the downloaded zip's path. Both prefs are committed before
			// unpacking, so unzipAppletFile sees the local flag as true and reads the downloaded
			// file instead of the assets.
			if("SUCCESS".equals(intent.getStringExtra("service_result")))
			{
				mWebAppletPrefs.commitWebAppletVersion(mLatestVersion);
				mWebAppletPrefs.commitWebAppletZipLocal(true);

				String zipAppletDir = intent.getStringExtra("service_data");
				unzipAppletFile(false, zipAppletDir);

				inflateModuleFragment();
			}
			else
			{
				// On failure it unpacks from the cached zip path, which unzipAppletFile reads only
				// if an earlier download once succeeded; otherwise the bundled asset zip is used.
				// The fragment is not replaced here.
				unzipAppletFile(false, mSmartActivity.getCacheDir() + "/" + getAppletFileName(mSelectedMboId));
			}
		}
	};

	//endregion

	//region Fragment Lifecycle
	@Override
	public void onResume()
	{
		super.onResume();

		IntentFilter downloadFileFilter = new IntentFilter("DOWNLOAD_FILE" + mSelectedMboId);
		// Registered only while resumed, so a download result broadcast while the module is paused
		// is not received.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFileDownloadReceiver, downloadFileFilter);

	}
	@Override
	public void onPause()
	{
		super.onPause();
		if (mFileDownloadReceiver != null)
		{
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileDownloadReceiver);
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		mSmartActivity.setIsWebApplet(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		//ensure that action back is handled by the module
		//and not the main activity
		setBlockBack(false);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean configureModuleContainerSize()
	{
		// Makes the module container fill its parent, returning true only when the activity and
		// container exist and the layout was applied.
		if (mSmartActivity != null)
		{
			View container = mSmartActivity.findViewById(R.id.module_container);
			if (container != null)
			{
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.MATCH_PARENT);

				container.setLayoutParams(params);

				return true;
			}
		}
		return false;
	}

	//endregion

	//region File/Data handling

	private void unzipAppletFile(boolean useStaticFiles, String zipAppletDir)
	{
		//create a zip utils instance to decompress fields to this folder
		ZipUtils zipUtils = new ZipUtils(mFileLocation);
		// The local flag stays false until the first successful download, so until then every call
		// unpacks the bundled asset zip and ignores zipAppletDir.
		boolean isLocal = mWebAppletPrefs.getBooleanValue(WebAppletPrefs.KEY_WEB_APPLET_LOCAL, false);

		try
		{
			if (useStaticFiles || !isLocal)
			{
				//if config json was not successfully created then use
				//the static assets from the app
				String zipAppletFilename = getAppletFileName(this.mSelectedMboId);
				zipUtils.unzipFiles(mSmartActivity.getAssets().open(zipAppletFilename));
			}
			else
			{
				try
				{
					//otherwise use the passed in file, which should be the one
					//that was downloaded
					zipUtils.unzipFiles(new FileInputStream(zipAppletDir));
				}
				catch (FileNotFoundException e)
				{
					// A missing downloaded file is only logged, and nothing is unpacked.
					e.printStackTrace();
				}
			}
		}
		catch (IOException e)
		{
			//catches if the asset zip is missing from the project
			e.printStackTrace();
		}
	}

	private void saveUpdatedMostCustomization()
	{
		try
		{
			// Writes the config's "mostCustomizations" object into mostCustomizations.json in the
			// applet folder. Nothing is written when the key is absent or the object is empty, and
			// a JSONException, for example from a value that is not an object, is logged.
			if (mModuleConfigJO.has(KEY_MOST_CUST))
			{
				JSONObject customization = mModuleConfigJO.getJSONObject(KEY_MOST_CUST);

				if (customization != null && customization.length() > 0)
				{
					//Write the new mostCustomizations.json
					JSONUtility.writeJsonToFile(mFileLocation + MOST_CUST_FILENAME, customization);
				}
			}
		}
		catch (JSONException e)
		{
			DebugLog.e(e);
		}
	}

	//endregion
}
