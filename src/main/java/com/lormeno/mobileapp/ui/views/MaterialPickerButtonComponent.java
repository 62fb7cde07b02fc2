/*
 * Shows a picker's current value on a button, turning a raw option value into its dropdown label
 * and showing a config-supplied placeholder in a theme colour until a real value arrives.
 * updateComponentData takes either a String value, which is matched against the "options" metadata
 * and handed to translateDataFormat, or a ConfigJsonBaseData, which supplies the text and the
 * placeholder. setupPlaceHolderText reads the colour that setTheme stores, so the theme must be
 * applied before config data for the placeholder colour to take effect. dataReady treats the
 * placeholder text as no value.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdownOption;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class MaterialPickerButtonComponent extends ButtonComponent {

    /**
     * Last placeholder text taken from config; dataReady compares the displayed text against it to
     * tell a placeholder apart from a chosen value.
     */
    private String mPlaceHolderText;
    /**
     * Theme placeholder colour; it stays 0 until setTheme sets it, and 0 both skips drawing the
     * placeholder and lets the config text path run.
     */
    private int mPlaceHolderTextColor;

    public MaterialPickerButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaterialPickerButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialPickerButtonComponent(Context context, String type) {
        super(context, type);
    }

    public MaterialPickerButtonComponent(Context context, String type, String name, int width, int height) {
        super(context, type, name, width, height);
    }

    @Override
    protected void updateComponentData(Object obj) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", obj, "---");

        String data = "";

        if(obj instanceof String)
        {

            data = (String) obj;
            Object o = getMetaDataObject("options");
            // Example: with an option of value "us" and label "United States", the input "US"
            // matches case-insensitively, so "US" is stored as selectedOptionId and "United
            // States" becomes the text; with no match, selectedOptionId is left as it was and the
            // raw string is kept.
            if(o instanceof ConfigRESTDropdown)
            {
                ConfigRESTDropdown dropDown = (ConfigRESTDropdown) o;
                ConfigRESTDropdownOption[] options = dropDown.options;
                if(options != null)
                {
                    for(ConfigRESTDropdownOption option: options)
                    {
                        if(!TextUtils.isEmpty(data) && data.equalsIgnoreCase(option.value))
                        {
                            setMetaData("selectedOptionId", data);
                            data = option.label;
                            break;
                        }
                    }
                }
            }
            else
            {
                // Without an options list, the raw string itself serves as the selected id.
                setMetaData("selectedOptionId", data);
            }

            // The matched label or raw value goes to translateDataFormat rather than straight to
            // setComponentText.
            translateDataFormat(data);
        }
        else
        {
            if( obj instanceof ConfigJsonBaseData)
            {
                ConfigJsonBaseData configData = (ConfigJsonBaseData) obj;

                data = getTextFromConfig(configData);

                setupPlaceHolderText(configData);
                // Black and 0 fall through, so the config text then overwrites the placeholder in
                // the normal text colour.
                if(mPlaceHolderTextColor != 0 && mPlaceHolderTextColor != Color.BLACK)
                {
                    return;  // the placeholder is already shown in its own color
                }
            }

            // Also reached for null or other object types, with data still "", which blanks the
            // text.
            setTextColor(mTextColor);
            setComponentText(data);
        }
    }

    @Override
    public void setTheme(Object obj)
    {
        super.setTheme(obj);
        if(obj instanceof ConfigJsonThemeData)
        {
            ConfigJsonThemeData theme = (ConfigJsonThemeData) obj;
            mPlaceHolderTextColor = ColorUtils.parseMCDColor(theme.colorPlaceholderText);
        }
    }

    @Override
    public void setComponentText(String text)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setComponentText()", text, "---");
        // Resetting to mTextColor here undoes any placeholder colour once real text is set.
        setTextColor(mTextColor);
        super.setComponentText(text);
    }

    @Override
    public String getComponentText()
    {
        // May return the placeholder text, which is why dataReady checks for it separately.
        return mDisplayText;
    }

    @Override
    public ConfigJsonDateRangeData getDateRange() {
        return mDateRange;
    }

    @Override
    public void clear() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "clear()", "---");
        // Only the shown text is emptied; mPlaceHolderText is kept for later comparisons.
        mDisplayText = "";
        setText(mDisplayText);
    }

    @Override
    public boolean dataReady()
    {
        if (DebugLog.isInDebugMode()) DebugLog.v(7, "dataReady()");
        boolean ready = true;

        // Calls equals on mDisplayText, so it must be non-null when readiness is checked.
        boolean isPlaceHolder = mDisplayText.equals(mPlaceHolderText);

        // Fields that are not required are always ready; a required one needs text that is
        // non-empty and is not the placeholder, e.g. "Select..." still showing gives false.
        if(mRequired)
        {
            if(TextUtils.isEmpty(getComponentText()) || isPlaceHolder)
            {
                ready = false;
            }
        }
        return ready;
    }

    protected void setupPlaceHolderText(ConfigJsonBaseData configData)
    {
        if(configData != null)
        {
            String placeholderText = configData.mPlaceholderText;
            if(!TextUtils.isEmpty(placeholderText))
            {
                // The regex "\n" matches the newline character, so each LF becomes CRLF.
                placeholderText = placeholderText.replaceAll( "\\n", "\r\n" );
                mDisplayText = placeholderText;
            }
            else
            {
                // With no placeholder, mPlaceHolderText becomes "", so an empty display also
                // counts as the placeholder.
                mDisplayText = "";
            }
            mPlaceHolderText = mDisplayText;

            // The placeholder is drawn here only when a theme placeholder colour was set. The
            // text goes through the base setter, since this class's setter resets the colour.
            if(mPlaceHolderTextColor != 0)
            {
                setTextColor(mPlaceHolderTextColor);
                super.setComponentText(mDisplayText);
            }
        }

    }
}
