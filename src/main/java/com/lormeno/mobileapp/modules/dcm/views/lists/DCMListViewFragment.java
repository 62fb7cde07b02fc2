package com.lormeno.mobileapp.modules.dcm.views.lists;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.components.SmartClassesMenu;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.components.FlexLocationsFilter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexViewLauncher;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.modules.lists.SmartListModuleBase;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewFactory;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.List;

import org.json.JSONObject;

/**
 * Flex Module ListView - retrieves contents from the module data table and
 * populates the list view through a custom array adapter.
 */
public class DCMListViewFragment extends SmartListFragmentBase
    implements FlexButtonHandler.OnMenuItemListener, View.OnClickListener
{
  private static final String KEY_LAUNCH_MAP = "key_launch_map";
  private static final String KEY_MARK = "key_mark";

  /**
   * The currently selected classes-menu button, turned off when another one is chosen.
   */
  private ViewInterface mComponent;

  // this is the bridge between the array adapter (list rows) and this fragment
  private SmartArrayAdapter mArrayAdapter;

  // this is the proxy that will actually talk to our module data table
  private FlexModuleDataTable mDCMDataTable;

  /**
   * GUID of the row last long pressed, read by the delete dialog's OK handler.
   */
  private String mLongClickItemGuid;

  // this is the listener that will launch the module appropriately, based on
  // the user's click
  private OnDCMListContentClickListener mListClickListener;
  // this is the listener that will help the swipe to refresh experience
  private OnDCMListGestureListener mListGestureListener;

  /**
   * True when this list shows only marked items.
   */
  private boolean mHasMark;
  /**
   * Cleared after the map view has been launched once.
   */
  private boolean mShowMapView;

  // empty constructor required for all android fragments
  public DCMListViewFragment()
  {
    super();
  }

  public static DCMListViewFragment newInstance(String moduleId, String rootNodeId, boolean hasMark, String viewName, boolean launchMap)
  {
    DCMListViewFragment fragment = new DCMListViewFragment();
    Bundle args = new Bundle();
    args.putString("key_mboId", moduleId);
    args.putString("key_classificationId", rootNodeId);
    // KEY_MARK and KEY_LAUNCH_MAP are read back in onCreate.
    args.putBoolean(KEY_MARK, hasMark);
    args.putString("key_view_name", viewName);
    args.putBoolean(KEY_LAUNCH_MAP, launchMap);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);

    // attach overflow menu actions to the activity
    mSmartActivity.supportInvalidateOptionsMenu();
    FlexButtonHandler.setOnMenuItemListener(this);

    // The listeners are set only when the fragment in module_layout is a FlexModule; otherwise
    // they stay null. onListItemClick and startLoading check for null, while the menu, dialog and
    // classes-menu paths assume the FlexModule was found.
    if (mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout) instanceof FlexModule)
    {
      FlexModule parentFragment = (FlexModule) mSmartActivity
          .getSupportFragmentManager()
          .findFragmentById(R.id.module_layout);
      if (parentFragment != null)
      {
        mListClickListener = parentFragment;
        mListGestureListener = parentFragment;
      }
    }
    DebugLog.d("onAttach:", "mClickListener=" + mListClickListener);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    resetSelectedItemGuid();

    final Bundle args = getArguments();
    if (args != null)
    {
      // Missing keys read as false.
      mHasMark = args.getBoolean(KEY_MARK);
      mShowMapView = args.getBoolean(KEY_LAUNCH_MAP);
    }

    if ((AppUtility.isValidString(mMboId)) && (mModuleConfigJO != null))
    {
      // gets the collection of view configuration data, which is stored in a
      // member variable for use by other methods, like onActivityCreated
      mViewsConfigData = ParseConfigDataUtils.parseViewsConfig(mModuleConfigJO);
      mHeaderFooter = new DCMHeaderFooter(mSmartActivity, mMboId, mModuleConfigJO, this);
    }

    mDCMDataTable = new FlexModuleDataTable(mSmartActivity, mMboId);
    if (mModuleConfigJO != null)
    {
      mClassificationsTable = new ClassificationsTable(mSmartActivity, mMboId);
    }

    SmartListModuleBase.sBookMarksFound = true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Clears whatever the container still holds before the base class builds this list, so only
    // this view shows in it.
    container.removeAllViews();

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // item select layout when marking is configured but this list does not show
    // only marked items, otherwise the plain list layout; then classes menu as needed
    if ((mConfigJsonData.dcmOptions.mHasMark == 1) && !mHasMark)
    {
      mHeaderFooter.set("itemSelectView", null);
      configureClassesMenu();
    }
    else
    {
      mHeaderFooter.set("listView", null);
      if (mConfigJsonData.dcmOptions.mHasMark == 0)
      {
        configureClassesMenu();
      }
    }

    // A transparent cache hint keeps the list from painting a default background behind the custom
    // row colors while scrolling. The adapter must be set before reloadListContent, because the
    // refresh notifies it.
    getListView().setCacheColorHint(Color.TRANSPARENT);

    // adds the swipe to refresh
    addSwipeToRefreshLayout();

    // sets the array adapter for this list
    setSmartArrayAdapter();

    // updates the displayed rows with data, if we have it!
    reloadListContent();
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    // processes a click and allows our parent class to launch the appropriate view
    DebugLog.d("onListItemClick: position=" + position + ", mClickListener=" + mListClickListener);

    if (mListClickListener != null)
    {
      // The clicked view is the row overlay, whose tag is the Bundle set in getView.
      String clickedItemGuid = ((Bundle) v.getTag()).getString("key_guid");

      DebugLog.d("clickedItemGuid=" + clickedItemGuid);

      if (clickedItemGuid != null)
      {
        mListClickListener.onDCMListContentItemClick(position, mMboId, clickedItemGuid);
      }
    }
  }

  public void onDCMListItemLongPress(View v)
  {
    Bundle viewTag = (Bundle) v.getTag();

    if (viewTag != null)
    {
      ////////////////////////////
      // handling item long press
      mLongClickItemGuid = (String) viewTag.get("key_guid");

      // deleting an item targets the specific item that the user long pressed
      if (AppUtility.isValidString(mLongClickItemGuid))
      {
        new AlertDialog.Builder(mSmartActivity)
            .setIcon(R.drawable.ic_question)
            .setTitle(R.string.Confirm)
            .setMessage(R.string.Delete_this_item)
            .setCancelable(true)
            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int whichButton)
              {
                // false takes the delete path; the USIL handler below passes true.
                mListClickListener.onDCMListContentItemLongClick(mLongClickItemGuid, false);
              } // onClick(
            })
            .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int whichButton)
              {
                // do nothing
              } // onClick(
            })
            .create()
            .show();
      } // if (AppUtility.isValidString(
    } // if (viewTag
  }

  public void onDCMUSILListItemLongPress(View v)
  {
    Bundle viewTag = (Bundle) v.getTag();

    if (viewTag != null)
    {
      ////////////////////////////
      // handling item long press
      mLongClickItemGuid = (String) viewTag.get("key_guid");

      // deleting an item targets the specific item that the user long pressed
      if (AppUtility.isValidString(mLongClickItemGuid))
      {
        new AlertDialog.Builder(mSmartActivity)
            .setIcon(R.drawable.ic_question)
            .setTitle(R.string.Confirm)
            .setMessage(R.string.Delete_this_item)
            .setCancelable(true)
            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int whichButton)
              {
                DebugLog.d("onClick: OK");
                mListClickListener.onDCMListContentItemLongClick(mLongClickItemGuid, true);
              } // onClick(
            })
            .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int whichButton)
              {
                // do nothing
                DebugLog.d("onClick: Cancel");
              } // onClick(
            })
            .create()
            .show();
      } // if (AppUtility.isValidString(
    } // if (viewTag
  }

  @Override
  public boolean onMenuItemClick(int selectedItemId)
  {
    // A refresh is handed to the parent fragment. Search and bookmark filter changes are
    // re-queried here.
    if (R.id.options_menu_item_list_refresh == selectedItemId)
    {
      mListClickListener.onDCMMenuItemClick(mViewName);
    }

    if (R.id.options_menu_item_list_search == selectedItemId
     || R.id.options_menu_item_bookmark_filter == selectedItemId) {
      refreshListFragment();
    }
    return false;
  }

  @Override
  public void onClick(View v)
  {
    if (v instanceof ViewInterface)
    {
      final ViewInterface vi = (ViewInterface) v;

      if ("classesMenu".equals(vi.getDataType()))
      {
        // toggle the previous view off
        if (mComponent != null)
        {
          mComponent.setButtonSelected(false);
        }
        // The new classification ID must be set before refreshListFragment, which puts it into the
        // query. Scrolling to the top follows, so the new results start at their first row.
        mClassificationId = vi.getMetaData("classificationId");
        mListClickListener.onDCMClassesMenuItemClick(mClassificationId);

        // toggle this view on
        vi.setButtonSelected(true);
        mComponent = vi;

        refreshListFragment();
        scrollToTop();
      }
      else
      {
        mButtonClickHandler.processClick(vi, null, null, true);
      }
    } // if (v instanceof ViewInterface) // from header/footer
  } // onClick

  @Override
  public boolean onButtonClick(ComponentConstants.ComponentType buttonComponentType, View v)
  {
    if (ComponentConstants.ComponentType.btn_refresh.equals(buttonComponentType))
    {
      mListClickListener.onDCMMenuItemClick(mViewName);
    }

    if (ComponentConstants.ComponentType.btn_bookmark_filter.equals(buttonComponentType))
    {
      refreshListFragment();
    }

    return false;
  }

  private void configureClassesMenu()
  {
    if (mConfigJsonData.views.mClassesMenuConfigData != null)
    {
      final SmartClassesMenu classesMenu = new SmartClassesMenu(mSmartActivity, mConfigJsonData, mMboId, mConfigJsonData.generalData.mRootNodeId, this);
      classesMenu.buildClassesMenuView();

      // no classification ID yet, so take it from the initially selected button
      if (! AppUtility.isValidString(mClassificationId))
      {
        mComponent = classesMenu.setInitialSelectedButton();
        if (mComponent != null)
        {
          mClassificationId = mComponent.getMetaData("classificationId");
        }
      }
      else // we have a classification ID, use it to find our button
      {
        mComponent = classesMenu.setInitialSelectedButton(mClassificationId);
      }
    }
  }

  private void handleEmptyListViewLoader()
  {
    if (mListClickListener != null)
    {
      mListClickListener.onEmptyListViewLaunch();
    }
  }

  private void reloadListContent()
  {
    // only query when the table exists and has rows
    if (! mDCMDataTable.isEmptyOrNotExists())
    {
      refreshListFragment();
    }
  }

  private void setSmartArrayAdapter()
  {
    if ( (mViewsConfigData != null) && (mViewsConfigData.mListViewConfigData != null) )
    {
      JSONObject jo = mViewsConfigData.mListViewConfigData.getJsonObject();
      mArrayAdapter = new SmartArrayAdapter(mSmartActivity, jo, mHasMark);

      setListAdapter(mArrayAdapter);
    }
    else
    {
      DebugLog.d("setSmartArrayAdapter: error: listView config json not found");
    }
  } // setSmartArrayAdapter

  private void refreshListFragment()
  {
    ConfigJsonGeneralViewData listContentConfig = ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(mModuleConfigJO, mViewName);

    // onCreate builds this table only when config was present, so otherwise it is created on the
    // first refresh.
    if (mClassificationsTable == null)
    {
      mClassificationsTable = new ClassificationsTable(mSmartActivity, mMboId);
    }

    KeywordProperty[] keywords = mSmartActivity.getCurModuleSearchKeywords();
    KeywordProperty[] refineKeywords = mSmartActivity.getCurModuleRefineKeywords();
    // Search keywords, refine keywords or an active bookmark filter each count as a search. That
    // decides between the empty list view and an empty list below.
    boolean hasSearchFlag = false;
    if (keywords != null && keywords.length > 0) {
      hasSearchFlag = true;
    }
    if (refineKeywords != null && refineKeywords.length > 0) {
      hasSearchFlag = true;
    }
    if (mSmartActivity.getUsesBookmarkFilter()) {
      hasSearchFlag = true;
    }
    boolean isLocationList = "LocationsList".equals(mConfigJsonData.dcmOptions.mDCMType);

    String sqlMagicQuery = FlexModuleDataTable.dcmFullQueryListDataTable(mSmartActivity, mConfigJsonData.generalData.mOrderBy,
                                                                  mDCMDataTable.getTableName(),
                                                                  mClassificationsTable.getTableName(),
                                                                  mClassificationId,
                                                                  mMboId,
                                                                  null,
                                                                  mHasMark,
                                                                  listContentConfig.mPublishingEnabled,
                                                                  -1, isLocationList);

    // prints the SQL statement in the console
    DebugLog.d("sqlMagicQuery=" + sqlMagicQuery);

    // run the query against the main table
    mDCMDataTable = new FlexModuleDataTable(mSmartActivity, mMboId);
    mListContentAL = mDCMDataTable.rawQueryTable(sqlMagicQuery);

    // locations lists are filtered by distance and limited in count
    if (AppUtility.isValidArrayList(mListContentAL) && isLocationList)
    {
      int limit = mConfigJsonData.dcmOptions.mRetrieve.maxItemCount;
      int maxDistance = mConfigJsonData.dcmOptions.mRetrieve.maxDistanceMiles;

      DebugLog.d("mListContentAL=" + mListContentAL.size(), "limit=" + limit, "maxDistance=" + maxDistance);

      mListContentAL = FlexLocationsFilter.updateProximity(mSmartActivity, mListContentAL, maxDistance);
      if (AppUtility.isValidArrayList(mListContentAL))
      {
        mListContentAL = FlexLocationsFilter.getSortedList(mListContentAL, limit);
      }
    }

    FlexViewLauncher viewLauncher = new FlexViewLauncher(mSmartActivity, mConfigJsonData, mMboId, null);

    // Only a null result counts as empty here. With no search, refine keywords or bookmark filter
    // active, the empty list view is launched. Otherwise the list is just refreshed, which relies
    // on mArrayAdapter having been set.
    if (mListContentAL == null)
    {
      // no results and no search or filter active: show the empty list view
      if (! hasSearchFlag)
      {
        handleEmptyListViewLoader();
        viewLauncher.launchView("emptyListView", null, null);
      }
      else this.mArrayAdapter.notifyDataSetChanged();
    }
    else
    {
      // the map view is launched once at module startup, if requested
      if (mShowMapView)
      {
        viewLauncher.launchView("mapView", null, mClassificationId, mListContentAL, R.anim.flip_fragment_in,
                                R.anim.flip_fragment_out, mShowMapView);
        mShowMapView = false;
      }
      else // we have our list view, notify the adapter to update!
      {
        // An empty but non-null result is notified as well, so shown rows are cleared.
        if (mArrayAdapter != null) {
          mArrayAdapter.notifyDataSetChanged();
        }
        DebugLog.d("refreshListFragment: notified menu update");
      }
    } // else

    // Always ends the swipe-to-refresh indicator, whichever branch ran.
    stopLoading();
  }

  //////////////////////
  // Inner Classes or Interfaces

  // this interface gets our list view interactions into the parent fragment
  public interface OnDCMListContentClickListener
  {
    void onDCMListContentItemClick(int listItemDisplayId, String mboId, String itemGuid);

    // start a long click item delete process or an unmark
    void onDCMListContentItemLongClick(String itemGuid, boolean isUSIL);

    void onDCMMenuItemClick(String viewName);

    void onDCMClassesMenuItemClick(String classificationId);

    void onEmptyListViewLaunch();
  }

  // forwards the swipe to refresh gesture to the parent fragment
  public interface OnDCMListGestureListener
  {
    void onDCMListSwipeRefresh();
  }

  // array adapter building each row from the list content values and the list view configuration
  public class SmartArrayAdapter extends ArrayAdapter<ContentValues>
  {
    protected ConfigJsonGeneralViewData mListViewConfig;
    protected int mEvenRowBackgdColor;
    protected int mOddRowBackgdColor;
    private static final double ONE_AND_A_HALF = 1.5;
    private static final int TWO = 2;
    protected AbsListView.LayoutParams mRowParams;
    protected int mRowHeight;
    protected JSONObject mListViewJO;

    protected JSONObject mRowTheme;

    protected boolean mHasMark;

    public SmartArrayAdapter(SmartModuleActivity activity, JSONObject listViewJSON, boolean hasMark)
    {
      // The list given to super is only the reference held at construction. getCount and getView
      // read the outer mListContentAL field instead, so a refresh that replaces that list shows up
      // after notifyDataSetChanged. Resource id 0 is never inflated because getView is overridden.
      super(activity, 0, mListContentAL);

      this.mListViewJO = listViewJSON;
      this.mHasMark = hasMark;
      this.mListViewConfig = ParseConfigDataUtils.parseMcdViewConfigFromModuleJO(mModuleConfigJO, mViewName);

      if (mListViewJO != null)
      {
        mRowTheme = mListViewJO.optJSONObject("theme");
      }

      if (mListViewConfig != null)
      {
        // Without a list view config, row colors and height stay 0 and mRowParams stays null.
        mEvenRowBackgdColor = ColorUtils.parseMCDColor(mListViewConfig.theme.listRowEvenColorBg);
        mOddRowBackgdColor = ColorUtils.parseMCDColor(mListViewConfig.theme.listRowOddColorBg);

        mRowHeight = ViewUtilities.adjustPxByRatio(mListViewConfig.theme.rowHeight);

        mRowParams = new AbsListView.LayoutParams(AppConstants.USABLE_WIDTH, mRowHeight);
      }
    }

    @Override
    public int getCount()
    {
      return mListContentAL != null ? mListContentAL.size() : 0;
    }

    /**
     * @return the list content, or null if there is none
     */
    public List<ContentValues> getItems()
    {
      // Returns null for an empty list as well as for a missing one.
      return mListContentAL != null ? mListContentAL.size() > 0 ? mListContentAL : null : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      if (DebugLog.isInDebugMode()) DebugLog.v("getView()", position, convertView, parent);

      final ListRowViewHolder holder;
      RelativeLayout resultRow;
      CanvasViewInterface rowLayout;
      RelativeLayout rowOverlay;
      if (convertView == null)
      {
        holder = new ListRowViewHolder();

        resultRow = new RelativeLayout(mSmartActivity);
        resultRow.setLayoutParams(mRowParams);

        rowLayout = CanvasViewFactory.getView(mSmartActivity, mMboId, mListViewConfig, AppConstants.USABLE_WIDTH,
                                              mRowHeight, new ColorDrawable(Color.TRANSPARENT), false );
        resultRow.addView(rowLayout.getView());

        // the overlay is built here because it needs the parent ViewGroup
        rowOverlay = constructOverlay(parent, position);
        resultRow.addView(rowOverlay);
      }
      else
      {
        // Recycled rows keep their outer layout and overlay, but the canvas row layout is cleared,
        // detached and rebuilt, so no values from the previous item survive.
        holder = (ListRowViewHolder) convertView.getTag();
        resultRow = holder.mResultRow;

        // remove the old row layout from the row then repopulate
        rowLayout = holder.mRowLayout;
        rowOverlay = holder.mRowOverlay;
        rowLayout.clearContentValues();
        resultRow.removeView(rowLayout.getView());
        rowLayout = CanvasViewFactory.getView(mSmartActivity, mMboId, mListViewConfig, AppConstants.USABLE_WIDTH,
                                                         mRowHeight, new ColorDrawable(Color.TRANSPARENT), false );
        resultRow.addView(rowLayout.getView());
      }

      final ContentValues crowdedPackage = mListContentAL.get(position);
      String clickedItemGuid = crowdedPackage.getAsString("GUID");

      fixCheckBox(rowLayout, crowdedPackage);

      // Colors alternate by position: rows 0, 2 and 4 get the even color, rows 1, 3 and 5 the odd
      // one.
      resultRow.setBackgroundColor(((position % TWO == 0) ? mEvenRowBackgdColor : mOddRowBackgdColor));

      // bind the data to the row layout
      boolean canEdit = false;
      // Rows are editable when the module allows either create or update.
      if (mConfigJsonData.dcmOptions.mHasCreate == 1 || mConfigJsonData.dcmOptions.mHasUpdate == 1) {
        canEdit = true;
      }
      rowLayout.setContentValues(crowdedPackage, canEdit);

      rowLayout.setDefaultValues(null);

      Bundle bundle = new Bundle();
      bundle.putString("key_guid", clickedItemGuid);
      bundle.putInt("key_position", position);
      // The overlay is the view that receives clicks, so its tag must carry the GUID of the item
      // it now shows. Recycled overlays get a fresh tag here, and onListItemClick and both
      // long-press handlers read "key_guid" from it.
      rowOverlay.setTag(bundle);

      // Storing the holder as the row's tag is what lets the recycled branch above find the layout
      // and overlay again.
      holder.mResultRow = resultRow;
      holder.mRowLayout = rowLayout;
      holder.mRowOverlay = rowOverlay;
      resultRow.setTag(holder);

      return resultRow;
    }


    /**
     * Builds the click and long-click overlay placed on top of the row data.
     *
     * @return the overlay layout
     */
    private RelativeLayout constructOverlay(ViewGroup parent, final int rowPosition)
    {
      RelativeLayout overlayRet = new RelativeLayout(mSmartActivity);
      overlayRet.setLayoutParams(mRowParams);
      overlayRet.setBackgroundResource(R.drawable.list_item_raisedgradient);

      // Assumes the adapter's parent is a ListView; any other parent would fail this cast.
      final ListView listView = (ListView) parent;
      overlayRet.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Bundle tag = (Bundle) v.getTag();
          int clickedPosition = (tag != null) ? tag.getInt("key_position", rowPosition) : rowPosition;
          onListItemClick(listView, v, clickedPosition, v.getId());
          v.setBackgroundResource(R.drawable.subtlepressedgradient);
        }
      });

      // delete when delete enabled, or
      if ((mConfigJsonData.dcmOptions.mHasDelete == 1))
      {
        overlayRet.setOnLongClickListener(new View.OnLongClickListener()
        {
          @Override
          public boolean onLongClick(View v)
          {
            onDCMListItemLongPress(v);
            v.setBackgroundResource(R.drawable.subtlepressedgradient);
            return true;
          }
        });
      }
      // delete when USIL enabled
      else if ((mConfigJsonData.dcmOptions.mHasMark == 1) && mHasMark)
      {
        overlayRet.setOnLongClickListener(new View.OnLongClickListener()
        {
          @Override
          public boolean onLongClick(View v)
          {
            onDCMUSILListItemLongPress(v);
            v.setBackgroundResource(R.drawable.subtlepressedgradient);
            return true;
          }
        });
      }

      // onTouchListener gives a more solid representation of our pressed state
      overlayRet.setOnTouchListener(new View.OnTouchListener()
      {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
          int action = event.getAction();

          // The row looks pressed only while the finger is down or moving. Up and cancel restore
          // the raised background.
          if ((action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE))
          {
            v.setBackgroundResource(R.drawable.list_item_raisedgradient);
          }
          else
          {
            v.setBackgroundResource(R.drawable.subtlepressedgradient);
          }

          // Returning false leaves the touch unconsumed, so the click and long-click listeners
          // still receive it. This listener only swaps the background.
          return false;
        }
      });

      return overlayRet;
    }

    private void fixCheckBox(CanvasViewInterface rowLayout, ContentValues crowdedPackage)
    {
      RelativeLayout rlLayout = rowLayout.getChildContainer();
      ViewInterface vi;
      View checkBoxView;

      // add or remove checkboxes according to USIL mode
      if ((mConfigJsonData.dcmOptions.mHasMark == 1) && !mHasMark)
      {
        // add checkbox to row when running USIL ...
        checkBoxView = rlLayout.findViewWithTag("check_box");
        if (checkBoxView instanceof ViewInterface)
        {
          vi = (ViewInterface) checkBoxView;
        }
        else
        {
          vi = ViewFactory.getView(mSmartActivity, "check_box", false);
          vi.setTag("check_box");
        }

        // size it to around 24 px, placed on vertical center, and right aligned
        int checkBoxSize = ViewUtilities.adjustTextPxByRatio(24D);
        RelativeLayout.LayoutParams cbParams = new RelativeLayout.LayoutParams(checkBoxSize, checkBoxSize);
        // Right-aligns through the left margin. With checkBoxSize 24 and USABLE_WIDTH 720,
        // marginLeft is 720 - 36 = 684, leaving half a checkbox (12 px) before the right edge.
        int marginLeft = AppConstants.USABLE_WIDTH - (int) ((double) checkBoxSize * ONE_AND_A_HALF);
        cbParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cbParams.setMargins(marginLeft, 0, 0, 0);

        // An Android view can have only one parent. A checkbox found by tag is already attached,
        // and adding it again would throw.
        if (vi.getView().getParent() == null)
        {
          rlLayout.addView(vi.getView(), cbParams);
        }

        // put checkbox in the appropriate state
        if (crowdedPackage != null)
        {
          Integer isChecked = crowdedPackage.getAsInteger("MAF_IsVisible");
          // A missing MAF_IsVisible value is treated as 0, which means unchecked.
          int intChk = isChecked != null ? isChecked : 0;

          vi.setToggled(intChk);
        }
      }
      else
      {
        // remove checkbox from row layout when it should be gone ...
        checkBoxView = rlLayout.findViewWithTag("check_box");
        // Removes the checkbox only when it is a direct child of this row's container.
        if ((checkBoxView instanceof ViewInterface) && (((ViewInterface) checkBoxView).getView().getParent() == rlLayout))
        {
          rlLayout.removeView(((ViewInterface) checkBoxView).getView());
        }
      }
    } // fixCheckBox

  } // inner class SmartArrayAdapter

  @Override
  public void startLoading()
  {
    if (mListGestureListener != null)
    {
      // The swipe gesture is forwarded to the parent; nothing is reloaded here.
      mListGestureListener.onDCMListSwipeRefresh();
    }
  }

  @Override
  public void stopLoading()
  {
    // Assumes mSwipeRefreshLayout was created by addSwipeToRefreshLayout in onActivityCreated.
    mSwipeRefreshLayout.setRefreshing(false);
  }
}
