package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class ButtonComponent.
 * 
 */
public class ButtonComponent extends Button implements ViewInterface
{
	/** Background color. */
	protected int mBackgroundColor = 0x00000000;

	/** Background color for the selected state */
	protected int mBackgroundColorSelected = 0x00000000;

	/** Button background selected image Url. */
	protected String mImageBackgroundSelectedUrl;

	/** Button background image Url. */
	protected String mImageBackgroundUrl;

	/** Display text. */
	protected String mDisplayText;

	/**
	 * isEnabled() returns this field rather than the view's own state, so it reads false until
	 * setComponentEnabled(true) is called.
	 */
	protected boolean mEnabled;
	/**
	 * If true, user input is required
	 */
	protected boolean mRequired;

	/** True to fix the size instead of resizing to fit the text. */
	protected boolean mFixedSize;

	/** Settable text color. */
	protected String mTextColorHex;

	/** Text color. The default text color by default. */
	protected int mTextColor = ComponentConstants.DEFAULT_TEXT_COLOR;

	/* Text Size */
	protected int mTextSize = ComponentConstants.DEFAULT_TEXT_SIZE;

	/** The text alignment on the button. */
	protected ComponentConstants.TextAlignment mTextAlignment = ComponentConstants.TextAlignment.center;
	/** A boolean to determine if the text is BOLD or not */
	protected boolean mTextBold;
	/** A boolean to determine if the button text is italic or not */
	protected boolean mTextItalic;

	/** The content value. */
	protected String mContentValue;

	/**
	 * Set only by the dataType constructors; the positional and AttributeSet constructors leave it
	 * null.
	 */
	protected String mDataType;

	protected Context mContext;

	/**
	 * Passed to the background classification lookup, so it may be null there when a constructor
	 * without mboid was used.
	 */
	protected String mMboid;

	/** Column name. */
	protected String mColumnName;

	/** The JumioFieldKey. */
	protected String mJumioFieldKey;

	/** The Mapping. */
	protected String mMapping;

	/** The REST Mapping. */
	protected String mRestMapping;
	
	/**
	 * The REST actions that will be called on events. A value of null means
	 * no events will trigger REST actions.
	 */
	protected ConfigRESTActionTriggers mActionTriggers;
	
	/** The Default Value. */
	protected String mDefaultValue;

	/** The Date Range. */
	protected ConfigJsonDateRangeData mDateRange;

	/** The Meta Data. */
	protected Map<String, Object> mMetaData;

	/**
	 * Left, top, width, height of component.
	 */
	protected int mPositionX, mPositionY, mWidth, mHeight;
    /**
     * Raw theme values copied in setTheme; unlike mWidth and mHeight they are not multiplied by
     * the component size.
     */
    protected double mThemePositionY;
    protected double mThemeHeight;

