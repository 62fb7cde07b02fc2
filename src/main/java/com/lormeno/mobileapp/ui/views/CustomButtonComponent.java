package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Component that creates a View with a TextView in the center of it.<br>
 * When pressed(touched down) the background will temporarily change to the selected color. If no selected color,
 *      a darker shade of the background color is used.<br>
 * When unpressed(finger goes up), the background color returns to the background color.
 */
public class CustomButtonComponent extends TextComponent
{
	/** Fraction used to darken the pressed background and as the alpha of a disabled opt-in button. */
	public static final double FRACTION = .25;

	/** Disabled color. */
	public static final int BUTTON_DISABLED_COLOR = 0x5AABABAB;

	/** The transparent overlay covers the underlying ImageView entirely and is used for active/inactive button states. */
	protected View mOverlayView;

	/** If the button is enabled or not. */
	protected boolean mEnabled;


	/** {@inheritDoc} */
	public CustomButtonComponent(Context context, int width, int height, int horizontalMargin, int verticalTopMargin)
	{
		super(context, width, height, horizontalMargin, verticalTopMargin);
	}

	/** {@inheritDoc} */
	public CustomButtonComponent(Context context, String type, String imageId, int width, int height)
	{
		super(context, type, imageId, width, height);
	}

	/** {@inheritDoc} */
	public CustomButtonComponent(Context context, String datatType)
	{
		super(context, datatType);
	}

