/*
 * Wraps an Android WebView inside a ViewComponent, loading either a URL or wrapped HTML text, and
 * reports the rendered content height to a listener. initializeComponent creates the inner WebView
 * lazily and configures its settings and link handling. updateComponentData and
 * setupLayoutListener call it when the WebView is missing, while loadUrl and loadData do nothing
 * until it exists. Links the page follows are diverted to the dialer, email, external viewers,
 * deep links or a separate web view before this WebView may load them itself. After
 * setupLayoutListener, a pre-draw listener waits for a usable height, for tagged components until
 * it holds steady, then passes the overflow beyond the given view height to
 * OnWebViewLayoutListener.
 */
package com.lormeno.mobileapp.ui.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.TelUtility;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rx.Subscriber;

/**
 * WebView component that holds html info from the url defined in data.
 */

public class WebViewComponent extends ViewComponent {
    /**
     * Charset used by URLEncoder in loadData.
     */
    private static final String ENCODING_UTF8 = "utf-8";
    /**
     * Inner WebView; null until initializeComponent runs, and several methods silently skip their
     * work while it is null.
     */
    protected WebView mWebView;
    /**
     * Last URL passed to loadUrl or raw text passed to loadData, before any HTML wrapping;
     * returned by getData and getComponentText and used to zero the offset when empty.
     */
    private String mData;

    // For calculating positioning
    private ViewTreeObserver mViewTreeObserver;
    /**
     * Height the caller gave in setupLayoutListener; content taller than this becomes the reported
     * offset.
     */
    private int mViewHeight;
    private OnWebViewLayoutListener mLayoutListener;
    /**
     * Set once a height is accepted or HTML encoding fails; while true the pre-draw listener
     * proceeds even when the measured height is zero.
     */
    private boolean mContentLoaded;
    /**
     * Created on first use for a tagged component and kept across listener registrations.
     */
    private WebViewOnPreDrawCounter mOnPreDrawCounter;
    private WebViewListener mWebViewListener;


    public WebViewComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor used by ViewFactory.getWebView.
     */
    public WebViewComponent(Context context, String viewType, String data, int width, int height) {
        super(context, viewType, data, width, height);
    }

    public WebViewComponent(Context context, int defaultTextColor, int pressedTextColor, int disabledTextColor, int selectedTextColor) {
        super(context, defaultTextColor, pressedTextColor, disabledTextColor, selectedTextColor);
    }

    public WebViewComponent(Context context, String viewType) {
        super(context, viewType);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    protected void initializeComponent() {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "initializeComponent()", "---");

        // Creates and attaches the WebView only once, so repeated calls reapply padding, settings
        // and clients to the same instance.
        if (mWebView == null) {
            mWebView = new WebView(mContext);
            addView(mWebView);
            bringChildToFront(mWebView);
        }

        mWebView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);


        WebSettings webSettings = mWebView.getSettings();
        //Enable local storage on HTML5 pages
        webSettings.setDomStorageEnabled(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The vertical scrollbar shows only when the inherited mFixedSize flag is set; the
        // horizontal one is always off.
        mWebView.setVerticalScrollBarEnabled(mFixedSize);
        // A transparent background lets the component's own background show through.
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        //Use a software layer for the webview on API 14-15
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mWebView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (DebugLog.isInDebugMode()) {
                    int measuredH = getMeasuredHeight();
                    DebugLog.d("tag=" + getTag(), "measuredH=" + measuredH);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // checks whether the url contains a phone number, if so it opens the dialer
                // with that number once the permission is granted
                final String phoneNbrUrl = TelUtility.getPhoneNumberUrl(url);
                // Returning true stops the WebView from loading the link itself; a tel link is
                // consumed even on devices without telephony, where nothing else happens.
                if (!TextUtils.isEmpty(phoneNbrUrl)) {
                    if (AppUtility.hasTelephony(mContext)) {
                        DebugLog.d("Check pemission: Manifest.permission.CALL_PHONE");
                        // The dialer opens only after the CALL_PHONE request reports granted; a
                        // denial does nothing and an error is only logged.
                        RxPermissions.getInstance(mContext).request(Manifest.permission.CALL_PHONE)
                                .subscribe(new Subscriber<Boolean>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        DebugLog.d(mContext.getString(R.string.Permission_error));
                                    }

                                    @Override
                                    public void onNext(Boolean granted) {
                                        if (granted) {
                                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                            // trim removes surrounding whitespace from the number
                                            // URL before parsing.
                                            callIntent.setData(Uri.parse(phoneNbrUrl.trim()));
                                            mContext.startActivity(callIntent);
                                        }
                                    }
                                });

                    }
                    return true;

                } else if (UriUtils.isEmailUrl(url)) {
                    IntentUtils.emailIntent(mContext, url);
                    return true;

                } else if (UriUtils.isPdfUrl(url)) {
                    // PDF links are handed to whatever app handles ACTION_VIEW for the URL instead
                    // of loading in this WebView.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);
                    return true;
                } else if (UriUtils.isValidAppblockUrl(url)) {
                    // Deep links are always consumed, but only launched when the context is a
                    // SmartModuleActivity.
                    if (mContext instanceof SmartModuleActivity) {
                        ((SmartModuleActivity) mContext).launchDeepLinkUri(Uri.parse(url));
                    }
                    return true;

                } else if (UriUtils.isValidWebUrl(url) && mContext instanceof SmartModuleActivity) {
                    // Open in webview
                    ModuleUtilities.launchWebview((SmartModuleActivity) mContext, url);
                    // Web URLs open a separate module web view only inside a SmartModuleActivity;
                    // in any other context they fall through to the listener or to this WebView.
                    return true;
                } else if (mWebViewListener != null) {
                    // A registered WebViewListener takes every remaining URL, so with a listener
                    // set this WebView never navigates by itself.
                    mWebViewListener.onOverrideUrlLoading(url);
                    return true;
                }

