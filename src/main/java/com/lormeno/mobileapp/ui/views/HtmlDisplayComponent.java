/*
 * Web-view component that shows either a remote page or inline HTML. Data arriving before the web
 * view exists triggers initializeComponent first. A String starting with "http" goes to loadUrl;
 * any other String, and the display text of a ConfigJsonBaseData, go to loadData as UTF-8 HTML.
 * After initialization the default font size comes from mTextSize.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class HtmlDisplayComponent extends WebViewComponent {
	public HtmlDisplayComponent(Context context, String datatype) {
		super(context, datatype);
	}

	public HtmlDisplayComponent(Context context, String datatype, String mboid, int gridWidth, int gridHeight) {
		super(context, datatype, mboid, gridWidth, gridHeight);
	}

	public HtmlDisplayComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HtmlDisplayComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HtmlDisplayComponent(Context context, int x, int y, int w, int h) {
		super(context, x, y, w, h);
	}

	@Override
	protected void initializeComponent() {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "initializeComponent()", "---");
		}
		super.initializeComponent();
		// Runs after the parent's setup; setFontSize skips the work while mWebView is still null.
		setFontSize();
	}

	@Override
	protected void updateComponentData(Object obj) {
		if( DebugLog.isInDebugMode() ) {
			DebugLog.v("+++", "updateComponentData()", obj, "---");
		}
		if (mWebView == null) {
			// Create the web view if it does not exist yet.
			initializeComponent();
		}
		if( obj instanceof String ) {
            String url = (String)obj;
            // The bare "http" prefix also covers "https"; anything else, such as "<p>Hi</p>", is
            // treated as markup.
            if (url.startsWith("http")) {
                loadUrl(url);
            } else {
			    loadData(url, "text/html; charset=UTF-8", null);
            }
		}
		else if( obj instanceof ConfigJsonBaseData ) {
			ConfigJsonBaseData baseData = (ConfigJsonBaseData)obj;
			if( !TextUtils.isEmpty(baseData.mDisplayText) ) {
				mContentValue = baseData.mDisplayText;
			}
			// Loaded even when the display text is empty, while mContentValue keeps its previous
			// value in that case.
			loadData(baseData.mDisplayText, "text/html; charset=UTF-8", null);
		}
	}

	@Override
	public void setupLayoutListener(OnWebViewLayoutListener layoutListener, int layoutPosition) {
		super.setupLayoutListener(layoutListener, layoutPosition);
	}

	protected void setFontSize() {
		WebView webView = mWebView;
		if (webView != null) {
			webView.getSettings().setDefaultFontSize(mTextSize);
		}
	}
}
