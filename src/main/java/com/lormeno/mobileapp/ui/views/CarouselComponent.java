/*
 * Hosts a carousel fragment inside this view. Given child config data while its context is a
 * SmartModuleActivity, it reads the app block target and theme, and looks up or creates a
 * container id stored per mboid. It makes that id this view's id, then adds a CarouselModule
 * fragment to it through the activity's support fragment manager.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.carousel.CarouselModule;
import com.lormeno.mobileapp.config_json.ConfigJsonAppBlockTargetData;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CarouselComponent extends ViewComponent
{
	public CarouselComponent(Context context, String dataType, String mboid,
			int width, int height)
	{
		super(context, dataType, mboid, width, height);
	}
	
	public CarouselComponent(Context context, String dataType)
	{
		super(context, dataType);
	}

	public CarouselComponent(Context context, int positionx, int positiony,
			int width, int height)
	{
		super(context, positionx, positiony, width, height);
	}

	public CarouselComponent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CarouselComponent(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void initializeComponent()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "initializeComponent()", "---");
		}
		// Replaces the inherited initialization entirely, so only the tag is set here.
		setTag(ComponentConstants.CAROUSEL_FRAGMENT_TAG);
	}

	@Override
	protected void updateComponentData(Object obj)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "updateComponentData()", obj, "---");
		}
		// Any other data type, or a context that is not a SmartModuleActivity, is ignored; the
		// activity is needed for its fragment manager.
		if (obj instanceof ConfigJsonChildData
				&& this.mContext instanceof SmartModuleActivity)
		{
			SmartModuleActivity activity = (SmartModuleActivity)this.mContext;
			ConfigJsonChildData data = (ConfigJsonChildData)obj;
			// Both mAppBlockTarget and theme are dereferenced directly, so each must be non-null
			// in the child data.
			ConfigJsonAppBlockTargetData target = data.mAppBlockTarget;
			this.mModuleLink = target.id;	
			this.mMboid = target.mboid;
			String configUrl = target.configurl;
			
			ConfigJsonThemeData theme = data.theme;
			double height = theme.height;
			double width = theme.width;
			
			int containerId = SettingsPrefs.getCarouselModuleContainerId(this.mContext, mMboid);
			
			// A stored id of zero or less means none has been saved for this mboid yet. A fresh id
			// is generated and saved, so later builds of the same carousel reuse it.
			if(containerId <= 0)
			{
				containerId = AppUtility.getValidViewId(activity);
				SettingsPrefs.setCarouselModuleContainerId(mContext, mMboid, containerId);
			}
			

			// The view must carry the container id before the transaction adds the fragment to
			// that id.
			setId(containerId);
			
			
			
			// If any of the three values is null, no fragment is added and the view stays empty.
			if (mModuleLink != null && mMboid != null && configUrl != null)
			{
				CarouselModule fragment = CarouselModule.newInstance(mModuleLink,
						mMboid, configUrl, width, height);
				if (DebugLog.isInDebugMode()) {
					DebugLog.d("Container Id", containerId); 
				} 
				FragmentTransaction ft = activity.getSupportFragmentManager()
						.beginTransaction();
				
				ft.add(containerId, fragment);
				// Allows the commit even after the activity has saved its state, at the cost of
				// the transaction possibly not being restored.
				ft.commitAllowingStateLoss();
			}
		}

	}
}
