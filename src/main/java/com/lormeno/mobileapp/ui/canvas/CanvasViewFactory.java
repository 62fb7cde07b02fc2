package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTEmptyComponent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Factory generator to create the CanvasViewInterface object
 *
 */
public abstract class CanvasViewFactory {

	/**
	 * Factory generator to return the CanvasViewInterface object
	 * @param context - the app context
	 * @param viewData - theme data along with the child datas that are going to be placed in the view
	 * @param screenWidth - screen width to be used by the canvas
	 * @param isScrollable - true showing this is to be scrollable false if not
	 */
	public static CanvasViewInterface getView(Context context, String mboid, ConfigJsonGeneralViewData viewData, int screenWidth,
			int screenHeight, Drawable background, boolean isScrollable) {
	
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "getView() viewData", context, mboid,
					viewData, screenWidth, screenHeight, background,
					isScrollable, "---");
		
		// Scrollable canvases come back as CanvasScrollView, whose getView is a vertical
		// ScrollView wrapper. Otherwise a plain CanvasView is built from the same arguments.
		if (isScrollable) {
			return new CanvasScrollView(context, mboid, viewData, screenWidth, screenHeight, background);				
		}
		else {
			return new CanvasView(context, mboid, viewData, screenWidth, screenHeight, background);
		}
	}

	/**
	 * @param context - the app context
	 * @param themeData - theme data that is going to be placed in the view
	 * @param childDataArr - array of sub-menu items that are going to be allocated into this canvas/screen
	 * @param screenWidth - screen width to be used by the canvas
	 * @param isScrollable - true showing this is to be scrollable false if not
	 */
	public static CanvasViewInterface getView(Context context, String mboid, ConfigJsonThemeData themeData,
			ConfigJsonChildData[] childDataArr, int screenWidth,
			int screenHeight, Drawable background, boolean isScrollable) {
	if (DebugLog.isInDebugMode())
		DebugLog.v("+++", "getView(context, mboid, themeData, childDataArr, width, height, background, allowScrollable)", context, mboid, themeData, childDataArr,
				screenWidth, screenHeight, background, isScrollable, "---");
		
		// Same choice as above, for theme data given together with an explicit child array.
		if (isScrollable) {
			return new CanvasScrollView(context, mboid, themeData, childDataArr, screenWidth, screenHeight, background);				
		}
		else {
			return new CanvasView(context, mboid, themeData, childDataArr, screenWidth, screenHeight, background);

		}
	}

	/**
	 * @param context - the app context
	 * @param screenWidth - screen width to be used by the canvas
	 * @param isScrollable - true showing this is to be scrollable false if not
	 */
	public static CanvasViewInterface getView(Context context, String mboid, int screenWidth,
		int screenHeight, Drawable background, boolean isScrollable) {
		
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "getView()", context, mboid, screenWidth, screenHeight, background, isScrollable, "---");

		// Used when no theme data is available; both variants receive only size and background.
		if (isScrollable) {
			return new CanvasScrollView(context, mboid, screenWidth, screenHeight, background);			
		}
		else {
			return new CanvasView(context, mboid, screenWidth, screenHeight, background);
		}
	}

	/**
	 * This method returns a CanvasViewInterface object with no theme. 
	 * It is a simple model to be used as a base for Canvas objects.
	 * 
	 * @param context - the app context
	 * @param paddingLeft - desired left margin of the canvas
	 * @param paddingTop - desired top margin of the canvas
	 * @param screenWidth - desired width of the canvas
	 * @param screenHeight - desired height of the canvas
	 * @return a CanvasViewInterface object
	 */
	public static CanvasViewInterface getView(Context context,
			int paddingLeft, int paddingTop, int screenWidth,
			int screenHeight) {
		
		DebugLog.method(5, context, paddingLeft, paddingTop, screenWidth, screenHeight);
		
		// Scrolling and background do not apply here. paddingLeft and paddingTop become the
		// canvas's left and top layout margins, not its padding.
		CanvasViewInterface ret = new GenericCanvas(context, paddingLeft, paddingTop, screenWidth, screenHeight);
		
		DebugLog.method(6, ret);
		
		return ret;
	}

	/**
	 * @param context - the app context
	 * @param viewData - component data that is going to be placed in the view
	 * @param screenWidth - screen width to be used by the canvas
	 * @param isScrollable - true showing this is to be scrollable false if not
	 * @return - the created canvas
	 */
	public static CanvasViewInterface getView(Context context, ConfigRESTComponent viewData, int screenWidth, int screenHeight, Drawable background, boolean isScrollable) {

		DebugLog.method(5, context, viewData, screenWidth, screenHeight, background, isScrollable);
		
		// Page components carry no mboid; the canvas is built with a null one.
		if (isScrollable) {
			return new CanvasScrollView(context, viewData, screenWidth, screenHeight, background);				
		}
		else {			
			return new CanvasView(context, viewData, screenWidth, screenHeight, background);
		}
	
	}
	
	/**
	 * @param context - the app context
	 * @param viewData - component data that is going to be placed in the view
	 * @param screenWidth - screen width to be used by the canvas
	 * @param isScrollable - true showing this is to be scrollable false if not
	 * @return - the created canvas
	 */
	public static CanvasViewInterface getView(Context context, String mboid, ConfigRESTComponent viewData, ContentValues cvValues, int screenWidth, int screenHeight, Drawable background, boolean isScrollable) {

		
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "getView() viewData", context, viewData, cvValues, screenWidth, screenHeight, background, mboid, isScrollable, "---");
		
		// This overload keeps the mboid and passes the row values through to the canvas.
		if (isScrollable) {
			return new CanvasScrollView(context, mboid, viewData, cvValues, screenWidth, screenHeight, background);				
		}
		else {			
			return new CanvasView(context, mboid, viewData, cvValues, screenWidth, screenHeight, background);
		}
	
	}
	
	
	/**
	 * Same as the page overloads, for an empty entity component; the mboid is always null.
	 */
	public static CanvasViewInterface getEmptyView(Context context, ConfigRESTEmptyComponent viewData, int screenWidth, int screenHeight, Drawable background, boolean isScrollable) {
		
		DebugLog.method(5, context, viewData, screenWidth, screenHeight, background, isScrollable);
		
		if (isScrollable) {
			return new CanvasScrollView(context, viewData, screenWidth, screenHeight, background);				
		}
		else {
			return new CanvasView(context, viewData, screenWidth, screenHeight, background);
		}
		
	}
	
}
