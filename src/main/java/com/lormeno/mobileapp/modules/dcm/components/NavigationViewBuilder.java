/*
 * Builds a module's navigation menu as a list of buttons, one per child entry of the navigation
 * view config, inside the activity's navigation_view container. buildNavigationMenu inflates the
 * layout and attaches the adapter and this class as click listener. It then sizes the list as a
 * slide-out panel or a dropdown according to the configured nav type, and leaves the container
 * hidden. The adapter shows an entry only when a matching options menu item exists for its data
 * type, and row clicks go to FlexButtonHandler with the mcd guid.
 */
package com.lormeno.mobileapp.modules.dcm.components;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonNavigationViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Builds the navigation view for a dynamic content module.
 */
public class NavigationViewBuilder implements AdapterView.OnItemClickListener
{
	/**
	 * Metadata key set on each row view to the id of its options menu item.
	 */
	public static final String META_MENU_ITEM_ID 	 = "menu_item_id";
	public static final String META_MENU_ITEM_TITLE	 = "menu_item_title";

	/**
	 * Matched against navStyle.mNavType; any other value leaves the list with its inflated layout
	 * params.
	 */
	protected static final String SLIDEOUT_MENU = "slideOut";
	protected static final String DROPDOWN_MENU = "dropdown";
	protected static final String TYPE_BUTTON_MAP = "btn_map";

	protected SmartModuleActivity mSmartActivity;
	protected RelativeLayout mNavigationView;
	protected ListView mNavigationListView;
	protected FlexButtonHandler mButtonHandler;
	private ConfigJsonNavigationViewData mNavViewData;

	protected String mMboId = null;
	/**
	 * Holds the mcd guid, not the guid passed to FlexButtonHandler; it is used for the
	 * options-menu lookup and passed with every menu click.
	 */
	protected String mGuid = null;

	/**
	 * Leaves every field null, so the build and adapter methods need them assigned before use.
	 */
	public NavigationViewBuilder()
	{
	}

	public NavigationViewBuilder(SmartModuleActivity activity, ConfigJsonDCMData configData,
			ConfigJsonNavigationViewData navViewData, String mboId, String mcdGuid, String guid)
	{
		mSmartActivity = activity;
		mNavViewData = navViewData;
		// The container must already be in the activity's layout when this runs.
		mNavigationView = (RelativeLayout)mSmartActivity.findViewById(R.id.navigation_view);
		mMboId = mboId;
		mGuid = mcdGuid;
		mButtonHandler = new FlexButtonHandler(mSmartActivity, mboId, guid, configData);
	}

