package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.authentication.types.oauth.OAuth20Service;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class OauthAuthentication extends Authentication {
	/** Default URL callback endpoint for service resource */
	public static final String CALL_BACK_URL = "://oauth-callback";

	/** Percentage of web page load to remove progress bar (prevents issues where onProgressChanged never reaches 100% */
	public static final int PROGRESS_PERCENTAGE_TO_REMOVE_BAR = 60;

	/** OAuth service object used to interact with service provider */
	protected OAuthService mService;
	/** Configured callback url whose endpoint is the OAuth target resource when fully authorized */
	protected String mCallBackUrl = CALL_BACK_URL;
	/** Current service access token */
	protected Token mAccessToken;
	/** Flag to indicate whether callback has been processed */
	protected boolean bProcessedCallback;

	/** Progress bar views */
	private View mProgressBar;

	/**
	 * Without module data, mService stays null, so startAuthentication loads nothing and the
	 * default callback URL stays in place.
	 */
	public OauthAuthentication(Activity activity, OnModuleLoaderStateChange moduleListener, boolean launchedFromSplash, boolean isSyncService, String properties, ConfigJsonModuleData moduleData) {
		super(activity, moduleListener, launchedFromSplash, isSyncService, properties);

		if(moduleData != null) {
			DebugLog.d(moduleData);

			AuthenticationManager.commitOAuthProperties(activity, moduleData);
			mService = AuthenticationManager.createOAuthService(activity, moduleData);

			// Assumes createOAuthService returns an OAuth20Service; any other type throws
			// ClassCastException here.
			mCallBackUrl = ((OAuth20Service) mService).getCallBackUrl();
		}
	}

	@Override
	public void startAuthentication(Dialog dialog, View view) {
		super.startAuthentication(dialog, view);
		mDialog = dialog;

		WebView webView = null;
		if(mService != null) {
			// When the passed view is itself the WebView, the cache, settings and progress-bar
			// setup below is skipped.
			if(view instanceof WebView) {
				webView = (WebView) view;
			} else if(view != null) {
				webView = (WebView) view.findViewById(R.id.generic_webpage);
				// Clear cache to handle current session
				webView.clearCache(true);

				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				mProgressBar = view.findViewById(R.id.webViewProgressBar);
				if(mProgressBar != null) {
					AnimationUtilities.fadeIn(mProgressBar);
				}

				WebSettings settings = webView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setBuiltInZoomControls(true);
				settings.setDisplayZoomControls(false);

				// Force no caching
				settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			}

			if(webView != null) {
				webView.setWebViewClient(mWebViewClient);
				webView.setWebChromeClient(mWebChromeClient);
				try {
					// If building or loading the authorization URL fails, failure is reported
					// while mAccessToken is still null.
					webView.loadUrl(mService.getAuthorizationUrl(null));
				} catch(Exception e) {
					DebugLog.ex(e);
					onAuthenticationResponse(null, null);
				}
			}
		}
	}

	@Override
	public void onAuthenticationResponse(JSONObject response, View view) {
		DebugLog.method(7, response, view);

		// Success needs a token with a non-empty string; every other path stores a cleared token
		// and reports failure.
		if(mAccessToken != null) {
			// Handle success and failure of authentication
			bAuthenticated = !TextUtils.isEmpty(mAccessToken.getToken());
			if(bAuthenticated) {
				authenticationSuccessful();

				AuthenticationManager.commitOAuthToken(mActivity, mAccessToken);

				if(bLaunchedFromSplash) {
					launchHomeScreenModule();
				} else {
					popBackStack(true);
				}
				return;
			}
		}

		AuthenticationManager.commitOAuthToken(mActivity, null);
		authenticationFailure();
	}

	/**
	 * Web view client that will examine url for cancel and callback pages
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DebugLog.method(7, url);

			// The callback URL is intercepted and its load stopped, so the WebView never tries to
			// fetch the callback address itself.
			if(processCallBack(view, url)) {
				view.stopLoading();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}
	};

	/**
	 * Web chrome client for showing/hiding progress bar
	 */
	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress){
			// Remove progress bar if even 60% loaded
			if(newProgress > PROGRESS_PERCENTAGE_TO_REMOVE_BAR) {
				if(mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
					AnimationUtilities.fadeOut(mProgressBar);
				}
			}

			super.onProgressChanged(view, newProgress);
		}
	};

	/**
	 * Process callback url received from service provider
	 * @param view web view
	 * @param url callback url
	 * @return True if url is a callback
	 */
	protected final boolean processCallBack(WebView view, String url) {
		boolean ret = false;
		// The flag makes sure the callback is handled only once. The URL must start with the
		// configured callback in its exact, all-lower or all-upper case form.
		if(!bProcessedCallback && url != null && mCallBackUrl != null && (url.startsWith(mCallBackUrl) || url.startsWith(mCallBackUrl.toLowerCase()) || url.startsWith(mCallBackUrl.toUpperCase()))) {
			ret = bProcessedCallback = true;
			AnimationUtilities.fadeIn(mProgressBar);
			// Blanks the page while the token is being processed.
			view.loadData("", null, null);
			Uri uri = Uri.parse(url);
			// "oauth_verifier" is the OAuth 1.0a parameter; "code" is the OAuth 2.0 authorization
			// code.
			String verifier = uri.getQueryParameter("oauth_verifier");
			if(TextUtils.isEmpty(verifier)) {
				verifier = uri.getQueryParameter("code");
			}

			// An access_token in the URL takes precedence over a code. If neither is present,
			// failure is reported, and the flag still blocks any later callback.
			if(url.contains("access_token=")) {
				processImplicit(url);
			} else if(!TextUtils.isEmpty(verifier)) {
				processExplicit(verifier);
			} else {
				onAuthenticationResponse(null, null);
			}
		}
		return ret;
	}

	/**
	 * Process an implicit authentication provisioning result
	 * @param url authorization callback result url
	 * @return True if successful, otherwise false
	 */
	protected final boolean processImplicit(String url) {
		boolean ret = false;
		if(!TextUtils.isEmpty(url)) {
			// Example: "cb#access_token=abc&expires_in=3600" gives "abc"; with no '&', the token
			// runs to the end of the URL.
			url = url.substring(url.indexOf("access_token="));
			String accessToken = url.substring(url.indexOf("=") + 1, url.contains("&") ? url.indexOf("&") : url.length());

			// The secret is the literal string "null" because implicit grants return no secret.
			mAccessToken = new Token(accessToken, "null");
			ret = true;

			onAuthenticationResponse(null, null);
		}
		return ret;
	}

	/**
	 * Process an explicit authentication provisioning result
	 * @param verifier authorization verifier code
	 */
	protected final void processExplicit(String verifier) {
		if(!TextUtils.isEmpty(verifier)) {
			final Verifier code = new Verifier(verifier);
			// The token exchange runs off the UI thread; onPostExecute runs on the UI thread, and
			// a failed exchange passes null, which ends in failure.
			new AsyncTask<Void, Void, Token>() {
				@Override
				protected Token doInBackground(Void... params) {
					Token retval = null;
					try {
						retval = mService.getAccessToken(null, code);
					} catch(Exception e) {
						DebugLog.e(e);
					}
					return retval;
				}

				@Override
				protected void onPostExecute(Token accessToken) {
					mAccessToken = accessToken;
					onAuthenticationResponse(null, null);
				}
			}.execute();
		}
	}
}
