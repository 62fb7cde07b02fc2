/*
 * Lists bookmarked items grouped by the module they came from, with a title row before each group
 * and optional custom header views above the list. refreshListFragment reads the bookmark rows and
 * asks each module's own table which bookmarked guids it still holds, and in what order, to fill
 * mListContentAL. mBookmarksTitles then maps each list position either to a title or to an index
 * into that list, and the adapter's getCount and getView rely on that mapping. Long presses on an
 * item or a title open a confirmation dialog whose OK button hands the stored position, mbo id and
 * guid to the BookmarksModule fragment. Classes named in ModuleConstants.CUSTOM_NPI_CLASSES are
 * loaded by reflection, and background tasks add the views they build to a list header.
 */
package com.lormeno.mobileapp.modules.lists.bookmarks;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.tables.BookmarksDataTable;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment is the listener of both delete dialogs, so onClick forwards the stored values in
 * either case; a group delete is marked only by the null guid and position 0 that onGroupLongPress
 * sets.
 */
public class BookmarksListFragment extends SmartArrayListFragment implements DialogInterface.OnClickListener {
    private ConfigJsonModulesTable mConfigJsonModulesTable = null;
    private BookmarksDataTable mBookmarksTable = null;
    private BookmarksAdapter mBookmarksAdapter = null;
    private BookmarksModule mBookmarksClickListener = null;
    private BookmarksListTitles mBookmarksTitles = null;
    /**
     * The three mLongClick* fields carry the long-pressed row's data into the dialog's onClick. A
     * group long press sets the mbo id and resets the guid and position to their initial values.
     */
    private String mLongClickItemModuleMboId = null;
    private String mLongClickItemGuid;
    private AlertDialog mDeleteAlert;
    private int mLongClickPosition;
    private LinearLayout mNpiBookmarksView;
    /**
     * Holds the loaded classes keyed by name and is filled once by npiHasBookmarks. A non-empty
     * map makes later calls report header views without loading anything again.
     */
    private final Map<String, Class<?>> mNpiBookmarkClasses = new HashMap<>();
    /**
     * Becomes true once any header task has added a view. Later tasks whose class fails read it so
     * they do not put the blank background back behind a header that is already filled.
     */
    private boolean npiBookmarks = false;

