/*
 * Shows the app's instruction pages as a swipeable pager built from the instruction-module config
 * JSON stored in AppConfigDataPrefs. newInstance reads that JSON to put the module row id and menu
 * display name into the fragment arguments. onCreate reads the same JSON again to get the page
 * array and page-control flag, which onCreateView and the nested pager adapter use for the page
 * count and indicator. Between onStart and onStop the toolbar title is swapped for the module name
 * and UpIconWrapper is told the module is running. The toolbar and bottom navigation are hidden or
 * disabled depending on whether every page background is a solid color.
 */
package com.lormeno.mobileapp.modules.instructions;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonViewsData;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.views.instructional.InstructionPageIndicator;
import com.lormeno.mobileapp.views.instructional.InstructionalView;

import org.json.JSONObject;

public class InstructionalModule extends SmartFragmentBase
{
    /**
     * Argument keys: the row id is read back by logAnalytics and the toolbar name by onStart.
     */
    private static final String KEY_MBOID   = "mboid_key";
    private static final String KEY_TOOLBAR = "toolbar_key";

    /**
     * Created only when there are two or more pages, so it stays null otherwise; the pager adapter
     * checks for null before updating it.
     */
    private InstructionPageIndicator mPageIndicator;

    /**
     * Stays null when the config JSON or its views are missing, in which case the adapter reports
     * zero pages.
     */
    private ConfigJsonGeneralViewData[] mInstructionalViewArr;
    private boolean bHasPageControls;
    /**
     * Current page position: reset to 0 in onCreate, updated by setPrimaryItem and used as the
     * indicator's starting item.
     */
    private int mIndex;
    /**
     * Title shown before onStart replaced it; onStop restores it only when this was captured.
     */
    private String oldToolbarTitle;