	/** {@inheritDoc} */
	public CustomButtonComponent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** {@inheritDoc} */
	public CustomButtonComponent(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Override so that the overlay View can be set.
	 *
	 * {@inheritDoc}
	 */
	@Override
	protected void initializeComponent()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "initializeComponent()", "---");
		}

		super.initializeComponent();

		if (mOverlayView == null)
		{
			// Created only once, so repeated initialization does not stack overlays. It fills the
			// component and is brought to the front so its tint covers the text and the image.
			mOverlayView = new View(mContext);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			addView(mOverlayView, layoutParams);
			bringChildToFront(mOverlayView);
		}
		// Padding is reapplied on every call, so padding changes reach the overlay too.
		mOverlayView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);

		// Calling the inactive overlay in case this needs to change for inactive buttons.
		resetButtonOverlay();
	}

	/** {@inheritDoc} */
	@Override
		protected void init()
	{
		// This touch listener is installed at construction, so pressed feedback works before
		// setComponentEnabled is ever called.
		bForceHeightWidth = true;

		// Enabled by default.
		mEnabled = true;
		setupOnTouchListener(true);
	}

	private void resetButtonOverlay()
	{
		mOverlayView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
	}

	private void setupOnTouchListener(boolean addListener)
	{
		if (addListener)
		{
			setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					int eventAction = event.getAction();
					// Pressed: down, move or hover events.
					if ((eventAction == MotionEvent.ACTION_DOWN) || (eventAction == MotionEvent.ACTION_MOVE)
						|| (eventAction == MotionEvent.ACTION_HOVER_ENTER) || (eventAction == MotionEvent.ACTION_HOVER_EXIT)
						|| (eventAction == MotionEvent.ACTION_HOVER_MOVE))
					{
						// Zero means no selected color was configured. The background is darkened
						// by FRACTION instead, so a channel of 200 becomes 150.
						if (mBackgroundColorSelected == 0)
						{
							setupBackground(ComponentUtilities.changeColor(mBackgroundColor, FRACTION, false));
						}
						else
						{
							setupBackground(mBackgroundColorSelected);
						}
					}
					else
					{
						// Unpressed
						setupBackground(mBackgroundColor);
					}

					// Returning false leaves the event unconsumed, so click handling still runs
					// after the color change.
					return false;
				}
			});

		}
		else
		{
			setOnTouchListener(null);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void setTextGravity()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "setTextGravity()", "---");
		}

		if (mTextView != null)
		{
			// Buttons always center text vertically. Only the horizontal position follows
			// mTextAlignment.
			mTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, true));
		}

	}

	/** {@inheritDoc} */
	@Override
	protected void updateComponentData(Object data)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "updateComponentData()", data, "---");
		}

		// Possible for the component to get data before initializeComponent gets called.
		if (mTextView == null)
		{
			initializeComponent();
		}

		String buttonText = "";
		// Short circuit for setting the data to avoid loading unnecessary data.
		if (data instanceof String)
		{
			// A plain String is shown as it is and leaves mContentValue untouched. Data that is
			// neither a String nor ConfigJsonBaseData leaves the text empty.
			buttonText = (String)data;
			setComponentText(buttonText);
			return;
		}

		if (data instanceof ConfigJsonBaseData)
		{
			ConfigJsonBaseData componentData = (ConfigJsonBaseData)data;
			buttonText = getTextFromConfig(componentData);
		}

		mTextView.setText(buttonText);
	}

	/**
	 * Returns the display text of the passed in {@code configData} and stores it as the content value.<br>
	 * If there is no display text, returns the placeholder text.
	 *
	 * @param configData The inflated values that are based on the config.json.
	 *
	 * @return The text that can be displayed on the TextView of this component.
	 */
	protected String getTextFromConfig(ConfigJsonBaseData configData)
	{
		String buttonText;

		// Only real display text is stored as the content value. Placeholder text is shown, but
		// mContentValue keeps its previous value.
		if (TextUtils.isEmpty(configData.mDisplayText))
		{
			buttonText = configData.mPlaceholderText;
		}
		else
		{
			mContentValue = configData.mDisplayText;
			buttonText = configData.mDisplayText;
		}

		return buttonText;
	}

	@Override
	protected void positionImage()
	{
		mImageView.resizeImage(mImageCrop);
	}

	@Override
	protected String getDisplayTextFromData(ConfigJsonBaseData data)
	{
		String displayText = super.getDisplayTextFromData(data);
		if (TextUtils.isEmpty(displayText))
		{
			displayText = data.mLabel;
		}
		return displayText;
	}

	@Override
	public void setButtonSelected(boolean isSelected)
	{
		if (isSelected)
		{
			// Needs mTextView, so the component must be initialized before this is called.
			setupBackground(mBackgroundColorSelected);
			mTextView.setTextColor(mTextSelectedColor);
		}
		else
		{
			setupBackground(mBackgroundColor);
			mTextView.setTextColor(mTextColor);
		}
		setSelected(isSelected);
	}

	@Override
	public void setComponentEnabled(boolean isEnabled)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "setEnabled()", isEnabled, "---");
		}

		// The flag, touch feedback, overlay look and click listener change together, so a disabled
		// button neither changes color on touch nor gets its click listener.
		this.mEnabled = isEnabled;
		setupOnTouchListener(isEnabled);
		setActive(isEnabled);
		if (isEnabled)
		{
			resetOnClickListener();
		}
		else
		{
			removeOnClickListener();
		}
	}

	@Override
	public boolean isEnabled()
	{
		// Returns this component's own flag, not the View enabled state. It is true by default
		// until setComponentEnabled(false) is called.
		return mEnabled;
	}

	/**
	 * Sets the active/inactive look of the button for the overlay that forms the button color.<br>
	 * Override this region if a different active/inactive state is necessary for the button overlay.
	 *
	 * @param isActive {@code true} if the button is to be active, else {@code false} to make it inactive.
	 */
	private void setActive(boolean isActive)
	{
		if (isActive)
		{
			if (ComponentConstants.ComponentType.btn_optin_submit.name().equalsIgnoreCase(mDataType))
			{
				setAlpha(1f);
				if (mImageView != null)
				{
					mImageView.setAlpha(1f);
				}

				if (mTextView != null)
				{
					mTextView.setAlpha(1f);
				}
			}
			else
			{
				resetButtonOverlay();
			}
		}
		else
		{
			if (ComponentConstants.ComponentType.btn_optin_submit.name().equalsIgnoreCase(mDataType))
			{
				// Alpha compounds from parent to child, so only the parent is faded and the
				// children stay at full alpha to appear at 0.25 opacity.
				setAlpha((float)FRACTION);
				if (mImageView != null)
				{
					mImageView.setAlpha(1f);
				}

				if (mTextView != null)
				{
					mTextView.setAlpha(1f);
				}
			}
			else
			{
				// Other button types keep full opacity and get a gray tint over the whole button
				// instead.
				mOverlayView.setBackgroundColor(BUTTON_DISABLED_COLOR);
			}
		}
	}

	@Override
	public void clear()
	{

	}
}
