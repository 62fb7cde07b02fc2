/*
 * Shows the photos of one list module as swipeable full-screen pages, with a footer that a tap on
 * a loaded image toggles. PhotoData loads the rows from local tables, filtered by classification
 * when one is given, and starts a content download when nothing is stored. The broadcast receiver
 * rebuilds PhotoData when an update for this module arrives and refreshes the pager.
 * PhotoPagerAdapter reads PhotoData for each page's image URL, and showFooterView rebuilds the
 * footer canvas from the module's config JSON with the values of the current photo. The receiver
 * is registered in onResume and unregistered in onPause.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class PGDetailFragment extends ModuleViewBase {
	
	/**
	 * Argument key under which newInstance stores the name of the row column that holds each
	 * photo's image URL; preparePhotoGalleryData reads it back.
	 */
	private final static String KEY_PHOTO_ITEM_URL_COL = "key_photo_item_url_col";
	/**
	 * Key under which the current pager page is written into the saved instance state.
	 */
	public static final String PAGER_POSITION = "pager_position";
	
	private ViewPager mPhotoViewPager = null;
	private RelativeLayout mPGDetailViewFooterLayout = null;
	private String mPhotoItemUrlCol = null;
	/**
	 * The receiver replaces this object after a content update; the adapter and the footer read
	 * the field on every call, so they see the new rows once it is reassigned.
	 */
	private PhotoData mPhotoData = null;
	
    
    //----------------------------------------------------------------------------------------------
    // BroadcastReceiver
    //----------------------------------------------------------------------------------------------
	private BroadcastReceiver mPGContentUpdateReceiver = new BroadcastReceiver() {
		
		// Status of the previous broadcast, starting at -1, so a broadcast without a status is
		// logged as an error only when an earlier one carried a status.
		int mContentUpdateStatus = -1;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			mSmartActivity.hideProgressSpinner();
			// -1 means the intent carried no status, 0 means the download found no content, and
			// any other value means new rows are available.
			int contentUpdateStatus = intent.getIntExtra("key_list_content_status", -1);
			if (contentUpdateStatus != -1) {
				
				if (contentUpdateStatus != 0) {
					
					// Reloads from the tables and tells the pager its count may have changed, then
					// moves back to the selected item, or to page 0 when no guid was given or it
					// is no longer found, since Math.max turns the -1 miss into 0.
					mPhotoData = new PhotoData(mSelectedMboId);
					mPhotoViewPager.getAdapter().notifyDataSetChanged();
					
					if (AppUtility.isValidString(mSelectedItemGuid)) {
						mPhotoViewPager.setCurrentItem(Math.max(mPhotoData.matchPhotoItemGuid(mSelectedItemGuid), 0));
					} else {
						mPhotoViewPager.setCurrentItem(0);	
					}
				} else {
					DebugLog.d("Error downloading content, no content found");
				}
			} else {
				if (mContentUpdateStatus != -1) {
					DebugLog.d("Error downloading content");
				}
			}
			mContentUpdateStatus = contentUpdateStatus;
			
		}
	};

	
	//==============================================================================================
	// public
	//==============================================================================================
	public static PGDetailFragment newInstance(String moduleMboId, String contentUrl, String selectedGuid, String photoItemUrlCol, String classificationId) {
		PGDetailFragment fragment = new PGDetailFragment();
		
		Bundle args = new Bundle();
		args.putString("key_mboId", moduleMboId);
		args.putString("key_guid", selectedGuid);
		args.putString("key_contentUrl", contentUrl);
		args.putString(KEY_PHOTO_ITEM_URL_COL, photoItemUrlCol);
		args.putString("key_classificationId", classificationId);
		args.putString("key_view_name", "detailView");
		
		fragment.setArguments(args);
		return fragment;
	}

	
	//----------------------------------------------------------------------------------------------
	// overriding Android
	//----------------------------------------------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Relies on onCreateView having already created the pager.
	    outState.putInt(PAGER_POSITION, mPhotoViewPager.getCurrentItem());
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// read arguments and load the photo data
    	preparePhotoGalleryData();
    	
		// inflate
		View ref = inflater.inflate(R.layout.layout_pg_detailview, null);
		mPGDetailViewFooterLayout = (RelativeLayout) ref.findViewById(R.id.pgDetailView_footer);
		mPhotoViewPager = (ViewPager) ref.findViewById(R.id.pgDetailView_pager);
    	// The adapter reads mPhotoData, so preparePhotoGalleryData has to run before this line, as
    	// it does above.
    	mPhotoViewPager.setAdapter(new PhotoPagerAdapter(inflater));
    	// Opens at the page whose guid equals the selected guid; with no match, an empty guid or
    	// no rows, the -1 result is clamped to page 0.
    	mPhotoViewPager.setCurrentItem(Math.max(mPhotoData.matchPhotoItemGuid(mSelectedItemGuid), 0));
        
        mPhotoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				
				// The footer is rebuilt for the new page only while it is visible; while hidden,
				// the tap that shows it rebuilds it.
				if (mPGDetailViewFooterLayout.isShown()) {
					showFooterView(position);
				}
			}
        });
        
        
		return ref;
	}
	
	
	@Override
	public void onResume() {
		
		// broadcastReceiver registration/intents
		IntentFilter intentFilter = new IntentFilter("event_listdata_content_change" + mSelectedMboId);
		// The action name ends with the module id, so only updates for this module's list reach
		// the receiver; updates that arrive while paused are not received.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPGContentUpdateReceiver, intentFilter);
				
		super.onResume();
	}
	
	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPGContentUpdateReceiver);
		super.onPause();
	}
    
    
    //==============================================================================================
    // private helpers
    //==============================================================================================
	
	private void preparePhotoGalleryData() {
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments the URL column stays null.
			mPhotoItemUrlCol = bundle.getString(KEY_PHOTO_ITEM_URL_COL);
		}
		
		DebugLog.d("mPGModuleMboId=" + mSelectedMboId, "guid=" + mSelectedItemGuid);
		// Querying here may start a download when no rows are stored.
		mPhotoData = new PhotoData(mSelectedMboId);
	}
	
	private void showFooterView(int position) {
		
		// The config is read on each call, so every page change with the footer visible parses it
		// again into a new ConfigJsonDCMData.
		JSONObject configJsonObj = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mSelectedMboId);
		if (configJsonObj == null) {
			DebugLog.d("config json error");
			return;
		}
		
		ConfigJsonGeneralViewData configData = new ConfigJsonDCMData(configJsonObj, false).views.mPhotoGalleryDetailViewFooterConfigData;
		// The old canvas is removed first, so the layout holds at most one footer canvas.
		mPGDetailViewFooterLayout.removeAllViews();
		
		// The height is a fraction of the usable screen height, truncated to int: a USABLE_HEIGHT
		// of 1280 and a theme height of 0.1 give a 128-pixel footer.
		int footerHeight = (int) (AppConstants.USABLE_HEIGHT * configData.theme.height);
		CanvasViewInterface canvasView = CanvasViewFactory.getView(mSmartActivity, mSelectedMboId, configData.theme, configData.mChildDataArr,
				AppConstants.USABLE_WIDTH, footerHeight, new ColorDrawable(ColorUtils.parseMCDColor(configData.theme.colorBg)), false);
		
		if (canvasView != null) {
			mPGDetailViewFooterLayout.addView(canvasView.getView());
	
			// Values come from the first row that shares this page's guid: if rows 2 and 5 both
			// have guid g, page 5 shows row 2's values; a page without a guid falls back to its
			// own row.
			int match = mPhotoData.matchPhotoItemGuid(mPhotoData.getPhotoItemGuid(position));
			canvasView.setContentValues(mPhotoData.getPhotoValues(match >= 0 ? match : position), false);
			canvasView.setDefaultValues(null);
		}
	}
	
	protected void downloadPGContent() { 
    	// Called from PhotoData when no stored rows were found for the module.
    	ContentDownloadService.downloadContentXml(mSmartActivity, mContentUrl, mSelectedMboId, false);
	}
	
	//==============================================================================================
	// private class
	//==============================================================================================
	private class PhotoData {
	
		/**
		 * Null when the query returned nothing; callers go through getPhotoCount, which treats
		 * null as zero rows.
		 */
		private ArrayList<ContentValues> mPhotoContentValuesAL = null;
		
		public PhotoData(String mboId) {
			
			SmartDbTableBase listDataTable = new ListDataTable(mSmartActivity, mboId);
			SmartDbTableBase classificationsTable = new ClassificationsTable(mSmartActivity, mboId);
			// With a classification id, the rows come from a joined query over the list data,
			// classifications and classification-to-item tables for that id; otherwise every list
			// row is read.
			if (AppUtility.isValidString(mClassificationId)) {
				mPhotoContentValuesAL = listDataTable.rawQueryTable(ListDataTable.fullQueryListDataTable(mSmartActivity, listDataTable.getTableName(), 
						classificationsTable.getTableName(), ClassificationToItemsTable.getTableName(mSelectedMboId), mClassificationId));
				
			} else {
				mPhotoContentValuesAL = listDataTable.getContentValues(null, null, null, "_id=? ASC");
			}
			// no stored content yet, download it
			if (mPhotoContentValuesAL == null) {
				downloadPGContent();
			}
		}
		
		public int getPhotoCount() {
			return mPhotoContentValuesAL == null ? 0 : mPhotoContentValuesAL.size();
		}
		
		public ContentValues getPhotoValues(int position) {
			// With rows present, an out-of-range position throws; with no rows, every position
			// yields null.
			return (getPhotoCount() > 0) ? mPhotoContentValuesAL.get(position) : null; 
		}
		public String getPhotoItemGuid(int position) {
			ContentValues cv = getPhotoValues(position);
			return (cv != null) ? cv.getAsString("guid") : null;
		}
		public String getPhotoItemUrl(int position) {
			ContentValues cv = getPhotoValues(position);
			return (cv != null) ? cv.getAsString(mPhotoItemUrlCol) : null;
		}
		/**
		 * Linear scan that returns the first index whose guid equals the argument, or -1 when
		 * nothing matches or the guid is empty.
		 */
		public int matchPhotoItemGuid(String guid) {
			
			int result = -1;
			if (AppUtility.isValidString(guid)) {
				for (int i = 0, photoCount = getPhotoCount(); i < photoCount; ++i) {
					if (guid.equals(getPhotoItemGuid(i))) {
						result = i;
						break;
					}
				}
			}
			return result;
		}
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		private LayoutInflater mInflater = null;

		PhotoPagerAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			// The count follows the current PhotoData, so after the receiver replaces it,
			// notifyDataSetChanged picks up the new size.
			return mPhotoData.getPhotoCount();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {

			if (DebugLog.isInDebugMode()) {
				DebugLog.v("+++", "instantiateItem()", view, position, "---");
			}
			
			// Inflated without attaching and then added at index 0 by hand; the returned layout
			// itself is the page key that isViewFromObject compares against.
			View imageLayout = mInflater.inflate(R.layout.item_pager_image, view, false);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			view.addView(imageLayout, 0);

			String imgUrlStr = mPhotoData.getPhotoItemUrl(position);
			// A row without a URL gets no image load and no tap handler.
			if (imgUrlStr != null) {
				spinner.setVisibility(View.VISIBLE);
				ImageManager.loadImage(imageView, imgUrlStr, new ImageManager.ImageLoadListener() {

					@Override
					public void onError() {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess() {
						spinner.setVisibility(View.GONE);
						
						// The tap handler is attached only after a successful load, so a page
						// whose image failed cannot toggle the footer.
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (mPGDetailViewFooterLayout.isShown()) {
									mPGDetailViewFooterLayout.setVisibility(View.GONE);
								} else {
									mPGDetailViewFooterLayout.setVisibility(View.VISIBLE);
									// Showing the footer rebuilds it for the page in view, because
									// page changes made while it was hidden did not refresh it.
									showFooterView(mPhotoViewPager.getCurrentItem());
								}
							}
						});
					}

				});
			}

			return imageLayout;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		
		/**
		 * Empty update callbacks and no saved state: saveState returning null means the adapter
		 * stores nothing across recreation.
		 */
		@Override
		public void finishUpdate(View container) {}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		@Override
		public Parcelable saveState() { return null; }
		@Override
		public void startUpdate(View container) {}
	}
}
