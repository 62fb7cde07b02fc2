/*
 * Wraps a canvas laid out by BaseAbstractView in a vertical ScrollView and hands that ScrollView
 * out as its view. Each constructor only forwards its arguments to the matching superclass
 * constructor. The ScrollView exists only once initializeView has run, so getView returns null
 * before then.
 */
package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ScrollView;

import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTEmptyComponent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Canvas that is wrapped into a vertical ScrollView
 */
public class CanvasScrollView extends BaseAbstractView {

	/**
	 * Holds this canvas as its only child; stays null until initializeView runs.
	 */
	protected ScrollView mScrollView;
	
	public CanvasScrollView(Context context, String mboid,
			ConfigJsonGeneralViewData viewData,
			int screenWidth, int screenHeight, Drawable background) {
		super(context, mboid, viewData, screenWidth, screenHeight, background);
		
	}
	
	public CanvasScrollView(Context context, String mboid, ConfigJsonThemeData themeData,
			ConfigJsonChildData[] childData, int screenWidth, int screenHeight,
			Drawable background) {
		super(context, mboid, themeData, childData, screenWidth, screenHeight, background);
	}
	
	/**
	 * This constructor is to be used when no themeData object is available.
	 */
	public CanvasScrollView(Context context, String mboid, int screenWidth,
			int screenHeight, Drawable background) {
		super(context, mboid, screenWidth, screenHeight, background);
	}
	
	//__PAGES
	public CanvasScrollView(Context context, ConfigRESTComponent viewData, int screenWidth,
			int screenHeight, Drawable background) {
		// Page components carry no mboid, so null is passed in its place.
		super(context, null, viewData, screenWidth, screenHeight, background);	
	}
	
	public CanvasScrollView(Context context, String mboid, ConfigRESTComponent viewData, ContentValues cvValues, int screenWidth,
			int screenHeight, Drawable background) {
		super(context, mboid, viewData, cvValues, screenWidth, screenHeight, background);	
	}
	
	//__ENTITIES
	public CanvasScrollView(Context context, ConfigRESTEmptyComponent viewData, int screenWidth,
			int screenHeight, Drawable background) {
		// Empty entity components likewise pass a null mboid.
		super(context, null, viewData, screenWidth, screenHeight, background);	
	}
	
	@Override
	protected void initializeView(Context context, String mboid, ConfigJsonThemeData themeData, int screenWidth, int screenHeight, Drawable background) {

		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "initializeView()", context, mboid, themeData, screenWidth, screenHeight, background, "---");

		// Superclass setup runs first, and the ScrollView below is built from mContext rather than
		// from the context argument.
		super.initializeView(context, mboid, themeData, screenWidth,
				screenHeight, background);
		
		mScrollView = new ScrollView(mContext);
		// After this call the canvas lives inside the ScrollView, so callers must add getView(),
		// not the canvas itself, to their layout.
		mScrollView.addView(this);
	}
	
	@Override
	public View getView() {

		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "getView()", "---");

		// Returns the wrapping ScrollView rather than this canvas, which getCanvas-style access
		// would need instead.
		return mScrollView;
	}
	
}
