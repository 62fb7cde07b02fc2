package com.lormeno.mobileapp.dialogs;

import android.view.LayoutInflater;
import android.view.View;

import com.lormeno.mobileapp.activities.SmartModuleActivity;

/**Extends the base AlertBase object.
 *
 */
public class SmartAlertBase extends AlertBase
{
	protected	SmartModuleActivity	mSmartActivity	= null;
	protected	View		mAlertDlgView		= null;
	protected 	LayoutInflater	mInflater;

	/**
	 * 
	 * @param activity
	 * @param li_layout - may be 0 for no layout resource
	 * @param title - may be 0 for no title
	 * @param drawable - may be 0 for no icon
	 */
    public SmartAlertBase(SmartModuleActivity activity, int li_layout, int title, int drawable)
    {
        super(activity);
        mSmartActivity 	= activity;
        mInflater		= mActivity.getLayoutInflater();
        
        // 0 means no layout, and mAlertDlgView then stays null. SearchAlert reads it
        // unconditionally, so it needs a layout.
        if( li_layout > 0 )
        {
	        mAlertDlgView	= mInflater.inflate(li_layout, null);
	        mBuilder.setView(mAlertDlgView);
        }
        
        if( title > 0 )
        	mBuilder.setTitle(title);
        if( drawable > 0 )
        	mBuilder.setIcon(drawable);

        // The dialog is created once here. Builder changes made after construction do not reach
        // mAlertDlg.
        mAlertDlg	= mBuilder.create();
    }
	
	
}
