/*
 * Shows one URL given through newInstance, either by handing it to another app or in an embedded
 * WebView. onCreateView returns no view for PDF and external URLs, which open with ACTION_VIEW,
 * and for phone URLs, which open with ACTION_DIAL on devices with telephony once CALL_PHONE is
 * granted. When such an activity returns under REQUEST_POP_BACKSTACK_ON_RESULT, onActivityResult
 * pops the back stack. Other URLs load in the WebView, where YouTube watch links are wrapped in an
 * embed iframe and mWebViewClient routes phone, PDF, email and deep link URLs to other apps. The
 * WebView state is saved with the instance state and restored on recreation, the WebView is paused
 * only after YouTube content has loaded, and it is destroyed with the fragment.
 */
package com.lormeno.mobileapp.modules.customtext;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.TelUtility;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

@SuppressLint("SetJavaScriptEnabled")
public class CustomTextFragment extends ModuleViewBase {

    private static final String WWW = "www.";
    private static final String HTTP = "http://";
    private static final String EMBED = "/embed/";
    private static final String KEY_YOUTUBE = "youtube.com";
    private static final String DISABLE_NAV_BAR = "disable_nav_bar";
    /**
     * Request code for activities launched in place of a page; their result, whatever its result
     * code, makes onActivityResult pop the back stack.
     */
    private static final int REQUEST_POP_BACKSTACK_ON_RESULT = 100;

    private WebView mWebView = null;
    /**
     * Set when a YouTube resource loads and cleared on every onPause, so the WebView is paused
     * only when such content has loaded since the last pause.
     */
    private boolean mShouldPause;
    private String mUrlToLoad;
    private boolean mPopBackOnResume = false;

