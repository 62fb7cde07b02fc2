package com.lormeno.mobileapp.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap;
import com.lormeno.mobileapp.components.folderData.ListViewFolderDataMap;
import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.List;

/**
 * ArrayAdapter based list fragment class with control over each list item.
 */
public abstract class SmartArrayListFragment extends SmartListFragmentBase {

	/**
	 * Data for the list fragment 
	 */
    protected ListDataTable mDataTable;
    
    /**
     * Data from the ClassificationsTable for filtering list items by classification
     */
    protected ClassificationsTable mClassificationsTable;
    
    /**
     * The adapter used to display ListItems in the list fragment
     */
    protected SmartArrayAdapter    mArrayAdapter;
    
    /**
     * Boolean for the use of value translations based on device language 
     */
    protected boolean 	mTranslateClassOptions;
    
    /**
     * Holds the folder data of the list items 
     */
    protected ListViewFolderDataMap mFolderImageData;

    /**
     * Bundle key identifier the item guid
     */
    public static final String KEY_LIST_ITEM_BUNDLE_GUID = "key_item_guid";
    
    /**
     * Bundle key identifier the item position on the list
     */
    public static final String KEY_LIST_ITEM_POSITION = "key_item_position";
	
	/**
	 * Creates the data tables used by the list
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		//Build up the SQLite data
		mDataTable = new ListDataTable(mSmartActivity, mMboId);
		// The classifications table is only built here when module config exists; otherwise
		// refreshListFragment creates it on first use.
		if(null != mModuleConfigJO){
			mClassificationsTable = new ClassificationsTable(mSmartActivity, mMboId);
		}
		SmartListModuleBase.sBookMarksFound = true;
		mTranslateClassOptions = false;
	}

	/**
	 * Assigns the custom adapter for the list view.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		DebugLog.d("onActivityCreated: savedInstanceState=" + savedInstanceState + 
				", mModuleContentUrl=" + mModuleContentUrl);
		
		// The adapter must exist before reloadListContent runs, because refreshListFragment skips
		// notifyDataSetChanged while mArrayAdapter is null.
		setSmartArrayAdapter();
		
		//this would reload on each time
		reloadListContent(); 

	}
	
	@Override
	public void onResume() {
		DebugLog.d("onResume:");
		super.onResume();
		// the action is suffixed by the module id
		IntentFilter contentUpdateFilter = new IntentFilter("event_listdata_content_change" + mMboId);
		// The receiver is registered in onResume and removed in onPause, so status broadcasts sent
		// while the fragment is paused are not delivered here.
		LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mListContentUpdateReceiver, 
				contentUpdateFilter);
	}

	@Override
	public void onPause() {
		DebugLog.d("onPause:");
		LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mListContentUpdateReceiver);
		super.onPause();
	}
		
	/**
	 * Logic for loading fresh/new data. A check is made for network connectivity and attempts
	 * to load new data if available.
	 */
	public void reloadListContent() {
		// Stand-alone mode takes the same path as a live connection, even with no network.
		if(AppUtility.isNetworkConnected(mSmartActivity) ||
				SmartApplication.sAppCredentials.isStandAloneModeEnabled()){
			if(AppUtility.isValidString(mModuleContentUrl)){//url exists?
				boolean needUpdate = mSmartActivity.getNeedsContentUpdate();
				DebugLog.d("onActivityCreated: needUpdate=" + needUpdate);
				if(needUpdate){
					// The flag is cleared before the download starts, so a failed download is not
					// retried by later reloads.
					mSmartActivity.setNeedsContentUpdate(false); //only try once even on fail
					downloadListContent();
				}else{
					// nothing to update, just refresh view and initialize loading presence
					refreshListFragment();
				}
			}else{
				// this is url is left empty when the mboid table 
				// is assumed to be pre-populated and ready
				refreshListFragment(); 
			}
		}else{
			if(mDataTable.isEmptyOrNotExists()){  
				Toast.makeText(mSmartActivity, R.string.MSG_Need_network_connection, Toast.LENGTH_SHORT).show();
				stopLoading();
			} else{
				// no network, show the content already stored
				refreshListFragment(); 
			}
		}
	}
	
