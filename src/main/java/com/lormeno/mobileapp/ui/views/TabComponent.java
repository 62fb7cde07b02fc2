/*
 * Acts as a tab button that inflates a text-plus-indicator layout and takes its text and
 * background colours from the app config's tab bar theme. init loads that config and builds the
 * views only when hosted in a SmartModuleActivity. updateComponentData takes a drawable name for
 * the icon and resets the tab to unselected. setToggled marks the selected tab by showing its icon
 * at half opacity.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

public class TabComponent extends ViewComponent
{
    protected TextView mTextView;

    public TabComponent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TabComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TabComponent(Context context, String type)
    {
        super(context, type);
    }

    public TabComponent(Context context, String type, String name, int width, int height)
    {
        super(context, type, name, width, height);
    }

    public TabComponent(Context context, int x, int y, int z, int a)
    {
        super(context, x, y, z, a);
    }

    @Override
    protected void init(AttributeSet attrs)
    {
        super.init(attrs);
        /*Get the custom typed attributes*/
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.ComponentView);
        if(a != null)
        {
            a.recycle();
        }
    }

    @Override
    protected void init()
    {
        // In any other context, no config is loaded and no views are built here.
        if(mContext instanceof SmartModuleActivity)
        {
            mAppData = AppConfigDataPrefs.getInstance(mContext).getAppConfigDataFromPrefs();
            initConfig();
        }
    }

    private void initConfig()
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "initConfig()", "---");

        if(mAppData != null)
        {
            // Every field in this chain must be non-null, and Color.parseColor throws
            // IllegalArgumentException for a colour string it cannot parse.
            String textColor = mAppData.applicationConfigData.appTheme.tabBarColorText;
            mTextColor = Color.parseColor(textColor);
            String bgcolor = mAppData.applicationConfigData.appTheme.tabBarColorBg;
            mBackgroundColor = Color.parseColor(bgcolor);
        }

        // Applied even without app data, using whatever mBackgroundColor already holds.
        setupBackground(mBackgroundColor);

        if(mTextView == null)
        {
            initializeComponent();
        }

    }

    @Override
    protected void initializeComponent()
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "initializeComponent()", "---");

        // Views are built only in a SmartModuleActivity, because inflateView is called on it.
        if(mContext instanceof SmartModuleActivity)
        {
            SmartModuleActivity activity = (SmartModuleActivity) mContext;

            // Guards against inflating and adding the layout twice.
            if(mTextView == null)
            {
                View view = activity.inflateView(R.layout.smart_app_tab_button_layout);

                mTextView = (TextView) view.findViewById(R.id.textViewTab);

                mImageView = (NetworkImageView) view.findViewById(R.id.imageViewTabIndicator);

                // The inflated layout fills the whole component.
                addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            mTextView.setTextColor(mTextColor);
        }

        DebugLog.d(mTextView);
        DebugLog.d(mImageView);

    }

    @Override
    protected void updateComponentData(Object obj)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", obj, "---");

        // Builds the views on demand when either view is missing.
        if(mTextView == null || mImageView == null)
        {
            initializeComponent();
        }
        String icon = "";

        if (obj instanceof String)
        {
            icon = (String) obj;
            // Turns the icon name into a drawable resource id through ImageUtils; objects that are
            // not Strings are ignored.
            int imageResource = ImageUtils.getDrawableFromProject(mContext, icon);
            mImageView.setImageResource(imageResource);
            // Each new icon starts unselected, at full opacity.
            setToggled(false);
        }
    }

    @Override
    public void setComponentText(String text)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setComponentText()", text, "---");

        // Does nothing before the views are built, so that text is not kept.
        if(mTextView != null)
        {
            mTextView.setText(text);
        }
    }

    @Override
    public void setToggled(boolean toggle)
    {
        if(mImageView != null)
        {
            // Example: a selected tab draws its icon at alpha 0.5 and an unselected one at 1.
            if(toggle)
            {
                mImageView.setAlpha(0.5f);
            }
            else
            {
                mImageView.setAlpha(1f);
            }
        }
    }
}
