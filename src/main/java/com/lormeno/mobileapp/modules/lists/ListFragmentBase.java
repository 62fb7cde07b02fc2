/*
 * Base for module list fragments that links them to the host activity's toolbar, bottom navigation
 * and module config prefs. onAttach takes the toolbar and bottom navigation from a
 * SmartModuleActivity or an ActivityBase, onCreate reads the view name argument, and onStart
 * registers the fragment with LaunchedModules when a SmartModuleActivity is attached.
 * setToolbarBottomNavViewVisibility lets subclasses show or hide the bars and then resizes the
 * module container to the usable screen size.
 */
package com.lormeno.mobileapp.modules.lists;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public abstract class ListFragmentBase extends ListFragment
{
    protected ModuleConfigJsonPrefs mModuleConfigJsonPrefs = null;
    protected String                mViewName = null;
    protected SmartModuleActivity   mSmartActivity;
    protected SmartToolbar          mSmartToolbar;
    protected SmartBottomNavView    mSmartBottomNav;

    /**
     * A fragment counts as the module root when it got no view name argument, whether that is null
     * or empty.
     */
    public boolean isModuleRootFragment()
    {
        boolean bIsRootFragment = false;

        if ( TextUtils.isEmpty( mViewName ) )
        {
            bIsRootFragment = true;
        }

        return bIsRootFragment;
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );

        // Only a SmartModuleActivity sets mSmartActivity. The ActivityBase path leaves it null, so
        // the onStart registration and the container sizing are skipped there.
        if ( context instanceof SmartModuleActivity )
        {
            mSmartActivity = (SmartModuleActivity) context;

            mSmartToolbar = mSmartActivity.getSmartToolbar();
            mSmartBottomNav = mSmartActivity.getSmartBottomNav();
        }
        else if( getActivity() instanceof ActivityBase )
        {
            ActivityBase activityBase = ( (ActivityBase) getActivity() );

            mSmartToolbar = activityBase.getSmartToolbar();
            mSmartBottomNav = activityBase.getSmartBottomNav();
        }

        mModuleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance( context );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Bundle args = getArguments();
        if ( args != null )
        {
            // Stays null when the key is missing, which makes isModuleRootFragment return true.
            mViewName = args.getString( "key_view_name" );
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if ( mSmartActivity != null )
        {
            // Registered only when hosted by a SmartModuleActivity.
            LaunchedModules.getInstance().setCurrentModuleFragment( this );
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public Animation onCreateAnimation( int transit, boolean enter, int nextAnim )
    {
        // A global flag swaps every fragment transition for the disabled animation.
        if ( AnimationUtilities.sDisableFragmentAnimations )
        {
            return AnimationUtilities.disableTransitionAnimation();
        }

        return super.onCreateAnimation( transit, enter, nextAnim );
    }

    protected void scrollToEnd()
    {
        DebugLog.d( "scrollToEnd: " );
        ListView lv = this.getListView();
        if ( lv != null )
        {
            // Does not scroll at once: transcript mode makes the list scroll to the bottom as
            // items are added.
            lv.setTranscriptMode( ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL );
        }
    }

    protected void scrollToTop()
    {
        ListView lv = this.getListView();
        if ( lv != null )
        {
            lv.smoothScrollToPosition( 0 );
        }
    }

    protected void setToolbarBottomNavViewVisibility( String moduleId )
    {
        DebugLog.method( 7 );

        if ( mSmartToolbar != null )
        {
            // Each bar decides on its own whether to show; the container is then resized to match.
            mSmartToolbar.showOrHide( mSmartActivity, moduleId );
        }
        if ( mSmartBottomNav != null )
        {
            mSmartBottomNav.showOrHide();
        }

        configureModuleContainerSize();
    }

    /**
     * Returns true only when the activity and its module container are both found and the
     * container is resized to the usable width and height; otherwise it returns false.
     */
    private boolean configureModuleContainerSize()
    {
        boolean isSuccess = false;

        DebugLog.method( 7 );

        if ( mSmartActivity != null )
        {
            View smartModuleContainer = mSmartActivity.findViewById( R.id.module_container );
            if ( smartModuleContainer != null )
            {
                smartModuleContainer.setLayoutParams( new FrameLayout.LayoutParams( AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT ) );

                isSuccess = true;
            }
        }

        return isSuccess;
    }
}