    /**
     * Builds the fragment with its URL and a flag telling onCreate whether to disable the toolbar
     * and bottom navigation; both are read back from the arguments in onCreate.
     */
    public static CustomTextFragment newInstance(String urlToLoad, boolean disableNavBar) {
        Bundle args = new Bundle();
        args.putString("urlToload", urlToLoad);
        args.putBoolean(DISABLE_NAV_BAR, disableNavBar);
        CustomTextFragment fragment = new CustomTextFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public CustomTextFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();

        // Without arguments, mUrlToLoad stays null and the toolbar state is left unchanged.
        if (extras != null) {
            mUrlToLoad = extras.getString("urlToload");
            if(extras.getBoolean(DISABLE_NAV_BAR)){
                mSmartActivity.disableToolbarAndBottomNavView();
            }else{
                mSmartActivity.enableToolbarAndBottomNavView();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        // These URLs open in another app and the fragment returns no view; when that activity
        // returns, onActivityResult pops the back stack.
        if(UriUtils.isPdfUrl(mUrlToLoad) || UriUtils.isExternalUrl(mUrlToLoad)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlToLoad));
            startActivityForResult(intent, REQUEST_POP_BACKSTACK_ON_RESULT);

            return null;
        }

        String phoneNbrUrl = TelUtility.getPhoneNumberUrl(mUrlToLoad);
        // A phone URL also yields no view. Without telephony nothing is launched, and if the
        // permission is denied only a log line is written.
        if (phoneNbrUrl != null) {
            if(AppUtility.hasTelephony(mSmartActivity)) {
                DebugLog.d("Check pemission: Manifest.permission.CALL_PHONE");
                RxPermissions.getInstance(mSmartActivity).request(Manifest.permission.CALL_PHONE).subscribe(
                        new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
                            }

                            @Override
                            public void onNext(Boolean granted) {
                                if (granted) {
                                    final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNbrUrl));
                                    startActivityForResult(intent, REQUEST_POP_BACKSTACK_ON_RESULT);
                                } else {
                                    DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                                }
                            }
                        });
            }

            return null;
        }

        view = (RelativeLayout) inflater.inflate(R.layout.webpage_layout, null);
        mWebView = (WebView) view.findViewById(R.id.generic_webpage);

        mWebView.setWebViewClient(mWebViewClient);

        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (DebugLog.isInDebugMode())
                    DebugLog.v("+++", "onProgressChanged()", progress, view, "---");
            }
        };
        mWebView.setWebChromeClient(wvcc);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // Points the WebView database at the databases directory under the app's own package name.
        webSettings.setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        // bypass the cache and always load from the network
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // YouTube URLs on KitKat or later are shown through a generated iframe page; if no video
        // id can be found, the URL is loaded as usual.
        if (isYoutube(mUrlToLoad) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            String data = getYoutubeIframe(mUrlToLoad);
            if (data != null) {
                String mimeType = "text/html";
                String encoding = "UTF-8";
                mWebView.loadDataWithBaseURL(null, data, mimeType, encoding, null);
            } else {
                loadUrlInWebView(savedInstanceState);
            }

        } else {
            loadUrlInWebView(savedInstanceState);
        }

        return view;
    }

    /**
     * Returning true from shouldOverrideUrlLoading keeps the WebView from loading the URL;
     * returning false lets it load normally.
     */
    public WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Lets web pages hand phone, PDF, email and deep link URLs to other apps
            alternateBrowse:
            {
                if (DebugLog.isInDebugMode())
                    DebugLog.v("+++", "shouldOverrideUrlLoading()", url, view, "---");

                // Each branch that hands the URL elsewhere breaks out of the labeled block to the
                // final return true, so the WebView does not load it; only URLs matched by no
                // branch reach return false. A phone URL on a device without telephony also breaks
                // out, so it is neither dialed nor loaded.
                String phoneNbrUrl = TelUtility.getPhoneNumberUrl(url);
                if (!TextUtils.isEmpty(phoneNbrUrl)) {
                    if(AppUtility.hasTelephony(mSmartActivity)) {
                        final BooleanHolder result;
                        result = new BooleanHolder();
                        DebugLog.d("Check pemission: Manifest.permission.CALL_PHONE");
                        RxPermissions.getInstance(mSmartActivity).request(Manifest.permission.CALL_PHONE).subscribe(
                                new Subscriber<Boolean>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
                                    }

                                    @Override
                                    public void onNext(Boolean granted) {
                                        if (granted) {
                                            final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNbrUrl));
                                            startActivity(intent);
                                            mPopBackOnResume = true;
                                            result.success = true;
                                        } else {
                                            DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                                            result.success = false;
                                        }
                                    }
                                });
                        // Returns whatever the holder contains at this point; onNext sets it to
                        // true only when the permission is granted and the dialer has been
                        // started.
                        return result.success;
                    }
                    break alternateBrowse;
                }
                else if (UriUtils.isPdfUrl(url)){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    mPopBackOnResume = true;
                    break alternateBrowse;
                        }
                else if (UriUtils.isEmailUrl(url)){
                    IntentUtils.emailIntent(mSmartActivity, url);
                    break alternateBrowse;
                }
                else if (UriUtils.isValidAppblockUrl(url)){
                    Uri uri = Uri.parse(url);
                    mSmartActivity.launchDeepLinkUri(uri);
                    break alternateBrowse;
                }
                return false;
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // A YouTube resource resumes the WebView and sets the flag so the next onPause pauses
            // it again.
            if (isYoutube(url)) {
                if (mWebView != null)
                    mWebView.onResume();
                mShouldPause = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // The error code and description are read only on Android M or later; earlier versions
            // log the objects' string forms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DebugLog.d("method=" + request.getMethod(), "url=" + request.getUrl(), "errorCode=" + error.getErrorCode(), "errorMsg=" + error.getDescription());
            }
            else {
                DebugLog.d("request=" + request.toString(), "error=" + error.toString());
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared whether or not the WebView was paused.
        if (mShouldPause)
            mWebView.onPause();
        mShouldPause = false;
    }

    @Override
    public void onDestroy() {
        if (mWebView != null)
            mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the back/forward history so loadUrlInWebView can restore it when the fragment is
        // recreated.
        if (mWebView != null)
            mWebView.saveState(outState);
    }

    /**
     * Mutable box the permission callback writes into, because the anonymous Subscriber cannot
     * assign a local variable of the enclosing method.
     */
    private class BooleanHolder
    {
        public boolean success = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Any activity started with this code pops the back stack, whatever its result code or
            // data; other request codes go to the base class.
            case REQUEST_POP_BACKSTACK_ON_RESULT:
                mSmartActivity.smartPopBackStackImmediate(true);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void loadUrlInWebView(Bundle savedInstanceState) {
        mWebView.setInitialScale(1);

        // A recreated fragment restores the page history saved in onSaveInstanceState; the URL is
        // loaded when there is none.
        if (savedInstanceState == null || mWebView.restoreState(savedInstanceState) == null) {
            if (isSupportedVideoFormat(mUrlToLoad)) {
                Map<String, String> extraHeaders = new HashMap<String, String>() {
                    {
                        put("content-type", "video/*");
                    }
                };

                mWebView.loadUrl(mUrlToLoad, extraHeaders);
            } else {
                mWebView.loadUrl(mUrlToLoad);
            }
        }
    }

    /**
     * Case-insensitive suffix test against AppConstants.SUPPORTED_VIDEO_EXT; a null or empty URL
     * is never supported. For example, "Clip.MP4" matches if the list holds ".mp4".
     */
    private boolean isSupportedVideoFormat(String strUrl) {
        boolean isSupported = false;

        if (!TextUtils.isEmpty(strUrl)) {

            for (String format : AppConstants.SUPPORTED_VIDEO_EXT) {
                if (strUrl.toLowerCase().endsWith(format.toLowerCase())) {
                    isSupported = true;
                }
            }
        }

        return isSupported;
    }

    /**
     * Substring test for youtube.com anywhere in the URL; null gives false.
     */
    private boolean isYoutube(String strUrl) {
        return (strUrl != null) ? strUrl.contains(KEY_YOUTUBE) : false;
    }

    /**
     * Wraps the embed URL in a black page holding one iframe at 100% width and height; returns
     * null when getEmbedUrl finds no video id.
     */
    private String getYoutubeIframe(String strUrl) {
        String data = null;

        String youtubeVideo;
        youtubeVideo = getEmbedUrl(strUrl);

        if (youtubeVideo != null) {
            data = "<html>\n"
                    + "<body style=\"margin-top:0px; margin-left:0px; "
                    + "background-color:black;\">\n"
                    + "<iframe src=\"" + youtubeVideo + "\" "
                    + "style=\"width:100%; height:100%;\" frameborder=\"0\">\n"
                    + "</iframe>\n" + "</body>\n" + "</html>";
        }

        return data;
    }

    private String getEmbedUrl(String strUrl) {
        String embedUrl = null;

        if (strUrl.contains("v=")) {
            int start = strUrl.indexOf("v=") + 2;
            // the video id runs to the next parameter or to the end of the url
            int end = strUrl.indexOf("&", start);
            if (end < 0) {
                end = strUrl.length();
            }
            embedUrl = HTTP + WWW + KEY_YOUTUBE + EMBED
                    + strUrl.substring(start, end);
        }

        return embedUrl;
    }

    /**
     * Reloads the current page; has no effect when no WebView was created.
     */
    public void webViewRefresh() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Goes back in the WebView history, or shows a toast when there is no earlier page. Does
     * nothing when no WebView exists, as when the URL was handed to another app.
     */
    public void webViewGoBack() {
        if (mWebView!=null) {
            if (mWebView.canGoBack()){
                mWebView.goBack();
            }
            else {
                Toast.makeText(mSmartActivity, R.string.Cant_go_back, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Works like webViewGoBack, but moves forward in the history.
     */
    public void webViewGoForward() {
        if (mWebView!=null) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
            else {
                Toast.makeText(mSmartActivity, R.string.Cant_go_forward, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