	/**
	 * Instantiates a new button component at a position.
	 * 
	 * @param context
	 *            the context
	 */
	public ButtonComponent(Context context, int positionX, int positionY,
	        int width, int height)
	{
		super(context);
		mContext = context;
		mPositionX = positionX;
		mPositionY = positionY;
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Instantiates a new button component with attrs
	 */
	public ButtonComponent(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}

	public ButtonComponent(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public ButtonComponent(Context context, String dataType)
	{
		// Width and height start at 0, so a later setTheme scales them to 0 as well.
		this(context, dataType, null, 0, 0);
	}

	/**
	 * Instantiates a new button component.
	 * 
	 * @param context
	 *            the context
	 * @param dataType
	 *            The type of HTML control to create.
	 * @param mboid
	 *            the mboid
	 */
	public ButtonComponent(Context context, String dataType, String mboid, int width,
	        int height)
	{
		super(context);
		mContext = context;
		mDataType = dataType;
		mMboid = mboid;
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Initialize button properties.
	 */
	protected void initializeComponent()
	{
		DebugLog.method(7);

		setTextColor(mTextColor);
		setTextSize(mTextSize);
		setTextGravity();
		
		// A fully transparent color is treated as "not set". Any other color tints the existing
		// drawable with MULTIPLY, each channel scaled by color/255, and getBackground() must be
		// non-null.
		if (mBackgroundColor != 0x00000000)
		{
			getBackground().setColorFilter(mBackgroundColor, PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			// Replacing the drawable with transparent 0 removes the default button background, so
			// a theme without colorBg shows no background.
			setBackgroundColor(mBackgroundColor);
		}
	}

	/**
	 * Gets the text value from the button as a string.
	 * 
	 * @return text value from button or empty string ("")
	 */
	public String getData()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v(7, "getData()", mContentValue);
		}
		// Null content is reported as an empty string, never null.
		return (mContentValue == null) ? ("") : (mContentValue);
	}

	public void clear()
	{
	}

	public boolean dataReady()
	{
		return true;
	}

	public boolean isEnabled()
	{
		return mEnabled;
	}

	public void setComponentEnabled(boolean enabled)
	{
		DebugLog.method(7);
		mEnabled = enabled;

		// Both enabled state and clickability are set, so a disabled button also stops taking
		// clicks.
		setEnabled(mEnabled);

		if (mEnabled)
		{
			setClickable(true);
		}
		else
		{
			setClickable(false);
		}
	}

	public String getColumnName()
	{
		return null;
	}

	public ConfigJsonDateRangeData getDateRange()
	{
		return null;
	}

	public String getImageUri()
	{
		return null;
	}

	public String getJumioFieldKey()
	{
		return null;
	}

	public String getModuleLink()
	{
		return null;
	}

	public String getPlaceholderText()
	{
		return null;
	}

	public boolean getWebControls()
	{
		return false;
	}

	public boolean isToggled()
	{
		return false;
	}

	public void setWebViewListener(WebViewListener listener)
	{
	}

	public void setButtonSelected(boolean selected)
	{
	}

	public void setIconResource(int resourceId)
	{

	}

	public void setImageBitmap(Bitmap bitmap)
	{

	}

	public void setImageUri(String imageName)
	{

	}

	public void setToggled(boolean toggleState)
	{
	}

	public void setToggled(int toggleState)
	{

	}

	/***
	 * Sets the REST actions that events will trigger. If null, events will
	 * not trigger REST action calls.
	 * 
	 * @param actionTriggers  A ConfigRESTActionTriggers object containing data for the events.  A null 
	 * value means event actions will not trigger REST calls.
	 */
	public void setActionTriggers(ConfigRESTActionTriggers actionTriggers)
	{
		mActionTriggers = actionTriggers;
	}

	/***
	 * Returns the REST actions that will be called on events. A value of null
	 * means no events will trigger REST actions.
	 */
	public ConfigRESTActionTriggers getActionTriggers()
	{
		return mActionTriggers;
	}

	public double getThemePositionY()
	{
		return mThemePositionY;
	}

	public void setTheme(Object obj)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v(7, "setTheme()", obj);
		}
		
		// Any other object, including null, skips straight to initializeComponent with the current
		// fields.
		if (obj instanceof ConfigJsonThemeData)
		{
			ConfigJsonThemeData theme = (ConfigJsonThemeData) obj;

			// Set the width and height
			int width = (int) (theme.width * mWidth);
			setComponentWidth(width);

			double ratio = theme.widthOverHeight;
			// A positive width/height ratio wins: 160 / 1.6 gives a height of 100. A zero or
			// negative ratio falls back to theme.height times mHeight, and casts truncate.
			if (ratio > 0)
			{
				setComponentHeight((int) (width / ratio));
			}
			else
			{
				setComponentHeight((int) (theme.height * mHeight));
			}
			
			// Set the background colors
			mBackgroundColor = ColorUtils.parseMCDColor(theme.colorBg);
			mBackgroundColorSelected = ColorUtils.parseMCDColor(theme.colorBgSelected);

			// Set the text properties
			if (TextUtils.isEmpty(theme.colorText))
			{
				mTextColorHex = ComponentConstants.DEFAULT_TEXT_COLOR_HEX;
			}
			else
			{
				mTextColorHex = theme.colorText;
			}
			mTextColor = ColorUtils.parseMCDTextColor(mTextColorHex,
			        mTextColor);
			// The theme size is in pixels, but setTextSize(int) in initializeComponent is read as
			// sp, hence the conversion.
			mTextSize = ViewUtilities.pixelsToSp(mContext,
			        (float) ViewUtilities.adjustTextPxByRatio(theme.textSize));
			mTextAlignment = ComponentUtilities
			        .parseTextAlignment(theme.textAlignH);
			mTextBold = theme.boldFont;
			mTextItalic = theme.italicFont;
			mFixedSize = theme.htmlFixedSize;
			mThemePositionY = theme.positionY;
			mThemeHeight = theme.height;
		}

		// Runs even when obj was not a theme, reapplying whatever the fields already hold.
		initializeComponent();
	}

	public void setData(Object obj)
	{
		DebugLog.method(7, obj);

		// Null and other types are ignored without changing any state.
		if ((obj instanceof String)
		        || (obj instanceof ConfigJsonBaseData)
		        || (obj instanceof ConfigJsonChildData))
		{
			// A config object copies its fields but leaves mContentValue untouched; only a String
			// sets it.
			if (obj instanceof ConfigJsonBaseData)
			{
				ConfigJsonBaseData baseConfig = (ConfigJsonBaseData) obj;
				mRequired = baseConfig.mIsRequired;

				if (DebugLog.isInDebugMode())
				{
					DebugLog.d("mRequired", mRequired);
				}

				mColumnName = baseConfig.mColName;
				mJumioFieldKey = baseConfig.mJumioFieldKey;
				mMapping = baseConfig.mMapping;
				mRestMapping = baseConfig.mRestMapping;
				mDefaultValue = baseConfig.mDefaultValue;
				mDateRange = baseConfig.mDateRange;
			}
			else if (obj instanceof String)
			{
				mContentValue = (String) obj;
			}

			updateComponentData(obj);
		}
	}

