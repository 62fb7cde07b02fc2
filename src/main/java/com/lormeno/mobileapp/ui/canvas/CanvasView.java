package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTEmptyComponent;

/**
 * Non-scrolling counterpart of CanvasScrollView; it adds no behaviour, and every constructor only
 * forwards to BaseAbstractView.
 */
public class CanvasView extends BaseAbstractView 
{
	/**
	 * @param context - the app context
	 * @param viewData - theme data along with the child data
	 * @param screenWidth - screen width currently allocated
	 */
	public CanvasView(Context context, String mboid, ConfigJsonGeneralViewData viewData,
			int screenWidth, int screenHeight, Drawable background) {
		super(context, mboid, viewData, screenWidth, screenHeight, background);
		
	}

	public CanvasView(Context context, String mboid, ConfigJsonThemeData themeData,
			ConfigJsonChildData[] childData, int screenWidth,
			int screenHeight, Drawable background) {
		super(context, mboid, themeData, childData, screenWidth, screenHeight, background);
	}
	/**
	 * @param context - the app context
	 * @param screenWidth - screen width to be used by the canvas
	 */
	public CanvasView(Context context, String mboid, int screenWidth,
			int screenHeight, Drawable background) {
		super(context, mboid, screenWidth, screenHeight, background);
	}
	
	//__PAGES
	/**
	 * @param context - the app context
	 * @param viewData - component data that is going to be placed in the view
	 * @param screenWidth - screen width to be used by the canvas
	 */
	public CanvasView(Context context, ConfigRESTComponent viewData, int screenWidth,
			int screenHeight, Drawable background) {
		// Page components are built without an mboid.
		super(context, null, viewData, screenWidth, screenHeight, background);	
	}
	
	
	/**
	 * @param context - the app context
	 * @param viewData - component data that is going to be placed in the view
	 * @param screenWidth - screen width to be used by the canvas
	 */
	public CanvasView(Context context, String mboid, ConfigRESTComponent viewData, ContentValues cvValues, int screenWidth,
			int screenHeight, Drawable background) {
		// Unlike the other page constructor, this one keeps the mboid and passes the row values
		// on.
		super(context, mboid, viewData, cvValues, screenWidth, screenHeight, background);	
	}
	
	//__ENTITIES
	/**
	 * @param context - the app context
	 * @param viewData - empty component data that is going to be placed in the view
	 * @param screenWidth - screen width to be used by the canvas
	 */
	public CanvasView(Context context, ConfigRESTEmptyComponent viewData, int screenWidth,
			int screenHeight, Drawable background) {
		// Empty entity components are built without an mboid.
		super(context, null, viewData, screenWidth, screenHeight, background);	
	}
}
