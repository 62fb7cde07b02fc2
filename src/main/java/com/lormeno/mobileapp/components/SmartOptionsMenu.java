/*
 * Collects SmartOptionsMenuItem entries for a SmartModuleActivity and writes them into an Android
 * Menu. Callers fill the list with the append, remove and clear methods, then call addItemsToMenu,
 * which empties the target menu and re-adds every collected item in list order, so the list should
 * be complete before that call. The show...MenuItem methods change visibility of items already
 * placed in a menu, found by id. The enable...Item methods count rows in a list table to decide
 * whether search or refine has any data behind it. Shared static item instances at the bottom are
 * reused across activities, so changing one through its setters changes it for every menu that
 * uses it.
 */
package com.lormeno.mobileapp.components;

import android.content.ContentValues;
import android.view.Menu;
import android.view.MenuItem;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartOptionsMenu
{
	/**
	 * Ordered collection that addItemsToMenu writes out; every item is added with order 0, so they
	 * appear in the order they were appended.
	 */
	private ArrayList<SmartOptionsMenuItem> mMenuItems;
	private SmartModuleActivity mSmartActivity;
	/**
	 * Only stored and read back by its accessors; nothing in this class consults either flag.
	 * Bookmark defaults to true, sharable to false.
	 */
	private boolean mAllowBookmarkItem = true;
	private boolean mAllowSharableItem;

	/**
	 * The activity is kept only to build ListDataTable instances for the enable...Item queries.
	 */
	public SmartOptionsMenu(SmartModuleActivity sa)
	{
		mMenuItems = new ArrayList<SmartOptionsMenuItem>();
		mSmartActivity = sa;
	}

	public boolean isAllowBookmarkItem()
	{
		return mAllowBookmarkItem;
	}

	public void setAllowBookmarkItem(boolean allowBookmarkItem)
	{
		mAllowBookmarkItem = allowBookmarkItem;
	}

	public boolean isAllowSharableItem()
	{
		return mAllowSharableItem;
	}

	public void setAllowSharableItem(boolean sharableItem)
	{
		mAllowSharableItem = sharableItem;
	}

	/**
	 * Returns true when the list table has at least one row whose keyword is non-null and not
	 * blank after trimming; a row with keyword '   ' does not count. The SQL is built by
	 * concatenating the name from getTableName(), not bound as a parameter.
	 */
	public boolean enableSearchItem(String tableName)
	{
		if (DebugLog.isInDebugMode()) DebugLog.d("+++", "enableSearchItem()", tableName, "---");
		boolean foundSomething = false;
		ListDataTable listDataTable = new ListDataTable(mSmartActivity, tableName);
		// check for items with valid (and non-null) 'keyword' value
		String query = "SELECT COUNT(*) FROM " + listDataTable.getTableName() + " WHERE keyword NOT NULL AND TRIM(keyword) <> '' ";
		ArrayList<ContentValues> countCV = listDataTable.rawQueryTable(query);
		if (listDataTable.rawQueryTable(query) != null)
		{
			// SQLite names the aggregate column COUNT(*), so that literal is the key in the
			// returned ContentValues; a null or zero count leaves the result false.
			Integer count = countCV.get(0).getAsInteger("COUNT(*)");
            if (count != null && count > 0) {
                foundSomething = true;
            }
        }
		return foundSomething;
	}

	/**
	 * Same counting approach as enableSearchItem, applied to the classification column: true only
	 * if some row has a non-blank classification.
	 */
	public boolean enableRefineItem(String tableName)
	{
		if (DebugLog.isInDebugMode()) DebugLog.d("+++", "enableRefineItem()", tableName, "---");
		boolean foundSomething = false;
		ListDataTable listDataTable = new ListDataTable(mSmartActivity, tableName);
		// check for items with valid (and non-null) 'classification' value
		String query = "SELECT COUNT(*) FROM " + listDataTable.getTableName() + " WHERE classification NOT NULL AND TRIM(classification) <> '' ";
		ArrayList<ContentValues> countCV = listDataTable.rawQueryTable(query);
        if (listDataTable.rawQueryTable(query) != null) {
            Integer count = countCV.get(0).getAsInteger("COUNT(*)");
            if (count != null && count > 0) {
                foundSomething = true;
            }
        }
		return foundSomething;
	}
	
	/**
	 * Empties only the collection; an Android Menu already populated keeps its items until the
	 * next addItemsToMenu call that has items to write.
	 */
	public void clearMenu()
	{
		mMenuItems.clear();
	}

	/**
	 * Appends at the end with no duplicate check, so adding the same item twice puts two entries
	 * with the same id into the menu.
	 */
	public void appendItemToOptionsMenu(SmartOptionsMenuItem itemToAdd)
	{
		if (DebugLog.isInDebugMode()) DebugLog.d("+++", "addItemToOptionsMenu()", itemToAdd, "---");
		mMenuItems.add(itemToAdd);
	}

	/**
	 * ArrayList.remove(Object) drops only the first match, compared with equals;
	 * SmartOptionsMenuItem does not override equals, so the same instance, such as one of the
	 * static constants, must be passed.
	 */
	public void removeItemFromOptionsMenu(SmartOptionsMenuItem itemToRemove)
	{
		if (DebugLog.isInDebugMode()) DebugLog.d("+++", "removeFromOptionsMenu()", itemToRemove, "---");
		if (mMenuItems.contains(itemToRemove))
		{
			mMenuItems.remove(itemToRemove);
		}
	}

	/**
	 * Items are appended after existing ones in the list's iteration order; a null list makes
	 * addAll throw NullPointerException.
	 */
	public void appendItemListToOptionsMenu(List<SmartOptionsMenuItem> itemList)
	{
		if (DebugLog.isInDebugMode()) DebugLog.d("+++", "addItemListToOptionsMenu()", itemList, "---");
		mMenuItems.addAll(itemList);
	}

	/**
	 * Adds items to the options menu based on ones currently in the collection
	 * 
	 * @param menuToModify
	 *            The menu being modified
	 * @param showAsAction
	 *            How the items should be added. Can include: IF_ROOM , NEVER
	 *            , ALWAYS , WITH_TEXT , SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
	 */
	public void addItemsToMenu(Menu menuToModify, int showAsAction)
	{
		if (DebugLog.isInDebugMode()) DebugLog.d("+++", "addItemTosMenu()", menuToModify, showAsAction, "---");
		MenuItem mi;
		// With an empty collection the target menu is left untouched, keeping whatever it already
		// held; otherwise it is cleared first so repeated calls do not duplicate entries.
		if (mMenuItems != null && mMenuItems.size() > 0)
		{
			DebugLog.d("addItemsToMenu: mMenuItems="+mMenuItems.size());
			menuToModify.clear();

			for (SmartOptionsMenuItem curOmi : mMenuItems)
			{
				DebugLog.d("menu item", curOmi);
				// A positive string resource id sets the initial title; 0 means none, so the plain
				// title string is used instead.
				if (curOmi.getTitleRes() > 0)
				{
					mi = menuToModify.add(0, curOmi.getItemId(), 0, curOmi.getTitleRes());
				}
				else
				{
					mi = menuToModify.add(0, curOmi.getItemId(), 0, curOmi.getTitle());
				}

				if (mi != null)
				{
					// overwrite with title string
					if (curOmi.getTitle() != null && curOmi.getTitle().length() > 0)
					{
						mi.setTitle(curOmi.getTitle());
					}
					
					// A Drawable icon takes precedence over the icon resource id.
					if (curOmi.getIcon() != null)
					{
						mi.setIcon(curOmi.getIcon());
					}
					else
					{
						mi.setIcon(curOmi.getIconRes());
					}

					// Only items flagged to show as action get the caller's showAsAction value;
					// others are forced into the overflow with SHOW_AS_ACTION_NEVER. Items are
					// created with the flag set to true, so by default every item uses the
					// caller's value.
					if (curOmi.getShowAsAction())
					{
						mi.setShowAsAction(showAsAction);
					}
					else
					{
						mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
					}
				}
			}
		}
	}

	public int getMenuListSize()
	{
		return mMenuItems.size();
	}

	/**
	 * Works on a menu that has already been populated; if no item carries the bookmark id, nothing
	 * happens.
	 */
	public void showBookmarkMenuItem(Menu menuToModify, boolean visible)
	{
		MenuItem bookmarkItem = menuToModify.findItem(R.id.options_menu_item_bookmark);
		if (bookmarkItem != null)
		{
			bookmarkItem.setVisible(visible);
		}
	}

	/**
	 * Same lookup-and-toggle as the bookmark method, for the item with the share id.
	 */
	public void showSharableMenuItem(Menu menuToModify, boolean visible)
	{
		MenuItem shareItem = menuToModify.findItem(R.id.options_menu_item_share);
		if (shareItem != null)
		{
			shareItem.setVisible(visible);
		}
	}

	/**
	 * Toggles the item with the manual alert toggle id, which is the id of the AlertManualToggle
	 * constant below.
	 */
	public void showAlertsMenuItem(Menu menuToModify, boolean visible)
	{
		MenuItem alertManualToggleItem = menuToModify.findItem(R.id.options_menu_item_alert_item_toggle);
		if (alertManualToggleItem != null)
		{
			alertManualToggleItem.setVisible(visible);
		}
	}

	// ------------------------------------------------
	// Static Menu items to use
	// ------------------------------------------------
	/*
	 *  Global
	 */

	/** settings **/
	public final static SmartOptionsMenuItem SettingsMenuItem = new SmartOptionsMenuItem(R.id.options_menu_item_global_settings,
																						R.string.options_menu_item_Settings,
																						R.drawable.ic_settings);
	/*
	 *  DB_ListView
	 */

	/** refresh **/
	public final static SmartOptionsMenuItem RefreshMenuItem = new SmartOptionsMenuItem(R.id.options_menu_item_list_refresh,
																						R.string.options_menu_item_Refresh,
																						R.drawable.ic_refresh);
	/** refine **/
	public final static SmartOptionsMenuItem RefineMenuItem = new SmartOptionsMenuItem(R.id.options_menu_item_list_refine,
																						R.string.options_menu_item_Refine,
																						R.drawable.ic_filter);
	/** search **/
	public final static SmartOptionsMenuItem SearchMenuItem = new SmartOptionsMenuItem(R.id.options_menu_item_list_search,
																						R.string.options_menu_item_Search,
																						R.drawable.ic_magnifying);

	/** 
	 * Bookmark
	 * **/
	public final static SmartOptionsMenuItem BookmarkMenuItem = new SmartOptionsMenuItem(R.id.options_menu_item_bookmark,
																						R.string.options_menu_item_AddBookmark,
																						R.drawable.ic_bookmark_add);

	/*
	 * Smart Webview
	 */

	/** web back **/
	public final static SmartOptionsMenuItem BackMenuItem = new SmartOptionsMenuItem(R.id.options_menu_item_ct_back,
																						R.string.options_menu_item_Back,
																						R.drawable.ic_arrow_back);
	/** web forward **/
	public final static SmartOptionsMenuItem ForwardMenuItem = new SmartOptionsMenuItem(R.id.options_menu_item_ct_forward,
																						R.string.options_menu_item_Forward,
																						R.drawable.ic_arrow_foward);
	/** WebView Items **/
	public static final List<SmartOptionsMenuItem> WebViewItems = Arrays.asList(
																		BackMenuItem,
																		RefreshMenuItem,
																		ForwardMenuItem
																);

	/*
	 * Location
	 */
	/** map **/
	public final static SmartOptionsMenuItem LocationMap = new SmartOptionsMenuItem(R.id.options_menu_item_location_settings,
																					R.string.options_menu_item_LocationSettings,
																					R.drawable.ic_location);

	/*
	 * PG
	 */
	/** Camera **/
	public final static SmartOptionsMenuItem PGCamera = new SmartOptionsMenuItem(R.id.options_menu_item_pg_camera,
																					R.string.options_menu_item_Camera,
																					R.drawable.ic_camera);

	/*
	 * RV
	 */
	/** Navigate **/
	public final static SmartOptionsMenuItem Navigate = new SmartOptionsMenuItem(R.id.options_menu_item_rv_navigate,
																					R.string.options_menu_item_Navigate,
																					R.drawable.ic_navigate);
	/*
	 * Registration
	 */
	/** checkmark **/
	public final static SmartOptionsMenuItem Checkmark = new SmartOptionsMenuItem(R.id.options_menu_item_reg_submit,
																					R.string.options_menu_item_Submit,
																					R.drawable.ic_check);
	/** Edit **/
	public final static SmartOptionsMenuItem EditItem = new SmartOptionsMenuItem(R.id.options_menu_item_reg_edit,
																					R.string.options_menu_item_Edit,
																					R.drawable.ic_edit);
	/** Remove **/
	public final static SmartOptionsMenuItem Remove = new SmartOptionsMenuItem(R.id.options_menu_item_reg_cancel,
																					R.string.options_menu_item_Cancel,
																					R.drawable.ic_remove);

	/*
	 * Shared Utils
	 */
	/** Share **/
	public final static SmartOptionsMenuItem Share = new SmartOptionsMenuItem(R.id.options_menu_item_share,
																					R.string.options_menu_item_Share,
																					R.drawable.ic_share);

	/*
	 * Alerts
	 */
	/** Preferences **/
	public final static SmartOptionsMenuItem AlertPrefs = new SmartOptionsMenuItem(R.id.options_menu_item_alert_prefs,
																					R.string.options_menu_item_AlertPrefs,
																					R.drawable.ic_alert_on);
	/**
	 * Its id is the one showAlertsMenuItem looks up, so this item must be in the menu for that
	 * method to have anything to show or hide.
	 */
	public final static SmartOptionsMenuItem AlertManualToggle = new SmartOptionsMenuItem(R.id.options_menu_item_alert_item_toggle,
																					R.string.options_menu_item_AlertToggle,
																					R.drawable.ic_alert_off);
	
    /*
     * FlexLocation
     */
    /** Flex Location Settings **/
    public final static SmartOptionsMenuItem FlexLocationSettings = new SmartOptionsMenuItem(R.id.options_menu_item_flex_loc_settings,
            R.string.options_menu_item_LocationSettings,
            R.drawable.ic_define_location_32);

}
