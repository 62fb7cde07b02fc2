/*
 * Loads remote images into ImageViews through one lazily built Picasso instance shared by all
 * calls. The resource-id overloads create that instance on demand and skip null views or empty
 * URLs. The listener overload uses the instance as it is and forwards Picasso's result to an
 * optional listener.
 */
package com.tallatra.android.library.utilities.imagemanager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tallatra.android.library.utilities.debug.DebugLog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public final class ImageManager
{
	private static Picasso sPicasso;
	private ImageManager() {}
		
	public static interface ImageLoadListener
	{		
		public void onSuccess();		
		public void onError();
	}
	
	public static boolean init(Context context)
	{
		if (context == null)
			return false;
		
		if (sPicasso == null)
		{
			sPicasso = new Picasso.Builder(context).build();
		}
		
		return true;
	}
	
	public static void loadImage(ImageView imageView, String url, int errorResId)
	{
		if (imageView == null || TextUtils.isEmpty(url))
			return;
		
		// Passing the application context means the shared instance holds no reference to the
		// view's Activity.
		ImageManager.init(imageView.getContext().getApplicationContext());
		sPicasso.load(url)		
			.error(errorResId) 
            .into(imageView);
	}
	
	public static void loadImage(ImageView imageView, String url, int placeholderResId, int errorResId)
	{
		if (imageView == null || TextUtils.isEmpty(url))
			return;
		
		ImageManager.init(imageView.getContext().getApplicationContext());
		sPicasso.load(url)
			.placeholder(placeholderResId)
			.error(errorResId) 
            .into(imageView);
	}
	
	/**
	 * Requires init to have run first, because sPicasso is not created here; the image appears
	 * without a fade-in.
	 */
	public static void loadImage (ImageView img, String imageUrl, final ImageLoadListener listener)
	{
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "loadImage()", img, imageUrl, listener, "---");		
		
		Callback callBack = getCallBack(listener);
		sPicasso.load(imageUrl)
			.noFade()
            .into(img, callBack);		
	}
	
	/**
	 * Adapts Picasso's Callback to ImageLoadListener; with a null listener both callbacks only
	 * log.
	 */
	private static Callback getCallBack(final ImageLoadListener listener)
	{
		return new Callback()
		{
			@Override
			public void onSuccess()
			{
				if (DebugLog.isInDebugMode())
					DebugLog.v("+++", "onSuccess()", "---");
				
				if (listener != null)
				{					
					listener.onSuccess();
				}
				
			}
			
			@Override
			public void onError() 
			{
				if (DebugLog.isInDebugMode())
					DebugLog.v("+++", "onError()", "---");
				
				if (listener != null)
				{					
					listener.onError();
				}
				
			}
		};
	}
	
}
