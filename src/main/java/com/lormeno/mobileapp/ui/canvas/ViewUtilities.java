package com.lormeno.mobileapp.ui.canvas;

import android.content.Context;

import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Static helpers for scaling sizes against a base canvas 420 high and 320 wide, and for
 * classifying component names.
 */
public final class ViewUtilities {
	
	private ViewUtilities() {
		// no op - prevent instantiation
	}

	/**
	 * Adjusts the value for the device screen by a ratio using
	 * the application's <code>USABLE_HEIGHT</code> constant which is the
	 * height of the app's canvas area.
	 * 
	 * @param height The value to be adjusted
	 * @return integer The adjusted value
	 */
	public static int adjustPxByRatio(int height) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "adjustPxByRatio(pixels)", height, "---");
		}
		
		int figureHeight = AppConstants.USABLE_HEIGHT;
		return adjustPxByRatio(height, figureHeight);
	}
	
	/**
	 * Adjusts the value for the device screen by the ratio of the given
	 * usable height to a base height of 420.
	 * 
	 * @param height The value to be adjusted
	 * @param usableHeight The usable height of the app's work area
	 * @return integer The adjusted value
	 */
	public static int adjustPxByRatio(int height, int usableHeight) {
		
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "adjustPxByRatio(pixels, usableHeight)", height, usableHeight, "---");
		}
		
		// The result is truncated toward zero. For example, usableHeight 630 gives a ratio of 1.5,
		// so 10 becomes 15 and 7 becomes 10 (from 10.5).
		double ratio = usableHeight / 420.0;
		return (int) (height * ratio);
	}
	
	/**
	 * Adjusts the text point size for the device screen by a ratio using the
	 * application's <code>USABLE_WIDTH</code> constant.
	 * 
	 * @param size The value to be adjusted; 14 is used when it is not positive
	 * @return int The adjusted point value.
	 */
	public static int adjustTextPxByRatio(double size) {
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "adjustTextPxByRatio()", size, "---");
		}
		
		double figureSize;
		
		// Zero or negative sizes fall back to 14. With USABLE_WIDTH 480 the ratio is 1.5, so that
		// gives 21.
		if (size <= 0) {
			figureSize = 14.0;
		} else {
			figureSize = size;
		}
		final double ratio = (AppConstants.USABLE_WIDTH / 320.0);
		return (int) (figureSize * ratio);
	}
	
	public static int pixelsToSp(Context context, Float pixels) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "pixelsToSp()", context, pixels, "---");
		}
		
		if (context != null) {
			// A null pixels value throws when unboxed. The result is truncated, so 44 px at
			// scaledDensity 3.0 gives 14. Without a context the result is 0.
			return (int) (pixels / context.getResources().getDisplayMetrics().scaledDensity);
		}
		return 0;
	}
	
	/**
	 * Convenience method used for converting DP values to a pixel correlation. Referenced the
	 * Device's density (dpi) reported by the device settings.
	 * 
	 * @param context - the Context used to read the display density
	 * @param dp - the value in dp
	 * @return - the number of pixels that the dp maps to on the reporting device; 0 without a context.
	 */
	public static int dpToPixels(Context context, int dp) {
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "dpToPixels()", context, dp, "---");
		}
		
		int pixels = 0;
		
		if (context != null) {
			float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 rounds positive results to the nearest pixel. For example, 3 dp at
			// density 1.5 gives 4.5 + 0.5, which becomes 5.
			pixels = (int) (dp * scale + 0.5f);
		}
		
		return pixels;
	}
	
	/**
	 * Determine if the object provided has the text, "directions" in its name or label
	 * @param value the name or label to check
	 * @return true if it contains "directions"
	 */
	public static boolean isLocation(String value) {
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "isLocation()", value, "---");
		}
		
		boolean isLoc = false;
		
		// The match is a case-insensitive substring anywhere in the value. Null returns false.
		if ((value != null) && (value.toLowerCase().contains("directions"))) {
			isLoc = true;
		}
		
		return isLoc;
	}
	
	/**
	 * Determine if the value given names an input type field.
	 * @param value the component type
	 * @return true if it is an input type
	 */
	public static boolean isInput(String value) {
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "isInput()", value, "---");
		}
		
		boolean isInput = false;
		
		// Only a case-insensitive exact match counts, so null or partial names return false.
		if ("CheckBox".equalsIgnoreCase(value)
			|| "DatePicker".equalsIgnoreCase(value)
			|| "DateTimePicker".equalsIgnoreCase(value)
			|| "DropDown".equalsIgnoreCase(value)
			|| "ImagePicker".equalsIgnoreCase(value)
			|| "SliderBar".equalsIgnoreCase(value)	
			|| "TextArea".equalsIgnoreCase(value)
			|| "TimePicker".equalsIgnoreCase(value)
			|| "TextBox".equalsIgnoreCase(value) ) {
			isInput = true;
		}
		
		return isInput;
	}
	
	/**
	 * Determine if the value given is all or part of an input type field that
	 * require special, non-editable UI interaction.
	 * 
	 * @param compName - the unique_localization value
	 * @return true/false
	 */
	public static boolean isPicker(String compName) {
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "isPicker()", compName, "---");
		}
		
		boolean isPicker = false;
		
		// Determine if component is a picker
		if ((compName != null) 
			&& ((compName.toLowerCase().contains("checkbox"))
				|| (compName.toLowerCase().contains("picker"))
				|| ("DropDown".equalsIgnoreCase(compName))) ) {
			isPicker = true;
		} 
		
		return isPicker;
	}
	
	/**
	 * Determine if the value given names an image component.
	 * 
	 * @param compName - the unique_localization value
	 * @return true/false
	 */
	public static boolean isImage(String compName) {
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "isImage()", compName, "---");
		}
		
		boolean isImage = false;
		
		
		// Determine if component is a image, marked by "img_"
		if ((compName != null) 
			&& ((compName.toLowerCase().startsWith("img_"))) ) {
			isImage = true;
		} 
		
		return isImage;
	}
	
	/**
	 * Determine if the value given names a graphic component.
	 * 
	 * @param compName - the unique_localization value
	 * @return true/false
	 */
	public static boolean isGraphic(String compName) {
		
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "isGraphic()", compName, "---");
		}
		
		boolean isGraphic = false;
		
		
		// Determine if component is a graphic, marked by "image" or "btn_"
		if ((compName != null) 
			&& ((compName.toLowerCase().contains("image"))
				|| (compName.toLowerCase().contains("btn_"))) ) {
			isGraphic = true;
		} 
		
		return isGraphic;
	}
}
