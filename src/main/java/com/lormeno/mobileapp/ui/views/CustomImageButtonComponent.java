package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The button can have an ImageView as well as the background color.<br><br>
 * A translucent overlay is set when pressed if {@code mBackgroundColorSelected} is not set.
 */
public class CustomImageButtonComponent extends CustomButtonComponent
{
	/** Selected color created if the selected color field is not set. */
	private int mSelectedColor = Color.WHITE;

	/** {@inheritDoc} */
	public CustomImageButtonComponent(Context context, int width, int height, int horizontalMargin, int verticalTopMargin)
	{
		super(context, width, height, horizontalMargin, verticalTopMargin);
	}

	/** {@inheritDoc} */
	public CustomImageButtonComponent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** {@inheritDoc} */
	public CustomImageButtonComponent(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/** {@inheritDoc} */
	public CustomImageButtonComponent(Context context, String datatType)
	{
		super(context, datatType);
	}

	/** {@inheritDoc} */
	public CustomImageButtonComponent(Context context, String type, String imageId, int width, int height)
	{
		super(context, type, imageId, width, height);
	}

	/** {@inheritDoc} */
	@Override
	protected void init()
	{
		// The on touch listener has to be overridden here so that this onTouch() will be used instead of the parent's.
		setOnTouchListener(new View.OnTouchListener()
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
					// The pressed look is chosen in this order: a selected image, then a fixed
					// gray overlay when the selected color is transparent, then an overlay derived
					// from the selected color.
					if (!TextUtils.isEmpty(mImageBackgroundSelectedUrl))
					{
						setupImage(mImageBackgroundSelectedUrl);
					}
					else if (mBackgroundColorSelected == Color.TRANSPARENT)
					{
						if (mOverlayView != null)
						{
							mOverlayView.setBackgroundColor(0x33949494);
						}
					}
					else
					{
						if (mOverlayView != null)
						{
							if (mSelectedColor <= 0)
							{
								// Color.WHITE is 0xFFFFFFFF, which is -1 as an int, so the first
								// press always derives the color. The result has alpha 33 (about
								// 13%) and is positive, so it is computed only once and later
								// selected-color changes are ignored.
								mSelectedColor = Color.argb(33, (mBackgroundColorSelected >> 16) & 0xff, (mBackgroundColorSelected >> 8) & 0xff, (mBackgroundColorSelected & 0xff));
							}

							mOverlayView.setBackgroundColor(mSelectedColor);
						}
					}
				}
				else
				{
					if (mOverlayView != null)
					{
						// Release undoes every pressed look: it clears the overlay and restores
						// the background color and the normal image.
						mOverlayView.setBackgroundColor(Color.TRANSPARENT);
					}

					// Unpressed
					setupBackground(mBackgroundColor);
					setupImage(mImageBackgroundUrl);
				}
				return false;
			}
		});
	}

	@Override
	protected void positionImage()
	{
		mImageView.resizeImage(mImageCrop);
	}
}
