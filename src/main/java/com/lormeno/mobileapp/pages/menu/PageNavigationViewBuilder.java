/*
 * Lays out a page's navigation list as either a bottom-centred dropdown or a right-aligned
 * slide-out, chosen by the nav button's navStyle type, and supplies an adapter whose rows come
 * from the navigation view's children array. The constructor caches the page config, finds the
 * navigation_view layout in the activity and creates a PageButtonHandler; row clicks are passed to
 * that handler with the inherited guid. Both layout methods and the adapter read the same cached
 * navigation config, so the row count always follows its childrenArr.
 */
package com.lormeno.mobileapp.pages.menu;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTChild;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTNavigationView;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPageObj;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.components.NavigationViewBuilder;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Handle the building, conversion, and display of menus in the menu view in a page.  Determines if
 * the menu is to be displayed as a dropdown or a slideout menu.
 */
public class PageNavigationViewBuilder extends NavigationViewBuilder {

	protected ConfigRESTNavigationView mConfigDataNavigationView;
	protected ConfigRESTPageObj mPageConfigObj;

	public PageNavigationViewBuilder(final SmartModuleActivity activity, final ConfigRESTPageObj pageConfigObj, ContentValues values) {

		mSmartActivity = activity;
		mPageConfigObj = pageConfigObj;
		mConfigDataNavigationView = mPageConfigObj.navigationView;
		// The cast requires the navigation_view resource to be a RelativeLayout, otherwise a
		// ClassCastException is thrown here.
		mNavigationView = (RelativeLayout) mSmartActivity.findViewById(R.id.navigation_view);
		// Clicks are routed through this handler, built from the same page config and the content
		// values passed in.
		mButtonHandler = new PageButtonHandler(mSmartActivity, mPageConfigObj, values);

		DebugLog.method(7, activity, pageConfigObj);
	}

	@Override
	protected void setupMenuType() {
		DebugLog.method(7, mConfigDataNavigationView);

		// Matching is exact and case-sensitive; any other value applies no layout at all, and a
		// null navButton or navStyle throws.
		String menuType = mConfigDataNavigationView.navButton.navStyle.mNavType;

		if ("dropdown".equals(menuType)) {
			buildDropdownMenu();
		} else if ("slideOut".equals(menuType)) {
			buildSlideOutMenu();
		}
	}

	@Override
	protected void buildSlideOutMenu() {
		DebugLog.method(7, mConfigDataNavigationView);

		ConfigRESTChild[] buttonArray = mConfigDataNavigationView.childrenArr;

		//estimated height of all children, never less than the usable height; only logged
		int theoreticalWidthOfAllChildren = (int) (buttonArray[0].theme.height * buttonArray.length);

		// The theme width scales the usable width, for example 0.3 with a usable width of 1000
		// gives 300 px.
		int width = (int) (AppConstants.USABLE_WIDTH * mConfigDataNavigationView.theme.width);

		int height = theoreticalWidthOfAllChildren;
		// For example 4 children of height 50 give 200, which is raised to the usable height when
		// that is larger.
		if (theoreticalWidthOfAllChildren <= AppConstants.USABLE_HEIGHT) {
			height = AppConstants.USABLE_HEIGHT;
		}

		DebugLog.d(height);

		int bgColor = ColorUtils.parseMCDColor(mConfigDataNavigationView.theme.colorBg);

		// Configure the layout params to position this along the right-hand side at full usable height
		RelativeLayout.LayoutParams slideOutMenuParams = new RelativeLayout.LayoutParams(width, AppConstants.USABLE_HEIGHT);
		// The list is pinned to the right edge, which matches the slide-in-from-right animation
		// below.
		slideOutMenuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		mNavigationListView.setLayoutParams(slideOutMenuParams);
		mNavigationListView.setBackgroundColor(bgColor);

		Animation slideInFromRight = AnimationUtils.loadAnimation(mSmartActivity, R.anim.slideinfromright);
		// setAnimation attaches the animation to the view rather than starting it explicitly.
		mNavigationListView.setAnimation(slideInFromRight);
	}

