package com.lormeno.mobileapp.ui.canvas;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * This class represents a Canvas with no specific theme. It is used as the basic type of canvas to be used.
 * This canvas is to only set the margins of the sub-elements so that scaling can be properly done within the
 * padded areas for the width and height areas.
 *
 */
public class GenericCanvas extends BaseAbstractView 
{
	protected int mPositionX;
	protected int mPositionY;

	/**
	 * @param context - the app context
	 * @param marginLeft - left margin of the canvas
	 * @param marginTop - top margin of the canvas
	 * @param screenWidth - screen width to be used by the canvas
	 * @param screenHeight - screen height to be used by the canvas
	 */
	public GenericCanvas(Context context, int marginLeft, int marginTop, int screenWidth, int screenHeight) {
		// No mboid and no background are used by this canvas.
		super(context, null, screenWidth, screenHeight, null);
		
		this.mPositionX = marginLeft;
		this.mPositionY = marginTop;
		
		// Called after the margins are stored, because initializeView reads mPositionX and
		// mPositionY. With no theme data, the canvas always takes the full given size.
		initializeView(context, null, null, screenWidth, screenHeight, null);
	}
	
	/**
	 * This method is to initialize both the super class variables and to also reset all of the class variables
	 * that can be reset here by making a call to this. 
	 * @param context - context to be used
	 * @param mboid - mboid to be used.
	 * @param themeData - JSON data containing all of the background theme information to be associated to that view
	 * @param screenWidth - screen width that is the intended max width that can be used
	 * @param screenHeight - screen height that is the intended max height that can be used 
	 * @param background - the background image (not used by this canvas)
	 */
	@Override
	protected void initializeView(Context context, String mboid, ConfigJsonThemeData themeData, int screenWidth, int screenHeight, Drawable background) {
		
		DebugLog.method(7, context, mboid, themeData, screenWidth, screenHeight, background);
				
		mContext = context;
		mMboid = mboid;
		
		if(themeData != null) {
			// The inner fractions scale the given size. For example, a widthInner of 0.9 on a 1000
			// px width gives 900 px.
			mWidth = (int) (themeData.widthInner * screenWidth);
			mHeight = (int) (themeData.heightInner * screenHeight);
		} else {
			mWidth = screenWidth;
			mHeight = screenHeight;
		}
		
		//Set the layout params with the margins of this view
		ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(mWidth, mHeight);
		// Only the left and top margins are set; right and bottom stay 0.
		layoutParams.setMargins(mPositionX, mPositionY, 0, 0);
		setLayoutParams(layoutParams);
	}
}
