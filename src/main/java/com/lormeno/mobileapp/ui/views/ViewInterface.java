/*
 * Declares the contract each canvas widget fulfils and carries no code of its own. Theme and data
 * are set as Object, so each implementation decides which types it accepts, while data and text
 * are read back as strings. Metadata is keyed and can be read either as a string or as the stored
 * object. Size and position methods serve layout, and dataReady and clear serve input checks.
 */
package com.lormeno.mobileapp.ui.views;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;

/**
 * A widget of a canvas (label, button, image, input field...) as ViewFactory builds it from a
 * datatype: its theme, data, metadata, size and place, and the actions it triggers. The last
 * four methods are the View's own.
 */
public interface ViewInterface
{
    void setTheme(Object theme);

    void setData(Object data);

    String getData();

    void setMetaData(String key, Object value);

    String getMetaData(String key);

    Object getMetaDataObject(String key);

    String getDataType();

    String getComponentText();

    void setComponentText(String text);

    String getPlaceholderText();

    void setImageUri(String uri);

    String getImageUri();

    void setImageBitmap(Bitmap bitmap);

    void setIconResource(int resourceId);

    void setComponentWidth(int width);

    void setComponentHeight(int height);

    int getComponentWidth();

    int getComponentHeight();

    int getPositionX();

    int getPositionY();

    /**
     * Returned as a double, unlike getPositionY, which returns an int.
     */
    double getThemePositionY();

    boolean isFixedSize();

    void setActionTriggers(ConfigRESTActionTriggers actionTriggers);

    ConfigRESTActionTriggers getActionTriggers();

    View getView();

    String getMboid();

    String getColumnName();

    String getModuleLink();

    String getJumioFieldKey();

    ConfigJsonDateRangeData getDateRange();

    boolean getWebControls();

    void setWebViewListener(WebViewListener listener);

    void setComponentEnabled(boolean enabled);

    void setTranslateClassOptions(boolean translateClassOptions);

    void setButtonSelected(boolean selected);

    void setToggled(boolean toggled);

    /**
     * Overload of the boolean form; how an int maps to toggled is left to each implementation.
     */
    void setToggled(int toggled);

    boolean isToggled();

    /**
     * How readiness is judged is left to each widget; the canvas's requiredFieldsReady is the
     * likely caller.
     */
    boolean dataReady();

    void clear();

    void setOnClickListener(View.OnClickListener listener);

    void setTag(Object tag);

    Object getTag();

    void setLayoutParams(ViewGroup.LayoutParams params);
}
