/*
 * Builds list rows for REST response items, each row being a canvas generated from the component
 * config. New rows get a RelativeLayout holding the canvas and a transparent-to-touch overlay
 * stacked above it, cached in a ListRowViewHolder tag for reuse. Every bind re-attaches overlay
 * listeners that forward clicks and long presses to ListComponent. It then strips any check_box
 * child, resets colours and values, fills in the item and tags the overlay with a Bundle holding
 * the position as its guid.
 */
package com.lormeno.mobileapp.components.framework;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ListAdapter extends BaseListAdapter<RESTHttpResponseFromJsonObject>
{
	public ListAdapter(ListComponent listFragment, ConfigRESTComponent dataComponent)
	{
		super(listFragment, dataComponent);
	}

	/**
	 * Return the RESTHttpResponseFromJsonObject.<br/>
	 */
	@Override
	public RESTHttpResponseFromJsonObject getItem(int positon)
	{
		// A null or empty list yields null, which getView treats as a blank row.
		if (mListItems != null && mListItems.size() > 0)
			return mListItems.get(positon);

		return null;
	}

	@Override
	public View getView(final int itemPosition, View view, ViewGroup parent)
	{
		DebugLog.method(7, itemPosition, view, parent);

		final RESTHttpResponseFromJsonObject dataItem = getItem(itemPosition);
		// The guid is only the position as text, e.g. position 3 gives "3".
		final String guid = itemPosition + "";
		DebugLog.d(dataItem);

		ListRowViewHolder holder;
		RelativeLayout resultRow, rowOverlay;
		CanvasViewInterface rowCanvas;

		// Even positions (0, 2, …) use the even colour and odd ones the odd colour.
		final int accentedListItemColor = ( itemPosition % 2 == 0 ) ? mEvenRowBackgdColor : mOddRowBackgdColor;

		//--------------------------------------------------
		// 1. Row to Display
		if (view == null)
		{
			//--------------------------------------------------
			// Use the viewholder pattern to maintain a local reference to the ConfigComponent
			resultRow = new RelativeLayout( mListComponent.getActivity() );
			resultRow.setLayoutParams(mRowParams);

			// The canvas gets a transparent background so the row colour set below shows through.
			rowCanvas = CanvasViewFactory.getView( mListComponent.getActivity(),
												   mConfigurationDataComponent,
												   AppConstants.USABLE_WIDTH,
												   mRowHeight,
												   new ColorDrawable(0),
												   false );

			resultRow.addView( rowCanvas.getView() );

			//--------------------------------------------------
			// 2. Row Overlay
			rowOverlay = new RelativeLayout( mListComponent.getActivity() );
			rowOverlay.setLayoutParams(mRowParams);
			rowOverlay.setBackgroundResource(R.drawable.list_item_raisedgradient);

			// Added after the canvas, so the overlay sits on top and receives all taps.
			resultRow.addView(rowOverlay);

			holder = new ListRowViewHolder();
			holder.mResultRow	= resultRow;
			holder.mRowLayout	= rowCanvas;
			holder.mRowOverlay	= rowOverlay;
			resultRow.setTag(holder);
		}
		else
		{
			// Recycled rows reuse the canvas and overlay cached in the holder rather than building
			// new ones.
			holder = (ListRowViewHolder) view.getTag();
			resultRow 	= holder.mResultRow;
			rowCanvas 	= holder.mRowLayout;
			rowOverlay 	= holder.mRowOverlay;
		}

		// Listeners are set on every bind because they capture this call's position and parent.
		final ListView parentList = (ListView) parent;
		
		//--------------------------------------------------
		// 2. Row Selector
		rowOverlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The overlay's own id is passed as the row id, and the pressed gradient stays
				// until the next bind or touch resets it.
				mListComponent.onListItemClick(parentList, view, itemPosition, view.getId());
				view.setBackgroundResource(R.drawable.subtlepressedgradient);
			}
		});
		
		rowOverlay.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				// Unlike the click, a long press passes the canvas view instead of the overlay.
				mListComponent.onListItemLongPress(parentList,
												   rowCanvas.getView(),
												   itemPosition,
												   view.getId() );
				
				view.setBackgroundResource(R.drawable.subtlepressedgradient);
				// A long press that showed the delete dialog is consumed, so the click does not also fire.
				return mListComponent.mDeleteDataAction != null;
			}
		});

		rowOverlay.setOnTouchListener(new View.OnTouchListener()
		{			
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// Down and move show the pressed gradient, and any other action (up, cancel)
				// restores the raised one. Returning false leaves the click and long-click
				// handling to run.
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					view.setBackgroundResource(R.drawable.subtlepressedgradient);
					break;
					
				default:
					view.setBackgroundResource(R.drawable.list_item_raisedgradient);
					break;
				}
				return false;
			}
		} );

		//--------------------------------------------------
		// 3. Clean the layout of elements that may not be needed in this row
		RelativeLayout childContainer = rowCanvas.getChildContainer();
		// The check_box view is removed only when it is a direct child of the container, so rows
		// never show it.
		View cb = childContainer.findViewWithTag("check_box");
		if( cb instanceof ViewInterface ) {
			ViewInterface childAsViewInterface = (ViewInterface)cb;
			if( childAsViewInterface.getView().getParent() == childContainer ) {
				childContainer.removeView( childAsViewInterface.getView() );
			}
		}

		//--------------------------------------------------
		// 3. Set default Visual and Data Values
		resultRow.setBackgroundColor(accentedListItemColor);
		// Reset because a recycled row's overlay may still carry the pressed gradient.
		rowOverlay.setBackgroundResource(R.drawable.list_item_raisedgradient);
		rowCanvas.setDefaultValues(null);

		//--------------------------------------------------
		// 5. Fill the row with the item's values
		rowCanvas.clearContentValues();
		// Values are cleared first so a recycled row keeps nothing from its previous item, and a
		// null item leaves the row empty.
		if( dataItem != null )
			rowCanvas.setValues(dataItem);

		//--------------------------------------------------
		// 6. Store the IDs for future use
		Bundle stash = new Bundle();
            stash.putString("key_guid", guid);
        // The overlay tag is replaced on every bind, so it always holds the current position's
        // guid.
        rowOverlay.setTag(stash);

		return resultRow;
	}
}