                return false;  // Open in existing webview
            }

        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are never handled in place; the URL is passed to an ACTION_VIEW
                // intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Copies the width and height onto the inner WebView as FrameLayout parameters; before
        // initializeComponent has run only the outer component is sized.
        if (mWebView != null) {
            FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(params.width, params.height);
            mWebView.setLayoutParams(webViewParams);
        }
        super.setLayoutParams(params);
    }

    @Override
    protected void updateComponentData(Object mData) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "updateComponentData()", mData, "---");

        if (mWebView == null) {
            // Lazy initialisation lets data arrive before setup; the parameter shadows the field,
            // and non-String data is ignored.
            initializeComponent();
        }

        if (mData instanceof String) {
            loadUrl((String) mData);
        }
    }

    @Override
    public String getComponentText() {
        return mData;
    }

    @Override
    public String getData() {
        return mData;
    }

    @Override
    public void setWebViewListener(WebViewListener listener) {
        mWebViewListener = listener;
    }

    protected void loadUrl(String url) {
        // mData changes only when the WebView exists, so getData keeps its old value if this is
        // called before initialisation.
        if (mWebView != null) {
            mData = url;
            mWebView.loadUrl(mData);
        }
    }

    public void loadData(String data, String mimeType, String encoding) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "loadData()", data, mimeType, encoding, "---");

        int measuredH = -1;
        if (mWebView != null) {
            // The raw text is stored, not the wrapped HTML, so getData returns what the caller
            // passed.
            mData = data;

            // format string with alignment and color
            String dataString = "%s";
            // Tags wrap the placeholder so the text ends up inside them; with both flags the
            // result is <i><b>%s</b></i>.
            if (mTextBold)
                dataString = "<b>" + dataString + "</b>";
            if (mTextItalic)
                dataString = "<i>" + dataString + "</i>";
            // The text is passed as a format argument, not joined into the format string, so a
            // percent sign in it is not read as a specifier; alignment comes from the enum name
            // and color from the hex value without alpha.
            dataString = String.format("<body style=\"display: vertical-align: middle; text-align: %s; color: %s\">" +
                            dataString + "</body>",
                    mTextAlignment.name(),
                    ColorUtils.parseHexColorNoTransparency(mTextColorHex),
                    mData);

            // set the html data
            try {
                //encode to UTF-8
                String encodedHTMLData = URLEncoder.encode(dataString, ENCODING_UTF8);
                // URLEncoder turns spaces into plus signs, which percent-decoding of the loaded
                // data would keep as literal plus characters, so they become %20; for example "a
                // b" encodes to a+b and is sent as a%20b, while a real plus was already encoded as
                // %2B.
                encodedHTMLData = encodedHTMLData.replaceAll("\\+", "%20");

                mWebView.loadData(encodedHTMLData, mimeType, encoding);
                // Read only for the debug log below.
                measuredH = mWebView.getMeasuredHeight();

            } catch (UnsupportedEncodingException e) {
                DebugLog.ex(e);
                // Marking content loaded lets the pre-draw listener accept a zero height instead
                // of waiting for content that never loads.
                mContentLoaded = true;
            }

            DebugLog.d("measuredH=" + measuredH, "dataString=" + dataString);

            // Alpha 1 of 255 over black gives a near-transparent background in place of the fully
            // transparent one set in initializeComponent.
            mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        }
    }

    public void setupLayoutListener(OnWebViewLayoutListener listener, int viewHeight) {
        if (mWebView == null) {
            initializeComponent();
        }

        mLayoutListener = listener;
        mViewHeight = viewHeight;

        // The observer is cached until it dies. Each call still adds another pre-draw listener.
        if (mViewTreeObserver == null || !mViewTreeObserver.isAlive()) {
            mViewTreeObserver = mWebView.getViewTreeObserver();
        }

        mViewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int measuredH = mWebView.getMeasuredHeight();
                DebugLog.d("measuredH=" + measuredH, "mContentLoaded=" + mContentLoaded);

                // Nothing happens until the WebView has a positive height or content is marked
                // loaded. Untagged components accept the first such height; tagged ones go through
                // the counter until the height has stayed level.
                if (measuredH > 0 || mContentLoaded) {
                    String tag = (String) getTag();
                    if (TextUtils.isEmpty(tag)) {
                        // Removing the listener means calculateYPosition runs once per
                        // registration.
                        mWebView.getViewTreeObserver().removeOnPreDrawListener(this);
                        calculateYPosition(measuredH);

                    } else {
                        if (mOnPreDrawCounter == null) {
                            mOnPreDrawCounter = new WebViewOnPreDrawCounter(tag);
                        }

                        if (mOnPreDrawCounter.validatePreDraw(measuredH)) {
                            mWebView.getViewTreeObserver().removeOnPreDrawListener(this);
                            calculateYPosition(measuredH);
                        }
                    }
                }

                // Returning false cancels the current draw pass, so WebView frames are skipped
                // while this listener stays attached.
                return false;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("tag=" + getTag(), "h=" + h, "oldh=" + oldh);
        }
    }

    /**
     * Example: with mViewHeight 200 a measured height of 500 reports 300 and a height of 150
     * reports 0; an empty mData always reports 0. mLayoutListener comes from setupLayoutListener,
     * the only path that reaches here.
     */
    private void calculateYPosition(int measuredH) {
        mContentLoaded = true;

        // Height of the content beyond the view height
        int intendedYPos = Math.max((measuredH - mViewHeight), 0);

        if (TextUtils.isEmpty(mData)) {
            intendedYPos = 0;
        }

        double bottomPositionY = getThemeBottomPositionY();

        String tag = (String) getTag();
        mLayoutListener.onWebViewHeightChange(tag, mViewHeight, intendedYPos, bottomPositionY);
    }

    private double getThemeBottomPositionY() {
        // Bottom edge of the theme frame, from the inherited theme y position plus theme height.
        return mThemePositionY + mThemeHeight;
    }

    /**
     * Decides when a tagged WebView's height has settled; its mViewHeight is the tallest height
     * seen so far, separate from the outer field.
     */
    private class WebViewOnPreDrawCounter {
        /**
         * Number of pre-draw passes without growth that must be exceeded before the height is
         * accepted.
         */
        private static final int PREDRAW_STABLE_LIMIT = 50;
        private final String mTag;
        private int mViewHeight;
        private int mCounter;

        WebViewOnPreDrawCounter(String tag) {
            mTag = tag;
        }

        /**
         * A taller height restarts the count; an equal or smaller one adds to it. Example: 100,
         * then 300, then 300 repeated, where the 51st repeat makes the count 51, exceeding 50, and
         * returns true. Acceptance resets both fields so the counter can be reused.
         */
        boolean validatePreDraw(int measuredHeight) {
            DebugLog.d(mTag, "mViewHeight=" + mViewHeight, "measuredHeight=" + measuredHeight, "mCounter=" + mCounter);
            boolean isValid = false;

            if (mViewHeight < measuredHeight) {
                mViewHeight = measuredHeight;
                mCounter = 0;

            } else {
                mCounter++;

                // Pre-draw is called many times for the same html, so the height is only
                //   accepted once it has stayed unchanged for a number of passes
                if (mCounter > PREDRAW_STABLE_LIMIT) {
                    isValid = true;
                    mViewHeight = 0;
                    mCounter = 0;
                }
            }

            return isValid;
        }
    }

    /**
     * Receives the component tag in its first argument, since calculateYPosition passes getTag,
     * then the caller's view height, the height beyond it and the theme's bottom y.
     */
    public interface OnWebViewLayoutListener {
        void onWebViewHeightChange(String url, int viewHeight, int webViewTopHeight, double bottomPositionY);
    }
}
