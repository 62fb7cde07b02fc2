/*
 * Builds a RelativeLayout canvas from JSON page configuration and then moves data in and out of
 * the child components it creates. A constructor or setData sizes the canvas from the theme, and
 * an addChildViews overload turns each config entry into a component that is placed at a
 * fractional position and size. Values then flow in through setContentValues, setValues,
 * setJumioValues, setDefaultValues or setClassificationId, each matching children by tag, data
 * type or metadata. Values flow out through getContentValues and getJumioContentValues. The last
 * content values, list item mapper and folder map are kept so resetContentValues can replay them,
 * and setButtonListeners must run after the children exist because it reads the opt-in fields
 * found while adding them.
 */
package com.lormeno.mobileapp.ui.canvas;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.components.folderData.FolderData;
import com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap;
import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTHttpUtils;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.DisplayFieldData;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.config_json.ConfigJsonAppBlockTargetData;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdownOption;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTEmptyComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.ui.views.ButtonComponent;
import com.lormeno.mobileapp.ui.views.CarouselComponent;
import com.lormeno.mobileapp.ui.views.CheckboxToggleComponent;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.CustomButtonComponent;
import com.lormeno.mobileapp.ui.views.FolderImageComponent;
import com.lormeno.mobileapp.ui.views.FullImageComponent;
import com.lormeno.mobileapp.ui.views.HtmlDisplayComponent;
import com.lormeno.mobileapp.ui.views.ImageButtonComponent;
import com.lormeno.mobileapp.ui.views.ImageComponent;
import com.lormeno.mobileapp.ui.views.MaterialPickerButtonComponent;
import com.lormeno.mobileapp.ui.views.PickerButtonComponent;
import com.lormeno.mobileapp.ui.views.ToggleComponent;
import com.lormeno.mobileapp.ui.views.ViewComponent;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.ui.views.WebViewComponent;
import com.lormeno.mobileapp.ui.views.WebViewsLayoutListener;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class BaseAbstractView extends RelativeLayout implements CanvasViewInterface
{
	/**
	 * Public names for button component kinds; nothing in this class reads them.
	 */
	public static final String EXTERNAL_BUTTON_COMPONENT = "ExternalButtonComponent";
	public static final String BUTTON_COMPONENT = "ButtonComponent";
	public static final String PICKER_BUTTON_COMPONENT = "PickerButtonComponent";
	public static final String IMAGE_PICKER_BUTTON_COMPONENT = "ImagePickerButtonComponent";
	public static final String IMAGE_BUTTON_COMPONENT = "ImageButtonComponent";
	
	/**
	 * Extra height in dp that addChildView adds to every ButtonComponent; dpToPixels converts it
	 * to pixels for the device.
	 */
	public static final int materialDesignHeightDelta = 10;
 	
	/**
	 * mWidth and mHeight hold the inner size after theme scaling, and every child's fractional
	 * size and position is measured against them.
	 */
	protected Context mContext;
	private Drawable mBackground;
	protected String mMboid;
	protected int mWidth, mHeight;
	private WebViewsLayoutListener mWebViewsLayoutListener;
	/**
	 * Created once in initializeView and reused; the picker click listeners set in
	 * setButtonListeners show their dialogs through it.
	 */
	private Pickers mPickers;
	
	/**
	 * Both opt-in references are captured by data type in addChildView and then linked in
	 * setButtonListeners, where the checkbox enables or disables the submit button.
	 */
	private ViewInterface mOptInCheckBox;
	private ViewInterface mOptInSubmit;
	/**
	 * The last content values given, which getPrefillValue, getContentValueByColumn and
	 * resetContentValues read.
	 */
	private ContentValues mContentValues;
	private ItemViewFolderDataMap mFoldersDataMap;
	private boolean mTranslateClassOptions;
	protected boolean isHomeScreen;
	/**
	 * Set by setValues; when it is present, resetContentValues replays it in preference to the
	 * stored content values.
	 */
	private RESTHttpResponseFromJsonObject mListItemMapper;

	@Override
	public RESTHttpResponseFromJsonObject getListItemMapper() {
		return this.mListItemMapper;
	}

	/**
	 * Each config-driven constructor runs initializeView first, so mWidth and mHeight are set
	 * before addChildViews sizes the children against them.
	 */
	public BaseAbstractView(Context context, String mboid, ConfigJsonGeneralViewData configData, int width, int height, Drawable background)
	{
		super(context);
		initializeView(context, mboid, configData.theme, width, height, background);
		addChildViews(configData.mChildDataArr);
	}
	
	public BaseAbstractView(Context context, String mboid, ConfigJsonThemeData themeData, 
			ConfigJsonChildData[] childDataArr, int width, int height, Drawable background)
	{
		super(context);
		initializeView(context, mboid, themeData, width, height, background);
		addChildViews(childDataArr);
	}
	
	/**
	 * Stores fields only: no layout parameters, background, Pickers or children are set up until
	 * setData runs initializeView.
	 */
	public BaseAbstractView(Context context, String mboid, int width, int height, Drawable background)
	{
		super(context);
		mContext = context;
		mMboid = mboid;
		mWidth = width;
		mHeight = height;
		mBackground = background;
	}

	public BaseAbstractView(Context context, String mboid, ConfigRESTComponent configData, int width, int height, Drawable background) {
		super(context);
		initializeView(context, mboid, configData.componentTheme, width, height, background);
		addChildViews(configData.componentViews);
	}
	
	public BaseAbstractView(Context context, String mboid, ConfigRESTComponent configData, ContentValues contentValues, 
			int width, int height, Drawable background) {
		super(context);

		// mContentValues is assigned before addChildViews so getPrefillValue can already read
		// pass-through values while the children are built.
		ConfigJsonThemeData themeData = configData.componentTheme;
		mContentValues = contentValues;
		initializeView(context, mboid, themeData, width, height, background);
		addChildViews(configData.componentViews);
	}

	public BaseAbstractView(Context context, String mboid, ConfigRESTEmptyComponent emptyComponentConfigData, int width,
							int height, Drawable background) {
		super(context);
		initializeView(context, mboid, emptyComponentConfigData.theme, width, height, background);
		addChildViews(emptyComponentConfigData.views);
	}

	/**
	 * Stores the context, id and background, derives the inner size and applies it as the layout
	 * size. It may run more than once through setData, and the Pickers instance is kept across
	 * calls.
	 */
	protected void initializeView(Context context, String mboid, ConfigJsonThemeData themeData, int width, int height,
			Drawable background)
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "initializeView()", context, mboid, themeData, width, height, 
				background, "---");
		mContext = context;
		mMboid = mboid;
		mBackground = background;
		
		if (null != themeData)
		{
			// A positive widthInner or heightInner scales the outer size; for example, width 1000
			// with widthInner 0.9 gives mWidth 900, while 0 or less keeps 1000.
			mWidth = (int)((themeData.widthInner > 0 ? width * themeData.widthInner : width)); 
			mHeight = (int)(themeData.heightInner > 0 ? height * themeData.heightInner : height);
		}
		else
		{
			mWidth = width;
			mHeight = height;
		}
		
		if (mPickers == null)
		{
			mPickers = new Pickers(mContext);
		}
		
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
		setBackgroundDrawable(background);
		
		// Replaces the layout parameters set above, so the view ends up sized to the scaled mWidth
		// and mHeight.
		setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mHeight));
	}

	/**
	 * Passes the current mWidth and mHeight back into initializeView, so an inner factor is
	 * applied on top of the size that is already scaled: 900 with widthInner 0.9 becomes 810. The
	 * children are then rebuilt from the new config.
	 */
	@Override
	public void setData(ConfigJsonChildData configJsonChildData) {
		if (null != configJsonChildData)
		{
			initializeView(mContext, mMboid, configJsonChildData.theme, mWidth, mHeight, mBackground);
			addChildViews(configJsonChildData.mChildDataArr);
		}
	}

	@Override
	public View getView()
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getView()", "---");
		return this;
	}

	@Override
	public RelativeLayout getChildContainer()
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getChildContainer()", "---");
		return this;
	}
	
	/**
	 * Only direct children that are WebViewComponent get the listener; nested views are not
	 * searched.
	 */
	@Override
	public void setWebViewListener(WebViewListener webViewListener)
	{
		int len = this.getChildCount();
		for (int i = 0; i < len; i++)
		{
			View view = this.getChildAt(i);
			if (view instanceof ViewInterface)
			{
				ViewInterface viewInterface = (ViewInterface) view;
				if (viewInterface instanceof WebViewComponent)
				{
					viewInterface.setWebViewListener(webViewListener);		
				}
			}
		}
	}

	/**
	 * Each overload removes every child first and then adds one child per config entry. The index
	 * is the entry's position in the array, so entries that yield no view leave no gap in the
	 * actual child list.
	 */
	protected void addChildViews(ConfigJsonChildData[] childDataArr)
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "addChildViews()", childDataArr, "---");
		removeAllViews();
		if (null != childDataArr &&
			childDataArr.length > 0)
		{
			int index = 0;
			for (ConfigJsonChildData childData : childDataArr)
			{
				addChildView(childData, index);
				index++;
			}
		}
	}

	/**
	 * Same rebuild as the ConfigJsonChildData overload, for entries that carry only base and theme
	 * data; these children never get an app block target, triggers or dropdown.
	 */
	protected void addChildViews(ConfigBaseAndTheme[] childDataArr)
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "addChildViews()", childDataArr, "---");
		removeAllViews();
		if (null != childDataArr &&
			childDataArr.length > 0)
		{
			int index = 0;
			for (ConfigBaseAndTheme childData : childDataArr)
			{

				addChildView(childData, index);
				index++;
			}
		}
	}

	/**
	 * 
	 * @param childView Instance of either ConfigBaseAndTheme, ConfigJsonChildData, or ConfigRESTView
	 * @param index Position of the child; an existing child of the same data type at this position is kept
	 */
	@SuppressLint("NewApi")
	protected void addChildView(Object childView, int index)
	{
		// Finds the base, theme, target, trigger and dropdown data for the entry's config type,
		// computes the child's size and position, and builds the component with ViewFactory. Each
		// kind of component is then set up in its own way before it is added. Objects of any other
		// type are ignored.
		DebugLog.method(7, childView, index);

		//pick out the inner component data depending on the incoming object
		ConfigJsonBaseData baseData = null;
		ConfigJsonThemeData themeData = null;
		ConfigJsonAppBlockTargetData appBlockTarget = null;
		ConfigRESTActionTriggers triggers = null;
		ConfigRESTDropdown dropdown = null;

		// ConfigJsonChildData is tested first, so a class that fits more than one of these types
		// is read through the first matching branch.
		if (childView instanceof ConfigJsonChildData){
			baseData = ((ConfigJsonChildData)childView).base;
			themeData = ((ConfigJsonChildData)childView).theme;
			appBlockTarget = ((ConfigJsonChildData)childView).mAppBlockTarget;
		}

		else if (childView instanceof ConfigRESTView) {
			baseData = ((ConfigRESTView)childView).base;
			themeData = ((ConfigRESTView)childView).theme;
			appBlockTarget = ((ConfigRESTView)childView).appBlockTarget;
			triggers = ((ConfigRESTView)childView).actionTriggers;
			dropdown = ((ConfigRESTView)childView).dropdown;
		}

		else if (childView instanceof ConfigBaseAndTheme) {
			baseData = ((ConfigBaseAndTheme)childView).base;
			themeData = ((ConfigBaseAndTheme)childView).theme;
		}
		else
			return;

		// Entries with no base or theme data are skipped and produce no view.
		if (null != baseData &&
				null != themeData)
		{
			String dataType = "";
			if (null != baseData)
			{
				dataType = baseData.mDataType;
			}
			// Size and position are fractions of the inner size. For example, mWidth 900 with
			// width 0.5 gives 450, and with widthOverHeight 1.5 the height becomes 450 / 1.5 =
			// 300, whatever the height fraction says.
			int calculatedWidth = (int) (mWidth * themeData.width);
			int calculatedHeight = (int) (mHeight * themeData.height);
			if (themeData.widthOverHeight > 0.0)
			{
				calculatedHeight = (int) (calculatedWidth / themeData.widthOverHeight);
			}
			LayoutParams layoutParams = new LayoutParams(calculatedWidth, calculatedHeight);
			// The left and top margins place the child inside the RelativeLayout; a positionX of
			// 0.1 on 900 gives a 90 px left margin.
			int positionX = (int) (mWidth * themeData.positionX);
			int positionY = (int) (mHeight * themeData.positionY);
			layoutParams.setMargins(positionX, positionY, 0, 0);
			
			ViewInterface viewInterface = null;
			{
				// When called from addChildViews, the child count never exceeds index, so
				// getChildAt returns null and a new view is always built. When the existing child
				// is a ViewInterface of the same data type, viewInterface stays null and nothing
				// is added.
				View existingView = getChildAt(index);
				if (!(existingView instanceof ViewInterface) ||
						(!((ViewInterface) existingView).getDataType().equalsIgnoreCase(dataType))) {
					viewInterface = ViewFactory.getView(mContext, dataType,
							themeData.buttonType, mMboid, mWidth, mHeight, isHomeScreen);
				}
				DebugLog.d(viewInterface);
				if (viewInterface != null)
				{
					View viewObject = null;
					// An HtmlDisplayComponent whose data type does not contain TextLabel is kept
					// only if the target has non-empty data1 and the network is connected;
					// otherwise it is dropped and not added.
					if (viewInterface instanceof HtmlDisplayComponent && !viewInterface.getDataType().contains("TextLabel"))
					{
						if(null != appBlockTarget && (!TextUtils.isEmpty(appBlockTarget.data1) &&
								AppUtility.isNetworkConnected(mContext)))
						{
							viewInterface.setData(appBlockTarget.data1);
							viewObject = viewInterface.getView();
						}
						else
						{
							viewInterface = null;
						}
					}
					else if (viewInterface instanceof WebViewComponent)
					{
						// One layout listener is shared by all web views of this canvas and is
						// created the first time a web view is added.
						if (mWebViewsLayoutListener == null)
						{
							mWebViewsLayoutListener = new WebViewsLayoutListener(this);
						}
						WebViewComponent webView = (WebViewComponent)viewInterface;
						// The tag is webview_ plus the REST mapping, or plus the column name when
						// there is no mapping; setContentValues and setValues strip the webview_
						// prefix again to find the data key.
						String tagName = baseData.mColName;
						if ( !TextUtils.isEmpty(baseData.mRestMapping)) {
							tagName = baseData.mRestMapping;
						}
						webView.setTag("webview_" + tagName);
						webView.setTheme(themeData);
						webView.setData(baseData);

						// Only web views that are not fixed size register with the shared
						// listener, which is given the configured height.
						if (!webView.isFixedSize())
						{
							webView.setupLayoutListener(mWebViewsLayoutListener, calculatedHeight);
							mWebViewsLayoutListener.registerView(webView);
						}

						viewObject = viewInterface.getView();

						/* For webview layout's height need to be set as WRAP_CONTENT as WebViewsLayoutListener
						 *  is taking care of webview layout listener
						 */
						LayoutParams webViewLayoutParams = new LayoutParams(calculatedWidth, LayoutParams.WRAP_CONTENT);
						webViewLayoutParams.setMargins(positionX, positionY, 0, 0);
						// The web view's height becomes WRAP_CONTENT, replacing the computed
						// height, but it keeps the same width and margins.
						layoutParams = webViewLayoutParams;
					}
					else if (viewInterface instanceof FullImageComponent)
					{
						viewInterface.setTheme(themeData);
						viewInterface.setData(baseData);
						setupComponent(viewInterface, baseData, appBlockTarget, dropdown);
                        viewObject = viewInterface.getView();
					}
					else
					{
						viewInterface.setTheme(themeData);

						// Set data on it for carousel component
						if( viewInterface instanceof CarouselComponent) {
							viewInterface.setData(childView);
						}
						else {

							// Pre-population support for REST-prefillable views
							String prefillValue = getPrefillValue(baseData);
							if (!TextUtils.isEmpty(prefillValue)) {
								// Setting displayText for DropDowns based on the prefillvalue
								if (ComponentConstants.ComponentType.DropDown.name().equals(baseData.mDataType)) {
									// For a DropDown, the option whose value equals the prefill
									// supplies the display label and the selectedOptionId
									// metadata. If several options match, the last one wins, and
									// if none matches the display text is left as it was.
									if (dropdown != null)
									for (ConfigRESTDropdownOption option : dropdown.options) {
										if (option.value.equals(prefillValue)) {
											baseData.mDisplayText = option.label;
											viewInterface.setMetaData("selectedOptionId", prefillValue);
										}
									}
								} else {
									baseData.mDisplayText = prefillValue;
								}
							}
							viewInterface.setData(baseData);
						}
						setupComponent(viewInterface, baseData, appBlockTarget, dropdown);
						viewObject = viewInterface.getView();
					}
					
					if (viewInterface != null)
					{
						if (DebugLog.isInDebugMode()) DebugLog.d("Adding", viewInterface);
						if (!TextUtils.isEmpty(baseData.mElID)) {
							viewInterface.setMetaData("elId", baseData.mElID);
							viewInterface.getView().setContentDescription(baseData.mElID);
						}

						// get opt in checkbox first
						if (ComponentConstants.ComponentType.CheckBoxOptIn.name().equalsIgnoreCase(dataType)) {
							// The opt-in checkbox always starts unchecked, so setButtonListeners
							// starts the submit button disabled when both are present.
							mOptInCheckBox = viewInterface;
							mOptInCheckBox.setToggled(false);
						}
						else if (ComponentConstants.ComponentType.btn_optin_submit.name().equalsIgnoreCase(dataType)) {
							mOptInSubmit = viewInterface;
						}

						// Triggers come only from ConfigRESTView entries and are null for the
						// other config types.
						viewInterface.setActionTriggers(triggers);

						// The extra height is added after any web view replacement, so only button
						// components grow by the material design delta.
						if (viewInterface instanceof ButtonComponent) {
							layoutParams.height = layoutParams.height + ViewUtilities.dpToPixels(getContext(), materialDesignHeightDelta);
						}
						addView(viewObject, layoutParams);
					}
				}
			}
		}
	}
	
	/**
	 * Copies base and target data onto the component as tag and metadata, which the value loaders
	 * and getContentValues later read back. Calls with a null component or base data do nothing.
	 */
	private void setupComponent(ViewInterface viewInterface, ConfigJsonBaseData baseData, ConfigJsonAppBlockTargetData appBlockTarget, ConfigRESTDropdown dropdown)
	{
		if (null == viewInterface || null == baseData)
		{
			return;
		}
		
		// Tag precedence: a non-empty column name is used; otherwise the data type is set and then
		// a non-null label overwrites it. A non-empty REST mapping further down overwrites all of
		// these.
		if (null != baseData.mColName && baseData.mColName.length() > 0)
		{
			viewInterface.setTag(baseData.mColName);
		}
		else
		{
			if (null != baseData.mDataType)
			{
				viewInterface.setTag(baseData.mDataType);
			}
			if (null != baseData.mLabel)
			{
				viewInterface.setTag(baseData.mLabel);
			}
		}
		
		viewInterface.setMetaData("formatDateTime", baseData.mFormatDateTime);
		
		// The options metadata is first the class options JSON text. If a dropdown is present, it
		// is replaced further down by the dropdown object.
		if (null != baseData.mClassOptionsData)
		{
			viewInterface.setMetaData("options", baseData.mClassOptionsJSONArray.toString());
		}
		
		// For a CFWModule target with a gesture page id, that page id is used as the target id in
		// place of the target's own id.
		if (null != appBlockTarget)
		{
			String targetId = appBlockTarget.id;
			if ("CFWModule".equalsIgnoreCase(appBlockTarget.type) &&
				null != baseData.mGestureData &&
				!TextUtils.isEmpty(baseData.mGestureData.mPageId))
			{
				targetId = baseData.mGestureData.mPageId;
			}
			
			viewInterface.setMetaData("targetId", targetId);
		}
		
		if (null != baseData.mMapping)
		{
			viewInterface.setMetaData("mapping", baseData.mMapping);
		}
		
		if (viewInterface instanceof ToggleComponent)
		{
			((ToggleComponent)viewInterface).setupToggle();
		}

		// Make sure all referenceable components have the tag
		// set by the rest parameter name
		if ( ! TextUtils.isEmpty(baseData.mRestMapping))
		{
			// setContentValues strips a pass-through or form-field prefix from this tag before
			// looking up its key.
			viewInterface.setTag(baseData.mRestMapping);
		}

		// Key under which the value is put into the REST body
		if ( ! TextUtils.isEmpty(baseData.mRestBodyKey))
		{
			viewInterface.setMetaData("rest_body_key", baseData.mRestBodyKey);
		}

		// The dropdown is stored under the same options key, so it replaces the class options set
		// above.
		if (dropdown != null) {
			viewInterface.setMetaData("options", dropdown);
		}
	}

	/**
	 * Only FolderImageComponent children receive the id; an empty or null id does nothing.
	 */
	@Override
	public void setClassificationId(String classificationId) {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setClassificationId()", classificationId, "---");
		if (!TextUtils.isEmpty(classificationId)) {
			int len = getChildCount();
			for (int i = 0; i < len; i++)
			{
				View view = getChildAt(i);
				if (view instanceof FolderImageComponent)
				{
					((ViewComponent)view).setData(classificationId);
				}
			}
		}
	}

	/**
	 * Same as the three-argument form with no folder map, so folder image children get no
	 * classification data.
	 */
	@Override
	public void setContentValues(ContentValues contentValues, boolean translateClassOptions)
	{
		setContentValues(contentValues, translateClassOptions, null);
	}

	/**
	 * Stores all three arguments for resetContentValues, then walks every child: the child's tag
	 * selects its value, and a missing key clears the child. Location children also get
	 * coordinates, btn_mark gets its toggle state, and folder images get classification data. A
	 * null contentValues is ignored and keeps the earlier stored state.
	 */
	@Override
	public void setContentValues(ContentValues contentValues, boolean translateClassOptions, ItemViewFolderDataMap foldersDataMap)
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setContentValues()", contentValues, translateClassOptions, foldersDataMap, "---");
		if (null != contentValues)
		{
			mContentValues = contentValues; 
			mTranslateClassOptions = translateClassOptions;
			mFoldersDataMap = foldersDataMap;
			
			int len = getChildCount();
			for (int i = 0; i < len; i++)
			{
				View view = getChildAt(i);

				// The key is the tag without htmltool_ or webview_ and without any pass-through or
				// form-field REST prefix; for example, a tag of webview_Description looks up
				// Description. A child with no tag uses the empty key.
				String currentKey = "";
				if (null != view && null != view.getTag())
				{
					currentKey = view.getTag().toString();
					currentKey = currentKey.replace("htmltool_", "");
					currentKey = currentKey.replace("webview_", "");

					if (RESTHttpUtils.isPassThroughRestMapping(currentKey) || RESTHttpUtils.isFormFieldRestMapping(currentKey)) {
						currentKey = RESTHttpUtils.removeRestMappingPrefix(currentKey);
					}
				}

				if (DebugLog.isInDebugMode()) DebugLog.d("currentKey", currentKey);
				
				// A key that is missing means the child is cleared, so children not named in the
				// values lose their earlier content.
				if (contentValues.containsKey(currentKey))
				{
					String data = contentValues.getAsString(currentKey);
					setContentValue(view, data, translateClassOptions);
				}
				else
				{
					((ViewInterface)view).clear();					
				}
				
				if (view instanceof ViewInterface)
				{
					ViewInterface viewInterface = (ViewInterface) view;

					// Location children also get Latitude and Longitude as metadata whenever those
					// keys are present, whatever their own key is.
					if (ViewUtilities.isLocation(viewInterface.getDataType()))
					{
						if (contentValues.containsKey("Latitude"))
						{
							viewInterface.setMetaData("Latitude", contentValues.getAsString("Latitude"));
						}
						if (contentValues.containsKey("Longitude"))
						{
							viewInterface.setMetaData("Longitude", contentValues.getAsString("Longitude"));
						}
					}
					
					// btn_mark is toggled on only when MAF_IsVisible reads as 1. A value that
					// cannot be read as an integer throws, and the exception is only logged.
					if ("btn_mark".equalsIgnoreCase(viewInterface.getDataType()) &&
						contentValues.containsKey("MAF_IsVisible"))
					{
						try
						{
							viewInterface.setToggled(contentValues.getAsInteger("MAF_IsVisible") == 1);	
						}
						catch (Exception ex)
						{
							DebugLog.ex(ex);
						}
					}

						// Uses the folder map given to this call; handleLoadingClassificationData
						// reads the same map through the field assigned above.
						if (viewInterface instanceof FolderImageComponent && foldersDataMap != null) {
							handleLoadingClassificationData(viewInterface, foldersDataMap);
						}
				}
			}
		}
	}	
	
	public void setContentValue(View view, String data, boolean translateClassOptions)
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setContentValue()", view, data, "---");
		if (view != null && view instanceof ViewInterface)
		{
			ViewInterface viewInterface = (ViewInterface) view;
			// The translate flag is set before the data so the component can apply it while it
			// takes the value.
			viewInterface.setTranslateClassOptions(translateClassOptions);

			if (viewInterface instanceof WebViewComponent) {
				((WebViewComponent)viewInterface.getView()).loadData(data, "text/html; charset=UTF-8", null);
			} else {
				viewInterface.setData(data);
			}
		}
	}
	
	/**
	 * Stores the mapper for resetContentValues and fills each child from the display field whose
	 * name is its tag without the htmltool_ or webview_ prefix. Unlike setContentValues, REST
	 * prefixes are not stripped here.
	 */
	@Override
	public void setValues(RESTHttpResponseFromJsonObject listItemMapper) {
		DebugLog.method(7, listItemMapper);
		if (null != listItemMapper)
		{
			this.mListItemMapper = listItemMapper;
			
			int len = getChildCount();
			for (int i = 0; i < len; i++)
			{
				View view = getChildAt(i);
				
				String colName = "";
				if (null != view && null != view.getTag())
				{
					colName = view.getTag().toString();
					
					colName = colName.replace("htmltool_", "");
					colName = colName.replace("webview_", "");
				}
				DebugLog.d(colName);
				
				DisplayFieldData displayFieldData = listItemMapper.getDisplayFieldData(colName);
				DebugLog.d(displayFieldData);
				if (null != displayFieldData)
				{
					String data = displayFieldData.fieldValue;
					// An empty value is first set as the empty string and then set again as the
					// raw value, which may be null.
					if (TextUtils.isEmpty(data) && view instanceof ViewInterface)
					{
						setContentValue(view, "", false);
					}
					setContentValue(view, data, false);
				}
				else if (view instanceof WebViewComponent)
				{
					// Children with no matching field are reset only in some cases: web views get
					// empty HTML, images get null, and other components get the empty string only
					// when their text is already empty.
					setContentValue(view, "", false);
				}
				else if (view instanceof ImageComponent)
				{
					setContentValue(view, null, false);
				}
				else if (view instanceof ViewInterface &&
						TextUtils.isEmpty(((ViewInterface)view).getComponentText()))
				{
					setContentValue(view, "", false);
				}
			}
		}
	}

	/**
	 * Fills children from the values, keyed by each child's jumio field key, or by its tag when it
	 * has none. Children whose key is absent are left unchanged.
	 */
	@Override
	public void setJumioValues(ContentValues contentValues) {
		if (null != contentValues)
		{
			int len = getChildCount();
			for (int i = 0; i < len; i++)
			{
				View view = getChildAt(i);
				if (view instanceof ViewInterface)
				{
					ViewInterface viewInterface = (ViewInterface) view;

					String jumioKey = viewInterface.getJumioFieldKey();
					if (TextUtils.isEmpty(jumioKey))
					{
						jumioKey = viewInterface.getTag().toString();
					}

					if (contentValues.containsKey(jumioKey))
					{
						String data = contentValues.getAsString(jumioKey);
						// A key that is present with a null value shows the component's
						// placeholder text instead.
						if (null == data)
						{
							data = viewInterface.getPlaceholderText();
						}

						setContentValue(view, data, false);
					}
				}
			}
		}
	}

	/**
	 * Collects values like getContentValues, but for children with a REST body key a non-empty
	 * jumio field key takes that key's place; for example, body key firstName with jumio key name
	 * puts the text under name.
	 */
	@Override
	public ContentValues getJumioContentValues()
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getJumioContentValues()");
		ContentValues contentValues = new ContentValues();
		
		int len = getChildCount();
		for (int i = 0; i < len; i++)
		{
			View view = getChildAt(i);
			
			if (view instanceof ViewInterface)
			{
				ViewInterface viewInterface = (ViewInterface) view;

				String tag = (String) viewInterface.getTag();
				String dataType = viewInterface.getDataType();

				String bodyKey = viewInterface.getMetaData("rest_body_key");
				String jumioKey = viewInterface.getJumioFieldKey();

				// Without a body key the tag is the output key. DropDown gives its selected option
				// id, ImagePicker gives its image URI, and any child with a selected date gives
				// the date. Other pickers and inputs, except TextLabelHTML, give their text, or
				// true or false for a CheckBox; all other children are skipped.
				if (TextUtils.isEmpty(bodyKey))
				{
					if ("DropDown".equalsIgnoreCase(dataType))
					{
						contentValues.put(tag, viewInterface.getMetaData("selectedOptionId"));
					}
					else if ("ImagePicker".equalsIgnoreCase(dataType))
					{
						contentValues.put(tag, viewInterface.getMetaData("selectedImageUri"));
					}
					else if ( ! TextUtils.isEmpty(viewInterface.getMetaData("selectedDate")))
					{
						contentValues.put(tag, viewInterface.getMetaData("selectedDate"));
					}
					else if (!"TextLabelHTML".equalsIgnoreCase(dataType) && 
							(ViewUtilities.isPicker(dataType) || ViewUtilities.isInput(dataType)))
					{
						if ("CheckBox".equalsIgnoreCase(viewInterface.getDataType()))
						{
							contentValues.put(tag, Boolean.toString(viewInterface.isToggled()));
						}
						else
						{
							contentValues.put(tag, viewInterface.getComponentText());
						}
					}
					else
					{
						if (DebugLog.isInDebugMode()) DebugLog.d("Don't add", dataType);
					}
				}
				else
				{
					// With a body key, only DropDown and input children contribute; every other
					// type is skipped.
					if ("DropDown".equalsIgnoreCase(dataType))
					{
						String selectedOptionId = viewInterface.getMetaData("selectedOptionId");

						if (TextUtils.isEmpty(jumioKey))
						{
							contentValues.put(bodyKey, selectedOptionId);
						}
						else
						{
							contentValues.put(jumioKey, selectedOptionId);
						}
					}
					else if (ViewUtilities.isInput(dataType))
					{
						String text = viewInterface.getComponentText();

						if (TextUtils.isEmpty(jumioKey))
						{
							contentValues.put(bodyKey, text);
						}
						else
						{
							contentValues.put(jumioKey, text);
						}
					}
				}
			}
		}
		
		if (DebugLog.isInDebugMode()) DebugLog.v("---", "getContentValues", contentValues);
		return contentValues;
	}

	/**
	 * Sends the same response to every child whose data type contains bookmark or alert, ignoring
	 * case.
	 */
	@Override
	public void setDefaultValues(String response) {
		DebugLog.method(7, response);
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			View view = getChildAt(i);
			if (view instanceof ViewInterface) {
				ViewInterface viewInterface = (ViewInterface) view;
				String dataType = viewInterface.getDataType();
				if (!TextUtils.isEmpty(dataType) && (dataType.toLowerCase().contains("bookmark") ||
						dataType.toLowerCase().contains("alert"))) {
					viewInterface.setData(response);
				}
			}
		}
	}

	/**
	 * Looks through the folder data for entries whose parentId equals the child's mapping metadata
	 * and takes the icon, thumbnail or image that its data type names. The last matching entry
	 * wins, and the child is left as it is when nothing non-null is found or the mapping or type
	 * is not valid.
	 */
	private void handleLoadingClassificationData(ViewInterface viewInterface, ItemViewFolderDataMap foldersDataMap) {
		String mapping = viewInterface.getMetaData("mapping");
		String dataType = viewInterface.getDataType();
		if (AppUtility.isValidString(mapping) && AppUtility.isValidString(dataType)) {
			
			String data = null;
			for (FolderData folderData : mFoldersDataMap.folderDataAL) {
				if (mapping.equals(folderData.parentId)) {
					if (dataType.equals("classIcon")) {
						data = folderData.classIcon;
					}
					else if (dataType.equals("classThumb")){
						data = folderData.classThumb;
					}
					else if (dataType.equals("classImage")) {
						data = folderData.classImage;
					}
				}
			}
			
			if (data != null) {
				viewInterface.setData(data);
			} 
		}
	}
	
	/**
	 * Builds a new ContentValues from the children's current state, using the tag as the key, or
	 * the REST body key when one is set, with the same type rules as getJumioContentValues but
	 * without jumio keys. Later children overwrite earlier ones that share a key.
	 */
	@Override
	public ContentValues getContentValues()
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getContentValues()");
		ContentValues contentValues = new ContentValues();
		
		int len = getChildCount();
		for (int i = 0; i < len; i++)
		{
			View view = getChildAt(i);
			
			if (view instanceof ViewInterface)
			{
				ViewInterface viewInterface = (ViewInterface) view;

				String tag = (String) viewInterface.getTag();
				String dataType = viewInterface.getDataType();
				String bodyKey = viewInterface.getMetaData("rest_body_key");

				// When the tag is not a String this cast throws; setupComponent always sets String
				// tags.
				if (TextUtils.isEmpty(bodyKey))
				{
					if ("DropDown".equalsIgnoreCase(dataType))
					{
						contentValues.put(tag, viewInterface.getMetaData("selectedOptionId"));
					}
					else if ("ImagePicker".equalsIgnoreCase(dataType))
					{
						contentValues.put(tag, viewInterface.getMetaData("selectedImageUri"));
					}
					else if ( ! TextUtils.isEmpty(viewInterface.getMetaData("selectedDate")))
					{
						contentValues.put(tag, viewInterface.getMetaData("selectedDate"));
					}
					else if (!"TextLabelHTML".equalsIgnoreCase(dataType) && 
							(ViewUtilities.isPicker(dataType) || ViewUtilities.isInput(dataType)))
					{
						if ("CheckBox".equalsIgnoreCase(viewInterface.getDataType()))
						{
							contentValues.put(tag, Boolean.toString(viewInterface.isToggled()));
						}
						else
						{
							contentValues.put(tag, viewInterface.getComponentText());
						}
					}
					else
					{
						if (DebugLog.isInDebugMode()) DebugLog.d("Don't add", dataType);
					}
				}
				else
				{
					if ("DropDown".equalsIgnoreCase(dataType))
					{
						contentValues.put(bodyKey, viewInterface.getMetaData("selectedOptionId"));
					}
					else if (ViewUtilities.isInput(dataType))
					{
						contentValues.put(bodyKey, viewInterface.getComponentText());
					}
				}
			}
		}

		if (DebugLog.isInDebugMode()) DebugLog.v("---", "getContentValues", contentValues);
		return contentValues;
	}
	
	/**
	 * Reads from the content values most recently stored, not from the children, and returns only
	 * String values: a missing column, a non-String value, a null column name or no stored values
	 * all give null.
	 */
	@Override
	public String getContentValueByColumn(String columnName)
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getContentValueByColumn()", columnName);
		String contentValue = null;
		if (null != mContentValues &&
			null != columnName)
		{
			Object columnValueObject = mContentValues.get(columnName);
			if (columnValueObject instanceof String)
			{
				contentValue = (String)columnValueObject;
			}
		}
		if (DebugLog.isInDebugMode()) DebugLog.v("---", contentValue);
		return contentValue;
	}

	/**
	 * True when at least one of the eleven configured columns has a String value in the stored
	 * content values.
	 */
	@Override
	public boolean containsShareableFields(ConfigJsonSharableFieldData shareableFieldData)
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "containsShareableFields()", shareableFieldData, "---");
		return
			getContentValueByColumn(shareableFieldData.mCaption) != null ||
			getContentValueByColumn(shareableFieldData.mSource) != null ||
			getContentValueByColumn(shareableFieldData.mName) != null ||
			getContentValueByColumn(shareableFieldData.mPicture) != null ||
			getContentValueByColumn(shareableFieldData.mDateStart) != null ||
			getContentValueByColumn(shareableFieldData.mLink) != null ||
			getContentValueByColumn(shareableFieldData.mDateEnd) != null ||
			getContentValueByColumn(shareableFieldData.mDescription) != null ||
			getContentValueByColumn(shareableFieldData.mHashTag) != null ||
			getContentValueByColumn(shareableFieldData.mTimeEnd) != null ||
			getContentValueByColumn(shareableFieldData.mTimeStart) != null;
	}

	/**
	 * Clears every ViewInterface child but keeps the stored content values and mapper, so
	 * resetContentValues can still restore them.
	 */
	@Override
	public void clearContentValues()
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "clearContentValues()", "---");
		int len = getChildCount();
		for (int i = 0; i < len; i++)
		{
			View view = getChildAt(i);
			if (view instanceof ViewInterface)
			{
				((ViewInterface) view).clear();
			}
		}
	}
	
	/**
	 * Restores from the mapper if setValues was called, else from the stored content values, and
	 * clears the children only when neither exists.
	 */
	@Override
	public void resetContentValues()
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "resetContentValues()", "---");
		if (mListItemMapper != null) {
			setValues(mListItemMapper);
		} else if (mContentValues == null)
		{
			clearContentValues();
		} else {
			setContentValues(mContentValues, mTranslateClassOptions, mFoldersDataMap);
		}
	}
	
	/**
	 * Must be called after the children are added. Button-like children get the given listener,
	 * except picker buttons, which open a picker for their data type; the opt-in checkbox gets a
	 * listener that toggles itself and the submit button.
	 */
	@Override
	public void setButtonListeners(final OnClickListener onClickListener)
	{
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setButtonListeners()", onClickListener, "---");
		int len = getChildCount();
		for (int i = 0; i < len; i++)
		{
			final View view = getChildAt(i);
			
			// The loop ends at the first child that is not a ViewInterface, so no child after it
			// gets a listener.
			if (!(view instanceof ViewInterface))
			{
				break;
			}
			
			DebugLog.d(view);
			final ViewInterface currentView = ((ViewInterface) view);
			if ((currentView instanceof ButtonComponent) ||
				(currentView instanceof CustomButtonComponent) ||
				(currentView instanceof ImageButtonComponent) || 
				(currentView instanceof ToggleComponent && !(currentView instanceof CheckboxToggleComponent)))
			{
				// A picker button reaches this point only if it also passes the button type check
				// above; its click shows the dialog matching its data type through mPickers, and
				// any other type does nothing.
				if ((currentView instanceof PickerButtonComponent) ||
					(currentView instanceof MaterialPickerButtonComponent))
				{
					currentView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							if (DebugLog.isInDebugMode()) DebugLog.v("+++", "onClick()", view, "---");
							if (!(view instanceof ViewInterface))
							{
								return;
							}
							
							ViewInterface viewInterface = (ViewInterface) view;

							if ("DatePicker".equalsIgnoreCase(viewInterface.getDataType()))
							{
								mPickers.showDatePickerOnView(view);
							}
							else if ("TimePicker".equalsIgnoreCase(viewInterface.getDataType()))
							{
								mPickers.showTimePickerOnView(view);
							}
							else if ("DateTimePicker".equalsIgnoreCase(viewInterface.getDataType()))
							{
								mPickers.showDateTimePickerOnView(view);
							}
							else if ("DropDown".equalsIgnoreCase(viewInterface.getDataType()))
							{
								mPickers.showOptionsOnView(view, mMboid);
							}
							else if ("ImagePicker".equalsIgnoreCase(viewInterface.getDataType()))
							{
								mPickers.showSmartCamera(view);
							}
						}
					});
				}
				else
				{
					currentView.setOnClickListener(onClickListener);

					if (currentView == mOptInSubmit)
					{
						// The submit button starts enabled only if there is no opt-in checkbox or it
						// is checked; the opt-in checkbox click below then enables or disables it.
						mOptInSubmit.setComponentEnabled(mOptInCheckBox == null || mOptInCheckBox.isToggled());
					}
				}
			}
			else if (currentView == mOptInCheckBox)
			{
				// Reached only for an opt-in checkbox that failed the button check, such as a
				// CheckboxToggleComponent; every click flips it and sets the submit button's
				// enabled state to match.
				currentView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (DebugLog.isInDebugMode()) DebugLog.v("+++", "onClick()", view, "---");
						currentView.setToggled(!currentView.isToggled());

						if (null != mOptInSubmit)
						{
							mOptInSubmit.setComponentEnabled(currentView.isToggled());
						}
					}	
				});
			}
		}
	}

	/**
	 * True only when every ViewInterface child reports dataReady; it stops at the first child that
	 * is not ready, and a canvas with no such children returns true.
	 */
	@Override
	public boolean requiredFieldsReady() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "requiredFieldsReady()", "---");
		boolean allRequiredReady = true;
		int len = getChildCount();
		for (int i = 0; i < len; i++)
		{
			View view = getChildAt(i);
			if (view instanceof ViewInterface) {
				ViewInterface viewInterface = (ViewInterface) view;

				if (!viewInterface.dataReady()) {
					allRequiredReady = false;
					break;
				}
			}
		}

		return allRequiredReady;
	}

	/**
	 * REST views are the only entries that carry action triggers and a dropdown into addChildView.
	 */
	protected void addChildViews(ConfigRESTView[] views) {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "addChildViews()", views, "---");
		removeAllViews();
		if (null != views &&
				views.length > 0)
		{
			int index = 0;
			for (ConfigRESTView child : views)
			{
				addChildView(child, index);
				index++;
			}
		}
	}

	@Override
	public View getCanvas() {
		return this;
	}

	/**
	 * Returns the default value, or the empty string when there is none. For a pass-through
	 * mapping with display text set and stored content values present, it returns the stored value
	 * under the mapping without its prefix instead, which is null when that key is absent.
	 */
	private String getPrefillValue(ConfigJsonBaseData baseData) {
		String mapping = baseData.mRestMapping;
		String prefillValue = baseData.mDefaultValue == null ? "" : baseData.mDefaultValue;
		if (RESTHttpUtils.isPassThroughRestMapping(mapping) && baseData.mDisplayText != null && mContentValues != null) {
			prefillValue = mContentValues.getAsString(RESTHttpUtils.removeRestMappingPrefix(mapping));
		}
		return prefillValue;
	}
}
