/*
 * Shows and hides a right-side navigation panel found by id in the activity, together with an
 * optional gradient overlay and a menu view. Every toggle acts only while the panel has children,
 * and showing it replays the menu's animation. removeAllViews hides and empties the panel, after
 * which toggles do nothing until children are added again.
 */
package com.lormeno.mobileapp.components;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SmartNavigationView {

    private RelativeLayout mNavigationRight;
    private RelativeLayout mNavigationGradient;
    private View mNavigationMenu;
    private Activity mActivity;
    /**
     * Keeps the last animation seen on the menu view so it can be replayed even when the view
     * later reports none.
     */
    private Animation mAnimation;

    public SmartNavigationView (SmartModuleActivity activity) {

        mActivity = activity;
        mNavigationRight = (RelativeLayout) mActivity.findViewById(R.id.navigation_view);
        mNavigationGradient = (RelativeLayout) mActivity.findViewById(R.id.smartNavigationGradient);
        mNavigationMenu = mActivity.findViewById(R.id.listView);
        
        DebugLog.d(mNavigationRight);
        DebugLog.d(mNavigationRight != null ? mNavigationRight.getChildCount() : "view is null");
        DebugLog.d(mNavigationRight != null ? mNavigationRight.getVisibility() : "view is null");
    }

    public boolean removeAllViews () {
        boolean result = false;

        if (mNavigationRight != null && (mNavigationRight.getChildCount() > 0)) {
            // The panel is hidden before its children are removed; the method returns true only
            // when there was something to remove.
            mNavigationRight.setVisibility(View.GONE);
            mNavigationRight.removeAllViews();
            
            result = true;
        }
        
        return result;
    }

    public void toggleVisibility() {
        DebugLog.method(7, mActivity);

        if (mNavigationRight != null && (mNavigationRight.getChildCount() > 0)) {
            if (mNavigationRight.getVisibility() == View.VISIBLE) {
                mNavigationRight.setVisibility(View.GONE);
                if (mNavigationGradient != null) {
                    // The gradient is made INVISIBLE rather than GONE, so it keeps its layout
                    // space while the panel is hidden.
                    mNavigationGradient.setVisibility(View.INVISIBLE);
                }
            } else {
                mNavigationRight.setVisibility(View.VISIBLE);
                if (mNavigationGradient != null) {
                    mNavigationGradient.setVisibility(View.VISIBLE);
                }

                if(mNavigationMenu != null) {
                    beginViewAnimation(mNavigationMenu);
                }
            }
        }
    }

    /**
     * Hides the panel only when it currently has children and is VISIBLE; the return value tells
     * the caller whether anything was hidden.
     */
    public boolean toggleVisibilityWhenNavigationViewVisible() {
        boolean result = false;

        if (getVisibility()) {
            toggleVisibility();
            result = true;
        }

        return result;
    }

    private boolean getVisibility() {
        DebugLog.method(7, mActivity);
        boolean result = false;

        if (mNavigationRight != null) {
             result = ((mNavigationRight.getChildCount() > 0)
                    && (mNavigationRight.getVisibility() == View.VISIBLE));
        }
        
        return result;
    }

    private void beginViewAnimation(View menuView) {
        // A fresh animation on the view replaces the cached one; with neither present, no
        // animation is started.
        Animation a = menuView.getAnimation();

        if(a != null) {
            mAnimation = a;
        }

        if (mAnimation != null) {
            menuView.startAnimation(mAnimation);
        }
    }
}
