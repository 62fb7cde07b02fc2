/*
 * Lists the classification folders under one parent folder, reading rows from ClassificationsTable
 * filtered by parentId and ordered by listPriority. onCreate takes the parent id from the
 * arguments and the row layout config from the module config, onActivityCreated opens the table,
 * and refreshFoldersView (reached through refreshListFragment) replaces mListContentAL and
 * notifies the adapter. Each row is a canvas view covered by a transparent overlay whose Bundle
 * tag holds the row's position, name and id. A tap on the overlay goes through onListItemClick to
 * the OnFoldersViewClickListener, and repeated taps on the same folder are dropped.
 */
package com.lormeno.mobileapp.modules.lists;

import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Displays items from the [Classifications] User Data table, field "name", as a list.
 */
public abstract class FoldersListFragmentBase extends SmartArrayListFragment
{
    /**
     * KEY_PARENTID is read from the arguments in onCreate; KEY_CLASSIFICATION_NAME is a key in
     * each overlay's Bundle tag.
     */
    protected static final String KEY_PARENTID = "key_parentId";
    protected static final String KEY_CLASSIFICATION_NAME = "classification_name";

    /**
     * Built in setSmartArrayAdapter; refreshFoldersView notifies it only when it is non-null.
     */
    protected FoldersViewAdapter    mFoldersViewAdapter    = null;
    protected ConfigJsonGeneralViewData mFoldersViewConfigData = null;
    /**
     * Clicks are ignored while this listener is null.
     */
    protected OnFoldersViewClickListener mFoldersViewListener = null;

    /**
     * Id of the folder last passed to the listener; it blocks repeat taps on the same folder and
     * is reset in onCreate.
     */
    protected String mLastClickClassificationItemGuid = null;
    /**
     * Set to the empty string by refreshFoldersView when it is null or empty.
     */
    protected String mParentId=null;

    public interface OnFoldersViewClickListener
    {
        /**
         * This interface is used to inform the view library consumer that the user has clicked on an item in the list.
         * @param id - the clicked item row
         * @param item_key - the classification id of the clicked item
         * @param folder_id - the parent folder id
         */
        void onFoldersViewItemClick( int id, String item_key, String folder_id );
    }

    /**
     * getCount and getView read the outer mListContentAL field on every call, so when
     * refreshFoldersView replaces the list, the new list is shown after the notify.
     */
    protected class FoldersViewAdapter extends ArrayAdapter<ContentValues>
    {

        /**
         * Row height is the theme height scaled by ViewUtilities; without config the height stays
         * 0 and the params stay null, so rows keep their default layout.
         */
        protected int                       mRowHeight = 0;
        protected AbsListView.LayoutParams  mRowParams = null;

        /**
         * Both colors stay 0 when there is no folder view config.
         */
        protected int mEvenRowBackgdColor = 0;
        protected int mOddRowBackgdColor = 0;

        public FoldersViewAdapter( SmartModuleActivity activity )
        {
            super( activity, 0, mListContentAL );

            // Inside this branch the config's theme is dereferenced without a check.
            if ( mFoldersViewConfigData != null )
            {
                mEvenRowBackgdColor = ColorUtils.parseMCDColor( mFoldersViewConfigData.theme.listRowEvenColorBg );
                mOddRowBackgdColor  = ColorUtils.parseMCDColor( mFoldersViewConfigData.theme.listRowOddColorBg );

                mRowHeight = ViewUtilities.adjustPxByRatio( mFoldersViewConfigData.theme.rowHeight );

                mRowParams = new AbsListView.LayoutParams( AppConstants.USABLE_WIDTH, mRowHeight );
            }
        }

        @Override
        public int getCount()
        {
            // Zero rows while the list is null.
            if ( mListContentAL != null )
            {
                return mListContentAL.size();
            }
            return( 0 );
        }

