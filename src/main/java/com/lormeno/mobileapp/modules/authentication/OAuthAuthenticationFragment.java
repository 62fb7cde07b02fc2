/*
 * A login fragment that hands the OAuth flow to the shared listener through a WebView. Without
 * detail-view config, it inflates a web page layout and passes it straight to startAuthentication.
 * With config, the parent builds the form, and a btn_oauth_login click opens a dialog with a
 * prepared WebView, passing the dialog and WebView to the listener. The config comes from the
 * detail view, not the input view.
 */
package com.lormeno.mobileapp.modules.authentication;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonViewsData;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

@SuppressLint("NewApi")
public class OAuthAuthenticationFragment extends AuthenticationFragment {

	private WebView mWebView;
	
	/**
	 * Only the mboId is stored, so mAuthUrl stays null in this subclass.
	 */
	public static OAuthAuthenticationFragment newInstance(String res) {
		Bundle args = new Bundle();
		args.putString("key_mboId", res);
		OAuthAuthenticationFragment fragment = new OAuthAuthenticationFragment();
		fragment.setArguments(args);
		return fragment;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.method(5, mConfigJsonData);
		View view = null;
		if (mViewConfigData == null) {
			view = inflater.inflate(R.layout.webpage_layout, null);
			// Passes a null dialog and the inflated root view, not the WebView inside it.
			sAuthSuccessListener.startAuthentication(null, view);
		}
		else {
			view = super.onCreateView(inflater, container, savedInstanceState);
		}
		
		DebugLog.method(6, view);
		return view;
	}
	
	@Override
	protected void getConfigJsonViewData() {
		if(mConfigJsonData != null) {
			if(mConfigJsonData.views != null) {
				// Unlike the parent, this assigns even a null detail config.
				mViewConfigData = mConfigJsonData.views.mDetailViewConfigData;
			}
		}
	}
	
	@SuppressWarnings("incomplete-switch")
	@Override
	public void onClick(View view) {
		DebugLog.method(7, view);
		if(view instanceof ViewInterface) {
			ComponentConstants.ComponentType type;
			try {
				// Data types that are not enum names become unknown and fall through to
				// super.onClick.
				type = ComponentConstants.ComponentType.valueOf(((ViewInterface)view).getDataType());
			}
			catch(IllegalArgumentException e) {
				type = ComponentConstants.ComponentType.unknown;
			}
			
			switch(type) {
			case btn_oauth_login:
				launchOauthDiaglog();
				break;
			default:
				super.onClick(view);
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(WebView webView, View view) {
		// Uses the given WebView, or looks it up in view when none is given; the result is kept in
		// mWebView for launchOauthDiaglog.
		if (webView == null && view != null)
			mWebView = (WebView) view.findViewById(R.id.generic_webpage);
		else
			mWebView = webView;
		if (mWebView != null) {
			// The cache is cleared and LOAD_NO_CACHE is set, so each login page is fetched fresh;
			// JavaScript is enabled for the login page.
			mWebView.clearCache(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setDisplayZoomControls(false);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	private void launchOauthDiaglog() {
		DebugLog.method(7);
		// custom dialog
		final Dialog dialog = new Dialog(this.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.webpage_layout);
		dialog.setCancelable(true);

		setupWebView((WebView) dialog.findViewById(R.id.generic_webpage), null);
		dialog.show();
		// The listener is called after show(), with the WebView that setupWebView stored.
		sAuthSuccessListener.startAuthentication(dialog, mWebView);
	}
}
