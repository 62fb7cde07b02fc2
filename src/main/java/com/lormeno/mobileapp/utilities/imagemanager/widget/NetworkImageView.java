package com.lormeno.mobileapp.utilities.imagemanager.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;
import com.lormeno.mobileapp.utilities.imagemanager.RoundedCornersDrawable;

import java.io.File;

/**
 * Image view extension that supports project resource,drawable or network URL images
 */
public class NetworkImageView extends ResizeCropImageView
{
    public static final String HTTP = "http";
    private Context mContext;

    // Calculated minimum required w  h for target view
    private int mMinimumWidth;
    private int mMinimumHeight;

	// Currently active load local image task
    private LoadLocalImageTask mLoadLocalImageTask;

    // Allow user to assign corner radius in dp to a loaded "resource" image.
    private float mRoundedCornerRadius;
    // Flag to indicate a resource image for preventing load errors to be appear.
    private boolean bResourceImage;
    // Flag to indicate when rounded corners are successfully done setting the image.
    private boolean bRounded;

    private ImageManager.ImageLoadListener mImageLoadCallback;

    public NetworkImageView( Context context )
    {
        super( context );
        mContext = context;
    }

    public NetworkImageView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        mContext = context;
    }

    public NetworkImageView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        mContext = context;
    }

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom )
	{
		super.onLayout( changed, left, top, right, bottom );

		// Rounds a resource image whose rounding was put off because the view had no size yet.
		// bRounded limits this to once per image.
		if ( mRoundedCornerRadius > 0 && bResourceImage && !bRounded )
		{
			if ( DebugLog.isInDebugMode() )
				DebugLog.d( "onLayout() - rounding corners." );
			roundResourceImage();
		}
	}

    /**
     * Apply rounded corners to an ImageView set with a drawable resource
     *
     * @param resId       resource id
     * @param cornerRadius radius in pixels
     */
    public void setImageResource( int resId, float cornerRadius )
    {
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "setBackgroundResource()", resId, cornerRadius, "---" );

        mRoundedCornerRadius = cornerRadius;
        bResourceImage = true;
        bRounded = false;
        setImageResource( resId );

        // check to see if minimum width and heights are available
        if ( ( mMinimumWidth > 0 && mMinimumHeight > 0 ) || ( getMeasuredWidth() > 0 && getMeasuredHeight() > 0 ) )
        {
            // Rounds right away only when a size is known; otherwise onLayout does it.
            roundResourceImage();
        }
    }

	/**
	 * Convert resource image to rounded image
	 */
    private void roundResourceImage()
    {
	    try
	    {
		    Object drawable = getDrawable();
		    roundImageCorners( drawable, mRoundedCornerRadius );
	    }
	    catch ( Exception e )
	    {
			DebugLog.ex( e );
	    }
	    catch ( OutOfMemoryError e )
	    {
			DebugLog.ex( e );
	    }
    }

    /**
     * Load image URL without callback
     *
     * @param url representing a webimage or project resource name
     */
    public void loadImage( String url )
    {
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "loadImage(url)", url, "---" );
        loadImage( url, 0, null );
    }

    /**
     * Load image URL with callback
     *
     * @param url representing hex url or resource name
     * @param imageLoadCallback
     */
    public void loadImage( final String url, ImageManager.ImageLoadListener imageLoadCallback )
    {
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "loadImage(url, callback)", url, imageLoadCallback, "---" );
        loadImage( url, 0,imageLoadCallback );
    }

    /**
     * Load URL pictures from server or resource images
     *
     * @param url               representing a webimage or project drawable resource name
     * @param roundedCornerRadius dimen number representing radius
     * @param imageLoadCallback callback if operation was successful or not
     */
    public void loadImage( final String url, final int roundedCornerRadius, ImageManager.ImageLoadListener imageLoadCallback )
    {
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "loadImage(url, roundedCornerRadius)", url, roundedCornerRadius, "---" );

        mRoundedCornerRadius = roundedCornerRadius;
        mImageLoadCallback = imageLoadCallback;
        // Routing: null, empty or anything starting with "http" (any case, including https) goes
        // to the manager. Other text with no "/" is a drawable name. Anything else is parsed as a
        // Uri. An empty string clears the image and never calls the callback.
        if ( !TextUtils.isEmpty( url ) && !url.toLowerCase().startsWith(HTTP) )
        {
            if ( !url.contains( "/" ) )
            {
                // if no protocol header - assume project resource
                int resId = ImageUtils.getDrawableFromProject( mContext, url );
				setImageResource( resId, mRoundedCornerRadius );
				// Called synchronously, right after the resource is set; a resId of 0 reports an error.
				if ( mImageLoadCallback != null )
				{
					if ( resId == 0 )
						mImageLoadCallback.onError();
					else
						mImageLoadCallback.onSuccess();
				}
            }
            else
            {
				// Uri loads ignore their radius argument. Rounding in onPostExecute uses
				// mRoundedCornerRadius, which was set above.
				loadImage( Uri.parse( url ), mImageLoadCallback );
            }
        }
        else
        {
            // load network image
            loadImageFromManager( url, mRoundedCornerRadius, mImageLoadCallback );
        }
    }

	/**
	 * Load image using a Bitmap set to desired corner radius with a pre-existing bitmap.
	 *
	 * @param bitmap           image source
	 * @param cornerRadius round to corner radius for image
	 */
	public void loadImage( Bitmap bitmap, float cornerRadius )
	{
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "loadImage(bitmap, roundedCornerRadius)", bitmap, cornerRadius, "---" );
		bRounded = false;
		mRoundedCornerRadius = cornerRadius;
		bResourceImage = true;
		if ( ( mMinimumWidth > 0 && mMinimumHeight > 0 ) || ( getMeasuredWidth() > 0 && getMeasuredHeight() > 0 ) )
		{
			roundImageCorners( bitmap, cornerRadius );
		}
		else
		{
			setImageBitmap( bitmap );
		}
	}

    /**
     * Load image from file/resource
     *
     * @param imageUri resource/file in project
     */
    public void loadImage( final Uri imageUri )
    {
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( 7, "loadImage(uri)", imageUri );
        loadImage( imageUri, null );
    }

    /**
     * Load image from file/resource
     *
     * @param imageUri resource/file in project
     * @param imageLoadCallback callback for image load completion
     */
    public void loadImage( final Uri imageUri, ImageManager.ImageLoadListener imageLoadCallback )
    {
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( 7, "loadImage(uri)", imageUri );
        mImageLoadCallback = imageLoadCallback;
        // clear existing image
        setImageDrawable( null );

        loadImageFromManager( imageUri, 0, imageLoadCallback );
    }

    /**
     * Load image using ImageManager
     *
     * @param resource          url or resource
     * @param roundedCornerRadius pass in 0 if not being rounded
     * @param imageLoadCallback optional completion callback
     */
    private void loadImageFromManager( Object resource, float roundedCornerRadius, ImageManager.ImageLoadListener imageLoadCallback )
    {
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "loadImageFromManager()", resource, imageLoadCallback, "---" );
        setImageDrawable( null );

        if ( resource == null )
            return;

        // Runs before the new load starts, so any cancellation applies only to earlier requests
        // for this view.
        cancelImage();

        try
        {
            if ( resource instanceof String && !TextUtils.isEmpty( ( String ) resource ) )
            {
                if ( mLoadLocalImageTask != null )
                    mLoadLocalImageTask.cancel( true );
                // Use image manager to check if url exists in memory or disk
                ImageManager.loadImage( this, ( String ) resource, mMinimumWidth, mMinimumHeight, roundedCornerRadius, imageLoadCallback );
                // Rounding was handed to ImageManager. Marking it done stops onLayout and
                // roundImageCorners from rounding the result again.
                bRounded = true;
            }
            else
            {
                loadLocalImage( resource );
            }
        }
        catch ( OutOfMemoryError e )
        {
			DebugLog.ex( e, "Uh-oh, Out of Memory" );
            // The image stays cleared and no callback fires.
            ImageManager.trimMemoryCache();
        }
    }

    public void cancelImage()
    {
        ImageManager.cancelRequest( this );
    }

    /**
     * Load target image from local storage
     */
    private void loadLocalImage( Object resource )
    {
        // A cancelled AsyncTask does not run onPostExecute, so an older local load cannot
        // overwrite a newer one.
        if ( mLoadLocalImageTask != null )
            mLoadLocalImageTask.cancel( true );

        // check for URL image request
        if ( resource != null )
        {
	        String src = null;
            // Only File and Uri give a path; any other type is ignored and no callback fires.
            if ( resource instanceof File )
            {
	            src = (( File ) resource).getPath();
            }
            else if ( resource instanceof Uri )
            {
	            src = resource.toString();
            }

	        if ( !TextUtils.isEmpty( src ) )
	        {
                // Open up a asynchronous task to load local image
		        mLoadLocalImageTask = new LoadLocalImageTask();
		        // Must be called on the UI thread.
		        mLoadLocalImageTask.execute( src );
            }
        }
    }

    /**
     * Asynchronously loads local image bitmap from disk.
     */
    private class LoadLocalImageTask extends AsyncTask<String, Void, Bitmap>
    {
        @Override
        protected Bitmap doInBackground( String... params )
        {
            if ( DebugLog.isInDebugMode() )
                DebugLog.v( "+++", "doInBackground()", params, "---" );
            Bitmap bitmap = null;
            try
            {
				// The requested size is the view's current size, read off the UI thread. Both
				// values are 0 before layout.
				bitmap = ImageManager.decodeSampledBitmapFromFile( mContext, params[ 0 ], getWidth(), getHeight() );
            }
            catch ( OutOfMemoryError ignore )
            {
				// A null result is reported through onError below.
				DebugLog.ex( ignore );
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute( Bitmap result )
        {
            if ( mRoundedCornerRadius > 0 )
            {
				loadImage( result, mRoundedCornerRadius );
            }
            else
            {
                setImageBitmap( result );
            }

            if ( mImageLoadCallback == null )
                return;

            if ( result != null )
            {
                mImageLoadCallback.onSuccess();
            }
            else
            {
                mImageLoadCallback.onError();
            }
        }
    }

    /**
     * Applies rounded corners to a target view
     *
     * @param bitmapOrDrawable Bitmap or Drawable
     * @param cornerRadius       DP of corner radius
     */
    private void roundImageCorners( Object bitmapOrDrawable, float cornerRadius )
    {
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "roundImageCorners()", bitmapOrDrawable, cornerRadius, "---" );

		// A negative radius is ignored; 0 still builds a drawable.
		if ( bitmapOrDrawable == null || mContext == null || cornerRadius < 0 )
			return;

		// Check if this view has already set a min width and min height
	    int minWidth = mMinimumWidth;
	    int minHeight = mMinimumHeight;

		DebugLog.d( "Minimum", minWidth, minHeight );

		// Each dimension falls back to the measured size separately.
		if ( minWidth == 0 )
	    {
		    minWidth = getMeasuredWidth();
	    }
	    if ( minHeight == 0 )
	    {
		    minHeight = getMeasuredHeight();
	    }

	    DebugLog.d( "Rounded corners", minWidth, minHeight );

	    RoundedCornersDrawable rounded = null;
	    // Callers must clear bRounded before passing a new image, or nothing is applied.
	    if ( minWidth > 0 && minHeight > 0 && !bRounded )
	    {
		    // set the drawable's corners
		    try
		    {
			    // Convert to local drawable first.
				if ( bitmapOrDrawable instanceof Drawable )
				{
					rounded = new RoundedCornersDrawable( mContext, ( Drawable ) bitmapOrDrawable,
						minWidth, minHeight, cornerRadius );
				}
				else if ( bitmapOrDrawable instanceof Bitmap )
				{
					Bitmap bitmap = ( Bitmap ) bitmapOrDrawable;
					// A bitmap uses its own dimensions; a drawable uses the view's minimum or
					// measured size.
					rounded = new RoundedCornersDrawable( mContext, bitmap, bitmap.getWidth(), bitmap.getHeight(),
						cornerRadius );
				}
		    }
		    catch ( OutOfMemoryError ignore )
		    {
			    DebugLog.ex( ignore );
		    }
		}

		DebugLog.d( rounded );

		if ( rounded != null )
		{
			// Set before setImageDrawable, so a layout it triggers sees the image as already
			// rounded and does not round it again.
			bRounded = true;
		    setImageDrawable( rounded );
		}
    }

    /**
     * Set the minimum width for the width of this image view
     *
     * @param minWidth in pixels
     */
    @Override
    public void setMinimumWidth(int minWidth) {
		// 0 means roundImageCorners falls back to the measured width. The value is also sent to
		// ImageManager as the request width.
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "setMinimumWidth()", minWidth, "---" );
        // cache the minimum width
        this.mMinimumWidth = minWidth;
        // set the minimum width
        super.setMinimumWidth(minWidth);
    }

    /**
     * Set the minimum height for the height of this image view
     *
     * @param minHeight in pixels
     */
    @Override
    public void setMinimumHeight(int minHeight) {
		if ( DebugLog.isInDebugMode() )
			DebugLog.v( "+++", "setMinimumHeight()", minHeight, "---" );
        // cache the minimum height
        this.mMinimumHeight = minHeight;
        // set the minimum height
        super.setMinimumHeight(minHeight);
    }
}
