package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;

import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.database.tables.ClassOptionsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Locale;

/**
 * Contains static methods that are used by components but are not part of the component classes.
 */
public final class ComponentUtilities
{
	/** The max valid value that a color value can contain. */
	public static final int MAX_COLOR_VALUE = 255;

	/**
	 * Private constructor so this cannot be instantiated.
	 */
	private ComponentUtilities()
	{
	}

	/**
	 * Converts an int text alignment value to TextAlignment.
	 *
	 * @param textAlign The int representation of a text alignment.
	 * @return A TextAlignment that matches the int or {@code TextAlignment#center} if we had some type of error.
	 */
	protected static ComponentConstants.TextAlignment parseTextAlignment(int textAlign)
	{
		DebugLog.method(5, textAlign);

		ComponentConstants.TextAlignment outValue = ComponentConstants.TextAlignment.center;

		try
		{
			// The int is an enum ordinal, so reordering the TextAlignment constants changes what
			// stored values mean. Negative or too-large values throw
			// ArrayIndexOutOfBoundsException, which this catch handles, and the result stays
			// center.
			outValue = ComponentConstants.TextAlignment.values()[textAlign];
		}
		catch (IndexOutOfBoundsException e)
		{
			DebugLog.ex(e);
		}

		DebugLog.method(6, outValue);
		return outValue;
	}

	/**
	 * Converts a String text alignment value to TextAlignment.
	 *
	 * @param textAlign The String representation of a text alignment.
	 * @return A TextAlignment that matches the String or {@code TextAlignment#center} if we had some type of error.
	 */
	protected static ComponentConstants.TextAlignment parseTextAlignment(String textAlign)
	{
		DebugLog.method(5, textAlign);

		ComponentConstants.TextAlignment outValue = ComponentConstants.TextAlignment.center;
		if (!TextUtils.isEmpty(textAlign))
		{
			// Lowercased first because valueOf matches constant names exactly, so "Right" and
			// "RIGHT" both give right. Null or empty input is not parsed and stays center.
			textAlign = textAlign.toLowerCase(Locale.ROOT);

			try
			{
				outValue = ComponentConstants.TextAlignment.valueOf(textAlign);
			}
			catch (IllegalArgumentException e)
			{
				DebugLog.ex(e);
				// Set to null so the one check below restores center for unmatched input.
				outValue = null;
			}
		}

		if (outValue == null)
		{
			outValue = ComponentConstants.TextAlignment.center;
		}

		DebugLog.method(6, outValue);
		return outValue;
	}

	/**
	 * Converts components text alignment to the TextView text alignment.
	 *
	 * @param textAlign The components text alignment that was pulled from config.json.
	 * @param isVertical If the text should be vertically centered.
	 *
	 * @return The integer value that TextView equated with gravity.
	 */
	protected static int convertTextAlignment(ComponentConstants.TextAlignment textAlign, boolean isVertical)
	{
		DebugLog.method(5, textAlign, isVertical);

		// Left is the fallback for null and for any alignment that has no case below.
		int outValue = isVertical ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.LEFT;
		if (textAlign != null)
		{
			switch (textAlign)
			{
				case right:
					outValue = isVertical ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.RIGHT;
					break;
				case center:
					// With vertical centering, center becomes Gravity.CENTER, which centers on
					// both axes.
					outValue = isVertical ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL;
					break;
			}
		}

		DebugLog.method(6, outValue);
		return outValue;
	}

	/**
	 * Gets the classification and option value for the selected data id.
	 *
	 * @param context   The context.
	 * @param classKey      Unique key to the class in config.json.
	 * @param selectedDataId   The value that is selected and stored in the database.
	 *
	 * @return The classification option value if found; otherwise the passed in value.
	 */
	public static String translateClassifications(Context context, String classKey, String selectedDataId)
	{
		DebugLog.method(5, context, classKey, selectedDataId);

		ClassOptionsTable classOptionsTable = new ClassOptionsTable(context, classKey);
		ConfigJsonClassOptionData classOptionData = classOptionsTable.queryTableByItemId(selectedDataId);
		if (classOptionData != null)
		{
			// An unmatched id is returned unchanged, so callers show the raw stored value.
			selectedDataId = classOptionData.mName;
		}

		DebugLog.method(6, selectedDataId);
		return selectedDataId;
	}