	/**
	 * Build the contents of the navigation view
	 */
	public void buildNavigationMenu()
	{
		DebugLog.method(7);

		// Inflated without a parent and then added to the container; the list field must be set
		// here before setupMenuType, which changes its layout params.
		RelativeLayout navigationViewLayout = (RelativeLayout)mSmartActivity.getLayoutInflater()
				.inflate(R.layout.layout_navigation_view, null);
		mNavigationListView = (ListView)navigationViewLayout.findViewById(R.id.listView);
		mNavigationListView.setOnItemClickListener(this);
		mNavigationListView.setAdapter(getAdapter());

		mNavigationView.addView(navigationViewLayout);
		RelativeLayout navGradient = (RelativeLayout)navigationViewLayout
				.findViewById(R.id.smartNavigationGradient);
		// Tapping the gradient toggles menu visibility through a SmartNavigationView created for
		// the activity.
		navGradient.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SmartNavigationView smartView = new SmartNavigationView(mSmartActivity);
				smartView.toggleVisibility();
			}
		});
		navGradient.setAnimation(AnimationUtils.loadAnimation(mSmartActivity, R.anim.fadein));

		setupMenuType();
		mNavigationView.setVisibility(View.GONE);
	}

	protected void setupMenuType()
	{
		// get nav menu type
		String navMenuType = mNavViewData.mNavButton.navStyle.mNavType;

		if (DROPDOWN_MENU.equals(navMenuType))
		{
			buildDropdownMenu();
		}
		else if (SLIDEOUT_MENU.equals(navMenuType))
		{
			buildSlideOutMenu();
		}
	}

	protected void buildSlideOutMenu()
	{
		ConfigJsonChildData[] childDataArr = mNavViewData.mChildDataArr;

		int buttonHeight = (int)(childDataArr.length * childDataArr[0].theme.height);
		// Slide-out list: the width is the theme fraction of usable width, so 0.75 of 1080 gives
		// 810, and the height is the full usable height; the list is aligned right and slides in
		// from the right.
		int buttonWidth = (int)(AppConstants.USABLE_WIDTH * mNavViewData.mTheme.width);

		int usableHeight = AppConstants.USABLE_HEIGHT;

		int bgColor = ColorUtils.parseMCDColor(mNavViewData.mTheme.colorBg);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth,
				usableHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		mNavigationListView.setLayoutParams(params);
		mNavigationListView.setBackgroundColor(bgColor);
		mNavigationListView.setAnimation(AnimationUtils.loadAnimation(mSmartActivity,
				R.anim.slideinfromright));
	}

	protected void buildDropdownMenu()
	{
		int bgColor = ColorUtils.parseMCDColor(mNavViewData.mTheme.colorBg);

		// Dropdown list: the width is two thirds of usable width, so 1080 / 1.5 gives 720, and the
		// height wraps its content, anchored bottom-center and sliding in from the bottom.
		int buttonWidth = (int)(AppConstants.USABLE_WIDTH / 1.5d);
		int buttonHeight = (int)(1.5d * AppConstants.USABLE_HEIGHT * mNavViewData.mChildDataArr[0].theme.height * mNavViewData.mChildDataArr.length);

		// remove map button height from list
		for (int i = 0; i < mNavViewData.mChildDataArr.length; i++)
		{
			if (TYPE_BUTTON_MAP.equals(mNavViewData.mChildDataArr[i].base.mDataType))
			{
				buttonHeight -= (int)(1.5d * AppConstants.USABLE_HEIGHT * mNavViewData.mChildDataArr[0].theme.height);
			}
		}

		int usableHeight = AppConstants.USABLE_HEIGHT;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		mNavigationListView.setLayoutParams(params);
		mNavigationListView.setBackgroundColor(bgColor);
		mNavigationListView.setAnimation(AnimationUtils.loadAnimation(mSmartActivity,
				R.anim.slideinfrombottom));
	}

	/**
	 * Hidden placeholder rows are plain Views, not ViewInterface, so clicks on them are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		if (view instanceof ViewInterface)
		{
			mButtonHandler.processMenuButtonClick((ViewInterface)view, mGuid);
		}
	}

	/**
	 * Protected so a subclass can supply a different adapter for the list.
	 */
	protected BaseAdapter getAdapter()
	{
		return new NavigationItemAdapter();
	}

	public class NavigationItemAdapter extends BaseAdapter
	{

		/**
		 * Zero rows when the config or its child array is missing.
		 */
		@Override
		public int getCount()
		{
			int count = 0;
			
			if (mNavViewData != null && mNavViewData.mChildDataArr != null)
			{
				count = mNavViewData.mChildDataArr.length;
			}
			
			return count;
		}

		@Override
		public Object getItem(int index)
		{
			Object obj = null;
			if (index >= 0 && getCount() > index)
			{
				obj = mNavViewData.mChildDataArr[index];
			}
			return obj;
		}

		/**
		 * Ids come from the child config's hashCode; 0 for an out-of-range position.
		 */
		@Override
		public long getItemId(int position)
		{
			long id = 0;
			
			Object item = getItem(position);
			if (item != null)
			{
				id = item.hashCode();
			}
			
			return id;
		}

		/**
		 * Rows map one-to-one to child config entries. The options menu item looked up by data
		 * type decides whether the row is shown. A recycled convertView is reused only when it is
		 * already a ViewInterface, so placeholders are never reused as buttons.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewInterface view = null;
			ConfigJsonThemeData childTheme = mNavViewData.mChildDataArr[position].theme;
			ConfigJsonBaseData childData = mNavViewData.mChildDataArr[position].base;

			// If dropdown, check for custom title and use that over the icon
			boolean isDropdown = DROPDOWN_MENU.equals(mNavViewData.mNavButton.navStyle.mNavType);

			SmartOptionsMenuItem option = ModuleUtilities.getOptionsMenuFromDatatype(childData.mDataType,
					mSmartActivity, mMboId, mGuid);

			if (option != null)
			{
				int optionId = option.getItemId();

				if (!(convertView instanceof ViewInterface))
				{
					view = ViewFactory.getView(mSmartActivity, childData.mDataType,
							true);
				}
				else
				{
					view = (ViewInterface)convertView;
				}

				view.setTheme(childTheme);
				view.setData(childData);
				view.setMetaData(META_MENU_ITEM_ID, Integer.toString(optionId));

				// The icon replaces text only in dropdown mode when both display texts are empty;
				// with only mDisplayTextSelected set, mDisplayText is still shown.
				if (isDropdown && !AppUtility.isValidString(childData.mDisplayText)
						&& !AppUtility.isValidString(childData.mDisplayTextSelected))
				{
					view.setIconResource(option.getIconRes());
				}
				else
				{
					view.setComponentText(childData.mDisplayText);
				}
				// Toggled state follows whether the options menu item is selected.
				view.setToggled(option.getIsSelected());
			}

			View itemView;
			if (view != null)
			{
				itemView = view.getView();
			}
			else
			{
				// hidden placeholder for items without a matching menu option
				itemView = new View(mSmartActivity);
				itemView.setVisibility(View.GONE);
			}
			return itemView;
		}
	}
}
