package com.lormeno.mobileapp.pages.menu;

import android.content.ContentValues;
import android.view.Menu;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTChild;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTNavigationView;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPageObj;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexMenuItems;
import com.lormeno.mobileapp.pages.PageUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Fills the options menu and the page's navigation view from one page's REST configuration.
 */
public class PageMenuItems extends FlexMenuItems {

	ConfigRESTPageObj mPageConfig;
	ContentValues mPageContentValues;

	public PageMenuItems(final SmartModuleActivity smartActivity,
						 final SmartOptionsMenu smartMenu, ContentValues values) {
		super(smartActivity, smartMenu, null, null, null, null);
		mPageContentValues = values;
	}

	public void populateActionBarWithItems(final Menu menu, final String guid, final ConfigRESTPageObj pageConfig) {
		DebugLog.method(7, menu, guid, pageConfig);

		// Clear first so that repeated calls for the same menu do not append duplicate items.
		mSmartMenu.clearMenu();

		mPageConfig = pageConfig;
		new SmartNavigationView(mSmartActivity).removeAllViews();

		// A null config, or one with no navigationView, leaves the menu cleared with nothing
		// added.
		if (mPageConfig != null) {
			if (mPageConfig.navigationView != null) {
				ConfigRESTNavigationView configRESTNavigationView = mPageConfig.navigationView;
				ConfigBaseAndTheme navButton = configRESTNavigationView.navButton;

				DebugLog.d(navButton);
				if (navButton != null) {
					// The nav button always goes to the action bar here (showInActionBar is true).
					buildNavigationMenu(navButton.base, navButton.theme, menu, guid, true);
				}

				buildNavigationView(mPageConfig);
			}
		}
	}


	@Override
	protected void buildNavigationMenu(final ConfigJsonBaseData data, final ConfigJsonThemeData theme,
									   final Menu menu, String guid, final boolean showInActionBar) {
		DebugLog.method(7, data, theme, menu, guid, showInActionBar);

		// The item is chosen by the button's data type. When no item maps to it, nothing is
		// appended.
		mMenuItem = ModuleUtilities.getOptionsMenuFromDatatype(
				(data).mDataType, mSmartActivity, mMboId, guid);

		if (mMenuItem != null) {
			DebugLog.d("showInActionbar=" + showInActionBar);
			mMenuItem.setShowAsAction(showInActionBar);
			mSmartMenu.appendItemToOptionsMenu(mMenuItem);
		}
	}



	/**
	 * Builds the navigation view for the page. If the navigation view has no children, a single child
	 * is created from the navButton when it is shareable or a fastfill/netverify button.
	 */
	public void buildNavigationView(final ConfigRESTPageObj pageConfig) {

		DebugLog.method(7, pageConfig);

		ConfigRESTChild[] children = pageConfig.navigationView.childrenArr;

		if (children == null) { //there's no children for the pulldown menu, see if we need to make a button
			// Shareable is checked before fastfill/netverify. Either way the single child takes
			// the navButton's base data but the navigationView's theme, not the navButton's own
			// theme.
			if (PageUtilities.hasNavButtonShareable(pageConfig)) {
				//the dropdown button needs to convert to share; create the config data from the navButton
				children = new ConfigRESTChild[]{new ConfigRESTChild(pageConfig.navigationView.navButton.base, pageConfig.navigationView.theme, null)};
			} else if (PageUtilities.hasNavButtonFastfillNetverify(pageConfig)) {
				//the dropdown button needs to convert to fastfill; create the config data from the navButton
				children = new ConfigRESTChild[]{new ConfigRESTChild(pageConfig.navigationView.navButton.base, pageConfig.navigationView.theme, null)};
			}
		}

		// An empty array builds nothing, the same as null.
		if (children != null && children.length > 0) {
			// Write the children back into the page config, because the builder reads childrenArr
			// from there.
			pageConfig.navigationView.childrenArr = children;
			new PageNavigationViewBuilder(mSmartActivity, pageConfig, mPageContentValues).buildNavigationMenu();
		}
	}

}