        @Override
        public View getView( final int itemPosition, View convertView, final ViewGroup parent )
        {
            final ContentValues rowData = mListContentAL.get( itemPosition );

            if ( DebugLog.isInDebugMode() )
            {
                DebugLog.v( "+++", "getView()", itemPosition, rowData, "---" );
            }

            int backgd_color = 0;

            // Rows alternate colors: positions 0 and 2 take the even color, and 1 and 3 take the
            // odd one.
            if ( (itemPosition % 2) == 0 )
            {
                backgd_color = mEvenRowBackgdColor;
            }
            else
            {
                backgd_color = mOddRowBackgdColor;
            }

            final String classificationId;
            // A row without an "id" gets a null id, and onListItemClick then drops taps on that
            // row.
            if ( rowData.containsKey( "id" ) )
            {
                classificationId = rowData.getAsString( "id" );
            }
            else
            {
                classificationId = null;
            }

            String item_name = null;
            if ( rowData.containsKey( "name" ) )
            {
                item_name = rowData.getAsString( "name" );
            }


            RelativeLayout view_row = null;
            CanvasViewInterface row_layout = null;
            RelativeLayout row_overlay = null;

            // A row is built only when there is no recycled view. The listeners are applied here,
            // when the row is first built.
            if ( convertView == null )
            {
                view_row = new RelativeLayout( mSmartActivity );
                if ( mRowParams != null )
                {
                    view_row.setLayoutParams( mRowParams );
                }

                // Builds the canvas row at full usable width and mRowHeight on a transparent
                // drawable; if the factory returns null, the row holds only the overlay.
                row_layout = CanvasViewFactory.getView( mSmartActivity, mMboId, mFoldersViewConfigData, AppConstants.USABLE_WIDTH, mRowHeight, new ColorDrawable( 0 ), false );
                if ( row_layout != null )
                {
                    view_row.addView( row_layout.getView() );
                }

                row_overlay = new RelativeLayout( mSmartActivity );
                if ( mRowParams != null )
                {
                    row_overlay.setLayoutParams( mRowParams );
                }
                // The overlay is added last so it lies on top of the canvas and receives the taps.
                row_overlay.setBackgroundResource( R.drawable.list_item_raisedgradient );
                view_row.addView( row_overlay );

                // The parent is cast to ListView only so that it can be passed to onListItemClick.
                final ListView parentCopyRef = (ListView) parent;
                row_overlay.setOnClickListener( new View.OnClickListener()
                {
                    public void onClick( View view )
                    {
                        // The position is read from the tag at click time, so a recycled row
                        // reports the position it is currently bound to.
                        onListItemClick( parentCopyRef, view, ( (Bundle) view.getTag() ).getInt( "key_position" ), view.getId() );
                        view.setBackgroundResource( R.drawable.subtlepressedgradient );
                    }
                } );

                row_overlay.setOnTouchListener( new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch( View view, MotionEvent motionEvent )
                    {
                        // Shows the pressed drawable during down and move, and the raised one on
                        // any other action such as up or cancel. Returning false lets the click
                        // listener still receive the event.
                        int action = motionEvent.getAction();

                        if ( action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE )
                        {
                            view.setBackgroundResource( R.drawable.subtlepressedgradient );
                        }
                        else
                        {
                            view.setBackgroundResource( R.drawable.list_item_raisedgradient );
                        }

                        return false;
                    }
                } );

                // The holder on the root row's tag lets recycled rows reuse the canvas and overlay
                // without rebuilding or rewiring them.
                ListRowViewHolder holder = new ListRowViewHolder();
                holder.mResultRow = view_row;
                holder.mRowLayout = row_layout;
                holder.mRowOverlay = row_overlay;
                view_row.setTag( holder );
            }
            else
            {
                // Assumes the recycled view was built by this method and carries a
                // ListRowViewHolder.
                ListRowViewHolder holder = (ListRowViewHolder) convertView.getTag();
                view_row = holder.mResultRow;
                row_layout = holder.mRowLayout;
                row_overlay = holder.mRowOverlay;
            }

            // Set on every bind because a recycled row may move between even and odd positions.
            view_row.setBackgroundColor( backgd_color );

            if ( row_layout != null )
            {
                // Set the entire original row data first, then the folder name.
                // -----------------------------------------------------------------------------------------------------
                row_layout.setContentValues( rowData, false );

                row_layout.setTag( "SmartLayoutView" );

                ContentValues cv = new ContentValues();
                // The name is put under the "Folder Name" key so the canvas layout shows it; it is
                // null when the row has no "name".
                cv.put( "Folder Name", item_name );

                row_layout.setContentValues( cv, false );
                row_layout.setClassificationId( classificationId );
            }

            if ( row_overlay != null )
            {
                // The bundle is rebuilt on every bind, so a recycled overlay carries the current
                // row's id, name and position.
                Bundle data = new Bundle();
                data.putInt( "key_position", itemPosition );
                data.putString( KEY_CLASSIFICATION_NAME, item_name );

                data.putString( "key_classificationId", classificationId );
                row_overlay.setTag( data );
            }