    /**
     * Returns null when no instruction config is stored, so callers must handle null. Arguments
     * are attached only when the row id string is non-empty; otherwise the fragment comes back
     * without arguments.
     */
    public static InstructionalModule newInstance( Context context )
    {
        InstructionalModule fragment = null;
        AppConfigDataPrefs configDataPrefs = AppConfigDataPrefs.getInstance( context );
        JSONObject instJO = configDataPrefs.getInstructionModuleConfigJO();
        ConfigJsonDCMData dataJson;
        String mbo_id;

        if ( instJO != null )
        {
            fragment = new InstructionalModule();
            dataJson = new ConfigJsonDCMData( instJO, false );

            mbo_id = String.valueOf( dataJson.generalData.mRowID );
            // Null when no module config is stored for this row id, and then no toolbar name is
            // put into the arguments.
            String menuName = configDataPrefs.getModuleConfigDataFromPrefs( mbo_id ) != null
                    ? String.valueOf( (configDataPrefs.getModuleConfigDataFromPrefs( mbo_id )).displayName ) : null;

            if ( !TextUtils.isEmpty( mbo_id ) )
            {
                Bundle args = new Bundle();

                args.putString( KEY_MBOID, mbo_id );

                // The name for the top toolbar is the display name of the module config data
                if ( menuName != null )
                    args.putString( KEY_TOOLBAR, menuName );

                fragment.setArguments( args );
            }
        }

        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Resetting the index makes a fresh view's indicator start on the first page.
        mIndex = 0;

        ConfigJsonDCMData dataJson = null;
        ConfigJsonViewsData viewsJson = null;
        // The page data comes from the prefs again rather than from the arguments; if the JSON or
        // its views are missing, the flag stays false and the array stays null.
        JSONObject instJO = AppConfigDataPrefs.getInstance( mSmartActivity ).getInstructionModuleConfigJO();
        if ( instJO != null )
        {
            dataJson = new ConfigJsonDCMData( instJO, false );
            viewsJson = dataJson.views;
            if ( viewsJson != null )
            {
                bHasPageControls = dataJson.generalData.mHasPageControl;
                mInstructionalViewArr = viewsJson.appInstructionsViewData;
            }
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // The override below also hides or disables the bars and sizes the container before any
        // layout is built.
        setToolbarBottomNavViewVisibility( mModuleConfigData.id );

        View view;
        // If the container already holds the instructional layout, the base class view is returned
        // instead of building a second pager.
        RelativeLayout frame_layout = (RelativeLayout) container.findViewById( R.id.instructional_layout );
        if ( frame_layout == null )
        {
            frame_layout = (RelativeLayout) inflater.inflate( R.layout.layout_instructional_module, container, false );

            View indicator_layout = frame_layout.findViewById( R.id.indicator_layout );
            // Hides the indicator row when the config has no page control; an indicator added
            // below then sits inside a gone parent and is not shown.
            if ( indicator_layout != null && !bHasPageControls )
                indicator_layout.setVisibility( View.GONE );

            ViewPager pager = (ViewPager) frame_layout.findViewById( R.id.instructional_pager );
            // Page fragments are managed by the activity's support fragment manager and created
            // lazily by the adapter.
            FragmentStatePagerAdapter pagerAdapter = new InstructionalPagerAdapter( getActivity().getSupportFragmentManager() );
            pager.setAdapter( pagerAdapter );
            pagerAdapter.startUpdate( pager );

            // An indicator only makes sense for two or more pages: with 3 pages it gets an item
            // count of 3 and starts at mIndex, which is 0.
            if ( mInstructionalViewArr != null && mInstructionalViewArr.length > 1 )
            {
                RelativeLayout layout = (RelativeLayout) frame_layout.findViewById( R.id.indicator_layout );
                mPageIndicator = new InstructionPageIndicator( getActivity() );
                mPageIndicator.setItemCount( mInstructionalViewArr.length );
                mPageIndicator.setCurrentItem( mIndex );

                layout.addView( mPageIndicator );
            }

            view = frame_layout;
        }
        else
        {
            view = super.onCreateView( inflater, container, savedInstanceState );
        }

        return view;
    }

    @Override
    public void onStart()
    {
        // Set before the base start and cleared in onStop, so the flag is true only while this
        // module is started.
        UpIconWrapper.setInstructionalModuleStarted( true );

        super.onStart();

        // Reapplied on every start, not only when the view is first built.
        disableInstructionalModuleToolbar();

        Bundle args = getArguments();

        // Set the header for the module
        if ( mSmartToolbar != null && args.containsKey( InstructionalModule.KEY_TOOLBAR ) )
        {
            // Saved so that onStop can put the previous title back.
            oldToolbarTitle = mSmartToolbar.getToolbar().getTitle().toString();
            mSmartToolbar.setToolbarTitle( 200, args.getString( KEY_TOOLBAR ) );
        }
    }

    @Override
    public void onStop()
    {
        UpIconWrapper.setInstructionalModuleStarted( false );
        // Restores the title only if onStart captured one.
        if ( mSmartToolbar != null && oldToolbarTitle != null )
            mSmartToolbar.setToolbarTitle( oldToolbarTitle );

        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the analytics current module id once the base destroy has run.
        AnalyticsTrackService.resetAnalyticsCurrentModuleId();
    }

    @Override
    protected void setToolbarBottomNavViewVisibility( String moduleId )
    {
        // Runs the base visibility logic first, then the solid-color check and the container
        // resize.
        super.setToolbarBottomNavViewVisibility( moduleId );

        disableInstructionalModuleToolbar();
        configureModuleContainerSize();
    }

    /**
     * Checks each page's background in the module config. For example, with three pages where only
     * one has a non-solid colorBg, the flag ends false and the activity disables both bars. Pages
     * with no theme or colorBg count as solid. When there is no config data or page data, the flag
     * stays false and the activity path is taken.
     */
    private void disableInstructionalModuleToolbar()
    {
        boolean bIsAllSolidColorBg = false;

        // Builds the config lazily from the module JSON; the field is shared with the base class.
        if ( mConfigJsonData == null && mModuleConfigJO != null )
        {
            mConfigJsonData = new ConfigJsonDCMData( mModuleConfigJO, false );
        }

        if ( mConfigJsonData != null && mConfigJsonData.views != null && mConfigJsonData.views.appInstructionsViewData != null )
        {
            bIsAllSolidColorBg = true;

            for ( ConfigJsonGeneralViewData viewData : mConfigJsonData.views.appInstructionsViewData )
            {
                // Views without a background color do not count as non-solid
                if ( viewData.theme != null && viewData.theme.colorBg != null
                        && ColorUtils.isSolidMCDColor( viewData.theme.colorBg ) == false )
                {
                    bIsAllSolidColorBg = false;
                    break;
                }
            }
        }

        // All-solid pages only hide the bars; otherwise the activity disables both of them.
        if ( bIsAllSolidColorBg == true )
        {
            if ( mSmartToolbar != null )
            {
                mSmartToolbar.hide();
            }

            if ( mSmartBottomNav != null )
            {
                mSmartBottomNav.hide();
            }
        }
        else
        {
            mSmartActivity.disableToolbarAndBottomNavView();
        }
    }

    /**
     * Reads the outer fragment's page array and indicator directly, so it must be used while that
     * fragment is alive.
     */
    public class InstructionalPagerAdapter extends FragmentStatePagerAdapter
    {
        public InstructionalPagerAdapter( FragmentManager fm )
        {
            super( fm );
        }

        @Override
        public Fragment getItem( int position )
        {
            // Each page is created from its position alone; the page fragment gets the index, not
            // the data.
            return InstructionalView.newInstance( position );
        }

        @Override
        public int getCount()
        {
            int pages = 0;
            // Zero pages when the array is null or empty.
            if ( mInstructionalViewArr != null && mInstructionalViewArr.length > 0 )
            {
                pages = mInstructionalViewArr.length;
            }
            return pages;
        }

        @Override
        public void setPrimaryItem( ViewGroup container, int position, Object object )
        {
            super.setPrimaryItem( container, position, object );
            // Keeps mIndex and the indicator in step with whichever page is currently primary.
            mIndex = position;

            if ( mPageIndicator != null )
                mPageIndicator.setCurrentItem( position );
        }

    }

    @Override
    protected void logAnalytics()
    {
        // Prefers the row id from the arguments and falls back to the base class's mSelectedMboId
        // when the arguments lack it.
        Bundle args = getArguments();
        if ( args != null && args.containsKey( InstructionalModule.KEY_MBOID ) )
        {
            AnalyticsTrackService.trackModule( mSmartActivity, "AppBlocks", args.getString( InstructionalModule.KEY_MBOID ) );
        }
        else
        {
            AnalyticsTrackService.trackModule( mSmartActivity, "AppBlocks", mSelectedMboId );
        }
    }
}
