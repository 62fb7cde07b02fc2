package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonClassesMenuData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

import java.util.ArrayList;

/**
 * 
 * Horizontally scrollable container of the classes menu buttons
 *
 */
public class CanvasHorizontalScrollView extends LinearLayout implements CanvasViewInterface
{		
	private ConfigJsonClassesMenuData	mClassesMenuData;
	private Context 					mContext;
	
	private String						mMboid;
	private HorizontalScrollView 		mScrollView;
	private int							mWidth;
	private int							mHeight;
	private Drawable					mBackground;


	private WebViewListener mWebViewListener;
	
	public CanvasHorizontalScrollView(Context context, String mboid, ConfigJsonClassesMenuData classesMenuData,
			int screenWidth, int screenHeight, Drawable background) {
		super(context);

		mClassesMenuData = classesMenuData;
		
		initializeView(context, mboid, screenWidth, screenHeight, background);
	}

	private void initializeView(Context context, String mboid, int screenWidth, int screenHeight, Drawable background) {

		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "initializeView()", context, mboid, screenWidth, screenHeight, background, "---");

		mContext = context;
		mMboid = mboid;
		
		mWidth = screenWidth;
		mHeight = screenHeight;
		
		setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
		setBackgroundDrawable(background);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
		setLayoutParams(layoutParams);
		