            return view_row;
        }
    }


    @Override
    //Called to do initial creation of a fragment.  This is called after onAttach(Activity) and before onCreateView(LayoutInflater, ViewGroup, Bundle).
    public void onCreate( Bundle savedInstanceState )
    {
        if ( DebugLog.isInDebugMode() )
        {
            DebugLog.v( "+++", "onCreate()", savedInstanceState, "---" );
        }

        super.onCreate( savedInstanceState );

        // Arguments are optional; without them the parent id stays null until refresh sets it to
        // the empty string.
        Bundle args = getArguments();
        if ( args != null )
        {
            mParentId = args.getString( KEY_PARENTID );
        }

        // Cleared so that the first tap after creation always passes the repeat check.
        mLastClickClassificationItemGuid = null;

        if ( mConfigJsonData != null )
        {
            // The views object of the base class's config is dereferenced without a null check.
            mFoldersViewConfigData = mConfigJsonData.views.mFoldersViewConfigData;
            mModuleContentUrl = mConfigJsonData.generalData.mSourceURL;
        }
    }

    @Override
    protected void setSmartArrayAdapter()
    {
        // The adapter takes its rows from mListContentAL, which refreshFoldersView fills.
        mFoldersViewAdapter = new FoldersViewAdapter( mSmartActivity );

        setListAdapter( mFoldersViewAdapter );
    }

    @Override
    // Called when the Activity has been created.
    public void onActivityCreated( Bundle savedInstanceState )
    {
        if ( DebugLog.isInDebugMode() )
        {
            DebugLog.v( "+++", "onActivityCreated()", savedInstanceState, "---" );
        }

        super.onActivityCreated( savedInstanceState );

        // The table is opened only on a fresh start, not when restoring from saved state.
        if ( savedInstanceState == null )
        {
            mClassificationsTable = new ClassificationsTable( mSmartActivity, mMboId );
        }
    }

    protected void refreshFoldersView()
    {
        if ( DebugLog.isInDebugMode() )
        {
            DebugLog.v( "+++", "refreshFoldersView()", "---" );
        }
        DebugLog.d( "mParentId=" + mParentId );

        if ( mClassificationsTable != null )
        {
            try
            {
                // Null or empty parent ids become the empty string, so selectionArgs never holds
                // null.
                if ( TextUtils.isEmpty( mParentId ))
                {
                    mParentId = "";
                }

                String[] selectionArgs = new String[]{ mParentId };

                // The parentId selection is formed by DatabaseUtilities, and rows are sorted by
                // listPriority in ascending order.
                String selection = DatabaseUtilities.formQuerySelection(
                        "parentId", selectionArgs );

                mListContentAL = mClassificationsTable.getContentValues(
                        null, selection, selectionArgs, "listPriority ASC" );
                DebugLog.d( mListContentAL );

                // The adapter is notified whenever the list is replaced.
                if ( mFoldersViewAdapter != null )
                {
                    mFoldersViewAdapter.notifyDataSetChanged();
                }
            }
            catch ( Exception ex )
            {
                // Any failure is logged, and the list and adapter keep their previous content.
                DebugLog.ex( ex, "SQL CAST failed, listPriority needs to be a number." );
            }
        }
    }

    @Override
    public void onListItemClick( ListView l, View v, int position, long id )
    {
        if ( mFoldersViewListener != null )
        {
            // The tag is the overlay's Bundle, because only the overlay's click listener calls
            // this method. For example, tapping folder A twice passes only the first tap, until
            // another folder is tapped.
            Bundle args = (Bundle) v.getTag();
            String item_id = args.getString( "key_classificationId" );

            DebugLog.d( "onListItemClick:", "position=" + position, "mFoldersViewListener=" + mFoldersViewListener, "id=" + item_id );
            // Only let clicks of non-previously clicked folders and non-null id names through
            if ( item_id != null && !item_id.equals( mLastClickClassificationItemGuid ) )
            {
                mLastClickClassificationItemGuid = item_id;
                mFoldersViewListener.onFoldersViewItemClick( position, item_id, mParentId );
            }
        }
    }

    @Override
    protected void refreshListFragment()
    {
        // A list refresh from the base class reloads the folders from the table.
        refreshFoldersView();
    }
}