	/**
	 * Reload of data after new content is updated 
	 * @param listContentUpdateStatus
	 */
	public void onListContentUpdateReceived(int listContentUpdateStatus){
		DebugLog.d("onListContentUpdateReceived: status=" + listContentUpdateStatus);
		// Status -1 (undefined) and 0 (no content) are ignored; any other value counts as new
		// content in the table.
		if((0 != listContentUpdateStatus) && 
				(-1 != listContentUpdateStatus)){
			mSmartActivity.setNeedsContentUpdate(false);
			refreshListFragment();
		}
	}
	
	/**
	 * Receives the list content load (and update) status from the service
	 */
    private  BroadcastReceiver mListContentUpdateReceiver = new BroadcastReceiver(){
		private int mContentUpdateStatus = -1;
        
		@Override
        public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("service_result");
			int contentUpdateStatus = intent.getIntExtra("key_list_content_status", -1);
			DebugLog.d("onReceive: msg=" + msg + ", status=" + contentUpdateStatus);
			if(-1 != contentUpdateStatus){
				// Status 0 with a module config replaces the whole list with the empty detail
				// view. It returns early, so that status is not recorded below.
				if(0 != contentUpdateStatus){ //fetched but content was updated
					onListContentUpdateReceived(contentUpdateStatus);
				} else if(mModuleConfigJO != null){// No content found but has config for details
					DebugLog.d("onReceive: ListModuleConst.EMPTY");
        			ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, 
        					SmartDetailViewFragment.newInstanceEmptyList(mMboId), false);
        			return;
        		}
			}else{//undefined status
				DebugLog.d("onReceive-ERROR: ");
			}
			mContentUpdateStatus = contentUpdateStatus;
        }
    };
	
	/**
	 * Creates the custom adapter and attaches it to the list view
	 */
	protected void setSmartArrayAdapter(){
		DebugLog.d("setSmartArrayAdapter: ");
        // This assumes mConfigJsonData.views is non-null; only the list view entry itself is
        // null-checked.
        ConfigJsonGeneralViewData listViewData = mConfigJsonData.views.mListViewConfigData;
        if(null != listViewData){
        	mArrayAdapter = new SmartArrayAdapter(mSmartActivity, listViewData);
        	this.setListAdapter(mArrayAdapter);
        }else{
        	DebugLog.d("setSmartArrayAdapter: error: listView config json not found");
        }
	}


	/**
	 * Gets the updated data from the database and refreshes the view
	 */
	protected void refreshListFragment(){

		DebugLog.d("mClassificationId=" + mClassificationId);
		// Create classifications table for filtering items by classification
		if(null == mClassificationsTable){
			mClassificationsTable = new ClassificationsTable(mSmartActivity, mMboId);
		}
		// The query combines the list data, classification and classification-to-items tables for
		// this module. It filters by mClassificationId and uses the configured ordering.
		String fullQuery = ListDataTable.fullQueryListDataTable(mSmartActivity, mDataTable.getTableName(), 
				mClassificationsTable.getTableName(),
				ClassificationToItemsTable.getTableName(mMboId), mClassificationId, 
				mConfigJsonData.generalData.mOrderBy);
		DebugLog.d("fullQuery=" + fullQuery);
		//fetch from SQLite data
		mListContentAL = mDataTable.rawQueryTable(fullQuery);
		// Folder data is rebuilt from the same result set, so its guid lookups match the rows
		// being shown.
		mFolderImageData = new ListViewFolderDataMap(mSmartActivity, mMboId, mListContentAL);
		if((null != mListContentAL) && mListContentAL.size() > 0 
				&& (null != mArrayAdapter)){
			DebugLog.d("refreshListFragment: mListContentAL size=" + mListContentAL.size());
		    mArrayAdapter.notifyDataSetChanged();
		} else{
			DebugLog.d("refreshListFragment: mListContentAL=" + mListContentAL);
			if(null != mArrayAdapter){
				mArrayAdapter.notifyDataSetChanged();
			}
		}
		
	    // This rebuilds the options menu, which onCreateOptionsMenu clears, after each data
	    // change.
	    mSmartActivity.supportInvalidateOptionsMenu();
	    // This ends the swipe-refresh indicator once the table has been re-read.
	    stopLoading();
	    DebugLog.d("refreshListFragment: END: notified menu update");
	}
	
	@Override
	public void startLoading() {
        // A swipe refresh only downloads if the activity still reports that content needs
        // updating; otherwise it just re-reads the local table.
        reloadListContent();
	}
	
	@Override
	public void stopLoading() {
		if (null != mSwipeRefreshLayout){
        	mSwipeRefreshLayout.setRefreshing(false);
		}
	}



	/**
	 * Removes any menu items from the menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// set to empty menu items to prevent list menu items from leaking to next fragment
	    menu.clear(); 
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Custom adapter used for loading list items into the view
	 *
	 */
	public class SmartArrayAdapter extends ArrayAdapter<ContentValues> {

		// used to alternate even and odd row colors
		public static final int TWO = 2;
		
		protected ConfigJsonGeneralViewData mListViewData;
		protected int mRowHeight;
		protected AbsListView.LayoutParams mRowParams;
		protected int mRowOverlayId;
		protected int mEvenRowBackgdColor = 0;
		protected int mOddRowBackgdColor = 0;
				
		public SmartArrayAdapter(SmartModuleActivity context, 
				ConfigJsonGeneralViewData listViewData) {
	        // This list reference is not used for counting or lookup; getCount and getItem are
	        // overridden to read mListContentAL.
	        super(context, 0, mListContentAL);
	        mListViewData = listViewData;
	        if(null != mListViewData){
	        	if(null != mListViewData.theme){
	        		// Without a theme, both row colors stay 0 and mRowHeight stays 0.
	        		mEvenRowBackgdColor = ColorUtils.parseMCDColor(mListViewData.theme.listRowEvenColorBg);
	        		mOddRowBackgdColor = ColorUtils.parseMCDColor(mListViewData.theme.listRowOddColorBg);
	        		mRowHeight = ViewUtilities.adjustPxByRatio(mListViewData.theme.rowHeight);
	        	}
	        	// mRowParams stays null when listViewData is null, and getView applies it to every
	        	// new row.
	        	mRowParams = 
	        			new AbsListView.LayoutParams(AppConstants.USABLE_WIDTH, mRowHeight);
	        }
	        mRowOverlayId = AppUtility.getValidViewId(mSmartActivity);
		}

		@Override
		public int getCount() {
			// A null list is shown as an empty list rather than throwing.
			return (null != mListContentAL) ? mListContentAL.size() : 0; 
		}

		@Override
		public ContentValues getItem(int position) {
			// Positions at or past the end return null instead of throwing.
			return ((null != mListContentAL) && (mListContentAL.size() > position)) ? 
					mListContentAL.get(position) : null; 
		}

		@Override
		public View getView(final int itemPosition, View view, ViewGroup parent) {
			// Unlike getItem, this indexes mListContentAL with no null or range check.
			final ContentValues mListItemValues = mListContentAL.get(itemPosition);
			String guid = mListItemValues.getAsString("guid");
			if(DebugLog.isInDebugMode()){
				DebugLog.v("getView()", itemPosition, view, parent, "guid = " + guid);
			}
			// Position 0, 2, 4… gets the even color, and 1, 3, 5… the odd color.
			int rowBackgroundColor = (0 == (itemPosition % TWO)) ? 
					mEvenRowBackgdColor : mOddRowBackgdColor;
	        ListRowViewHolder viewHolder;
					
			//Row        	 
			final RelativeLayout resultRow;
			CanvasViewInterface rowLayout;
			final RelativeLayout rowOverlay;

			// Rows are built only when the ListView offers no recycled view; recycled rows reuse
			// the views stored in their holder.
			if (view == null) {
				//Row
				resultRow = new RelativeLayout(mSmartActivity);
				resultRow.setLayoutParams(mRowParams);
				rowLayout = CanvasViewFactory.getView(mSmartActivity,
						mMboId,
						mListViewData, 
						AppConstants.USABLE_WIDTH, 
						mRowHeight, 
						new ColorDrawable(Color.TRANSPARENT), false);
				if(null != rowLayout){
					resultRow.addView(rowLayout.getView());
				}

				//Row Overlay for listeners and selection icons
				rowOverlay = new RelativeLayout(mSmartActivity);
                rowOverlay.setLayoutParams(mRowParams);
                rowOverlay.setBackgroundResource(R.drawable.list_item_raisedgradient);
                resultRow.addView(rowOverlay);

                //Add the click listeners to the Overlay
                final ListView parentList = (ListView) parent;
                rowOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onListItemClick(parentList, v, ((Bundle) v.getTag()).getInt(KEY_LIST_ITEM_POSITION), v.getId());
                        v.setBackgroundResource(R.drawable.subtlepressedgradient);
                    }
                });
                rowOverlay.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onListItemLongPress(parentList, v, ((Bundle) v.getTag()).getInt(KEY_LIST_ITEM_POSITION), v.getId());
                        v.setBackgroundResource(R.drawable.subtlepressedgradient);
                        // Returning false leaves the long press unconsumed, so a click may still
                        // be delivered when the finger is released.
                        return false;
                    }
                });
                rowOverlay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // DOWN and MOVE show the pressed gradient, and every other action such as
                        // UP or CANCEL restores the raised one. Returning false lets the click and
                        // long-click listeners still fire.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                            case MotionEvent.ACTION_DOWN:
                                v.setBackgroundResource(R.drawable.subtlepressedgradient);
                                break;
                            default:
                                v.setBackgroundResource(R.drawable.list_item_raisedgradient);
                        }
                        return false;
                    }
                });

				// this allows to store input controls data for easy access
				viewHolder = new ListRowViewHolder();
				viewHolder.mResultRow = resultRow;  
				viewHolder.mRowLayout = rowLayout;
				viewHolder.mRowOverlay = rowOverlay;
				resultRow.setTag(viewHolder);
			} else {
				// existing view will be updated with itemPosition values
			    viewHolder = (ListRowViewHolder) view.getTag();
			    resultRow = viewHolder.mResultRow;
			    rowLayout = viewHolder.mRowLayout;
			    rowOverlay = viewHolder.mRowOverlay;
			}

			//Assign background colors
			resultRow.setBackgroundColor(rowBackgroundColor);
			rowOverlay.setBackgroundResource(R.drawable.list_item_raisedgradient);
	        
	        if(null != rowLayout){
	            ItemViewFolderDataMap viewFolderData = null; 
		        if((null != mFolderImageData)){
		        	// Folder data is looked up by the row's guid; it is null when no folder map
		        	// has been built.
		        	viewFolderData = mFolderImageData.getFolderData(guid);
		        }

		        // Clearing first stops a recycled row from keeping fields from the item it showed
		        // before.
		        rowLayout.clearContentValues();
		        rowLayout.setContentValues(mListItemValues, 
	        			mTranslateClassOptions, viewFolderData);
	        	rowLayout.setDefaultValues(null);
	        }
			
			//Rows need to know their guid and itemPosition for item selection
			Bundle overlayBundle = new Bundle();
			overlayBundle.putString(KEY_LIST_ITEM_BUNDLE_GUID, guid);
			overlayBundle.putInt(KEY_LIST_ITEM_POSITION, itemPosition);
			// This bundle is replaced on every bind, so the overlay tag always carries the guid
			// and position of the item currently bound.
			rowOverlay.setTag(overlayBundle);

			return resultRow;
		}
		
	}
	
	/**
	 * Called when a list row is long pressed; subclasses may override
	 */
	public void onListItemLongPress(ListView l, View v, int position, int id) {}
}
