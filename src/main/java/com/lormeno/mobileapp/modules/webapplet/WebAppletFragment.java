/*
 * Hosts one unzipped web applet in a WebView, loading index.html from the folder passed to
 * newInstance and exposing a WebAppletInterface to the page's script as "MOST". Every navigation
 * goes through a WebViewClient. URLs that verifyUrl accepts stay in the WebView. Web, phone, SMS
 * and mail links are handed to other apps, and app-block links go to the host activity as deep
 * links. The back behavior is a static string shared by every instance and written by the page
 * through the interface.
 */
package com.lormeno.mobileapp.modules.webapplet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.UriUtils;

public class WebAppletFragment extends SmartFragmentBase
{
	private String mFileLocation;
	private static final String KEY_FILE_LOCATION = "key_file_location";
	/**
	 * Global name under which the page's script reaches the bridge object, e.g.
	 * MOST.showToast("hi").
	 */
	private static final String JS_EXPOSE_NAME = "MOST";
	private static final String HTTP = "http";
	private static final String SMS = "sms";
	private static final String SMSTO = "smsto:";
	//not final so it can be changed through the javascript interface
	private static String sBackBehavior = "0";

	public static String getBackBehavior() {
		return sBackBehavior;
	}

	public static void setBackBehavior(String backBehavior) {
		WebAppletFragment.sBackBehavior = backBehavior;
	}

	/**
	 * Stores the id under "key_mboId", the same key WebAppletModule.newInstance uses, together
	 * with the unzipped folder path, which onCreate reads back into mFileLocation.
	 */
	public static WebAppletFragment newInstance(String mboId, String fileLocation)
	{
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId);
		args.putString(KEY_FILE_LOCATION, fileLocation);

		WebAppletFragment fragment = new WebAppletFragment();
		fragment.setArguments(args);

		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		if (args != null)
		{
			mFileLocation = args.getString(KEY_FILE_LOCATION);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View myView = inflater.inflate(R.layout.webpage_layout, null);
		if (null != myView)
		{
			WebView wv = (WebView)myView.findViewById(R.id.generic_webpage);
			if (null != wv)
			{
				wv.addJavascriptInterface(new WebAppletInterface(mSmartActivity, wv), JS_EXPOSE_NAME);
				// Clears cached responses so files from an earlier load do not shadow a freshly
				// unzipped version of the applet.
				wv.clearCache(true);
				wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				WebSettings settings = wv.getSettings();

				//allow pages loaded from local files to access other local files, but not other origins
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					settings.setAllowUniversalAccessFromFileURLs(false);
					settings.setAllowFileAccessFromFileURLs(true);
				}

				settings.setJavaScriptEnabled(true);
				settings.setDomStorageEnabled(true);

				// Points the WebView's database storage at the app's own "databases" folder under
				// its package data directory.
				String databasePath = "/data/data/" + mSmartActivity.getPackageName() + "/databases/";
				settings.setDatabasePath(databasePath);
				settings.setUserAgentString(System.getProperty("http.agent"));
				// mFileLocation comes from WebAppletModule.getUnzipFileLocation and ends with a
				// slash, so appending the file name gives the applet's entry page.
				wv.loadUrl("file:///" + mFileLocation + "index.html");

				wv.setWebViewClient(new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						// Returning true on every path means the WebView never navigates on its
						// own; only verifyUrl-approved links are loaded here. "https" links fall
						// into the http branch and "smsto:" links into the sms branch, since they
						// share those prefixes.
						if (verifyUrl(url))
						{
							view.loadUrl(url); //load the page in the web view
						}
						else if (url.toLowerCase().startsWith(HTTP) || url.toLowerCase().startsWith("tel:"))
						{
							//hand the url to an external app
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							startActivity(intent);
						}
						else if (url.toLowerCase().startsWith(SMS))
						{
							smsIntent(url);

						}
						else if (url.toLowerCase().startsWith("mailto:"))
						{
							//create and start the intent
							IntentUtils.emailIntent(mSmartActivity, url);
						}
						else if (UriUtils.isValidAppblockUrl(url)){
							// App-block URLs stay inside the app and are opened by the host
							// activity as deep links.
							mSmartActivity.launchDeepLinkUri(Uri.parse(url));
						}

						return true;
					}
				});
			}
		}
		return myView;
	}

	@Override
	public void onResume(){
		super.onResume();
		// Resize mode lets the page shrink above the soft keyboard while the applet is shown;
		// onPause puts back pan mode for the rest of the activity.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onPause(){
		mSmartActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onPause();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Example: "sms:555?body=Hi%20there" gives queryIndex 7. The recipients part "sms:555" is
	 * stripped to "555", and "body=Hi%20there" is stripped and decoded to "Hi there". The intent
	 * data becomes "smsto:555", with the body in the "sms_body" extra.
	 */
	private void smsIntent(String url){
		Intent intent = new Intent(Intent.ACTION_VIEW);

		//recipients come before the "?", the message body after it
		int queryIndex = url.indexOf("?");

		String recipientsString = url;
		recipientsString = queryIndex >= 0 ? url.substring(0, queryIndex) : url;
		recipientsString = recipientsString.replace(SMS, ""); //to replace "sms"
		recipientsString = recipientsString.replace("to", "");//to replace "to"
		recipientsString = recipientsString.replace(":", "");//to replace ":"

		String showMessage = queryIndex >= 0 ? url.substring(queryIndex + 1) : "";
		showMessage = showMessage.replace("body=", "");
		showMessage = Uri.decode(showMessage);

		intent.setData(Uri.parse(SMSTO + recipientsString));
		intent.putExtra("sms_body", showMessage);

		startActivity(intent);
	}

	private boolean verifyUrl(String url)
	{
		// True means the URL stays in the WebView. A URL qualifies when it does not start,
		// ignoring case, with any of the listed schemes and UriUtils does not treat it as an
		// app-block link, for example a relative link to another page inside the applet.
		return !(url.toLowerCase().startsWith(HTTP) ||
				url.toLowerCase().startsWith("mailto:") ||
				url.toLowerCase().startsWith(SMS) ||
				url.toLowerCase().startsWith(SMSTO) ||
				url.toLowerCase().startsWith("tel:") ||
                UriUtils.isValidAppblockUrl(url));
	}

	@Override
	protected void logAnalytics()
	{
		//Analytics tracking
		if (mTrackAnalytics)
		{
			// Records the module view under the "AppBlocks" label, but only when the base class
			// has analytics tracking switched on.
			AnalyticsTrackService.trackModule(mSmartActivity, "AppBlocks", mSelectedMboId);
		}
	}
}
