package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.lormeno.mobileapp.ui.utilities.DateFormatter;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Text component that displays a date/time string formatted by {@code DateFormatter}.
 */
public class DateTimeTextView extends TextComponent
{

	/** {@inheritDoc} */
	public DateTimeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** {@inheritDoc} */
	public DateTimeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/** {@inheritDoc} */
	public DateTimeTextView(Context context, String dataType)
	{
		super(context, dataType);
	}

	/** {@inheritDoc} */
	public DateTimeTextView(Context context, String type, String imageId, int width, int height)
	{
		super(context, type, imageId, width, height);
	}

	/** {@inheritDoc} */
	public DateTimeTextView(Context context, int width, int height, int horizontalMargin, int verticalTopMargin)
	{
		super(context, width, height, horizontalMargin, verticalTopMargin);
	}


	/**
	 * Formats the passed in {@code isoDateString} and sets it as the component text.
	 *
	 * @param isoDateString Date string in iso format only to be parsed.
	 */
	@Override
	protected void translateDataFormat(String isoDateString)
	{
		DebugLog.method(7, isoDateString);

		// The raw ISO string is never displayed. The component shows whatever
		// DateFormatter.getDateTimeText returns for this view and string.
		setComponentText(DateFormatter.getDateTimeText(this, isoDateString));
	}
}
