package com.lormeno.mobileapp.modules.registration;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * Registration module is able to handle different cases of registration via the various
 * REG_SHOW_* constants below.
 *
 * <ul>
 * <li>Add Registration with empty detail view</li>
 * <li>Pre-fill and launch input edit view for existing registration</li>
 * </ul>
 */
public class RegistrationModule extends SmartModuleBase {
	/** Key into Intent or Bundle to retrieve or save guid of user information. */
    public static final String REG_GUID = "reg_guid";
    public static final String KEY_LAUNCH_FROM_SPLASH_SCREEN =
            "key_launch_from_splash_screen";

	/** Flag used to control how to guide the user to/from the registration module. */
	public static final String REG_SHOW_INPUT_VIEW = "reg_show_input_view";

	/** Flag used to control how to guide the user to/from the registration module. */
	public static final String REG_SHOW_DETAIL_VIEW = "reg_show_detail_view";

	/** Guid of the selected registered user (sysuid). */
	private String mGuid = null;

	private RegistrationFragment mRegistrationFrag = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flyout drawer is disabled so it cannot be opened while this module is shown.
		if (mSmartActivity.getFlyoutMenu() != null) {
            mSmartActivity.getFlyoutMenu().disableDrawer();
        }

		// First prep the default behavior (and initial user registration)
		setShownFragmentType(REG_SHOW_INPUT_VIEW);

		// Then, if args are provided, get arg values (update registration)
		Bundle args = getArguments();
		if (args != null) {
            // A splash screen launch always shows the input view. Otherwise the type comes from
            // the arguments and may be null, which inflateModuleFragment shows as the detail view.
            if (args.getBoolean(KEY_LAUNCH_FROM_SPLASH_SCREEN)) {
                setShownFragmentType(REG_SHOW_INPUT_VIEW);
            } else {
                setShownFragmentType(args.getString("key_shown_fragment_type"));
            }
            // mGuid stays null when the arguments lack it; inflateModuleFragment then looks it up
            // in the registration table.
            mGuid = args.getString(REG_GUID);
		}

		DebugLog.d("mShownFragmentType=" + mShownFragmentType, "httpRequestArgs=" + args);
	}

    @Override
    public void onStart() {
        UpIconWrapper.setRegistrationModuleStarted(true);
        super.onStart();
    }

    @Override
    public void onStop() {
        UpIconWrapper.setRegistrationModuleStarted(false);
        super.onStop();
    }

	/**
	 * Configure menus for Registration module. In detail view mode an edit item is
	 * shown, otherwise a checkmark item is shown; a remove item is always appended.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch on each prepare, so items do not pile up across calls.
		mSmartOptionsMenu.clearMenu();

		if( REG_SHOW_DETAIL_VIEW.equals(mShownFragmentType) || mShownFragmentType == null ) {
			// running in detail view mode under the assumption that there will be data to edit
			mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.EditItem);
		}else {
            // Running in edit mode for user registration.
            mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.Checkmark);
        }

		mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.Remove);
		mSmartOptionsMenu.addItemsToMenu(menu, 2);
	}

	@Override
	public void inflateModuleFragment() {
		// A guid from the arguments wins; otherwise the first stored registration row is used, or
		// null when there is none.
		if (mGuid == null) {
			mGuid = getRegistrationGuid(mSelectedMboId);
		}

		SmartDetailViewFragment fragment = null;
		// A non-null type other than the two constants matches neither branch, so no fragment
		// replaces the content.
		if (REG_SHOW_INPUT_VIEW.equals(mShownFragmentType)) {
			mRegistrationFrag = RegistrationFragment.newInstance(mSelectedMboId, mGuid);
			fragment = mRegistrationFrag;
		} else if (REG_SHOW_DETAIL_VIEW.equals(mShownFragmentType) || mShownFragmentType == null) {
			fragment = SmartDetailViewFragment.newInstance(mSelectedMboId, mGuid, null);
		}

		if( fragment != null ) {
			// all frag specific args will be set so pass null
            ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, null, false, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The child fragment is placed each time this view is created.
		inflateModuleFragment();

		return view;
	}

	@Override
	protected void setToolbarBottomNavViewVisibility(String id) {
		if (mSmartToolbar != null) {
			mSmartToolbar.showOrHide(mSmartActivity, id);
		}

		// Never show bottom nav view for the registration module
		if (mSmartBottomNav != null) {
			mSmartBottomNav.hide();
		}

		configureModuleContainerSize();
	}

	/**
     * Handles launching login and registration views that occur when option
     * items in action bar/menu bar are selected.
     *
	 * @param item the menu item to handle.
     * @return true if the item was handled here
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		// mRegistrationFrag is assigned only when the input view was inflated.
		if (itemId == R.id.options_menu_item_reg_submit) {
		    // defend against duplicate selection/calls in short succession
			item.setEnabled(false);
            Log.d("RxPermissions", "onOptionsItemSelected: Guid: " + mGuid);
			mRegistrationFrag.onRegistrationSubmit(item, mGuid);
			return true;

		} else if (itemId == R.id.options_menu_item_reg_cancel) {
            // A new registration with no guid closes the activity. Editing an existing one pops
            // back and restores the toolbar and bottom nav hidden by this module.
            if (REG_SHOW_INPUT_VIEW.equals(mShownFragmentType) && (mGuid == null)) {
                mSmartActivity.finish();
            } else {
                mSmartActivity.smartPopBackStackImmediate(true);
                mSmartActivity.enableToolbarAndBottomNavView();
            }
            return true;

		} else if (itemId == R.id.options_menu_item_reg_edit) {
			// Editing opens a new module instance in input mode with the same guid, so the input
			// view loads that record.
			Bundle args = new Bundle();
			args.putString("key_shown_fragment_type", REG_SHOW_INPUT_VIEW);
			args.putString(REG_GUID, mGuid);
			Fragment frag = new RegistrationModule();
			frag.setArguments(args);
            mSmartActivity.launchModuleContainer(frag, true);
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * Return the guid of pre-existing mobile user account, or <code>null</code>
     * if no account exists yet.
     *
     * @param mboId the mbo id of the current registration module (usually Mobile Users).
     * @return the guid of the pre-existing mobile user account, or <code>null</code>
     * if no account has been created yet.
     */
    private String getRegistrationGuid(String mboId) {
        String regGuid = null;
        ListDataTable regDataTable = new ListDataTable(mSmartActivity, mboId);

        if (!regDataTable.isEmptyOrNotExists()) {
            // LIKE '%' matches every row whose guid is not null, so rows without a guid are never
            // returned.
            String selection = "guid LIKE '%'";
            ArrayList<ContentValues> contentValuesList = regDataTable
                    .getContentValues(null, selection, null, null);

            if (contentValuesList != null && contentValuesList.size() > 0) {
                // Only the first matching row is used; with several rows, whichever the query
                // returns first wins.
                regGuid = contentValuesList.get(0).getAsString("guid");
                Log.d("RxPermissions", "getRegistrationGuid: mboid=" + mboId + ", guid=" + regGuid);
            }
        }

        return regGuid;
    }
}
