/*
 * Image button that implements ViewInterface, holding grid size, position, data type, mboid,
 * metadata and theme values. setTheme is the main entry point. It scales the stored size by the
 * theme, applies background colour and crop mode, then loads the background image asynchronously
 * and copies the bitmap into the button. setData funnels into updateComponentData, an empty hook
 * for subclasses. Most other interface methods do nothing or return null or false, and dataReady
 * reports true.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

public class ImageButtonComponent extends AppCompatImageButton implements ViewInterface {

    // Visual properties.
    protected Context mContext;
    /**
     * Start as the size given to the constructor; setTheme overwrites them with the scaled size.
     */
    protected int mWidth, mHeight;
    /**
     * Set only by the position constructor; zero otherwise.
     */
    protected int mPositionX, mPositionY;

    // Non-visual properties.
    protected String mDataType;
    protected String mMboid;
    /**
     * Parsed from the theme; zero means no colour filter is applied.
     */
    protected int mBackgroundColor = 0;
    /**
     * Created on the first setMetaData, so null until then; the getters treat null as having no
     * entry.
     */
    protected Map<String, Object> mMetaData;

    // Theme properties.
    protected String mImageBackgroundUrl;
    protected String mImageBackgroundSelectedUrl;
    protected String mDisplayText;

    // Mobile Client Designer properties.
    protected double mThemePositionY;
    protected double mThemeHeight;
    protected boolean bForceHeightWidth;
    protected ConfigRESTActionTriggers mActionTriggers;

    public ImageButtonComponent(Context context, String datatype) {
        // Delegates with no mboid and a zero grid size, so any later theme scaling yields zero
        // width and height.
        this(context, datatype, null, 0, 0);
    }

    public ImageButtonComponent(Context context, String datatype, String mboid, int gridWidth, int gridHeight) {
        super(context);
        this.mContext = context;
        this.mDataType = datatype;
        this.mMboid = mboid;
        this.mWidth = gridWidth;
        this.mHeight = gridHeight;
    }

    public ImageButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Records a position and stores the container size as the size setTheme will scale.
     */
    public ImageButtonComponent(Context context, int x, int y, int containerWidth, int containerHeight) {
        super(context);
        this.mContext = context;
        this.mPositionX = x;
        this.mPositionY = y;
        this.mWidth = containerWidth;
        this.mHeight = containerHeight;
    }

    @Override
    public void setTheme(Object themeObj) {
        if( DebugLog.isInDebugMode() ) {
            DebugLog.v("+++", "setTheme()", themeObj, "---");
        }
        if( themeObj instanceof ConfigJsonThemeData ) {
            ConfigJsonThemeData theme = (ConfigJsonThemeData)themeObj;
            // The theme width is a fraction of the current width: 0.5 of 400 gives 200. Because
            // mWidth is replaced by the result, the base size must be in place before this runs.
            int gridWidth = (int)(theme.width*mWidth);
            setComponentWidth(gridWidth);
            // A positive aspect ratio wins over the height fraction: 200 wide at widthOverHeight
            // 2.0 gives 100 high. Otherwise the height is theme.height times mHeight.
            if (theme.widthOverHeight > 0.0) {
                setComponentHeight((int)(gridWidth/theme.widthOverHeight));
            } else {
                setComponentHeight((int)(theme.height*mHeight));
            }

            mImageBackgroundUrl = theme.imageBg;
            // Falls back to the button image when no plain background image is themed.
            if (TextUtils.isEmpty(mImageBackgroundUrl)) {mImageBackgroundUrl = theme.imageBgButton; }
            mImageBackgroundSelectedUrl = theme.imageBgSelected;
            mThemePositionY = theme.positionY;
            mThemeHeight = theme.height;

            mBackgroundColor = ColorUtils.parseMCDColor(theme.colorBg);
            // A non-zero colour tints the existing background by multiplication; zero sets a fully
            // transparent background colour.
            if (mBackgroundColor != 0) {
                getBackground().setColorFilter(mBackgroundColor, PorterDuff.Mode.MULTIPLY);
            } else {
                setBackgroundColor(mBackgroundColor);
            }

            if (!TextUtils.isEmpty(theme.imageCrop)) {
                // Values other than the two listed leave the current scale type unchanged.
                switch (theme.imageCrop) {
                    case "resize_fit_center":
                        setScaleType(ScaleType.FIT_CENTER);
                        break;
                    case "resize_crop_center":
                        setScaleType(ScaleType.CENTER_CROP);
                        break;
                }
            }
        }
        // These steps run even when themeObj is not theme data, clearing padding and reloading the
        // current background URL.
        setPadding(0, 0, 0, 0);
        setupImage(mImageBackgroundUrl);
    }

    @Override
    public void setData(Object data) {
        updateComponentData(data);
    }

    protected void updateComponentData(Object data) {
        // To be overridden in subclasses.
    }

    @Override
    public void setMetaData(String key, Object value) {
        DebugLog.method(7, key, value);
        // A repeated key replaces the earlier value.
        if (mMetaData == null) {
            mMetaData = new HashMap<>();
        }
        mMetaData.put(key, value);
    }

    @Override
    public String getMetaData(String key) {
        DebugLog.method(5, key);
        String returnValue = null;
        Object storedObject = getMetaDataObject(key);
        // Non-String values read as null here; getMetaDataObject returns them as stored.
        if (storedObject instanceof String) {
            returnValue = (String)storedObject;
        }
        DebugLog.method(6, returnValue);
        return returnValue;
    }

    @Override
    public Object getMetaDataObject(String key) {
        DebugLog.method(5, key);
        Object returnValue = null;
        if (mMetaData != null) {
            returnValue = mMetaData.get(key);
        }
        DebugLog.method(6, returnValue);
        return returnValue;
    }

    @Override
    public String getDataType() {
        if( DebugLog.isInDebugMode() ) {
            DebugLog.v(7, "getDataType()", mDataType);
        }
        return mDataType;
    }

    @Override
    public String getComponentText() {
        return null;
    }

    @Override
    public void setImageUri(String imageUrl) {
        mImageBackgroundUrl = imageUrl;
        // Stored first because setupImage reads the field.
        setupImage(mImageBackgroundUrl);
    }

    @Override
    public String getImageUri() {
        return mImageBackgroundUrl;
    }

    @Override
    public void setComponentText(String r) {
    }

    @Override
    public void setComponentWidth(int gridWidth) {
        this.mWidth = gridWidth;
    }

    @Override
    public void setComponentHeight(int gridHeight) {
        this.mHeight = gridHeight;
    }

    @Override
    public int getComponentWidth() {
        return mWidth;
    }

    @Override
    public int getComponentHeight() {
        return mHeight;
    }

    @Override
    public int getPositionX() {
        return mPositionX;
    }

    @Override
    public int getPositionY() {
        return mPositionY;
    }

    @Override
    public void setActionTriggers(ConfigRESTActionTriggers actionTriggers) {
        mActionTriggers = actionTriggers;
    }

    @Override
    public ConfigRESTActionTriggers getActionTriggers() {
        return mActionTriggers;
    }

    @Override
    public double getThemePositionY() {
        return mThemePositionY;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public String getMboid() {
        return mMboid;
    }

    protected void setupImage(String imageUrl) {
        if( DebugLog.isInDebugMode() ) {
            DebugLog.v(7, "setupImage(url)", imageUrl);
        }
        // Checks and loads the field mImageBackgroundUrl; every caller in this class stores the
        // URL there first.
        if (!TextUtils.isEmpty(mImageBackgroundUrl)) {
            // A separate NetworkImageView serves only as a loader; on success its drawable is cast
            // to BitmapDrawable and the bitmap is copied onto this button.
            final NetworkImageView iv = new NetworkImageView(mContext);
            iv.loadImage(mImageBackgroundUrl, 0, new ImageManager.ImageLoadListener() {
                @Override
                public void onSuccess() {
                    BitmapDrawable drawable = (BitmapDrawable)iv.getDrawable();
                    ImageButtonComponent.this.setImageBitmap(drawable.getBitmap());
                }

                @Override
                public void onError() {}
            });
        }
    }

    @Override
    public String getData() {
        // no-op
        return null;
    }

    @Override
    public void setWebViewListener(WebViewListener listener) {
        // no-op
    }

    @Override
    public String getColumnName() {
        // no-op
        return null;
    }

    @Override
    public ConfigJsonDateRangeData getDateRange() {
        // no-op
        return null;
    }

    @Override
    public void clear() {
        // no-op
    }

    @Override
    public String getJumioFieldKey() {
        // no-op
        return null;
    }

    @Override
    public boolean getWebControls() {
        // no-op
        return false;
    }

    @Override
    public void setComponentEnabled(boolean enabled) {
        // no-op
    }

    @Override
    public String getModuleLink() {
        // no-op
        return null;
    }

    @Override
    public boolean isFixedSize() {
        // no-op
        return false;
    }

    @Override
    public void setIconResource(int resId) {
        // no-op
    }

    @Override
    public void setTranslateClassOptions(boolean translateOptions) {
        // no-op
    }

    @Override
    public void setButtonSelected(boolean selected) {
        // no-op
    }

    @Override
    public boolean dataReady() {
        // Reports ready unconditionally, so this component never blocks a readiness check.
        return true;
    }

    @Override
    public void setToggled(boolean isToggled) {
        // no-op
    }

    @Override
    public void setToggled(int value) {
        // no-op
    }

    @Override
    public boolean isToggled() {
        return false;
    }

    @Override
    public String getPlaceholderText() {
        return null;
    }
}
