/*
 * Button that starts invisible and becomes visible only when incoming data yields a non-empty
 * value. initializeComponent hides it after the parent's setup. Each later updateComponentData
 * call decides visibility again from the new object, so the button can hide again when its data
 * empties.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Button that stays hidden until it has a value to show.
 */

public class ExternalButtonComponent extends ButtonComponent {

	public ExternalButtonComponent(Context context, String datatype) {
		super(context, datatype);
	}

    public ExternalButtonComponent(Context context, String datatype, String mboid, int gridW, int gridH) {
        super( context, datatype, mboid, gridW, gridH );
    }

    public ExternalButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExternalButtonComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initializeComponent() {
        // The parent's setup runs first and the hiding follows, so the button always ends
        // initialization invisible; INVISIBLE still reserves its layout space.
        super.initializeComponent();
        // Hide this component.
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void updateComponentData(Object obj) {
        if( DebugLog.isInDebugMode() ) {
            DebugLog.v("+++", "updateComponentData()", obj, "---");
        }

        // Starts true, so null or any type other than String or ConfigJsonBaseData leaves the
        // button hidden.
        boolean isEmpty = true;
        if( obj instanceof String ) {
            // A String is stored even when empty, so an empty string clears mContentValue and
            // hides the button.
            mContentValue = (String)obj;
            isEmpty = TextUtils.isEmpty(mContentValue);
        }
        else if (obj instanceof ConfigJsonBaseData) {
            ConfigJsonBaseData baseData = (ConfigJsonBaseData)obj;
            isEmpty = TextUtils.isEmpty(baseData.mDisplayText);
            // An empty display text keeps the previous mContentValue, yet the shown text is still
            // refreshed and the button hidden.
            if( !isEmpty ) {
                mContentValue = baseData.mDisplayText;
            }
            setComponentText( getDisplayTextFromData(baseData) );
        }

        if( !isEmpty ) {
            // If we have a value, show this component.
            setVisibility(View.VISIBLE);
        }
        else {
            // If we do NOT have a value, hide this component.
            setVisibility(View.INVISIBLE);
        }
    }


}
