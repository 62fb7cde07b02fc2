package com.lormeno.mobileapp.utilities.imagemanager.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Resize crop image view
 */
public class ResizeCropImageView extends AppCompatImageView
{

    /**
     * Matching in resizeImage is an exact, case-sensitive string switch, so callers must pass
     * these values exactly as written.
     */
    public static final String RESIZE_STRETCH = "RESIZE_STRETCH";
	public static final String RESIZE_FIT_CENTER = "resize_fit_center";
	public static final String RESIZE_CROP_CENTER = "resize_crop_center";
    public static final String RESIZE_CROP_START = "resize_crop_start";
	public static final String RESIZE_CROP_END = "resize_crop_end";

	// Resize type
	private String mResizeType;

    public ResizeCropImageView(Context context)
    {
        super(context);
    }

    public ResizeCropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ResizeCropImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Prepare ImageView's defined android:src based on a desired resize_type or action.
     *
     * @param resizeType desired resize type / image action.
     */
    public void resizeImage( String resizeType )
    {
		// Null or empty keeps the previous type. An unknown string is stored but leaves the scale
		// type unchanged.
		if ( !TextUtils.isEmpty( resizeType ) )
		{
			mResizeType = resizeType;
			switch ( mResizeType )
			{
				case RESIZE_STRETCH:
					setScaleType( ImageView.ScaleType.FIT_XY );
					break;
				case RESIZE_FIT_CENTER:
					setScaleType( ImageView.ScaleType.FIT_CENTER );
					break;
				case RESIZE_CROP_CENTER:
					setScaleType( ImageView.ScaleType.CENTER_CROP );
					break;
				case RESIZE_CROP_START:
				case RESIZE_CROP_END:
					// An image matrix only takes effect in MATRIX scale type. onLayout then
					// supplies the matrix.
					setScaleType( ImageView.ScaleType.MATRIX );
					break;
			}
		}
    }

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom )
	{
		super.onLayout( changed, left, top, right, bottom );

		// Calculate and position the image matrix when view has been updated (i.e. changed, setImageBitmap, etc.)
		if ( !TextUtils.isEmpty( mResizeType ) && ( mResizeType.equals( RESIZE_CROP_START ) || mResizeType.equals( RESIZE_CROP_END ) ) )
	    {
		    setImageResizeMatrix();
        }
    }

    /**
     * Set the matrix for the image based on desired resize type.
     */
    private void setImageResizeMatrix()
    {
        Drawable drawable = getDrawable();

        if ( drawable != null )
        {
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();

            float widthScale, heightScale;

            // Cross-multiplying compares aspect ratios without dividing. The scale is numerator
            // over denominator and makes the image cover the view. For example, a 400x200 drawable
            // in a 100x100 view: 40000 > 20000, so scale = 100/200 = 0.5. That gives 200x100,
            // which fills the height and overflows the width.
            if ( drawableWidth * viewHeight > viewWidth * drawableHeight )
            {
                widthScale = viewHeight;
                heightScale = drawableHeight;
            }
            else
            {
                widthScale = viewWidth;
                heightScale = drawableWidth;
            }
            // Get scale ratio
            float scale = widthScale / heightScale;

			switch ( mResizeType )
			{
				case RESIZE_CROP_START:
					setImageResizeCropStartMatrix( scale );
					break;
				case RESIZE_CROP_END:
					setImageResizeCropEndMatrix( viewWidth, viewHeight, drawableWidth, drawableHeight, scale );
					break;
            }
        }
    }

    /**
     * Resize crop start matrix.
     *
     * @param scale scale of image.
     */
    private void setImageResizeCropStartMatrix( float scale )
    {
        Matrix matrix = getImageMatrix();
        // Scales from the top-left, so any overflow is cut off at the right or bottom.
        matrix.setScale( scale, scale );
        setImageMatrix( matrix );
    }

    /**
     * Resize crop ending matrix.
     * @param viewWidth available container width space.
     * @param viewHeight available container height space.
     * @param drawableWidth width of drawable.
     * @param drawableHeight height of drawable.
     * @param scale scale of image.
     */
    private void setImageResizeCropEndMatrix( int viewWidth, int viewHeight, int drawableWidth, int drawableHeight, float scale )
    {
        // Left and top change based on the leftover space.
        float left = Math.abs( drawableWidth - viewWidth / scale );
        float top = Math.abs( drawableHeight - viewHeight / scale );

        // Takes the drawable's far end. In the example above, left = 400 - 100/0.5 = 200, so
        // source (200,0)-(400,200) fills the view.
        RectF imageRect = new RectF( left, top, drawableWidth, drawableHeight );
        RectF viewRect = new RectF( 0, 0, viewWidth, viewHeight );

        Matrix matrix = getImageMatrix();
        matrix.setRectToRect( imageRect, viewRect, Matrix.ScaleToFit.FILL );
        setImageMatrix( matrix );
    }
}
