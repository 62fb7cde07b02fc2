package com.lormeno.mobileapp.components.ui_widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Wrapper for SmartModuleActivity Toolbar and associated settings.
 */
public class SmartToolbar extends SmartWidgetBase {
    /**
     * Default maximum title length in characters, counting the ellipsis.
     */
    public static final int MAX_TITLE_SIZE = 200;
    public static final String ELLIPSIS = "...";

    /**
     * Static, so the flag is shared by every toolbar. The Up icon click handlers check it and
     * ignore clicks while it is false.
     */
    private static boolean sToolbarActive = true;
    public static boolean isToolbarActive() { return sToolbarActive; }
    public static void setToolbarActive(boolean active) { sToolbarActive = active; }

    private Toolbar mToolbar;
    public Toolbar getToolbar() {
        return mToolbar;
    }

    private UpIconWrapper mUpIconWrapper;
    public UpIconWrapper getUpIconWrapper() {
        return mUpIconWrapper;
    }

    private ConfigJsonModuleData mModuleConfigData;


    /**
     * Constructor
     * @param activity SmartModuleActivity
     */
    public SmartToolbar(SmartModuleActivity activity) {
        super(activity);

        // toolbar
        mToolbar = (Toolbar)activity.findViewById(R.id.smartmoduleactivity_toolbar);
        // Registering the toolbar as the support action bar is what lets UpIconWrapper use
        // getSupportActionBar.
        mActivity.setSupportActionBar(mToolbar);

        mUpIconWrapper = new UpIconWrapper(activity);

        // Without app config, mShownInAppConfig stays false and the layout's background color is
        // kept.
        if (mAppConfigData != null) {
            ConfigJsonApplicationData configDataApp = mAppConfigData.applicationConfigData;
            mShownInAppConfig = configDataApp.configData.showActionBar;
            mToolbar.setBackgroundColor(Color.parseColor(configDataApp.appTheme.navBarColorBg));
        }
    }

    /**
     * Show or hide the toolbar.
     * @param context Context - used to get default landing module id.
     * @param id Module id
     */
    public void showOrHide(Context context, String id) {
        // The config flag wins. When it is off, only the default landing module hides the toolbar,
        // and every other module shows it.
        if (mShownInAppConfig) {
            // per app config, show the toolbar
            show();
        } else if (ModuleUtilities.getIdForDefaultLanding(context).equals(id)) {
            // for the default landing module, hide the toolbar
            hide();
        } else {
            // otherwise show the toolbar
            show();
        }
    }

    /**
     * Show the toolbar.
     */
    @Override
    public void show() {
        if (mToolbar != null) {
            setDisplayed(true);
            mToolbar.setVisibility(View.VISIBLE);
            mActivity.adjustUsableHeightForToolbarBottomNavView();
        }
    }

    /**
     * Hide the toolbar.
     */
    @Override
    public void hide() {
        if (mToolbar != null) {
            setDisplayed(false);
            mToolbar.setVisibility(View.GONE);
            mActivity.adjustUsableHeightForToolbarBottomNavView();
        }
    }

    /**
     * @return True if toolbar is shown.
     */
    @Override
    public boolean isShown() {
        return mToolbar != null && (mDisplayed || mToolbar.isShown());
    }

    /**
     * @return Toolbar height.
     */
    @Override
    public int getHeight() {
        // Same caching as the bottom nav: the first positive height is stored in the shared
        // constant, and 0 is returned before layout.
        if (mToolbar != null) {
            if (AppConstants.TOOLBAR_HEIGHT > 0) {
                // use constant value
                return AppConstants.TOOLBAR_HEIGHT;
            }  else if (mToolbar.getHeight() > 0) {
                // found value - save as constant and return
                int h = mToolbar.getHeight();
                AppConstants.TOOLBAR_HEIGHT = mToolbar.getHeight();
                return h;
            }
        }
        return 0;
    }

    /**
     * Configure the toolbar without module config data.
     */
    public void configToolbar() {
        configToolbar(null);
    }

    /**
     * Configure the toolbar.
     * @param moduleConfigData Module config data that may be used in toolbar config
     */
    public void configToolbar(ConfigJsonModuleData moduleConfigData) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "configToolbar()", moduleConfigData, "---");

        mModuleConfigData = moduleConfigData;

        // The module data is always stored, but the title is refreshed only while the toolbar is
        // configured to show and is currently shown.
        if (mToolbar != null && mAppConfigData != null && isShownInAppConfig() && isShown()) {
            setToolbarTitle(MAX_TITLE_SIZE, null);
        }
    }

    /**
     * Set the toolbar's title.
     * @param length Max allowed length of title text
     * @param title Title text
     */
    public void setToolbarTitle(int length, String title) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setTitle()", length, title, "---");

        // Needs app config data, and navBarColorText must be a color string Color.parseColor can
        // parse.
        int color = Color.parseColor(mAppConfigData.applicationConfigData.appTheme.navBarColorText);

        if (title == null) {
            // A null title falls back to the module's display name, or to an empty string without
            // module data. The display name itself may be null, hence the next check.
            title = mModuleConfigData != null ? mModuleConfigData.displayName : "";
        }
        if (title != null) {
            // truncate long titles (or anything) and append "..." to end of cropped title
            if (title.length() > length) {
                // Example: length 200 and a 250-character title keep the first 197 characters plus
                // "...", giving exactly 200.
                int w = length - ELLIPSIS.length();
                title = title.substring(0, w) + ELLIPSIS;
            }

            // colour
            int len = title.length();
            SpannableString spannableString = new SpannableString(title);
            // The span covers the whole title, so every character takes the configured nav bar
            // text color.
            spannableString.setSpan(new ForegroundColorSpan(color), 0, len, 0);

            if (mToolbar != null) {
                mToolbar.setTitle(spannableString);
            }
        }
    }

    /**
     * Set the toolbar's title.
     * @param resId Resource identifier
     */
    public void setToolbarTitle(int resId) {
        setToolbarTitle(MAX_TITLE_SIZE, mActivity.getString(resId));
    }

    /**
     * Set the toolbar's title.
     * @param title Title string
     */
    public void setToolbarTitle(CharSequence title) {
        // title must not be null. Unlike the two-argument overload, null is not replaced by the
        // module name here.
        setToolbarTitle(MAX_TITLE_SIZE, title.toString());
    }
}
