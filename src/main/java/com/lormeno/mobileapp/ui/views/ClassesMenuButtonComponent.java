package com.lormeno.mobileapp.ui.views;

import android.content.Context;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 *	Button for the classes menu. It doesn't force
 *	its height and width, and switches its background
 *	image with the selected state.
 * 
 */
public class ClassesMenuButtonComponent extends CustomButtonComponent
{

    public ClassesMenuButtonComponent(Context context, String dataType, String mboid, int width, int height)
    {
        super(context, dataType, mboid, width, height);
    }
    
    @Override
	protected void init()
	{
    	// Replaces the base init entirely without calling super.init(); only this flag is set.
    	bForceHeightWidth = false;
	}
    
	@Override
	public void setButtonSelected(boolean selected)
	{
		DebugLog.method(7,
				selected, mImageBackgroundUrl, mImageBackgroundSelectedUrl, this );
		// The background image is switched before the base class handles the selected state.
		if ( selected)
		{
			setupImage( mImageBackgroundSelectedUrl);
		}
		else
		{
			setupImage( mImageBackgroundUrl );
		}
		super.setButtonSelected(selected);
	}
    
}/* END CLASS DEF */
