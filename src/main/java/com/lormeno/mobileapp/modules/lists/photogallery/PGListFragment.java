/*
 * Shows a photo gallery's items as a swipe-to-refresh list and reports taps to the module fragment
 * hosted in R.id.module_layout. newInstance packs the arguments into a Bundle, and onCreate reads
 * the column name and config URL back out of it. onAttach looks up the click listener.
 * setSmartArrayAdapter builds the adapter from the photo gallery view config. onListItemClick
 * takes the tapped row's guid from its tag and forwards it together with the column name.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/* SmartList Fragment for the PhotoGallery module.
 * 
 */

public class PGListFragment extends SmartArrayListFragment {

	/**
	 * These keys must match between newInstance and onCreate; changing one without the other
	 * leaves the field null.
	 */
	private static final String	KEY_COLNAME			= "colName";
	private static final String	KEY_CONFIGURL		= "configUrl";

	private String				mColumnName;
	private String				mConfigUrl;

	private OnPhotoGalleryContentClickListener mListClickListener;

	/* Interface for click events in a photo Gallery content list fragment. */
	public interface OnPhotoGalleryContentClickListener {
		void onPhotoGalleryItemClick(int position, String mboId, String guid, String columnName);
	}

	public static PGListFragment newInstance(String mboId, String url, String configUrl, String classificationId, String colName) {
		PGListFragment pgListFrag = new PGListFragment();
		DebugLog.d("newInstance: mboId=", mboId, "url=", url, "classificationId=", classificationId);

		// Pass mboId and url to the fragment.
		Bundle args = new Bundle();
		// Only colName and configUrl are read back in this class; the other literal keys are not
		// read here.
		args.putString("key_mboId", mboId);
		args.putString(KEY_COLNAME, colName);
		args.putString("key_contentUrl", url);
		args.putString(KEY_CONFIGURL, configUrl);
		args.putString("key_classificationId", classificationId);
		args.putString("key_view_name", "listView");

		pgListFrag.setArguments(args);
		return pgListFrag;
	}

	// Interface to the PhotoGallery module.
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Without an activity the listener stays null, so onListItemClick ignores every tap.
		if (mSmartActivity != null) {
			try {
				// If the fragment in module_layout is not a PhotoGalleryModule, the cast throws.
				// The catch below then leaves the listener null, so list taps do nothing.
				mListClickListener = (PhotoGalleryModule) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);

			} catch (Exception e) {
				DebugLog.d("Exception: " + e); // not a PhotoGalleryModule
			}
		}

		DebugLog.d("onAttach: mListClickListener=" + mListClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get the fragment arguments.
		Bundle args = getArguments();
		mColumnName = args.getString(KEY_COLNAME);
		mConfigUrl = args.getString(KEY_CONFIGURL);
		
		DebugLog.d("onCreate: mColumnName=" + mColumnName + ", mConfigUrl=" + mConfigUrl);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get header/footer layout components
		mHeaderFooter.set("photoGalleryListView", null);

		addSwipeToRefreshLayout();
	}

	@Override
	protected void setSmartArrayAdapter() {
		DebugLog.d("setSmartArrayAdapter: ");

		// Create a list config json data object from list view json
		ConfigJsonGeneralViewData listViewData = mConfigJsonData.views.mPhotoGalleryViewData;

		// A missing photo gallery view config is only logged; no adapter is set and the list stays
		// empty.
		if (listViewData != null) {
			mArrayAdapter = new SmartArrayAdapter(mSmartActivity, listViewData);
			DebugLog.d("setSmartArrayAdapter: mArrayAdapter=" + mArrayAdapter);
			setListAdapter(mArrayAdapter);
		} else {
			DebugLog.d("setSmartArrayAdapter: error: listView config json not found");
		}
	}

	// *********************************************************************************
	// Overrides for onListItemClick.

	// Handles clicks on a list item.
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		if (mListClickListener != null) {
			// The row's tag is expected to be a Bundle holding the item guid; rows without a guid
			// are ignored below.
			String clickedItemGuid = ((Bundle) view.getTag()).getString("key_item_guid");
			DebugLog.d("onListItemClick: clickedItemGuid=" + clickedItemGuid);

			if (clickedItemGuid != null) {
				// The selection is recorded before the callback, so it is already set when the
				// module reacts.
				setSelectedItemGuid(clickedItemGuid);
				// Callback to the PhotoGalleryModule passing the position, mboId, guid and column name.
				mListClickListener.onPhotoGalleryItemClick(position, mMboId, clickedItemGuid, mColumnName);
			}
		}
	}

	@Override
	public void startLoading() {
		// The flag is raised before the base class starts loading, so the activity is marked as
		// needing a content update for this load.
		mSmartActivity.setNeedsContentUpdate(true);
		super.startLoading();
	}

}