    /**
     * Passes the values through setArguments rather than through the constructor, so the framework
     * can re-create the fragment with the same Bundle.
     */
    public static BookmarksListFragment newInstance(final String mboId, final String contentUrl,
                                                    final String classificationId) {
        final BookmarksListFragment fragment = new BookmarksListFragment();

        DebugLog.d("mboId=" + mboId, "url=" + contentUrl, "classId=" + classificationId);

        final Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_contentUrl", contentUrl);
        args.putString("key_classificationId", classificationId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Attach listView and refresh listeners to activity
        attachListClickListener();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfigJsonModulesTable = ConfigJsonModulesTable.getInstance(mSmartActivity);
        mBookmarksTable = BookmarksDataTable.getInstance(mSmartActivity);
        mBookmarksTitles = new BookmarksListTitles(mSmartActivity);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        final boolean npiHasBookmarks = npiHasBookmarks();
        // The header count check keeps a re-created view from gaining a second header container.
        if (npiHasBookmarks && getListView().getHeaderViewsCount() == 0) {
            mNpiBookmarksView = new LinearLayout(getActivity());
            mNpiBookmarksView.setOrientation(LinearLayout.VERTICAL);
            mNpiBookmarksView.setBackgroundResource(0);
            getListView().addHeaderView(mNpiBookmarksView);
            DebugLog.d(mNpiBookmarksView);
            populateListHeader();
        }
        if (mHeaderFooter != null) {
            mHeaderFooter.set("listView", null);
        }
        super.onActivityCreated(savedInstanceState);

        // When custom header classes exist, the list is not refreshed here; the blank background
        // is then decided in LoadBookmarkHeaderView.onPostExecute.
        if (!npiHasBookmarks) {
            if (mBookmarksTable.isEmptyOrNotExists()) {
                getListView().setBackgroundResource(R.drawable.bookmark_blank_long);
            } else {
                refreshListFragment();
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        // The dialog is dismissed for either button, and only BUTTON_POSITIVE forwards the delete
        // request.
        mDeleteAlert.dismiss();
        if (button == DialogInterface.BUTTON_POSITIVE) {
            if (mBookmarksClickListener != null) {
                mBookmarksClickListener.onBookmarksListLongClick(mLongClickPosition,
                    mLongClickItemModuleMboId, mLongClickItemGuid);
            }
        }
    }

    @Override
    public void onListItemClick(ListView parent, View view, int position, long id) {
        if (mBookmarksClickListener != null) {
            // Item overlays carry the Bundle built at the end of getView, while title rows carry a
            // BookmarksListRowHolder. Title rows are therefore skipped here, as is any row whose
            // guid is not a valid string.
            final Object viewTag = view.getTag();
            if (viewTag instanceof Bundle) {
                final Bundle bundle = (Bundle) viewTag;
                final String itemGuid = bundle.getString("key_item_guid");
                if (AppUtility.isValidString(itemGuid)) {
                    final String mboIdFromRow = bundle.getString("key_mboId");
                    // The position is the adapter position, so title rows are counted in it.
                    mBookmarksClickListener.onBookmarksListClick(position, mboIdFromRow, itemGuid);
                }//if
            }//if
        }//if
    }//onListItemClick


    @Override
    public void onListItemLongPress(ListView parent, View view, int position, int id) {
        // Casts the tag without a check, so it expects the overlay view whose tag is the Bundle
        // set in getView. The values are kept in fields until the dialog's onClick reads them.
        Bundle bundle = (Bundle) view.getTag();
        mLongClickItemGuid = bundle.getString("key_item_guid");
        mLongClickPosition = position;
        mLongClickItemModuleMboId = bundle.getString("key_mboId");
        showDeleteAlert();
    }

    protected void attachListClickListener() {
        try {
            // A fragment of another type raises ClassCastException, which is logged and leaves the
            // listener null; an empty container gives null.
            mBookmarksClickListener = (BookmarksModule) mSmartActivity.getSupportFragmentManager()
                .findFragmentById(R.id.module_layout);
        } catch (final Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    protected void setSmartArrayAdapter() {
        // The adapter reads mListContentAL and mBookmarksTitles from the fragment directly, so
        // refreshListFragment only has to notify it.
        mBookmarksAdapter = new BookmarksAdapter(mSmartActivity);
        setListAdapter(mBookmarksAdapter);
    }

    @Override
    protected void refreshListFragment() {
        if (mListContentAL == null) {
            mListContentAL = new ArrayList<>();
        } else {
            mListContentAL.clear();
        }

        // Build array of associated guids, if a classification is set
        String[] assocGuidsPerClass = null;
        String dbSelection = null;
        // With a classification set, only bookmarks whose item_guid is among the associated guids
        // are read. The same array forms the selection and supplies its arguments.
        if (AppUtility.isValidString(mClassificationId)) {
            assocGuidsPerClass = queryAssociatedGuids(mClassificationId);
            dbSelection = DatabaseUtilities.formQuerySelection("item_guid", assocGuidsPerClass);
        }

        // Rows come sorted by module_mboid, so each module's bookmarks sit together.
        final ArrayList<ContentValues> cvListCacheBookmarks = mBookmarksTable.getContentValues(null, dbSelection,
            assocGuidsPerClass, "module_mboid ASC");

        if (cvListCacheBookmarks != null && !cvListCacheBookmarks.isEmpty()) {
            // Set titles from the bookmark cache,
            mBookmarksTitles.setTitles(cvListCacheBookmarks, true);
            // Each title stands for one module. The loop gathers that module's bookmarked guids
            // and keeps only those the module's table still holds, in the module's own order.
            for (BookmarksListTitles.BookmarkTitle title : mBookmarksTitles.getBookmarksTitles()) {
                final String mboId = title.mSourceListModuleMboId;
                final List<String> listGuids = new ArrayList<>();
                for (ContentValues contVals : cvListCacheBookmarks) {
                    if (mboId.equals(contVals.getAsString("module_mboid"))) {
                        listGuids.add(contVals.getAsString("item_guid"));
                    }
                }
                // An empty guid list is passed on as null.
                final String[] guids = listGuids.isEmpty() ? null : listGuids.toArray
                    (new String[listGuids.size()]);
                final ArrayList<ContentValues> cvGuidsForMboIdFromDataCache = queryAndSortBookmarksFromModule
                    (mboId, guids);
                if (cvGuidsForMboIdFromDataCache != null) {
                    mListContentAL.addAll(cvGuidsForMboIdFromDataCache);
                }
            }//for
        }//if

        // Nothing found in the module data, fall back to the raw bookmark cache
        if (mListContentAL == null || mListContentAL.isEmpty()) {
            // Example: three bookmarks whose items were all removed from their modules leave
            // mListContentAL empty. The three raw bookmark rows are then shown, under the titles
            // already set from those same rows.
            mListContentAL = cvListCacheBookmarks;
            if (cvListCacheBookmarks == null || cvListCacheBookmarks.isEmpty()) {
                // With no bookmarks at all, the titles are reset so that none left over from an
                // earlier refresh add rows.
                mBookmarksTitles = new BookmarksListTitles(mSmartActivity);
            }
        } else {
            // The titles' positions go by the rows listed, which leave out bookmarked items that
            // their module no longer holds.
            mBookmarksTitles.setTitles(new ArrayList<>(mListContentAL), true);
        }

        // The adapter is null until setSmartArrayAdapter has run.
        if (mBookmarksAdapter != null) {
            mBookmarksAdapter.notifyDataSetChanged();
        }
    }//refreshListFragment

    /**
     * Loads the custom NPI classes once and checks whether any of them provides a bookmark view
     */
    private boolean npiHasBookmarks() {
        DebugLog.v("+++", mNpiBookmarkClasses);
        boolean hasBookmarks;
        // Only the first call loads the classes. Once the map holds any class, later calls return
        // true from the map alone.
        if (mNpiBookmarkClasses.isEmpty()) {
            hasBookmarks = false;
            try {
                final Iterator<String> iterator = ModuleConstants.CUSTOM_NPI_CLASSES.iterator();
                while (iterator.hasNext()) {
                    final String className = iterator.next();
                    // Class.forName and getMethod throw rather than return null. A missing class
                    // or method is logged and the loop goes on with the next class.
                    try {
                        final Class<?> npiClass = Class.forName(className);
                        DebugLog.d(npiClass);
                        if (npiClass != null) {
                            // A class is stored even when it lacks getCustomBookmarkView, so
                            // populateListHeader starts a task for it as well.
                            mNpiBookmarkClasses.put(className, npiClass);
                            if (npiClass.getMethod("getCustomBookmarkView", LayoutInflater.class, ViewGroup.class) != null) {
                                hasBookmarks = true;
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.ex(e);
                    }
                }
            } catch (Exception e) {
                DebugLog.ex(e);
            }
        } else {
            hasBookmarks = true;
        }
        DebugLog.v("---", hasBookmarks);
        return hasBookmarks;
    }

    private void populateListHeader() {
        DebugLog.v("+++", mNpiBookmarkClasses, mNpiBookmarksView.getChildCount());
        // Clears earlier header views and the npiBookmarks flag, then starts one background task
        // per loaded class. Each task adds its own view in onPostExecute.
        if (!mNpiBookmarkClasses.isEmpty()) {
            mNpiBookmarksView.removeAllViews();
            npiBookmarks = false;
            for (String className : mNpiBookmarkClasses.keySet()) {
                new LoadBookmarkHeaderView().execute(new Class<?>[]{mNpiBookmarkClasses.get(className)});
            }
        }
        DebugLog.v("---");
    }

    /**
     * BookMark adapter, adapts associated list fragment + section headers
     */
    public class BookmarksAdapter extends SmartArrayAdapter {
        private LayoutInflater mInflater = null;
        /**
         * Holds the mbo id whose view config is currently parsed into mViewsConfigData. Rows are
         * grouped by module, so drawing them in order parses the config about once per group.
         */
        private String mCurrMboId;

        public BookmarksAdapter(SmartModuleActivity activity) {
            super(activity, null);
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return super.getCount() + mBookmarksTitles.getCount();
        }

        @Override
        public boolean isEmpty() {
            // Always reports non-empty, so the list view never treats itself as empty, even when
            // there are no bookmarks.
            return false;
        }

        @Override
        public View getView(final int itemPosition, final View convertView, final ViewGroup parent) {
            ContentValues cvData = null;
            // A new view is built for every position; convertView is not reused.
            final BookmarksListTitles.BookmarkTitle myTitle = mBookmarksTitles.getTitle(itemPosition);
            final BookmarksListRowHolder rowHolder = new BookmarksListRowHolder();

            if (myTitle != null) { // section header row
                final FrameLayout headerView = (FrameLayout) mInflater.inflate(R.layout.bookmarks_list_title_row, null);
                // Text item
                final TextView textView = (TextView) headerView.findViewById
                    (R.id.bookmark_listrow_titleview_id);
                textView.setText(myTitle.mTitle);
                rowHolder.mSourceListModuleMboId = myTitle.mSourceListModuleMboId;
                headerView.setTag(rowHolder);
                headerView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        onGroupLongPress(view);
                        // Returning false leaves the long-click event unconsumed.
                        return false;
                    }
                });
                return headerView;
            }
            // { ... fragment listview row data
            final int idx = mBookmarksTitles.getContentValuesRowIdx(itemPosition);

            if (idx != -1) {
                cvData = mListContentAL.get(idx);
            }
            // mMboId and the other row fields assigned below are not declared in this class and
            // are overwritten for every row drawn.
            mMboId = cvData.getAsString("module_mboid");
            // don't re-parse the view config data while the module stays the same
            if (!mMboId.equals(mCurrMboId)) { // cache not yet loaded for given mbo
                final JSONObject moduleConfigJson = ModuleConfigJsonPrefs.getInstance
                    (mSmartActivity)
                    .getModuleConfigJsonObject(mMboId);
                // get View Config data
                mViewsConfigData = ParseConfigDataUtils.parseViewsConfig(moduleConfigJson);
                mCurrMboId = mMboId;
            }

            mListViewData = (mViewsConfigData != null) ? (mViewsConfigData.mListViewConfigData) : null;

            CanvasViewInterface rowCvs = null;
            if (mListViewData != null) {
                if (mListViewData.theme != null) {
                    // Without a theme, the colours and height from the previously drawn row stay
                    // in place.
                    mEvenRowBackgdColor = ColorUtils.parseMCDColor(mListViewData.theme.listRowEvenColorBg);
                    mOddRowBackgdColor = ColorUtils.parseMCDColor(mListViewData.theme.listRowOddColorBg);
                    mRowHeight = ViewUtilities.adjustPxByRatio(mListViewData.theme.rowHeight);
                }
                mRowParams = new AbsListView.LayoutParams(AppConstants.USABLE_WIDTH, mRowHeight);
                rowCvs = CanvasViewFactory.getView(mSmartActivity, mMboId, mListViewData.theme, mListViewData
                    .mChildDataArr, AppConstants.USABLE_WIDTH, mRowHeight, new ColorDrawable(0), false);
            }
            mRowOverlayId = AppUtility.getValidViewId(mSmartActivity);

            final String guid = cvData.getAsString("item_guid");
            // Title rows count in the parity. For example, position 4 gets mEvenRowBackgdColor and
            // position 5 gets mOddRowBackgdColor.
            final int backgroundColor = (itemPosition % 2 == 0 ? mEvenRowBackgdColor : mOddRowBackgdColor);

            // create the row layout
            final RelativeLayout rowLayout = new RelativeLayout(mSmartActivity);
            if (mRowParams != null) {
                rowLayout.setLayoutParams(mRowParams);
            }

            rowLayout.setBackgroundColor(backgroundColor); // always set either even/odd

            DebugLog.d("mboId=" + mMboId, "listViewData=" + mListViewData, "rowHeight=" + mRowHeight);

            if (rowCvs != null) {
                rowLayout.addView(rowCvs.getView());
            }

            // The overlay is added last, so it sits over the canvas view and receives the touches.
            // Its tag later carries the Bundle read by the click handlers.
            final RelativeLayout rowOverlay = new RelativeLayout(mSmartActivity);
            if (mRowParams != null) {
                rowOverlay.setLayoutParams(mRowParams);
            }

            rowOverlay.setBackgroundResource(R.drawable.list_item_raisedgradient);
            rowLayout.addView(rowOverlay);

            final ListView parentList = (ListView) parent;

            rowOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Calls the fragment's handler directly, passing the overlay as the view,
                    // because the overlay's own click listener takes the click before the
                    // ListView's item click would fire.
                    onListItemClick(parentList, view, itemPosition, view.getId());
                    view.setBackgroundResource(R.drawable.subtlepressedgradient);
                }
            });
            rowOverlay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    onListItemLongPress(parentList, view, itemPosition, view.getId());
                    // show pressed state
                    view.setBackgroundResource(R.drawable.subtlepressedgradient);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            rowOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent event) {
                    final int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            // show pressed state
                            view.setBackgroundResource(R.drawable.subtlepressedgradient);
                            break;
                        default:
                            // removes pressed state on release
                            view.setBackgroundResource(R.drawable.list_item_raisedgradient);
                            break;
                    }
                    // Returning false lets the click and long-click listeners still receive the
                    // event.
                    return false;
                }
            });

            // Associate the layout container with its canvas view representation (bind it together)
            final ListRowViewHolder holder = new ListRowViewHolder();
            holder.mResultRow = rowLayout;
            holder.mRowLayout = rowCvs;
            holder.mRowOverlay = rowOverlay;
            rowLayout.setTag(holder);

            // set the color background, besides rowResult background above
            rowLayout.setBackgroundColor(backgroundColor);

            if (rowCvs != null) {
                // The row's data comes from the module's own table by guid. It can be null when
                // the module config or the item is missing.
                final ContentValues mobxData = getBookmarkItemContentValues(mMboId, guid);
                rowCvs.setContentValues(mobxData, false);
            }

            // Bundle the relevant back trace data
            final Bundle bundle = new Bundle();
            bundle.putString("key_item_guid", guid);
            bundle.putInt("key_item_position", itemPosition);
            bundle.putString("key_mboId", mMboId);
            rowOverlay.setTag(bundle);
            return rowLayout;
        }

        /**
         * Looks up the module's dataType in the config table, then reads the item by guid from the
         * FlexModule table or, for any other type, from the list table. Returns the first match,
         * or null.
         */
        private ContentValues getBookmarkItemContentValues(String mboId, String guid) {
            String[] mboIds = {mboId};
            ArrayList<ContentValues> configJsonModuleCv = mConfigJsonModulesTable.getContentValuesByColumn("mboid",
                mboIds, null);

            if (configJsonModuleCv != null && configJsonModuleCv.size() > 0) {
                ContentValues moduleConfigDataCv = configJsonModuleCv.get(0);
                String moduleType = moduleConfigDataCv.getAsString("dataType");
                String[] guids = {guid};
                ArrayList<ContentValues> cvList = null;
                if ("FlexModule".equals(moduleType)) {
                    FlexModuleDataTable viewsDataTable = new FlexModuleDataTable(mSmartActivity, mboId);
                    cvList = viewsDataTable.getContentValuesByColumn("GUID", guids, null);
                } else {
                    ListDataTable listDataTable = new ListDataTable(mSmartActivity, mboId);
                    cvList = listDataTable.getContentValuesByColumn("guid", guids, null);
                }

                if (cvList != null && cvList.size() > 0) {
                    return cvList.get(0);
                }
            }

            return null;
        }
    }

    /**
     * Pairs the header view built by a custom class with the method to call when that view is
     * clicked. Both stay null if the reflection fails.
     */
    private class BookmarkViewHolder {
        public View view;
        public Method selectedBookmarkViewMethod;

        @Override
        public String toString() {
            return "BookmarkViewHolder{" +
                "view=" + view +
                ", selectedBookmarkViewMethod=" + selectedBookmarkViewMethod +
                '}';
        }
    }

    /**
     * Handles one class per execution. The view is built in doInBackground and attached only in
     * onPostExecute.
     */
    private class LoadBookmarkHeaderView extends AsyncTask<Class<?>, Integer, BookmarkViewHolder> {

        @Override
        protected BookmarkViewHolder doInBackground(Class<?>... params) {
            DebugLog.v("+++", params);
            final BookmarkViewHolder bookmarkViewHolder = new BookmarkViewHolder();
            final Class<?> bookmark = params[0];
            if (bookmark != null) {
                try {
                    // Both methods must be public. getMethod throws if either is missing, and that
                    // is logged and leaves the holder empty.
                    final Method customBookmarkView = bookmark.getMethod("getCustomBookmarkView",
                        LayoutInflater.class, ViewGroup.class);
                    final Method selectedBookmarkView = bookmark.getMethod("selectedBookmarkView",
                        FragmentActivity.class, int.class, View.class);
                    DebugLog.d(customBookmarkView);
                    DebugLog.d(selectedBookmarkView);
                    if (customBookmarkView != null && selectedBookmarkView != null) {
                        // The methods are invoked with a null receiver, so they must be static.
                        // The list view is passed as the parent.
                        final View view = (View) customBookmarkView.invoke(null,
                            BookmarksListFragment.this.getLayoutInflater(null), BookmarksListFragment
                                .this.getListView());
                        DebugLog.d(view);
                        bookmarkViewHolder.view = view;
                        bookmarkViewHolder.selectedBookmarkViewMethod = selectedBookmarkView;
                    }
                } catch (Exception e) {
                    DebugLog.ex(e);
                }
            }
            DebugLog.v("---", bookmarkViewHolder);
            return bookmarkViewHolder;
        }

        @Override
        protected void onPostExecute(final BookmarkViewHolder bh) {
            DebugLog.v("+++", bh);
            super.onPostExecute(bh);
            try {
                // An empty holder shows the blank background only when the bookmarks table has
                // nothing and no other task has added a header.
                if (bh == null || bh.view == null || bh.selectedBookmarkViewMethod == null) {
                    if (mBookmarksTable.isEmptyOrNotExists() && !npiBookmarks) {
                        getListView().setBackgroundResource(R.drawable.bookmark_blank_long);
                    }
                } else {
                    bh.view.setClickable(true);
                    bh.view.setClickable(true);
                    bh.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            try {
                                // On click, the custom class receives the activity, the
                                // R.id.view_content container id and the clicked view.
                                bh.selectedBookmarkViewMethod.invoke(null,
                                    BookmarksListFragment.this.getActivity(), R.id.view_content, view);
                            } catch (Exception e) {
                                DebugLog.ex(e);
                            }
                        }
                    });
                    npiBookmarks = true;
                    mNpiBookmarksView.addView(bh.view);
                    // A filled header replaces the blank background.
                    getListView().setBackgroundResource(0);
                }
            } catch (Exception e) {
                DebugLog.ex(e);
            }
            DebugLog.v("---");
        }
    }

    /**
     * Show delete confirmation for a bookmark item
     */
    public void showDeleteAlert() {
        // Both buttons route to this fragment's onClick. The created dialog is kept in
        // mDeleteAlert so that onClick can dismiss it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mSmartActivity);
        builder.setIcon(R.drawable.ic_question)
            .setTitle(R.string.Confirm)
            .setMessage(R.string.Delete_this_item)
            .setCancelable(true)
            .setPositiveButton(R.string.OK, this)
            .setNegativeButton(R.string.Cancel, this);
        mDeleteAlert = builder.create();
        mDeleteAlert.show();
    }

    public void onGroupLongPress(final View view) {
        // Title rows carry a BookmarksListRowHolder tag set in getView. The guid is cleared and
        // the position set to 0, so onClick forwards only the mbo id for a group delete.
        final BookmarksListRowHolder rowHolder = (BookmarksListRowHolder) view.getTag();
        mLongClickItemModuleMboId = rowHolder.mSourceListModuleMboId;
        mLongClickItemGuid = null;
        mLongClickPosition = 0;
        showDeleteGroupAlert();
    }

    /**
     * Show delete confirmation for a list of bookmarks item
     */
    public void showDeleteGroupAlert() {
        // Shares onClick and mDeleteAlert with showDeleteAlert; only the message differs.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mSmartActivity);
        builder.setIcon(R.drawable.ic_question)
            .setTitle(R.string.Confirm)
            .setMessage(R.string.Delete_this_group)
            .setCancelable(true)
            .setPositiveButton(R.string.OK, this)
            .setNegativeButton(R.string.Cancel, this);
        mDeleteAlert = builder.create();
        mDeleteAlert.show();
    }

    /**
     * true only if the data table exists but is empty and a click listener is attached
     **/
    protected boolean isBookmarksEmpty() {
        return mDataTable != null && mDataTable.isEmptyOrNotExists() && mBookmarksClickListener != null;
    }

    /**
     * Turns a module's bookmarked guids into rows of module_mboid and item_guid, ordered by the
     * module's own orderBy setting. Returns null when none of the guids is found.
     */
    private ArrayList<ContentValues> queryAndSortBookmarksFromModule(final String mboId, String[]
        guidtoSortAndOrderBy) {
        // Get module data type by mbo id
        final String mboType = AppConfigDataPrefs.getInstance(mSmartActivity).getModuleConfigDataFromPrefs(mboId)
            .dataType;
        SmartDbTableBase moduleDataTable = null;
        String guidColumn = null;
        if ("FlexModule".equals(mboType)) {
            moduleDataTable = new FlexModuleDataTable(mSmartActivity, mboId);
            guidColumn = "GUID";
        } else { // LIST
            moduleDataTable = new ListDataTable(mSmartActivity, mboId);
            guidColumn = "guid";
        }
        if (AppUtility.isValidString(guidColumn)) {
            final String[] projection = {guidColumn};
            // The guid array becomes the selection and also supplies its arguments, so guids the
            // module no longer holds simply match no row.
            String selection = DatabaseUtilities.formQuerySelection(guidColumn, guidtoSortAndOrderBy);
            final JSONObject moduleConfigJson = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mboId);
            final ConfigJsonGeneralData generalData = new ConfigJsonGeneralData(moduleConfigJson);
            // An invalid orderBy is passed as null, so no ordering column is given.
            final String orderBy = AppUtility.isValidString(generalData.mOrderBy) ? generalData.mOrderBy : null;
            final ArrayList<ContentValues> cvListGuidsLookup = moduleDataTable.getContentValues
                (projection, selection, guidtoSortAndOrderBy, orderBy);
            if (cvListGuidsLookup != null && !cvListGuidsLookup.isEmpty()) {
                // Example: for bookmarks g1, g2 and g3 where the module holds only g3 and g1, and
                // its orderBy puts g3 first, the result is two rows, {mboId, g3} and then {mboId,
                // g1}.
                final ArrayList<ContentValues> cvListGuidOrderBy = new ArrayList<ContentValues>();
                for (final ContentValues cv : cvListGuidsLookup) {
                    final ContentValues cvMboIdGuid = new ContentValues();
                    cvMboIdGuid.put("module_mboid", mboId);
                    final String guidValue = cv.getAsString(guidColumn);
                    cvMboIdGuid.put("item_guid", guidValue);
                    cvListGuidOrderBy.add(cvMboIdGuid);
                }
                return cvListGuidOrderBy;
            }
        }
        return null;
    }

    /**
     * Callbacks with the same signatures the fragment calls on BookmarksModule. The long-click
     * callback carries the delete request, with a null guid for a whole group.
     */
    public interface OnBookmarksListClickListener {
        void onBookmarksListClick(int position, String mboId, String itemGuid);

        void onBookmarksListLongClick(int position, String mboId, String itemGuid);
    }
}//BookmarksListFragment
