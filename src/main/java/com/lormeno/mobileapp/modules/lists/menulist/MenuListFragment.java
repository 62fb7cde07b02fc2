/*
 * Shows a menu list whose rows come from the menu list view config in the module's config data.
 * Each row is drawn by a canvas view with a touch overlay on top. Row clicks go through
 * onListItemClick to the MenuListModule found in the module layout, which receives that row's
 * config. The adapter is set in onActivityCreated, before the header and footer are applied.
 */
package com.lormeno.mobileapp.modules.lists.menulist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

public class MenuListFragment extends SmartListFragmentBase {
	private MenuListArrayAdapter mAdapter = null;
	private OnMenuListClickListener mMenuListClickListener = null;
	public interface OnMenuListClickListener {
		public void onMenuListItemClick( int position, ConfigJsonChildData appBlockConfig );
	}
	/**
	 * Creates a new instance of MenuListFragment
	 * @param mboId the mboId of the applicable config data
	 * @return the MenuListFragment
	 */
	public static MenuListFragment newInstance( String mboId ) {
		MenuListFragment menuListFragment = new MenuListFragment();
		Bundle args = new Bundle();
		args.putString( "key_mboId", mboId );
		menuListFragment.setArguments( args );
		return menuListFragment;
	}
	@Override
	public void onAttach( Context activity ) {
		if( DebugLog.isInDebugMode() )		DebugLog.v( "+++","onAttach(activity)", activity, "---" );
		super.onAttach( activity );
		if( mSmartActivity != null ) {
			try {
				// The listener is the fragment in the module layout cast to MenuListModule. If the
				// cast fails, the exception is logged and the listener stays null, so row clicks
				// then reach nothing.
				mMenuListClickListener = (MenuListModule) mSmartActivity.getSupportFragmentManager().findFragmentById( R.id.module_layout );
			} catch( Exception exception ) {
				DebugLog.ex(exception);
			}
		}
		DebugLog.d( "onAttach: mMenuListClickListener=" + mMenuListClickListener );
	}
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		if( DebugLog.isInDebugMode() )		DebugLog.v( "+++","onActivityCreated(savedInstanceState)", savedInstanceState, "---" );
		super.onActivityCreated( savedInstanceState );
		configureMenuList();
		//set header/footer views
		if( mHeaderFooter != null ) {
			mHeaderFooter.set( "menuListView", null );
		}
	}

	@Override
	public void onListItemClick( ListView l, View v, int position, long id ) {
		if( DebugLog.isInDebugMode() )		DebugLog.v( "+++","onListItemClick(l, v, position, id)", l, v, position, id, "---" );
		if( position < 0 ) {
			return;
		}
		if( mAdapter != null ) {
			try {
				ConfigJsonChildData appBlockConfig = mAdapter.getItem( position );
				if( DebugLog.isInDebugMode() )		DebugLog.d( "ConfigJsonChildData", appBlockConfig );
				if( mMenuListClickListener != null ) {
					mMenuListClickListener.onMenuListItemClick( position, appBlockConfig );
				}
			} catch( ClassCastException e ) {
				// A ClassCastException from the item lookup or the listener call is only logged.
				DebugLog.ex(e);
			}
		}
	}
	private void configureMenuList() {
		if( DebugLog.isInDebugMode() )		DebugLog.v( "+++","configureMenuList()", "---" );
		// Without config data or a menu list view config, no adapter is set and the list stays
		// empty; later clicks then find mAdapter null and return.
		if( mConfigJsonData == null || mConfigJsonData.views.mMenuListViewConfigData == null ) {
			return;
		}
		//construct the ArrayList of view items (ConfigJsonChildData objects)
		ArrayList<ConfigJsonChildData> menuListViewItems = getMenuListViewItems( mConfigJsonData );
		
		//create the adapter and assign it to the list
		mAdapter = new MenuListArrayAdapter( mSmartActivity, menuListViewItems );
		setListAdapter( mAdapter );
	}
	/**
	 * Convenience method that returns a list of ConfigJsonChildData objects from a ConfigJsonDCMData object.
	 * @param configData the source data
	 * @return the list of ConfigJsonChildData objects
	 */
	private static ArrayList<ConfigJsonChildData> getMenuListViewItems( ConfigJsonDCMData configData ) {
		if( DebugLog.isInDebugMode() )		DebugLog.v( "+++","getMenuListViewItems(configJsonData)", configData );
		ArrayList<ConfigJsonChildData> list = new ArrayList<ConfigJsonChildData>();
		// The config array is copied into a new ArrayList because Arrays.asList alone is
		// fixed-size, so the adapter gets a list it can add to or remove from.
		list.addAll( Arrays.asList( configData.views.mMenuListViewConfigData.mChildDataArr ));
		if( DebugLog.isInDebugMode() )		DebugLog.v( "---",list );
		return list;
	}
	/**
	 * Array adapter for this List fragment
	 */
	public class MenuListArrayAdapter extends ArrayAdapter<ConfigJsonChildData> {

		/**
		 * Adapter constructor
		 * 
		 * @param context
		 * @param items
		 */
		MenuListArrayAdapter( Context context, ArrayList<ConfigJsonChildData> items ) {
			// Passes 0 as the layout resource because getView builds every row itself and never
			// inflates one.
			super( context, 0, items );
		}

		@Override
		public View getView( final int itemPosition, View rowView, final ViewGroup parent ) {
			if( DebugLog.isInDebugMode() )		DebugLog.v( "+++","getView(position, rowView, parent)", itemPosition, rowView, parent, "---" );
			
			final ConfigJsonChildData childData = getItem( itemPosition );
			if( DebugLog.isInDebugMode() )		DebugLog.d( "childData", childData );

			// Colour and height come from each item's theme. The height is scaled by the screen
			// ratio, and the width is the fixed usable width.
			int backgroundColor = ColorUtils.parseMCDColor( childData.theme.colorBg );
			int iRowHeight = ViewUtilities.adjustPxByRatio( childData.theme.rowHeight );
			if(DebugLog.isInDebugMode())		DebugLog.d( "backgroundColor=" + backgroundColor, "rowHeight=" + iRowHeight );
			AbsListView.LayoutParams resultsViewParms = new AbsListView.LayoutParams( AppConstants.USABLE_WIDTH, iRowHeight );
			
			RelativeLayout resultRow;
			CanvasViewInterface rowLayout;
			RelativeLayout rowOverlay;
			
			// A new row is a RelativeLayout holding the canvas view and, stacked on top, a
			// transparent overlay of the same size that takes the touches. The parts are kept in a
			// ListRowViewHolder tag for reuse.
			if( rowView == null ) {
				resultRow = new RelativeLayout( mSmartActivity );
				resultRow.setLayoutParams( resultsViewParms );
				resultRow.setBackgroundColor( backgroundColor );
				
				//Create and set up the row layout
				rowLayout = CanvasViewFactory.getView( mSmartActivity, mMboId, AppConstants.USABLE_WIDTH, iRowHeight, new ColorDrawable( Color.TRANSPARENT ), false );
				if( rowLayout != null ) {
					resultRow.addView( rowLayout.getView() );
				}
				//Overlay that handles touches and clicks on the row
					rowOverlay = new RelativeLayout( mSmartActivity );
					rowOverlay.setLayoutParams( resultsViewParms );
					
					resultRow.addView( rowOverlay );
					
					//Touch listener
					rowOverlay.setOnTouchListener( new View.OnTouchListener() {
						@Override
						public boolean onTouch( View v, MotionEvent event ) {
							// Down and move show the pressed gradient only for items with an app
							// block target; any other action clears it. Returning false lets the
							// overlay's click listener still fire.
							switch( event.getAction() ) {
								case MotionEvent.ACTION_DOWN:
								case MotionEvent.ACTION_MOVE:
									if( childData.mAppBlockTarget != null	)	v.setBackgroundResource( R.drawable.subtlepressedgradient );
									break;
								default:
									v.setBackgroundResource( 0 );
									break;
							}
							return false;
						}
					} );
				
				
				//Set resultsHolder references
				ListRowViewHolder resultsHolder = new ListRowViewHolder();
				resultsHolder.mResultRow = resultRow;
				resultsHolder.mRowLayout = rowLayout;
				resultsHolder.mRowOverlay = rowOverlay;
				
				//set the tag
				resultRow.setTag( resultsHolder );
				
			} else {
				//Convert to Results holder
				ListRowViewHolder resultsHolder = (ListRowViewHolder) rowView.getTag();
				
				//Grab resultRow and resultLayout references
				resultRow = resultsHolder.mResultRow;
				rowLayout = resultsHolder.mRowLayout;
				rowOverlay = resultsHolder.mRowOverlay;
			}
			
			
			//Configure the rowOverlay 
			if( rowLayout != null ) {
				// Data and click listener are set on every call, for new and recycled rows alike,
				// because a recycled row may now show another item. The listener captures this
				// call's itemPosition.
				rowLayout.setData( childData );
				rowLayout.setDefaultValues( null );
				if( rowOverlay != null ) {
					// The cast needs the parent to be a ListView, as it is when this adapter backs
					// the fragment's list.
					final ListView parentList = (ListView)parent;
					rowOverlay.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View v ) {
							// The overlay takes the tap, so the click is forwarded by hand with
							// the row position. The pressed gradient is then set again after the
							// touch listener cleared it on release.
							MenuListFragment.this.onListItemClick( parentList, v, itemPosition, v.getId() );
							v.setBackgroundResource( R.drawable.subtlepressedgradient );
						}
					} );
				}
			}

			//Set the background
			if( resultRow != null ) {
				// Reapplied on each bind, since a recycled row may have held another item's
				// colour.
				resultRow.setBackgroundColor( backgroundColor );
			}
			//return the rowView
			return resultRow;
		}


	}
}