	/**
	 * Set the component data with different objects.
	 * 
	 * @param obj
	 */
	protected void updateComponentData(Object obj)
	{
		DebugLog.method(7);

		String buttonText = "";

		// A String returns early so the text goes through setComponentText.
		if (obj instanceof String)
		{
			setComponentText((String) obj);
			return;
		}

		// A config with no display text shows its placeholder. Any other object reaching here
		// clears the text to "".
		if (obj instanceof ConfigJsonBaseData)
		{
			ConfigJsonBaseData configObj = (ConfigJsonBaseData) obj;
			buttonText = getTextFromConfig(configObj);
		}

		mDisplayText = buttonText;
		setText(mDisplayText);
	}

	public void setTranslateClassOptions(boolean translate)
	{
		mTranslateClassOptions = translate;
	}

	/**
	 * False by default, so translateDataFormat shows the raw data until enabled.
	 */
	private boolean mTranslateClassOptions;
	private TranslateClassificationTask mTranslateTask;

	protected void translateDataFormat(String data)
	{
		DebugLog.method(7, data);

		if (!mTranslateClassOptions)
		{
			setComponentText(data);
		}
		else
		{
			// If we're already running other translations, cancel them out
			// and start a new one to avoid a stacking affect.
			if (mTranslateTask != null)
			{
				mTranslateTask.cancel(true);
			}

			mTranslateTask = new TranslateClassificationTask();

			mTranslateTask.execute(data);
		}
	}

	/**
	 * This task will translate the classified value from the data type to the
	 * display type based upon the class type.
	 */
	private class TranslateClassificationTask extends
	        AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			if (DebugLog.isInDebugMode())
			{
				DebugLog.v("+++", "doInBackground()", params, "---");
			}

			// Runs off the main thread.
			String classText = ComponentUtilities.translateClassifications(
			        mContext, mMboid, params[0]);

			return classText;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// onPostExecute runs on the main thread, where view text may be changed.
			setComponentText(result);
		}
	}

	protected void setTextGravity()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "setTextGravity()", "---");
		}

		setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment,
		        true));
	}

	public void setMetaData(String key, Object value)
	{
		DebugLog.method(7, key, value);

		// The map is created on first use; putting an existing key replaces its value.
		if (mMetaData == null)
		{
			mMetaData = new HashMap<String, Object>();
		}
		mMetaData.put(key, value);
	}

	public String getMetaData(String modifier)
	{
		DebugLog.method(5, modifier);

		Object data = getMetaDataObject(modifier);
		String metaData = null;
		// Non-String values come back as null here; use getMetaDataObject for them.
		if (data instanceof String)
		{
			metaData = (String) data;
		}

		DebugLog.method(6, metaData);

		return metaData;
	}

	public Object getMetaDataObject(String modifier)
	{
		DebugLog.method(5, modifier);

		Object data = null;
		if (mMetaData != null)
		{
			data = mMetaData.get(modifier);
		}

		DebugLog.method(6, data);

		return data;
	}

	protected String getDisplayTextFromData(ConfigJsonBaseData configObj)
	{
		String displayText = (configObj.mDisplayText == null) ? ("")
		        : (configObj.mDisplayText);

		// Null or empty display text falls back to the label, which itself may be null.
		return TextUtils.isEmpty(displayText) ? configObj.mLabel : displayText;
	}

	protected String getTextFromConfig(ConfigJsonBaseData configObj)
	{
		String text = (configObj.mDisplayText == null) ? ("")
		        : (configObj.mDisplayText);

		// Null or empty display text falls back to the placeholder, which itself may be null.
		return TextUtils.isEmpty(text) ? configObj.mPlaceholderText : text;
	}

	public String getDataType()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v(7, "getDataType()", mDataType);
		}
		return mDataType;
	}

	public View getView()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v(7, "getView()", this);
		}

		return this;
	}

	public int getComponentWidth()
	{
		return mWidth;
	}

	public int getComponentHeight()
	{
		return mHeight;
	}

	public int getPositionX()
	{
		return mPositionX;
	}

	public int getPositionY()
	{
		return mPositionY;
	}

	public String getMboid()
	{
		return mMboid;
	}

	public void setComponentText(String data)
	{
		mDisplayText = data;
		setText(data);
	}

	public String getComponentText()
	{
		// Holds only while the text is a plain String; a styled CharSequence would throw
		// ClassCastException.
		return (String) getText();
	}

	/**
	 * Records the size only; the view layout is not changed here.
	 */
	public void setComponentWidth(int width)
	{
		mWidth = width;
	}

	public void setComponentHeight(int height)
	{
		mHeight = height;
	}
	
	public boolean isFixedSize()
	{
		return false;
	}
} /* END public class ButtonComponent extends Button */
