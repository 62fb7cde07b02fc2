/*
 * Acts as a navigation menu item that inflates its own image-plus-text layout and swaps icon and
 * label between the selected and unselected states. setTheme stores the remote icon URLs,
 * updateComponentData stores the labels and the use-icon flag, and setToggled decides which icon
 * and text to show, falling back to a bundled drawable given through setIconResource. Icons are
 * bounded by mHeight times DIMENSION_MULTIPLIER, except the selected icon, whose maximum height is
 * capped at mHeight.
 */
package com.lormeno.mobileapp.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

public class NavigationComponent extends ToggleComponent
{
    /**
     * Example: mHeight 40 gives (int)(40 * 1.3) = 52 pixels for the icon bounds.
     */
    public static final double DIMENSION_MULTIPLIER = 1.3;
    protected boolean mUseIcon;
    protected String mImageIcon;
    protected String mImageIconSelected;
    protected int mIconResource;

    private RelativeLayout mRelativeLayout;

    public NavigationComponent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public NavigationComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NavigationComponent(Context context, String type)
    {
        super(context, type);
    }

    public NavigationComponent(Context context, String type, String name, int width, int height)
    {
        super(context, type, name, width, height);
    }

    /**
     * Overridden as a no-op, so the parent's init work is skipped; views are built in
     * initializeComponent.
     */
    @Override
    protected void init()
    {
        return;
    }

    @Override
    protected void initializeComponent()
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "initializeComponent()", "---");
        // The layout is inflated only once and only from an Activity, whose inflater is used; any
        // other context leaves mRelativeLayout null.
        if(mRelativeLayout == null && mContext instanceof Activity)
        {
            mRelativeLayout = (RelativeLayout) ((Activity) mContext).getLayoutInflater().inflate(R.layout.navigation_menu_item, null);

            if(mRelativeLayout != null)
            {
                addView(mRelativeLayout);
            }

        }
        if(mRelativeLayout != null)
        {
            // Views are looked up only when they are not already set.
            if(mImageView == null)
            {
                mImageView = (NetworkImageView) mRelativeLayout.findViewById(R.id.navigationImageView);
                // Minimum and maximum are set to the same value, fixing the icon box at mHeight *
                // 1.3 on each side.
                mImageView.setMinimumWidth((int) (mHeight * DIMENSION_MULTIPLIER));
                mImageView.setMinimumHeight((int) (mHeight * DIMENSION_MULTIPLIER));
                mImageView.setMaxWidth((int) (mHeight * DIMENSION_MULTIPLIER));
                mImageView.setMaxHeight((int) (mHeight * DIMENSION_MULTIPLIER));
                mImageView.setImageDrawable(null);
            }
            if(mTextView == null)
            {
                mTextView = (TextView) mRelativeLayout.findViewById(R.id.navigationTextView);
                mTextView.setText("");
            }
        }

        // Runs on every call, so mTextView must be set by this point.
        mTextView.setTextColor(mTextColor);
    }

    @Override
    protected void setupLayoutParams(double width, double height)
    {
        // Overridden as a no-op, so the parent's layout-parameter setup is skipped.
        return;
    }

    @Override
    public void setTheme(Object obj)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setTheme()", obj, "---");

        if(obj instanceof ConfigJsonThemeData)
        {
            ConfigJsonThemeData theme = (ConfigJsonThemeData) obj;
            // Only stored here; the URLs take effect on the next setToggled call.
            mImageIconSelected = theme.imageIconSelected;
            mImageIcon = theme.imageIcon;
        }

        super.setTheme(obj);

    }

    @Override
    protected void updateComponentData(Object obj)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", obj, "---");

        // The parent runs first, so the config values read below override whatever it set for
        // these fields.
        super.updateComponentData(obj);

        if(obj instanceof ConfigJsonBaseData)
        {
            ConfigJsonBaseData baseData = (ConfigJsonBaseData) obj;
            mUseIcon = baseData.mUseIcon;
            mDisplayTextSelected = baseData.mDisplayTextSelected;
            mDisplayText = baseData.mDisplayText;

            // Shows the unselected label; setToggled switches it later.
            mTextView.setText(mDisplayText);
        }
    }

    @Override
    public void setToggled(boolean toggled)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setToggled()", toggled, "---");

        mToggled = toggled;

        // Stays true unless a remote icon is loaded below, which decides whether the bundled
        // drawable is used.
        boolean useInternalIcon = true;

        // Selected state: with icons enabled and a selected URL, that URL is loaded; otherwise the
        // image is hidden, though the bundled icon below may show it again.
        if(mToggled)
        {
            if(mUseIcon)
            {
                if(!TextUtils.isEmpty(mImageIconSelected))
                {
                    mImageView.setVisibility(View.VISIBLE);
                    useInternalIcon = false;
                    // The selected icon is capped at mHeight, while the unselected one allows
                    // mHeight * 1.3, e.g. 40 versus 52 pixels.
                    mImageView.setMaxHeight(mHeight);
                    mImageView.loadImage(mImageIconSelected);

                }
                else {
                    mImageView.setVisibility(View.GONE);
                }
            }
            else
            {
                mImageView.setVisibility(View.GONE);
            }

            // The label changes only when the selected text is non-empty; otherwise the previous
            // text stays.
            if(!TextUtils.isEmpty(mDisplayTextSelected)) mTextView.setText(mDisplayTextSelected);
        }
        else {
            if(mUseIcon)
            {
                if(!TextUtils.isEmpty(mImageIcon)) {
                    mImageView.setVisibility(View.VISIBLE);
                    useInternalIcon = false;
                    mImageView.setMaxHeight((int) (mHeight * DIMENSION_MULTIPLIER));
                    mImageView.loadImage(mImageIcon);

                }
                else
                {
                    mImageView.setVisibility(View.GONE);

                }
            }
            else
            {
                mImageView.setVisibility(View.GONE);

            }

            // Same rule for the unselected label: an empty mDisplayText leaves the current text in
            // place.
            if(!TextUtils.isEmpty(mDisplayText)) mTextView.setText(mDisplayText);
        }

        // fall back to the bundled icon when no remote icon was loaded
        if(mUseIcon && mIconResource > 0 && useInternalIcon)
        {
            mImageView.setVisibility(View.VISIBLE);
            // mIconResource is a resource id; the check above treats 0, the unset default, as no
            // bundled icon.
            Drawable d = mContext.getResources().getDrawable(mIconResource);
            mImageView.setImageDrawable(d);
        }

    }

    @Override
    public void setIconResource(int resource)
    {
        // Only stored; the icon appears on the next setToggled call.
        mIconResource = resource;
    }
}