	@Override
	protected void buildDropdownMenu() {
		DebugLog.method(7, mConfigDataNavigationView);

		if (mConfigDataNavigationView != null) {

			int bgColor = ColorUtils.parseMCDColor(mConfigDataNavigationView.theme.colorBg);

			// The dropdown takes two thirds of the usable width, for example 1080 gives 720.
			int width = (int) (AppConstants.USABLE_WIDTH / 1.5);

			//estimated height of all children, capped at the usable height; only logged
			ConfigRESTChild[] msks = mConfigDataNavigationView.childrenArr;
			// Only the first child's theme height is used, so an empty children array throws; for
			// example 0.05 × 1.5 × 2000 × 4 children gives 600.
			int height = (int) (msks[0].theme.height * 1.5 * AppConstants.USABLE_HEIGHT * msks.length);

			//if there are map buttons in the list of children for this menu, remove a child's worth for each of them from the height
			for (ConfigRESTChild msk : msks) {
				// Each btn_map child removes one row's worth, using the first child's height: with
				// one map button, 600 becomes 450.
				if ("btn_map".equals(msk.base.mDataType)) {
					height -= (int) (mConfigDataNavigationView.childrenArr[0].theme.height * 1.5 * AppConstants.USABLE_HEIGHT);
				}
			}

			// This cap only affects the logged value, since the layout params below use
			// WRAP_CONTENT for height.
			if (height > AppConstants.USABLE_HEIGHT) {
				height = AppConstants.USABLE_HEIGHT;
			}

			DebugLog.d(height);

			// Configure the layout params to position this in the bottom-center
			RelativeLayout.LayoutParams dropDownMenuParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Bottom plus horizontal centring places the list at the bottom-centre to match the
			// slide-in-from-bottom animation.
			dropDownMenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			dropDownMenuParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			mNavigationListView.setLayoutParams(dropDownMenuParams);
			mNavigationListView.setBackgroundColor(bgColor);

			Animation slideInFromBottom = AnimationUtils.loadAnimation(mSmartActivity, R.anim.slideinfrombottom);
			mNavigationListView.setAnimation(slideInFromBottom);

		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Hidden placeholder rows built by getView are plain Views, so clicks on them are ignored.
		if (view instanceof ViewInterface) {
			mButtonHandler.processMenuButtonClick((ViewInterface) view, mGuid);
		}
	}


	/**
	 * NavigationAdapter populates itself with data and view from the current Nav View
	 */
	@Override
	protected BaseAdapter getAdapter() {
		return new PageNavigationItemAdapter();
	}


	public class PageNavigationItemAdapter extends NavigationItemAdapter {

		@Override
		public int getCount() {

			// With no navigation config or no children, the list has zero rows.
			if (mConfigDataNavigationView != null && mConfigDataNavigationView.childrenArr != null) {
				return mConfigDataNavigationView.childrenArr.length;
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {

			int size = getCount();

			// Out-of-range positions return null instead of throwing.
			if (size > position && position >= 0) {
				return mConfigDataNavigationView.childrenArr[position];
			}

			return null;
		}

		@Override
		public long getItemId(int position) {

			Object o = getItem(position);

			if (o != null) {
				// The id comes from the child config's hashCode, so two rows can share an id; a
				// missing item gives 0.
				return o.hashCode();
			}

			return 0L;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			DebugLog.method(7, position, convertView, parent);

			ViewInterface view = null;
			ConfigRESTChild msk = (ConfigRESTChild) getItem(position);
			DebugLog.d(msk);

			if (msk != null) {
				ConfigJsonThemeData theme = msk.theme;
				ConfigJsonBaseData data = msk.base;
				ConfigRESTActionTriggers triggers = msk.actionTriggers;
				// The navStyle type decides below whether a row with no text shows an icon.
				boolean isDropdown = "dropdown".equals(mConfigDataNavigationView.navButton.navStyle.mNavType);

				// When the datatype maps to no options menu item, no row view is built and a
				// hidden placeholder is returned.
				SmartOptionsMenuItem optionsMenuItem = ModuleUtilities.getOptionsMenuFromDatatype(data.mDataType, mSmartActivity, mMboId, mGuid);
				DebugLog.d(optionsMenuItem);

				if (optionsMenuItem != null) {
					int menuItemId = optionsMenuItem.getItemId();

					DebugLog.d(data.mDataType);
					// A recycled row is reused only if it implements ViewInterface; otherwise the
					// factory builds a view for the datatype.
					if (convertView instanceof ViewInterface) {
						view = (ViewInterface) convertView;
					} else {
						view = ViewFactory.getView(mSmartActivity, data.mDataType, true);
					}

					DebugLog.d(view);

					if (view != null) {
						view.setTheme(theme);
						view.setData(data);
						view.setActionTriggers(triggers);
						// The options menu item's id is stored on the view as string metadata
						// under menu_item_id.
						view.setMetaData("menu_item_id", Integer.toString(menuItemId));

						// An icon replaces text only in dropdown mode when both display texts are
						// invalid; slide-out rows always get the display text.
						if (isDropdown && !AppUtility.isValidString(data.mDisplayText) &&
								!AppUtility.isValidString(data.mDisplayTextSelected)) {
							//the displayText is blank, so populate view with an image
							view.setIconResource(optionsMenuItem.getIconRes());
						} else {
							//the displayText is not blank
							view.setComponentText(data.mDisplayText);
						}

						// The toggled state mirrors whether the options menu item is selected.
						view.setToggled(optionsMenuItem.getIsSelected());
					}
				}

				if (view != null) {
					convertView = view.getView();
				} else {
					// A GONE placeholder keeps the row count intact while hiding children that
					// produced no view; when getItem returns null, convertView is returned
					// unchanged.
					convertView = new View(mSmartActivity);
					convertView.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}
}
