/*
 * An HtmlDisplayComponent variant that logs incoming data before handing it to the parent. It
 * keeps the font size unadjusted by overriding setFontSize with an empty body. It also ignores
 * requests to register a web view layout listener.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ToolHtmlDisplayComponent extends HtmlDisplayComponent {
	
	public ToolHtmlDisplayComponent(Context context, String mmpURL) {
		super(context, mmpURL);
	}
	
	public ToolHtmlDisplayComponent(Context context, String mmpURL,
			String mmpName, int x, int y) {
		super(context, mmpURL, mmpName, x, y);
	}

	public ToolHtmlDisplayComponent(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolHtmlDisplayComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolHtmlDisplayComponent(Context context, int x, int y, int widthMeasureSpec, int heightMeasureSpec) {
		super(context, x, y, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void updateComponentData(Object dataObject) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", dataObject, "---");
		}
		// All of the update work is done by the parent; this override only adds debug logging.
		super.updateComponentData(dataObject);
	}
	
	/**
	 * The font size is not adjusted for this component.
	 */
	@Override
	protected void setFontSize() {
	}

	/**
	 * The listener and module width are dropped, so callers get no layout callbacks from this
	 * component.
	 */
	@Override
	public void setupLayoutListener(WebViewComponent.OnWebViewLayoutListener layoutListener, int moduleWidth) {
		// disabled
	}

}
