/*
 * Fills the activity's options menu for one view type of the DCM config. It clears the menu, may
 * add an alert-preferences entry, and then builds a navigation button and a navigation view from
 * that view's navigation config. The navigation button passes through three methods that share
 * mMenuItem. buildNavigationMenu stores the item, buildMenuItemFromConfig sets a title and icon on
 * that same object, and downloadMenuIcon fetches a remote icon and later puts it on the item with
 * the same id in the action bar Menu. mMenuItem must therefore be assigned by buildNavigationMenu
 * before the other two run.
 */
package com.lormeno.mobileapp.modules.dcm.modulehelpers;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonNavigationViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.components.NavigationViewBuilder;
import com.lormeno.mobileapp.ui.views.image.SmartImageTask;
import com.lormeno.mobileapp.ui.views.image.SmartImageView;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public class FlexMenuItems {	
	protected SmartOptionsMenu mSmartMenu;
	protected SmartModuleActivity mSmartActivity;
	protected ConfigJsonDCMData mDCMConfigData;
	protected JSONObject mConfigJson;
	/**
	 * Navigation button item being built now; set by buildNavigationMenu, read by
	 * buildMenuItemFromConfig and downloadMenuIcon, so each new build replaces it.
	 */
	protected SmartOptionsMenuItem mMenuItem;
	/**
	 * Holds the configId constructor argument; forwarded as the mbo id to ModuleUtilities and
	 * NavigationViewBuilder.
	 */
	protected String mMboId;
	protected String mClassificationId;

	public FlexMenuItems(SmartModuleActivity smartActivity, SmartOptionsMenu smartMenu, ConfigJsonDCMData configData,
						 JSONObject configJson, String configId, String classificationId)
	{
		DebugLog.d("FlexMenuItems:");
		
		mSmartMenu = smartMenu;
		mSmartActivity = smartActivity;
		mDCMConfigData = configData;
		mConfigJson = configJson;
		mMboId = configId;
		mClassificationId = classificationId;
	}
	
	/**
	 * Rebuilds the menu from scratch for viewType; menu is the action bar Menu that is searched by
	 * id when a downloaded icon arrives. viewType must be a ViewType name, because
	 * generateViewData parses it with valueOf and an unknown name throws IllegalArgumentException.
	 */
	public void populateActionBarWithItems(Menu menu, String viewType, String recordId)
	{
		mSmartMenu.clearMenu();
		new SmartNavigationView(mSmartActivity).removeAllViews();

		// Null for view types without a config block, such as mapView or overlayView; then only
		// the alert entry can be added.
		ConfigJsonGeneralViewData viewData = FlexViewLauncher.generateViewData(mDCMConfigData, viewType);

		//Add alert prefs item only in case of root views.
		if (!FlexViewLauncher.DETAIL_VIEW.equals(viewType)
				&& !FlexViewLauncher.INPUT_VIEW.equals(viewType)
				&& mConfigJson != null && mConfigJson.has("customAlert"))
			mSmartMenu.appendItemToOptionsMenu(SmartOptionsMenu.AlertPrefs);

		//Add nav Button, nav View.
		if(viewData != null && viewData.mNavigationView != null)
		{
			if(viewData.mNavigationView.mNavButton != null)
				buildNavigationMenu(viewData.mNavigationView.mNavButton.base, viewData.mNavigationView.mNavButton.theme, menu, recordId, true);

			// Runs whenever a navigation config exists, even when it has no nav button.
			buildNavigationView(viewData, recordId);
		}
	}

	public void appendFlexLocationSettings()
	{
		mSmartMenu.appendItemToOptionsMenu(SmartOptionsMenu.FlexLocationSettings);
	}

	public void removeFlexLocationSettings()
	{
		mSmartMenu.removeItemFromOptionsMenu(SmartOptionsMenu.FlexLocationSettings);
	}

	public void buildNavigationView(ConfigJsonGeneralViewData viewData, String recordId)
	{
		ConfigJsonNavigationViewData navViewConfig = viewData.mNavigationView;
		// A missing or empty child list means no navigation view is built.
		if(navViewConfig.mChildDataArr != null && navViewConfig.mChildDataArr.length > 0)
		{
			NavigationViewBuilder navBuilder = new NavigationViewBuilder(mSmartActivity, mDCMConfigData, navViewConfig, mMboId, recordId, mClassificationId);
			navBuilder.buildNavigationMenu();
		}
	}

	/**
	 * showInActionbar goes straight to setShowAsAction; populateActionBarWithItems passes true.
	 */
	protected void buildNavigationMenu(ConfigJsonBaseData base, ConfigJsonThemeData themeData, Menu menu, String recordId, boolean showInActionbar)
	{
		DebugLog.method(7, base, themeData, menu, recordId, showInActionbar);
		mMenuItem = ModuleUtilities.getOptionsMenuFromDatatype(base.mDataType, mSmartActivity, mMboId, recordId);
		// A data type with no matching options item gives null, and nothing is added to the menu.
		if (mMenuItem != null)
		{
			// Gets back the same mMenuItem object after its title and icon are set; the item's
			// selected state decides which icon URL is used.
			mMenuItem = buildMenuItemFromConfig(base, themeData, mMenuItem.getIsSelected(), menu);

			DebugLog.d("showInActionbar=" + showInActionbar);
			mMenuItem.setShowAsAction(showInActionbar);
			mSmartMenu.appendItemToOptionsMenu(mMenuItem);
		}
	}

	private SmartOptionsMenuItem buildMenuItemFromConfig(ConfigJsonBaseData base, ConfigJsonThemeData themeData, boolean selected, Menu actionbarMenu)
	{
		DebugLog.method(7, base, themeData, selected, actionbarMenu);
		// Alias of the field, so every change below is made on mMenuItem itself.
		SmartOptionsMenuItem menuItem = mMenuItem;
		String text = base.mDisplayText;
		String imageUrl = null;

		if(text != null && text.length() > 0)
			menuItem.setTitle(text);
		else
			menuItem.setTitle("");

		imageUrl = themeData.imageIcon;

		//Show either the icon or the title, depending on the config.
		if(!base.mUseIcon)
			menuItem.setIconRes(0);
		else
			menuItem.setTitleRes(0);

		//Replace the icon resource with the downloaded image unless the url is empty.
		DebugLog.d("buildMenuItemFromConfig: iconImageUri=" + imageUrl);
		if(imageUrl != null && imageUrl.length() > 0)
		{
			// The downloaded image takes the place of any icon resource and is only set later, by
			// the download callback.
			menuItem.setIconRes(0);

			if(!selected)
				downloadMenuIcon(imageUrl, actionbarMenu);
			else
			{
				// A selected item uses the selected-icon URL instead; if that URL is empty,
				// nothing is downloaded and the item is left with no icon resource.
				imageUrl = themeData.imageIconSelected;
				if(imageUrl != null && imageUrl.length() > 0)
					downloadMenuIcon(imageUrl, actionbarMenu);
			}
		}
		return menuItem;
	}

	/**
	 * Uses a new SmartImageView as a loader: when it reports completion, its drawable becomes the
	 * icon of the menu item whose id is captured here.
	 */
	protected void downloadMenuIcon(String imageUrl, final Menu menu)
	{
		DebugLog.method(7, imageUrl, menu);
		final SmartImageView iconImage = new SmartImageView(mSmartActivity);
		//Save the id before the download starts.
		final int menuItemId = mMenuItem.getItemId();
		// A later buildNavigationMenu call can replace mMenuItem before onComplete runs, so the
		// callback uses the saved id and not the field.
		iconImage.setImageUrl(imageUrl, new SmartImageTask.OnCompleteListener() {
			public void onComplete()
			{
				// A null menu or an id not found in it leaves the icon unchanged.
				if(menu != null)
				{
					MenuItem mItem = menu.findItem(menuItemId);
					Drawable d = iconImage.getDrawable();

					if(mItem != null)
						mItem.setIcon(d);
				}
			}
		});
	}
}
