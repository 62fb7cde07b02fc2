package com.lormeno.mobileapp.modules.hs;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.BaseAbstractView;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Canvas for the home screen layout. It holds buttons, images and labels but no data fields, so
 * the content value methods here do nothing or return fixed results.
 */
public class HomeScreenCanvasView extends BaseAbstractView implements CanvasViewInterface {
    /** The home screen view data parsed from the config JSON file into this object */
	private ConfigJsonGeneralViewData mHomeScreenViewData;
	
	/**
	 * Gap tolerance in pixels. Only a gap of exactly 1 pixel between neighbouring views is closed.
	 * Touching or overlapping views (gap 0 or less) are left alone, and so are wider gaps.
	 */
	private static final int MARGIN_OF_ERROR = 1;

	
	public HomeScreenCanvasView(Context context, String mboId,
			ConfigJsonGeneralViewData viewData, int width, int height,
			Drawable background) {
		// Calling the super class constructor
		super(context, mboId, viewData, width, height, background);
        if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "HomeScreenCanvasView()", context, viewData, width, height, background, "---");
		}

		// Setting the context and the view data
		mContext = context;
		mHomeScreenViewData = viewData;
		
		// Setting the layout params of the layout object
		setLayoutParams(new RelativeLayout.LayoutParams(AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT));
	}
	
	
	/**
	 * isHomeScreen is set before super.addChildViews so the base class sees the flag while it adds
	 * the children.
	 */
	@Override
	protected void addChildViews(ConfigJsonChildData[] childArray) {
		// Setting the home screen flag to true
		isHomeScreen = true;
		super.addChildViews(childArray);
		
		DebugLog.d("childCount=" + getChildCount());

		// Compensating for the height and the width error
		if (getChildCount() > 1) {
			compensateForXError(AppConstants.USABLE_WIDTH);
			compensateForYError(AppConstants.USABLE_HEIGHT);
		}
	}

	
	/**
	 * This method compensates for the 'x' or the width error between child views of the
	 * home screen layout. When a later view starts at most MARGIN_OF_ERROR pixels to the right
	 * of the end of the current view, the current view is widened to close that gap, so that the
	 * views are in a straight line, without any unwanted margin.
	 * 
	 * @param width the usable width of the layout
	 */
	private void compensateForXError(int width) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "compensateForXError()", width, "---");
        }

		/* for all views inside the home screen layout */
		for (int i = 0; i < getChildCount(); i++) {
			// get the child view
			View childView = getChildAt(i);
			
			// check for type of view
			if (childView instanceof ViewInterface) {
				// size of current child's x + width
				ViewInterface currentView = (ViewInterface) childView;
				// Example: x 0 and width 159 give a right edge of 159. A later view at x 160
				// leaves a 1 pixel gap, so the width becomes 160. A view at x 161 leaves 2 pixels
				// and changes nothing. Only later children (j > i) are checked, and views already
				// as wide as the usable width are never widened.
				int tempWidth = currentView.getPositionX() + currentView.getComponentWidth();

				/* if the current view's width is less than the fixed width (usable area of the device),
				 * then add the error (margin of error) in the width of the current view,
				 * we do this to compensate for that 'x' error that normally creates a margin 
				 * between the two buttons
				 * blank space1 =   |-----| <-- blank space2 -->  |-----|
				 */
				if (currentView.getComponentWidth() < width) {
					// for all the components right starting from next
					// which will be size of the current + 1
					for (int j = i + 1; j < getChildCount(); j++) {
						View nextView = getChildAt(j);
						
						// check for type of view
						if (nextView instanceof ViewInterface) {
							// position X for next view
							int nextWidth = ((ViewInterface) nextView).getPositionX();
							
							/* checking if the size of the previous view + the x of the current view
							 * and the next view's x match, if they don't, this is the case of The
							 * blank  space2 in the above case
							 */
							if ((nextWidth - tempWidth) <= MARGIN_OF_ERROR && (nextWidth - tempWidth) > 0) {
								// add the width of the current view with the blank space
								currentView.setComponentWidth(currentView.getComponentWidth() + (nextWidth -tempWidth));
							}
						}
					}
				}
			}
		}		
	}

	/**
	 * This method compensates for the 'y' or the height error between child views of the
	 * home screen layout. When a later view starts at most MARGIN_OF_ERROR pixels below
	 * the end of the current view, the current view is made taller to close that gap, so that the
	 * views are in a straight line, without any unwanted margin.
	 * 
	 * @param height the usable height of the layout
	 */
	private void compensateForYError(int height) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "compensateForYError()", height, "---");
        }
		
		for (int i = 0; i < getChildCount(); i++) {
			// get the child view
			View currentView = getChildAt(i);

			// check for type of view
			if (currentView instanceof ViewInterface) {
				// size of current child's y + height
				ViewInterface currentCastView = (ViewInterface) currentView;
				// Example: y 0 and height 99 give a bottom edge of 99. A later view at y 100 makes
				// the height 100, and one at y 101 changes nothing. Only later children are
				// checked, and views already as tall as the usable height are skipped.
				int tempHeight = currentCastView.getPositionY() + currentCastView.getComponentHeight();

				/* if the current view's height is less than the fixed height (usable area of the device),
				 * then add the error (margin of error) in the height of the current view,
				 * we do this to compensate for that 'y' error that normally creates a margin 
				 * between the two buttons
				 * blank space1 =   |-----|
				 * 						<-- blank space2 -->
				 * 					|-----|
				 */
				if (currentCastView.getComponentHeight() < height) {
					// for all the components below the next
					// which will be size of the current + 1
					for (int j = i + 1; j < getChildCount(); j++) {
						View nextView = getChildAt(j);
						
						// check for type of view
						if (nextView instanceof ViewInterface) {
							// position Y for next view
							int nextHeight = ((ViewInterface) nextView).getPositionY();
							
							/* checking if the size of the previous view + the y of the current view
							 * and the next view's y match, if they don't, this is the case of The
							 * blank  space2 in the above case
							 */
							if ((nextHeight - tempHeight) <= MARGIN_OF_ERROR && (nextHeight - tempHeight) > 0) {
								// add the height of the current view with the blank space
								currentCastView.setComponentHeight(currentCastView.getComponentHeight() + (nextHeight -tempHeight));
							}
						}
					}
				}
			}
		}		
	}
	
	
	@Override
	public View getView() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getView()", "---");
        }
		// The canvas is itself the view, so it is returned as it is.
		return this;
	}
		
	
	@Override
	public void setButtonListeners(OnClickListener listener) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setButtonListeners()", listener, "---");
        }

		int childCount = getChildCount();

		// The loop returns at the first child that is not a ViewInterface, so children after it
		// get no listener.
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (view instanceof ViewInterface) {
				ViewInterface childView = (ViewInterface) view;

				DebugLog.d(childView);

				// The data type is compared without regard to case. Every type other than Image
				// and TextLabel gets the click listener.
				String dataType = childView.getDataType();

				/* If the view is 'TextLabel' or the view is an 'Image',
				 * then we need not to set a button listener to it
				 */
				if (!dataType.equalsIgnoreCase("Image") && !dataType.equalsIgnoreCase("TextLabel")) {
					childView.setOnClickListener(listener);
				}
			} else {
				return;
			}
		}
	}
		
	@Override
	public void clearContentValues() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "clearContentValues()", "---");
        }
	}

	@Override
	public void resetContentValues() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "resetContentValues()", "---");
        }
	}


    @Override
    public boolean requiredFieldsReady() {
        // not required on the Home Screen
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        // not required on the Home Screen
        return null;
    }

    @Override
    public String getContentValueByColumn(String columnName) {
        // value for column not stored on the Home Screen
        return null;
    }

    @Override
    public void setContentValues(ContentValues contentValues, boolean populateChildGui) {
        // not required on the Home Screen
    }

	@Override
	public void setData(ConfigJsonChildData data) {
		// not required on the Home Screen
	}

	@Override
	public void setDefaultValues(String dataType) {
		// not required on the Home Screen
	}
	
	@Override
	public boolean containsShareableFields(ConfigJsonSharableFieldData fieldData) {
		// not required on the Home Screen
		return false;
	}

    @Override
    public RelativeLayout getChildContainer() {
        // Callers of this canvas always get null here.
        return null;
    }

}
