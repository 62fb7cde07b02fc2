/*
 * A read-only label variant of the text component: it drops click listeners passed to it, centers
 * its text, cuts off long text with an ending ellipsis, and shows no incoming data, only making
 * sure the TextView exists. When it is asked to show empty text, it falls back to mDisplayText.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class TextLabelComponent extends TextComponent {
	
	public TextLabelComponent(Context context, String mmpURL) {
		super(context, mmpURL);
	}

	public TextLabelComponent(Context context, String mmpURL, String mmpName, int x,
			int y) {
		super(context, mmpURL, mmpName, x, y);
	}

	public TextLabelComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextLabelComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextLabelComponent(Context context, int x, int y, int widthMeasureSpec, int heightMeasureSpec) {
		super(context, x, y, widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Only listeners passed to this view are dropped; the parent's setComponentText puts its own
	 * listeners on the inner TextView, which this override does not block.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// do nothing for this component
	}
	
	@Override
	public void setComponentText(String str) {
		super.setComponentText(str);
		// The first call always runs, so empty input first sets "" and then mDisplayText; if
		// mDisplayText is also empty, the view ends up empty.
		if (TextUtils.isEmpty(str)) {
			super.setComponentText(mDisplayText);
		}
	}

	@Override
	protected void setTextGravity() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setTextGravity()", "---");
		}
		if (mTextView != null) {
			mTextView.setGravity(Gravity.CENTER);
		}
	}
	
	@Override
	protected void updateComponentData(Object metaData) {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", metaData, "---");
		// Data is ignored; the label's text comes only from setComponentText calls.
		if (mTextView == null) {
			initializeComponent();
		}
	}
	
	@Override
	protected void initializeComponent() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "initializeComponent()", "---");
		if (mTextView == null) {
			mTextView = new TextView(mContext);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			addView(mTextView, params);
			bringChildToFront(mTextView);
		}

		mTextView.setTextColor(mTextColor);
		// Unlike the parent, this sets no text size, padding or link styling.
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
		setTextGravity();
		setTypeFace(mTextView);
	}
	
}