		// This layout becomes the only child of the scroll view. getView hands out the wrapper and
		// getCanvas hands out this layout, so callers attach getView() to their own hierarchy.
		mScrollView = new HorizontalScrollView(context);
		mScrollView.addView(this);

	}
	
	/**
	 * Positions that already hold a child are kept, so a repeated call neither duplicates nor
	 * refreshes buttons; it only fills positions past the current child count.
	 */
	public void setData(ArrayList<ContentValues> contentValuesList) {		
		addChildViews(contentValuesList);
	}
	
	@Override
	public void setWebViewListener(WebViewListener webViewListener) {
		mWebViewListener = webViewListener;
	}
	
	
	private void addChildViews(ArrayList<ContentValues> contentValuesList) {
		
		// The theme width is a fraction of AppConstants.USABLE_WIDTH, not pixels.
		double themeWidth = mClassesMenuData.mSegmentData.mThemeData.width;

		// An empty list gives 1 / 0.0 = Infinity. The computed width is then meaningless, but the
		// loop below adds no children.
		double segmentWidthByTotalNumOfSegments = 1 / (double) contentValuesList.size();//Divide 1 by each segment size
		int calculatedSegmentWith = 0;
		
		// The larger of the two fractions wins. With a usable width of 1000 and 4 segments (0.25):
		// a theme width of 0.2 gives 250 px, and a theme width of 0.3 gives 300 px. Segments are
		// never narrower than the theme width, and a small count fills the usable width.
		if (segmentWidthByTotalNumOfSegments > themeWidth) {
			//If calculation of each segment dynamically is greater than supplied size, then use that calculation
			calculatedSegmentWith = (int) (AppConstants.USABLE_WIDTH * segmentWidthByTotalNumOfSegments);//Calculate the Segment Width
		}
		else {
			//Just use the value from the json of the supplied segmentSize/themeWidth since it is bigger than the calculated value
			calculatedSegmentWith = (int) (AppConstants.USABLE_WIDTH * themeWidth);
		}
	
		for (int idx = 0; idx < contentValuesList.size(); idx++) {	
			ContentValues contentValues = contentValuesList.get(idx);
			//Every child gets the same segment width
			addChildView(contentValues, calculatedSegmentWith, mHeight, idx);		
		}

	}

	/**
	 * Add the child view into the container here (relative layout as types are being allowed so that positioning will be able to be allowed)
	 * @param contentValues - data used to populate the child view
	 * @param screenWidth - width of the segment
	 * @param screenHeight - height of the segment
	 * @param viewPosition - position of the child in this container
	 */
	private void addChildView(ContentValues contentValues, int screenWidth, int screenHeight, int viewPosition) {

		// The same params (segment width by full height) size both the background image and the
		// segment wrapper.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);

		ConfigJsonThemeData buttonTheme = mClassesMenuData.mButtonData.mThemeData;
		// The button is the theme's fraction of its segment. For example, a 250 px segment with a
		// theme width of 0.8 gives a 200 px button.
		int buttonWidth = (int) (screenWidth * buttonTheme.width);
		int buttonHeight = (int) (screenHeight * buttonTheme.height);
		
		// Indexes match list positions only while every earlier item produced a child. An occupied
		// position is left untouched.
		View alreadyAddedChildView = getChildAt(viewPosition);
		
		if (alreadyAddedChildView == null) {//Only added if there is nothing at that viewPosition of the ViewGroup
			
			RelativeLayout rl = new RelativeLayout(mContext);//Place into a relative layout so that the canvas child can be dynamically positioned in the child
			
			//Add a background segment image to be added to the each child view
			if (!TextUtils.isEmpty(mClassesMenuData.mSegmentData.mThemeData.imageBgSegment)) {
				NetworkImageView bgSegmentImageView = new NetworkImageView(mContext);
				bgSegmentImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				bgSegmentImageView.loadImage(mClassesMenuData.mSegmentData.mThemeData.imageBgSegment);
				// Added before the button so it sits beneath it.
				rl.addView(bgSegmentImageView, layoutParams);
			}

			//Add the childData
			ViewInterface addedViewChild = ViewFactory.getView(mContext, "classesMenu", "image", mMboid, buttonWidth, buttonHeight, false);
			// If the factory returns no view, the whole segment is dropped, including its
			// background image.
			if (addedViewChild != null) {
	
				addedViewChild.setTheme(mClassesMenuData.mButtonData.mThemeData);
				RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);//Only used for the child
				rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				addedViewChild.setLayoutParams(rlLayoutParams);
				Object buttonName = contentValues.get("name");//Get the button name of the content value
				addedViewChild.setData(buttonName);
	
				String classId = contentValues.getAsString("id");//Get the ID of the content value
				addedViewChild.setMetaData("classificationId", classId);
				// The classification id is also the tag that setInitialSelectedButton searches for
				// with findViewWithTag.
				addedViewChild.setTag(classId);//Set the classification id to the Tag of the child
				
				if (DebugLog.isInDebugMode())
					DebugLog.d("Adding", addedViewChild);
				
				rl.addView(addedViewChild.getView());
				addedViewChild.setWebViewListener(mWebViewListener);
				
				// This LinearLayout keeps its default horizontal orientation, so segments sit side
				// by side inside the scroll view.
				addView(rl, layoutParams);//Add child with that relative layout so that the layout params can be rules can be handled by a RelativeLayout child
			}
		}
	}

	@Override
	public View getView() {

		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "getView()", "---");

		return mScrollView;
	}

	/**
	 * Only ViewInterface views one level inside each segment wrapper get the listener; background
	 * images are skipped. Buttons added after this call get no listener.
	 */
	@Override
	public void setButtonListeners(OnClickListener clickListener) {
		
		if (DebugLog.isInDebugMode())
			DebugLog.v("+++", "setButtonListeners()", "---");
		
		int viewGroupCount = getChildCount();
		for (int idx = 0; idx < viewGroupCount; idx++) {
			View subChild = getChildAt(idx);
			if (subChild instanceof RelativeLayout) {
				for (int subIdx = 0; subIdx < ((RelativeLayout) subChild).getChildCount(); subIdx++) {					
					View childView = ((RelativeLayout) subChild).getChildAt(subIdx);
					if (childView instanceof ViewInterface) {			
						((ViewInterface) childView).setOnClickListener(clickListener);
					}
				}
			}
		}
	}

	/**
	 * Returns null, and selects nothing, when no child carries that tag.
	 */
	public ViewInterface setInitialSelectedButton(String id) {
	
		ViewInterface initialSelectedButton = null;
		
		View childView = findViewWithTag(id);
		if (childView != null && childView instanceof ViewInterface) {
			initialSelectedButton = (ViewInterface) childView;
			initialSelectedButton.setButtonSelected(true);
		}		
		return initialSelectedButton;
	}

	@Override
	public void setValues(RESTHttpResponseFromJsonObject mapper) {
		// Stub method
		
	}

	@Override
	public RESTHttpResponseFromJsonObject getListItemMapper() {
		// Stub method
		return null;
	}

	@Override
	public View getCanvas() {
		return this;
	}

	@Override
	public ContentValues getContentValues() {
		// Stub Method and needs to always return null as this is a container && has no concept of content values
		return null;
	}

	@Override
	public void setClassificationId(String classificationId) {
		// Stub Method
		
	}

	@Override
	public void setData(ConfigJsonChildData childData) {
		// Stub Method
		
	}

	@Override
	public void setDefaultValues(String defaultImagePath) {
		// Stub Method		
	}

	@Override
	public void setContentValues(ContentValues cv, boolean forceUpdate) {
		// As this is a container of children the values shall never be set in this method as this is only an empty shell		
	}

	@Override
	public void setContentValues(ContentValues cv,
			boolean forceUpdate, ItemViewFolderDataMap mapper) {
		// As this is a container of children the values shall never be set in this method as this is only an empty shell		
	}

	@Override
	public String getContentValueByColumn(String contentColumn) {
		// Stub Method		
		return null;
	}
	
	@Override
	public void clearContentValues() {
		
	}
	
	/**
	 * This container always reports its fields as not ready.
	 */
	@Override
	public boolean requiredFieldsReady() {
		// Stub Method
		return false;
	}
	
	@Override
	public void setJumioValues(ContentValues retrievedValues) {
		// Stub Method
		
	}

	@Override
	public ContentValues getJumioContentValues() {
		// Stub Method
		return null;
	}

	@Override
	public RelativeLayout getChildContainer() {
		// Stub Method
		return null;
	}

	@Override
	public void resetContentValues() {
		// Stub Method
		
	}

	@Override
	public boolean containsShareableFields(
			ConfigJsonSharableFieldData dataToBeShared) {
		// Stub Method
		return false;
	}
}
