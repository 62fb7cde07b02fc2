/*
 * Builds a module screen's header and footer from the module's JSON config and slides them in and
 * out. set(type, dataSet) hides the old views and loads the configs named type plus "Header" and
 * type plus "Footer". It puts each resulting canvas view into the activity's view_header or
 * view_footer container, fills it with data, defaults and the click listener, and starts an enter
 * animation. The static sAnimateHeaderFooter flag, shared by every instance, picks the slide
 * direction for both entry and exit.
 */
package com.lormeno.mobileapp.modules.dcm.components;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.ColorUtils;

import org.json.JSONObject;

public class DCMHeaderFooter
{
	/**
	 * Values for sAnimateHeaderFooter: FORWARD_ANIMATION exits to the left and enters from the
	 * right; every other value, NO_ANIMATION and REVERSE_ANIMATION included, exits to the right
	 * and enters from the left.
	 */
	public static final int NO_ANIMATION = 0;
	public static final int FORWARD_ANIMATION = 1;
	public static final int REVERSE_ANIMATION = -1;
	
	/**
	 * Static, so one value is shared by all instances; a nonzero value forces animation even when
	 * the current module was opened from bottom navigation.
	 */
	public static int sAnimateHeaderFooter;
	
	private CanvasViewInterface headerViewLayout;
	private CanvasViewInterface footerViewLayout;
	private String mMboid;
	private JSONObject mModuleConfigJO;
	private View.OnClickListener mButtonListener;
	
	private ActivityBase mSmartActivity;

	/**
	 * Handed to setDefaultValues on every loaded header and footer view; the four-argument
	 * constructor sets it to an empty string.
	 */
	private String mSelectedItemGuid;
	
	/**
	 * Prefixes for the type argument of set; the lookup key appends the area, so "listView" reads
	 * the "listViewHeader" and "listViewFooter" configs.
	 */
	public static final String LIST_VIEW_PREFIX 		 = "listView";
	public static final String DETAIL_VIEW_PREFIX 		 = "detailView";
	public static final String EMPTY_LIST_VIEW_PREFIX   = "emptyListView";
	public static final String EMPTY_DETAIL_VIEW_PREFIX = "emptyDetailView";
	public static final String ITEM_SELECT_VIEW_PREFIX  = "itemSelectView";
	public static final String PG_LIST_VIEW_PREFIX	 = "photoGalleryListView";
	public static final String MENU_LIST_VIEW_PREFIX	 = "menuListView";
	
	public DCMHeaderFooter(ActivityBase smartActivity, String mboid, JSONObject moduleConfigJO,
			View.OnClickListener buttonListener)
	{
		this(smartActivity, mboid, "", moduleConfigJO, buttonListener);
	}
	
	public DCMHeaderFooter(ActivityBase smartActivity, String mboid, String selectedItemGuid,
			JSONObject moduleConfigJO, View.OnClickListener buttonListener)
	{
		mSmartActivity = smartActivity;
		mMboid = mboid;
		mModuleConfigJO = moduleConfigJO;
		mButtonListener = buttonListener;
		mSelectedItemGuid = selectedItemGuid;
		
		animateHeaderFooterExit(smartActivity);
	}
	
	public CanvasViewInterface getHeaderViewLayout()
	{
		return headerViewLayout;
	}
	
	public CanvasViewInterface getFooterViewLayout()
	{
		return footerViewLayout;
	}
	
	/**
	 * Animation is skipped only when the current module came from bottom navigation and the flag
	 * is 0. Views that are still null are left alone, and each cast requires the canvas view to be
	 * a RelativeLayout.
	 */
	public void animateHeaderFooterExit(Activity currentActivity)
	{
		if (!LaunchedModules.getInstance().isCurrentModuleFromBottomNav() || DCMHeaderFooter.sAnimateHeaderFooter != 0)
		{
			if (headerViewLayout != null)
	        {
				if (DCMHeaderFooter.sAnimateHeaderFooter == DCMHeaderFooter.FORWARD_ANIMATION)
				{
					AnimationUtilities.startViewExitAnimation(currentActivity, R.anim.slide_to_left, (RelativeLayout)headerViewLayout);
				}
				else
				{
					AnimationUtilities.startViewExitAnimation(currentActivity, R.anim.slide_to_right, (RelativeLayout)headerViewLayout);
				}
	        }
	
	        if (footerViewLayout != null)
	        {
	        	if (DCMHeaderFooter.sAnimateHeaderFooter == DCMHeaderFooter.FORWARD_ANIMATION)
	        	{
	        		AnimationUtilities.startViewExitAnimation(currentActivity, R.anim.slide_to_left, (RelativeLayout)footerViewLayout);
	        	}
	        	else
	        	{
	        		AnimationUtilities.startViewExitAnimation(currentActivity, R.anim.slide_to_right, (RelativeLayout)footerViewLayout);
	        	}
	        }
		}
	}
	
