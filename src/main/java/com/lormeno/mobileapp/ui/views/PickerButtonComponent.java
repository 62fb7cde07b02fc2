/*
 * Shows a picker's value on a custom button through its mTextView, turning raw option values into
 * dropdown labels and showing a config placeholder until a value is set. updateComponentData
 * builds the views on demand, matches a String against the "options" metadata, and for
 * ConfigJsonBaseData applies the inherited setupPlaceHolderText. getComponentText returns
 * mPickerText, which only setComponentText updates.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdownOption;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class PickerButtonComponent extends CustomButtonComponent {

    /**
     * Text returned by getComponentText; text written directly to mTextView in updateComponentData
     * does not change it.
     */
    private String mPickerText;

    public PickerButtonComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PickerButtonComponent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public PickerButtonComponent(Context context, String type)
    {
        super(context, type);
    }

    public PickerButtonComponent(Context context, String type, String name, int width, int height)
    {
        super(context, type, name, width, height);
    }

    @Override
    public void setComponentText(String text)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setText()", text, "---");
        if(mTextView != null)
        {
            // Guarded because text can arrive before the views are built.
            mTextView.setTextColor(mTextColor);
        }
        mPickerText = text;

        super.setComponentText(text);
    }

    @Override
    public String getComponentText()
    {
        return mPickerText;
    }
    
    @Override
    protected void positionImage()
    {
        // Replaces the parent's image positioning with a resize according to mImageCrop.
        mImageView.resizeImage(mImageCrop);
    }

    @Override
    protected void updateComponentData(Object obj)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", obj, "---");

        // Builds the views on demand, so mTextView can be used below.
        if(mTextView == null)
        {
            initializeComponent();
        }

        String data = "";

        if(obj instanceof String)
        {
            data = (String) obj;

            Object o = getMetaDataObject("options");
            if(o instanceof ConfigRESTDropdown)
            {
                ConfigRESTDropdown dropDown = (ConfigRESTDropdown) o;
                ConfigRESTDropdownOption[] options = dropDown.options;
                if(options != null)
                {
                    for(ConfigRESTDropdownOption option: options)
                    {
                        // Example: the value "US" matches an option value "us" case-insensitively,
                        // so "US" becomes selectedOptionId and that option's label becomes the
                        // text.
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
                // Without an options list, the raw string is the selected id.
                setMetaData("selectedOptionId", data);
            }

            // The label or raw value goes to translateDataFormat rather than to mTextView.
            translateDataFormat(data);
        }
        else
        {
            if( obj instanceof ConfigJsonBaseData)
            {
                ConfigJsonBaseData configData = (ConfigJsonBaseData) obj;

                data = getTextFromConfig(configData);

                setupPlaceHolderText(configData, mTextView);
                // The placeholder colour is inherited; 0 or black lets the config text replace the
                // placeholder in the normal colour.
                if(mPlaceHolderTextColor != 0 && mPlaceHolderTextColor != Color.BLACK)
                {
                    return;  // the placeholder is already shown in its own color
                }
            }

            mTextView.setTextColor(mTextColor);
            // Written straight to the view, bypassing setComponentText, so mPickerText keeps its
            // old value.
            mTextView.setText(data);
        }

    }

    @Override
    public void clear() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "clear()", "---");

        // mPickerText is not reset, so getComponentText can still return the last value set.
        clearTextView();

    }
}
