/*
 * Shows a checkbox toggle that supplies no click handler, by overriding the getClickListener hook
 * to return null. Each constructor only forwards its arguments to CheckboxToggleComponent.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Provides the functionality of the CheckboxToggleComponent without an OnClick event being set.
 */
public class DisplayCheckboxToggleComponent extends CheckboxToggleComponent
{
	/**
	 * {@inheritDoc}
	 */
	public DisplayCheckboxToggleComponent(Context context, String dataType)
	{
		super(context, dataType);
	}

	/**
	 * {@inheritDoc}
	 */
	public DisplayCheckboxToggleComponent(Context context, String type, String imageId, int width, int height)
	{
		super(context, type, imageId, width, height);
	}

	/**
	 * {@inheritDoc}
	 */
	public DisplayCheckboxToggleComponent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * {@inheritDoc}
	 */
	public DisplayCheckboxToggleComponent(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected View.OnClickListener getClickListener()
	{
		// Returning null here, instead of the parent's listener, is the only behaviour this
		// subclass changes.
		return null;
	}
}
