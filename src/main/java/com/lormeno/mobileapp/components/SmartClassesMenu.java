/*
 * Builds the horizontal classifications menu inside the activity's view_classes_menu layout. The
 * constructor loads the classification rows for the mbo id and classification id from
 * ClassificationsTable, then empties and hides that layout. buildClassesMenuView adds the menu
 * only when the layout exists, the menu config is present and the row list is valid. It wraps the
 * rows in a CanvasHorizontalScrollView sized from the usable screen constants, attaches the click
 * listener and shows the layout. setInitialSelectedButton goes through the scroll view made by a
 * successful build, so it must be called afterwards.
 */
package com.lormeno.mobileapp.components;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonClassesMenuData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasHorizontalScrollView;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;

import java.util.ArrayList;

public class SmartClassesMenu {

    private CanvasHorizontalScrollView mHorizontalScrollView;

    private SmartModuleActivity mSmartActivity = null;
    private ConfigJsonClassesMenuData mClassesMenuData = null;

    private String mMboId = null;
    private ArrayList<ContentValues> mClassMenuItemAL = null;
    private View.OnClickListener mListener;

    public SmartClassesMenu(SmartModuleActivity smartActivity, ConfigJsonDCMData dcmData, final String mboId, final String classificationId, View.OnClickListener onClickListener) {
        super();

        // Set global variable.
        mSmartActivity = smartActivity;
        mMboId = mboId;

        // Requires dcmData.views to be non-null; the menu config itself may be null, in which case
        // building does nothing.
        mClassesMenuData = dcmData.views.mClassesMenuConfigData;
        mListener = onClickListener;

        // Get the classifications for this content.
        mClassMenuItemAL = new ClassificationsTable(mSmartActivity, mMboId).getClassificationsForContent(mMboId, classificationId);

        // clear out any existing view
        clearLayout(smartActivity);
    }

    /**
     * Static so any activity can clear the menu without an instance; a null activity or a missing
     * layout is ignored.
     */
    public static void clearLayout(final Activity activity) {
        if (activity != null) {
            RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.view_classes_menu);
            if (relativeLayout != null) {
                relativeLayout.removeAllViews();
                // GONE keeps the empty layout from taking space until buildClassesMenuView shows
                // it.
                relativeLayout.setVisibility(View.GONE);
            }
        }
    }

    public void buildClassesMenuView() {
        RelativeLayout relativeLayout = (RelativeLayout) mSmartActivity.findViewById(R.id.view_classes_menu);
        if (relativeLayout != null) {
            if (mClassesMenuData != null) {
                // Width is the full usable width; height is USABLE_HEIGHT scaled by the theme's
                // height fraction and truncated, so 1000 times 0.08 gives 80.
                if (AppUtility.isValidArrayList(mClassMenuItemAL)) {
                    // The total width that we can use for our buttons.
                    //
                    int totalWidth = AppConstants.USABLE_WIDTH;
                    // The height of the menu.
                    int  totalHeight = (int) (AppConstants.USABLE_HEIGHT * mClassesMenuData.mThemeData.height);

                    // Get the background color.
                    ColorDrawable backgroundDrawable = new ColorDrawable(ColorUtils.parseMCDColor(mClassesMenuData.mSegmentData.mThemeData.colorBg));

                    // Build the canvas.
                    mHorizontalScrollView = new CanvasHorizontalScrollView(mSmartActivity, mMboId, mClassesMenuData, totalWidth, totalHeight, backgroundDrawable);
                    mHorizontalScrollView.setData(mClassMenuItemAL);
                    mHorizontalScrollView.setButtonListeners(mListener);
                    relativeLayout.addView(mHorizontalScrollView.getView());

                    // Show the relative layout.
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public ViewInterface setInitialSelectedButton() {
        // Defaults to the id of the first classification row, so the row list must be non-empty.
        return setInitialSelectedButton(mClassMenuItemAL.get(0).getAsString("id"));
    }
    public ViewInterface setInitialSelectedButton(String contentId) {
        return mHorizontalScrollView.setInitialSelectedButton(contentId);
    }
}