	/**
	 * Each area is rebuilt the same way: the old view is emptied and hidden, then the new one is
	 * loaded. If the config has no entry for that area, its container is emptied and set to GONE
	 * so the previous screen's header or footer does not stay visible.
	 */
	public void set(String type, ContentValues dataSet)
	{
		hideAndRemoveViews();
		
		boolean isCurrentModuleFromBottomNav = LaunchedModules.getInstance().isCurrentModuleFromBottomNav();
		
		removeView(headerViewLayout);
		headerViewLayout = loadHeaderFooterView(type, "Header");
		if (headerViewLayout != null)
		{
			RelativeLayout layout = (RelativeLayout)mSmartActivity.findViewById(R.id.view_header);
			// Clearing the container first keeps exactly one header in it; the cast requires
			// view_header to be a RelativeLayout.
			layout.removeAllViews();
			layout.addView(headerViewLayout.getView());
			layout.setVisibility(View.VISIBLE);
			// A null data set skips content values, so only the default values for the selected
			// item are applied.
			if (dataSet != null)
			{
				headerViewLayout.setContentValues(dataSet, false);
			}
			headerViewLayout.setDefaultValues(mSelectedItemGuid);
			if (mButtonListener != null)
			{
				headerViewLayout.setButtonListeners(mButtonListener);
			}
			
			if (!isCurrentModuleFromBottomNav || DCMHeaderFooter.sAnimateHeaderFooter != 0)
			{
				// Enter direction mirrors the exit: forward moves in from the right, anything else
				// from the left.
				if (DCMHeaderFooter.sAnimateHeaderFooter == DCMHeaderFooter.FORWARD_ANIMATION)
				{
					AnimationUtilities.startViewEnterAnimation(mSmartActivity, 
						(RelativeLayout)headerViewLayout, R.anim.slide_from_right);
				}
				else
				{
					AnimationUtilities.startViewEnterAnimation(mSmartActivity, 
						(RelativeLayout)headerViewLayout, R.anim.slide_from_left);
				}
			}
		}
		else
		{
			removeView(R.id.view_header);
		}
		
		removeView(footerViewLayout);
		footerViewLayout = loadHeaderFooterView(type, "Footer");
		if (footerViewLayout != null)
		{
			RelativeLayout layout = (RelativeLayout)mSmartActivity.findViewById(R.id.view_footer);
			layout.removeAllViews();
			layout.addView(footerViewLayout.getView());
			layout.setVisibility(View.VISIBLE);
			if (dataSet != null)
			{
				footerViewLayout.setContentValues(dataSet, false);
			}
			footerViewLayout.setDefaultValues(mSelectedItemGuid);
			if (mButtonListener != null)
			{
				footerViewLayout.setButtonListeners(mButtonListener);
			}
			
			if (!isCurrentModuleFromBottomNav || DCMHeaderFooter.sAnimateHeaderFooter != 0)
			{
				if (DCMHeaderFooter.sAnimateHeaderFooter == DCMHeaderFooter.FORWARD_ANIMATION)
				{
					AnimationUtilities.startViewEnterAnimation(mSmartActivity, 
						(RelativeLayout)footerViewLayout, R.anim.slide_from_right);
				}
				else
				{
					AnimationUtilities.startViewEnterAnimation(mSmartActivity, 
						(RelativeLayout)footerViewLayout, R.anim.slide_from_left);
				}
			}
		}
		else
		{
			removeView(R.id.view_footer);
		}
	}

	/**
	 * Used when an area has no config: the id must resolve to a RelativeLayout in the activity's
	 * current layout.
	 */
	private void removeView(int id)
	{
		RelativeLayout layout = (RelativeLayout)mSmartActivity.findViewById(id);
		layout.removeAllViews();
		layout.setVisibility(View.GONE);
	}

	/**
	 * Returns null when the module config has no entry for type plus area, such as
	 * "detailViewFooter". Theme sizes scale the usable screen: width 1.0 and height 0.1 on a 1080
	 * by 1800 usable area give a 1080 by 180 pixel view with theme.colorBg as its background.
	 */
	private CanvasViewInterface loadHeaderFooterView(String type, String area)
	{
		CanvasViewInterface view = null;
		
		ConfigJsonGeneralViewData data = ParseConfigDataUtils
				.parseMcdViewConfigFromModuleJO(mModuleConfigJO, type + area);
		
		if (data != null)
		{
			ConfigJsonThemeData theme = data.theme;
			
			int width = (int)(theme.width * AppConstants.USABLE_WIDTH);
			int height = (int)(theme.height * AppConstants.USABLE_HEIGHT);
			
			view = CanvasViewFactory.getView(mSmartActivity, mMboid, data, width,
					height, new ColorDrawable(ColorUtils.parseMCDColor(theme.colorBg)), false);
		}
		return view;
	}
	
	/**
	 * Acts on the canvas view itself, not its container; null or non-RelativeLayout views are
	 * skipped because instanceof is false for them.
	 */
	private void removeView(CanvasViewInterface view)
	{
		if (view instanceof RelativeLayout)
		{
			RelativeLayout layout = (RelativeLayout)view;
			layout.removeAllViews();
			layout.setVisibility(View.GONE);
		}
	}
	
	public void hideAndRemoveViews()
	{
		removeView(headerViewLayout);
		removeView(footerViewLayout);
	}
}
