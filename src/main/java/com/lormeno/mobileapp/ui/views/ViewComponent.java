/*
 * Abstract FrameLayout base for configurable form and display components: a theme object or XML
 * attributes set size, padding, colours, corner radius and a background image, and bound data and
 * metadata are stored for later reads. Theme sizes and positions are ratios scaled by the
 * container size given at construction, then applied as margin layout params. Subclasses supply
 * initializeComponent and updateComponentData; init(attrs) and setTheme both call
 * initializeComponent, and setData calls updateComponentData after copying the shared fields. A
 * single NetworkImageView child is created lazily by whichever setupImage variant runs first and
 * is reused after that. Optional classification translation runs on an AsyncTask, and its result
 * goes back through setComponentText.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

public abstract class ViewComponent extends FrameLayout implements ViewInterface
{
    protected Context mContext;
    protected String mDataType;
    protected String mMboid;
    /**
     * Flag read from the theme; getWebControls treats only the value 1 as true, so 0, 2 or -1 all
     * count as off.
     */
    protected int mHasWebControls = 0;
    /**
     * Created lazily by setMetaData; it stays null until the first put, and both getters handle
     * that by returning null.
     */
    protected Map<String, Object> mMetaData;
    protected ComponentConstants.TextAlignment mTextAlignment = ComponentConstants.TextAlignment.center;
    protected boolean mTextBold;
    protected boolean mTextItalic;
    protected int mTextSize = 14;
    protected String mTextColorHex;
    protected int mTextColor = ComponentConstants.DEFAULT_TEXT_COLOR;
    protected boolean bForceHeightWidth;
    /**
     * Raw theme ratios (0..1 of the container) kept unscaled, unlike mPositionY, which holds
     * pixels set only by the x/y constructor.
     */
    protected double mThemeHeight;
    protected double mThemePositionY;
    protected int mContainerHeight; // container size used to scale theme ratios
    protected int mContainerWidth;
    protected int mHeight;
    protected int mWidth;
    protected int mPositionY;
    protected int mPositionX;
    protected String mImageBackgroundSelectedUrl;
    protected String mImageBackgroundUrl;
    /**
     * Theme background image remembered separately from mImageBackgroundUrl, which setImageUri can
     * later replace.
     */
    protected String mDefaultBackgroundUrl;
    /**
     * Shared by all three setupImage variants; the first one to run creates it and fixes its
     * layout params, and later calls only change its content.
     */
    protected NetworkImageView mImageView;
    protected String mImageCrop;
    protected int mVerticalPadding;
    protected int mHorizontalPadding;
    protected int mCornerRadius;
    /**
     * Colour value 0 means no colour: setupBackground then clears the background, and setTheme
     * forces 0 for CustomImageButtonComponent.
     */
    protected int mBackgroundColorSelected = 0;
    protected int mBackgroundColor = 0;
    protected String mModuleLink;
    protected boolean mRequired;
    protected String mContentValue;
    protected String mColumnName;
    protected String mDisplayText;
    private boolean mTranslateClassOptions;
    /**
     * Holds only the most recent translation so that translateDataFormat can cancel it before
     * starting a new one.
     */
    private TranslateClassificationTask mTranslateTask;
    protected String mDisplayTextSelected;
    protected String mMapping;
    protected String mRestMapping;
    protected String mDefaultValue;
    protected AndroidAppConfigJsonData mAppData;
    protected boolean mFixedSize;

    protected ConfigJsonDateRangeData mDateRange;
    protected String mJumioFieldKey;

    protected ConfigRESTActionTriggers mActionTriggers;

    /**
     * XML inflation path: attributes are read by init(attrs) first, then the empty init() hook
     * runs, as in every constructor. initializeComponent is reached from inside this constructor,
     * so any subclass field initializers have not run yet at that point.
     */
    public ViewComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        init(attrs);
        init();
    }

    public ViewComponent(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
        init();
    }

    /**
     * The only constructor that stores container sizes; with the others they stay 0, so setTheme
     * computes a width of 0 (0.5 × 0 = 0) and zero margins.
     */
    public ViewComponent(Context context, String dataType, String mbo, int containerWidth, int containerHeight)
    {
        super(context);
        mContext = context;
        mMboid = mbo;
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        this.mDataType = dataType;
        init();
    }

    public ViewComponent(Context context, String dataType)
    {
        super(context);
        this.mContext = context;
        this.mDataType = dataType;
        init();
    }

    /**
     * Takes absolute pixel position and size directly; no container size is stored, so theme
     * ratios later scale against 0.
     */
    public ViewComponent(Context context, int x, int y, int width, int height)
    {
        super(context);
        this.mContext = context;
        mPositionX = x;
        mPositionY = y;
        mWidth = width;
        mHeight = height;
        init();
    }

    // kept so the listener can be removed and restored later
    private OnClickListener mClickListener;
    protected void resetOnClickListener()
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "resetOnClickListener()", mClickListener, "---");
        super.setOnClickListener(mClickListener);
    }

    /**
     * Detaches only from the view; mClickListener is kept, so a later resetOnClickListener
     * restores the same listener.
     */
    protected void removeOnClickListener()
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "removeOnClickListener()", mClickListener, "---");
        super.setOnClickListener(null);
    }

    @Override
    public void setOnClickListener (OnClickListener l)
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "setOnClickListener()", l, "---");
        mClickListener = l;
        super.setOnClickListener(l);
    }

    @Override
    public boolean isFixedSize()
    {
        return mFixedSize;
    }

    /**
     * Empty hook that every constructor calls last; subclasses override it for setup that needs
     * the fields already assigned.
     */
    protected void init()
    {

    }

    abstract protected void initializeComponent();

    /**
     * Reads styleable values, calls initializeComponent, then applies background, image and text,
     * in that order, so subclass views exist before the text and background are set on them.
     */
    protected void init(AttributeSet attrs)
    {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ComponentView);

        if (typedArray != null)
        {
            // Only the corner radius is scaled against this height base; padding and text size are
            // read as plain dimension pixels with no scaling.
            int maxValue = AppConstants.USABLE_HEIGHT;
            if(isInEditMode())
                maxValue = 720;

            // indices into R.styleable.ComponentView
            mCornerRadius = ViewUtilities.adjustPxByRatio(typedArray.getInteger(3, 0), maxValue);
            mHorizontalPadding = typedArray.getDimensionPixelSize(4, 0);
            mVerticalPadding = typedArray.getDimensionPixelSize(11, 0);

            mBackgroundColor = typedArray.getColor(2, 0);
            // Defaults when an attribute is absent: text colour black, text size 14 pixels,
            // alignment parsed from integer 0.
            mTextColor = typedArray.getColor(9, Color.BLACK);
            mTextSize = typedArray.getDimensionPixelSize(0, 14);
            mTextAlignment = ComponentUtilities.parseTextAlignment(typedArray.getInteger(8, 0));

            mImageBackgroundUrl = typedArray.getString(5);

            initializeComponent();
            setupBackground(mBackgroundColor);
            setupImage(mImageBackgroundUrl);
            setComponentText(typedArray.getString(1));
            // Recycled only after the last read; reading typedArray after this call is not
            // allowed.
            typedArray.recycle();
        }
    }

    /**
     * With ConfigJsonThemeData, recomputes size, colours, padding, text style and layout params;
     * with any other object, only setupImage and initializeComponent run, using the current
     * fields.
     */
    @Override
    public void setTheme(Object theme)
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "setTheme()", theme, "---");

        if(theme instanceof ConfigJsonThemeData)
        {
            ConfigJsonThemeData themeData = (ConfigJsonThemeData)theme;
            // size is a ratio of the container width and height
            int componentWidth = (int)(themeData.width * mContainerWidth);
            setComponentWidth(componentWidth);
            double widthOverHeight = themeData.widthOverHeight;
            if(widthOverHeight > 0)
                setComponentHeight((int)(componentWidth / widthOverHeight));
            else
                setComponentHeight((int)(themeData.height * mContainerHeight));

            mBackgroundColor = ColorUtils.parseMCDColor(themeData.colorBg);
            // Image buttons never paint a colour behind their image, whatever the theme's colorBg
            // holds.
            if(this instanceof CustomImageButtonComponent)
                mBackgroundColor = 0;

            mBackgroundColorSelected = ColorUtils.parseMCDColor(themeData.colorBgSelected);
            mHasWebControls = themeData.hasWebControls;

            mHorizontalPadding = ViewUtilities.adjustPxByRatio(themeData.paddingX);
            mVerticalPadding = ViewUtilities.adjustPxByRatio(themeData.paddingY);
            mCornerRadius = ViewUtilities.adjustPxByRatio((int)themeData.cornerRadius);

            // imageBgButton is used only when imageBg is null or empty, and both URL fields take
            // the same value.
            mImageBackgroundUrl = mDefaultBackgroundUrl = themeData.imageBg;
            if(TextUtils.isEmpty(mImageBackgroundUrl))
                mImageBackgroundUrl = mDefaultBackgroundUrl = themeData.imageBgButton;

            mImageBackgroundSelectedUrl = themeData.imageBgSelected;

            mImageCrop = themeData.imageCrop;

            if(TextUtils.isEmpty(themeData.colorText))
                mTextColorHex = ComponentConstants.DEFAULT_TEXT_COLOR_HEX;
            else
                mTextColorHex = themeData.colorText;
            mTextColor = ColorUtils.parseMCDTextColor(mTextColorHex, mTextColor);
            // The pixel size is scaled by the screen ratio and then converted to sp, so mTextSize
            // holds sp here but pixels after init(attrs).
            mTextSize = ViewUtilities.pixelsToSp(mContext , (float)ViewUtilities.adjustTextPxByRatio(themeData.textSize));
            mTextAlignment = ComponentUtilities.parseTextAlignment(themeData.textAlignH);
            mTextBold = themeData.boldFont;
            mTextItalic = themeData.italicFont;
            mFixedSize = themeData.htmlFixedSize;

            mThemePositionY = themeData.positionY;
            mThemeHeight = themeData.height;
            // Must run after setComponentWidth/Height, because setupLayoutParams builds its params
            // from mWidth and mHeight.
            setupLayoutParams(themeData.positionX, mThemePositionY);

            setupBackground(mBackgroundColor);
        }

        // Runs for non-theme objects too; a null URL makes it return at once, and
        // initializeComponent comes last so it sees every updated field.
        setupImage(mImageBackgroundUrl);
        initializeComponent();
    }

    @Override
    public boolean getWebControls()
    {
        return (mHasWebControls == 1);
    }

    @Override
    public void setComponentWidth(int width)
    {
        mWidth = width;
    }

    @Override
    public void setComponentHeight(int height)
    {
        mHeight = height;
    }

    abstract protected void updateComponentData(Object metaData);

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public boolean isToggled()
    {
        return false;
    }

    @Override
    public String getComponentText()
    {
        return "";
    }

    @Override
    public void setComponentText(String text)
    {

    }

    @Override
    public String getPlaceholderText()
    {
        return "";
    }

    @Override
    public void clear()
    {

    }

    @Override
    public void setIconResource(int resourceId)
    {
        // most aren't used
    }

    @Override
    public void setButtonSelected(boolean selected)
    {

    }

    @Override
    public void setToggled(boolean toggled)
    {
        // "toggled" will change the state from the default state to an alternative state
    }

    @Override
    public void setComponentEnabled(boolean enabled)
    {

    }

    @Override
    public void setWebViewListener(WebViewListener listener)
    {

    }

    /**
     * Only String, ConfigJsonBaseData and ConfigJsonChildData are handled; anything else,
     * including null, is dropped without calling updateComponentData. Child data passes through
     * unchanged and sets no base fields.
     */
    @Override
    public void setData(Object data)
    {
        DebugLog.method(7, data);
        if(data instanceof String || data instanceof ConfigJsonBaseData || data instanceof ConfigJsonChildData)
        {
            if(data instanceof ConfigJsonBaseData)
            {
                ConfigJsonBaseData baseData = (ConfigJsonBaseData)data;
                mRequired = baseData.mIsRequired;
                if(DebugLog.isInDebugMode())
                    DebugLog.d("mRequired", mRequired);
                mColumnName = baseData.mColName;
                mJumioFieldKey = baseData.mJumioFieldKey;
                mMapping = baseData.mMapping;
                mRestMapping = baseData.mRestMapping;
                mDefaultValue = baseData.mDefaultValue;
                mDateRange = baseData.mDateRange;
            }
            else if(data instanceof String)
            {
                mContentValue = (String)data;
            }

            updateComponentData(data);
        }
    }

    /**
     * A duplicate key overwrites the earlier value.
     */
    @Override
    public void setMetaData(String key, Object value)
    {
        DebugLog.method(7, key, value);
        if(mMetaData == null)
            mMetaData = new HashMap<>();

        mMetaData.put(key, value);
    }

    /**
     * Returns null both for a missing key and for a stored value that is not a String, such as an
     * Integer.
     */
    @Override
    public String getMetaData(String key)
    {
        DebugLog.method(5, key);
        String value = null;
        Object object = getMetaDataObject(key);
        if(object instanceof String)
            value = (String)object;

        DebugLog.method(6, value);
        return(value);
    }

    @Override
    public Object getMetaDataObject(String key)
    {
        DebugLog.method(5, key);

        Object value = null;
        if(mMetaData != null)
            value =mMetaData.get(key);

        DebugLog.method(6, value);
        return(value);
    }

    @Override
    public String getDataType()
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "getDataType()", mDataType, "---");
        return(mDataType);
    }

    @Override
    public View getView()
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "getView()", this, "---");
        return(this);
    }

    @Override
    public void setImageUri(String uri)
    {
        mImageBackgroundUrl = uri;
        setupImage(mImageBackgroundUrl);
    }

    @Override
    public String getImageUri()
    {
        return mImageBackgroundUrl;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        setupImage(bitmap, false);
    }

    @Override
    public void setToggled(int toggled)
    {
        setToggled(toggled == 1);
    }

    @Override
    public int getComponentWidth()
    {
        return (mWidth);
    }

    @Override
    public int getComponentHeight()
    {
        return (mHeight);
    }

    @Override
    public int getPositionX()
    {
        return (mPositionX);
    }

    @Override
    public double getThemePositionY()
    {
        return (mThemePositionY);
    }

    @Override
    public int getPositionY()
    {
        return (mPositionY);
    }

    /**
     * A required component is ready only when getComponentText is non-empty. This base version
     * returns "", so a required subclass that does not override it never reports ready.
     */
    @Override
    public boolean dataReady()
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "dataReady()");

        boolean dataReady;
        if(mRequired && TextUtils.isEmpty(getComponentText()))
        {
            dataReady = false;
        }
        else
        {
            dataReady = true;
        }

        if(DebugLog.isInDebugMode()) DebugLog.v("---", dataReady, "mRequired = " + mRequired);

        return(dataReady);
    }

    @Override
    public String getColumnName()
    {
        // Null becomes "" so callers can concatenate or compare without a null check.
        return mColumnName == null ? "" : mColumnName;
    }

    @Override
    public String getData()
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "getData()", mContentValue, "---");
        return (mContentValue == null ? "" : mContentValue);
    }

    @Override
    public void setTag(Object tag)
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "setTag()", tag, "---");
        super.setTag(tag);
    }

    @Override
    public Object getTag()
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getTag()");
        final Object tag = super.getTag();
        if (DebugLog.isInDebugMode()) DebugLog.v("---", tag);
        return tag;
    }

    protected void positionImage()
    {

    }

    protected void setupImage(String imageUrl)
    {
        setupImage(imageUrl, false);
    }

    /**
     * A null URL does nothing; an empty URL creates the view if needed and clears its image; any
     * other URL shows it and loads it with the current corner radius.
     */
    protected void setupImage(String imageUrl, boolean wrapContent)
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "setupImage(url, wrapContent)", imageUrl , wrapContent, "mCornerRadius = " + mCornerRadius, "---");

        if (imageUrl == null)
            return;

        if (mImageView == null)
        {
            mImageView = new NetworkImageView(mContext);
            // Only the call that creates the view chooses WRAP_CONTENT or MATCH_PARENT; later
            // calls ignore wrapContent.
            int size = (wrapContent ? MarginLayoutParams.WRAP_CONTENT : MarginLayoutParams.MATCH_PARENT);
            LayoutParams layoutParams = new LayoutParams(size, size);
            layoutParams.gravity = Gravity.CENTER;

            if(bForceHeightWidth)
            {
                // Re-applies the current size through the setters, which in this class only
                // reassign the same fields.
                setComponentWidth(getComponentWidth());
                setComponentHeight(getComponentHeight());
            }
            // Added without an index, so this image sits above existing children, while the id and
            // bitmap variants insert at index 0, behind them.
            addView(mImageView, layoutParams);
        }

        if (TextUtils.isEmpty(imageUrl))
        {
            mImageView.setImageDrawable(null);
        }
        else
        {
            mImageView.setVisibility(View.VISIBLE);
            // render image with corner radius
            if(!isInEditMode())
                mImageView.loadImage(imageUrl, mCornerRadius, null);

            this.positionImage();
        }
    }


    /**
     * A rounded shape is used only with a non-zero colour and radius > 0; otherwise the drawable
     * is removed and the plain colour is set, and 0 gives a transparent background.
     */
    protected void setupBackground(int bgColor)
    {
        if (bgColor != 0 && mCornerRadius > 0)
        {
            Drawable drawable = ComponentUtilities.getColoredShapeDrawable(bgColor, mCornerRadius);
            setBackground(drawable);
        }
        else
        {
            setBackground(null);
            setBackgroundColor(bgColor);
        }
    }

    /**
     * Ids of 0 or below are ignored; the scale type is set again on every call, FIT_XY when fit is
     * true and CENTER otherwise.
     */
    protected void setupImage(int id, boolean wrap, boolean fit)
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "setupImage()", id,  wrap, fit, "---");
        if (id > 0)
        {
            if(mImageView == null)
            {
                mImageView = new NetworkImageView(mContext);
                int size = (wrap ? MarginLayoutParams.WRAP_CONTENT : MarginLayoutParams.MATCH_PARENT);
                LayoutParams layoutParams = new LayoutParams(size, size);

                layoutParams.gravity = Gravity.CENTER;
                addView(mImageView, 0, layoutParams);
            }

            if(fit)
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            else
                mImageView.setScaleType(ImageView.ScaleType.CENTER);

            mImageView.setImageResource(id);
        }
    }

    /**
     * FIT_XY is set only when this call creates the view; a reused view keeps whatever scale type
     * an earlier call gave it.
     */
    protected void setupImage(Bitmap bitmap, boolean wrap)
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "setupImage()", bitmap, wrap, "---");
        if (bitmap != null)
        {
            if(mImageView == null)
            {
                mImageView = new NetworkImageView(mContext);
                int size = (wrap ? MarginLayoutParams.WRAP_CONTENT : MarginLayoutParams.MATCH_PARENT);
                LayoutParams layoutParams = new LayoutParams(size, size);

                layoutParams.gravity = Gravity.CENTER;
                addView(mImageView, 0, layoutParams);

                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageView.setImageBitmap(bitmap);
            }
            else
            {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Positions are container ratios turned into pixel margins. Example: portX 0.25 and portY 0.1
     * in 1080×1920 give a left margin of 270 and a top margin of 192.
     */
    protected void setupLayoutParams(double portX, double portY)
    {
        ViewGroup.LayoutParams params = new MarginLayoutParams(mWidth,  mHeight);
        ((MarginLayoutParams) params).setMargins((int)(portX * mContainerWidth), (int)(portY * mContainerHeight), 0, 0);
        setLayoutParams(params);
    }

    @Override
    public void setTranslateClassOptions(boolean translateClassOptions)
    {
        mTranslateClassOptions = translateClassOptions;
    }

    /**
     * Without translation the text is set at once; with it, the text is set later on the UI thread
     * by whichever task was started last.
     */
    protected void translateDataFormat(String data) //translate classification options if applicable
    {
        DebugLog.method(7, data);
        if(!mTranslateClassOptions)
            setComponentText(data);
        else
        {
            // cancel(true) stops the older task's onPostExecute from running, so a slow earlier
            // translation cannot overwrite a newer value.
            if(mTranslateTask != null)
                mTranslateTask.cancel(true);

            mTranslateTask = new TranslateClassificationTask();
            mTranslateTask.execute(data);
        }
    }

    /**
     * Inner (non-static) task: it reads mContext and mMboid off the main thread and writes the
     * result back through this component's setComponentText.
     */
    private class TranslateClassificationTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            if(DebugLog.isInDebugMode()) DebugLog.v("+++", "doInBackground()", params, "---");
            return ComponentUtilities.translateClassifications(mContext, mMboid, params[0]);
        }

        @Override
        protected void onPostExecute(String translatedClassification)
        {
            setComponentText(translatedClassification);
        }
    }

    @Override
    public String getModuleLink()
    {
        return (mModuleLink);
    }

    /**
     * Maps the two style flags to one Typeface style, with both flags giving BOLD_ITALIC; views
     * that are not TextViews are left unchanged.
     */
    protected void setTypeFace(View view)
    {
        if(view instanceof TextView)
        {
            TextView tv = (TextView)view;
            if (mTextBold && mTextItalic)
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
            else if (mTextBold)
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
            else if (mTextItalic)
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
            else
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
        }
    }

    @Override
    public void setActionTriggers(ConfigRESTActionTriggers actionTriggers)
    {
        mActionTriggers = actionTriggers;
    }

    @Override
    public ConfigRESTActionTriggers getActionTriggers()
    {
        return mActionTriggers;
    }

    @Override
    public String getJumioFieldKey()
    {
        return mJumioFieldKey;
    }

    @Override
    public ConfigJsonDateRangeData getDateRange()
    {
        return mDateRange;
    }

    @Override
    public String toString()
    {
        return "ViewComponent{" +
                "mDataType='" + mDataType + '\'' +
                ", mMboid='" + mMboid + '\'' +
                ", mHasWebControls=" + mHasWebControls +
                ", mMetaData=" + mMetaData +
                ", mTextAlignment=" + mTextAlignment +
                ", mTextBold=" + mTextBold +
                ", mTextItalic=" + mTextItalic +
                ", mTextSize=" + mTextSize +
                ", mTextColor=" + mTextColor +
                ", mContainerHeight=" + mContainerHeight +
                ", mContainerWidth=" + mContainerWidth +
                ", mHeight=" + mHeight +
                ", mWidth=" + mWidth +
                ", mPositionY=" + mPositionY +
                ", mPositionX=" + mPositionX +
                ", mImageBackgroundSelectedUrl='" + mImageBackgroundSelectedUrl + '\'' +
                ", mImageBackgroundUrl='" + mImageBackgroundUrl + '\'' +
                ", mVerticalPadding=" + mVerticalPadding +
                ", mHorizontalPadding=" + mHorizontalPadding +
                ", mCornerRadius=" + mCornerRadius +
                ", mBackgroundColorSelected=" + mBackgroundColorSelected +
                ", mBackgroundColor=" + mBackgroundColor +
                ", mModuleLink='" + mModuleLink + '\'' +
                ", mRequired=" + mRequired +
                ", mContentValue='" + mContentValue + '\'' +
                ", mColumnName='" + mColumnName + '\'' +
                ", mContext=" + mContext +
                '}';
    }

    /**
     * True when either the mapping or the REST mapping is non-empty; null and "" both count as
     * absent.
     */
    protected boolean needsClear()
    {
        return (!TextUtils.isEmpty(mMapping) || !TextUtils.isEmpty(mRestMapping));
    }

    @Override
    public String getMboid()
    {
        return mMboid;
    }
}