	/**
	 * Gets the classification(Image Login Field) value for the option value.
	 *
	 * @param context The context.
	 * @param classKey Unique key to the class in config.json.
	 * @param optionValue The value that is selected.
	 * @param itemValue The item value to look up.
	 *
	 * @return The class value as returned by the classifications table.
	 */
	protected static String translateImageClassifications(Context context, String classKey, String optionValue, String itemValue)
	{
		DebugLog.method(5, context, classKey, optionValue, itemValue);

		ClassificationsTable classesTable = new ClassificationsTable(context, classKey);
		itemValue = classesTable.getFolderImageData(optionValue, itemValue);

		DebugLog.method(6, itemValue);
		return itemValue;
	}

	/**
	 * Translates the type as found in config to the ComponentType enum
	 *
	 * @param type The string in config.json to form the enum for.
	 *
	 * @return The ComponentType that matches the string.
	 */
	protected static ComponentConstants.ComponentType getComponentType(String type)
	{
		DebugLog.method(5, type);

		ComponentConstants.ComponentType outType;
		try
		{
			// valueOf is case-sensitive and throws on null, so a null type or any name that is not
			// an exact constant becomes unknown.
			outType = ComponentConstants.ComponentType.valueOf(type);
		}
		catch (Exception ex)
		{
			outType = ComponentConstants.ComponentType.unknown;
		}

		DebugLog.method(6, outType);
		return outType;
	}

	/**
	 * Changes the color to be darker or lighter by the fraction.
	 *
	 * @param color Base color to change.
	 * @param fraction Fraction to shift by.
	 * @param lighter If {@code true}, adds the fraction amount; {@code false}, subtracts the fraction amount.
	 *
	 * @return Changed color in ARGB.
	 */
	public static int changeColor(int color, double fraction, boolean lighter)
	{
		DebugLog.method(5, color, fraction, lighter);

		double alpFraction;
		if (lighter)
		{
			// Every channel is scaled by the same factor. With fraction 0.25, a channel of 200
			// becomes 250 when lighter and 150 when darker; 255 made lighter gives 319 before
			// clamping.
			alpFraction = 1 + fraction;
		}
		else
		{
			alpFraction = 1 - fraction;
		}

		int red = (int)Math.round(Color.red(color) * alpFraction);
		int green = (int)Math.round(Color.green(color) * alpFraction);
		int blue = (int)Math.round(Color.blue(color) * alpFraction);

		// We don't want to go outside of the 0-255 range.
		if (red < 0)
		{
			red = 0;
		}
		else if (red > MAX_COLOR_VALUE)
		{
			red = MAX_COLOR_VALUE;
		}

		if (green < 0)
		{
			green = 0;
		}
		else if (green > MAX_COLOR_VALUE)
		{
			green = MAX_COLOR_VALUE;
		}

		if (blue < 0)
		{
			blue = 0;
		}
		else if (blue > MAX_COLOR_VALUE)
		{
			blue = MAX_COLOR_VALUE;
		}

		// Keep the alpha of the original color.
		int alpha = Color.alpha(color);
		// A channel that starts at 0 stays 0 after scaling, so a color with any zero channel, such
		// as pure red, always gets the gray below. A darkening fraction of 1 or more gives the
		// same result.
		if (red != 0 && blue != 0 && green != 0)
		{
			color = Color.argb(alpha, red, green, blue);
		}
		else
		{
			// If any channel is 0, fall back to a translucent gray.
			color = 0x33949494;
		}

		DebugLog.method(6, color);
		return color;
	}

	/**
	 * Creates a rounded rectangle shape drawable of the given color with the given corner radius.
	 *
	 * @param color The color for the drawable.
	 * @param cornerRadius The corner radius to use for the drawable.
	 *
	 * @return The new ShapeDrawable of the given color with rounded rectangle.
	 */
	public static Drawable getColoredShapeDrawable(int color, float cornerRadius)
	{
		// RoundRectShape takes an x and a y radius for each of the four corners, hence eight
		// values. A null inset gives a filled shape with no hole.
		float roundedRect[] = {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
		RoundRectShape rectShape = new RoundRectShape(roundedRect, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rectShape);
		drawable.getPaint().setColor(color);

		return drawable;
	}
}
