/*
 * Shows a configured REST-backed list with pull-to-refresh, paging, item click navigation and
 * long-press delete, and runs every fetch through one loader. It is driven by the event bus: when
 * an event targets this component's id, it resolves the load action into the shared ComponentData
 * and calls loadData, and onCreateLoader builds the loader from that ComponentData. onLoadFinished
 * sends the result to bindData, to a reload after a delete, or to error handling, and bindData
 * hands the page and a has-more flag to the pagination list view. Configuration must be set before
 * onCreate, and the bus is registered only between onStart and onStop.
 */
package com.lormeno.mobileapp.components.framework;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonArray;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionSequence;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.modules.lists.ListFragmentBase;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.PaginationListView;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ListComponent extends ListFragmentBase implements Component,
        LoaderManager.LoaderCallbacks<Object>,
        DialogInterface.OnClickListener,
        PaginationListView.PaginationListener
{
    /**
     * One shared default bus, used both to receive component events and to post page, navigation
     * and content-value replies.
     */
    protected EventBus mEventBus = de.greenrobot.event.EventBus.getDefault();

    protected ConfigRESTComponent mConfigurationDataComponent;
    /**
     * Items of the most recently bound response, replaced on each successful bind; null until a
     * load succeeds, which also blocks item clicks.
     */
    protected List<RESTHttpResponseFromJsonObject> mListIemMapperArrayList;
    protected BaseListAdapter mAdapter;
    /**
     * Load parameters from the arguments; setupLoadAction copies them back into the ComponentData
     * before each load.
     */
    protected ContentValues mLoadContentValues;
    /**
     * Remembered so onLoadMoreItems can derive a paging action from the same base load action.
     */
    protected ConfigRESTAction mLoadDataAction;
    /**
     * Resolved on the first long press; onLoadFinished compares the finished action against this
     * exact object to spot a delete result.
     */
    protected ConfigRESTAction mDeleteDataAction;
    protected PaginationListView mPaginationListView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    protected View mSelectedView;
    /**
     * Set by a long press; getContentValues reads it, so before any long press it reads position
     * 0.
     */
    protected int mSelectedPosition;
    protected AlertDialog mDeleteAlert;
    /**
     * Empty or null means no further page; only a non-empty value lets onLoadMoreItems fire.
     */
    protected String mNextPageUrl;
    protected ComponentData mComponentData;
    protected View mEmptyView;
    /**
     * Starts true because the list, not the empty view, is visible first; it keeps the cross-fades
     * from repeating.
     */
    protected boolean bComponentViewShowing = true;
    private String mLoadedPageId;

    /**
     * The returned fragment carries an empty argument bundle, so onCreate reads null for
     * content_values, url_args and loaded_page_id unless the caller replaces the arguments.
     */
    public static Component newInstance()
    {
        DebugLog.method(7);

        Bundle args = new Bundle();
        DebugLog.d(args);

        Component fragment = new ListComponent();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Must be called before onCreate, which passes this configuration to the adapter and
     * ComponentData, and before onStart, which reads its componentId without a null check.
     */
    public void setConfiguration(ConfigRESTComponent configurationData)
    {
        DebugLog.method(7, configurationData);
        mConfigurationDataComponent = configurationData;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Asks the host to rebuild the options menu when the base class already holds an activity
        // reference.
        if(mSmartActivity != null)
            mSmartActivity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DebugLog.method(7, savedInstanceState);

        super.onCreate(savedInstanceState);

        // A fresh ComponentData each creation; later, bindData swaps in the ComponentData returned
        // by the loader.
        mComponentData = new ComponentData();

        Bundle bundle = this.getArguments();
        DebugLog.d(bundle);

        if (bundle != null)
        {
            mLoadContentValues = bundle.getParcelable("content_values");
            mComponentData.pageContentValues = mLoadContentValues;
            mComponentData.configDataRequestUrlArgs = bundle.getParcelable("url_args");
            mLoadedPageId = bundle.getString("loaded_page_id");
        }

        mComponentData.configDataComponent = mConfigurationDataComponent;
        // The adapter is built from the configuration, so setConfiguration has to come first.
        mAdapter = new ListAdapter(this, mConfigurationDataComponent);
        this.setListAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        DebugLog.method(7, savedInstanceState);

        super.onActivityCreated(savedInstanceState);

        // Clears the list's dividers and background so the configured theme shows through.
        ListView lv = getListView();
        lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setDivider(null);
        lv.setDividerHeight(0);
        lv.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onStart()
    {
        DebugLog.method(7);

        super.onStart();

        setToolbarBottomNavViewVisibility(mComponentData.configDataComponent.componentId);

        DebugLog.d(">>> ID=" + mConfigurationDataComponent.componentId, "type=" + mConfigurationDataComponent.componentType);

        // Restore the module of the loaded page and show the matching toolbar icon.
        if (!TextUtils.isEmpty(mLoadedPageId))
        {
            LaunchedModules.getInstance().restoreCurrentModule(mLoadedPageId);

            if(mSmartToolbar != null)
            {
                UpIconWrapper upIconWrapper = mSmartToolbar.getUpIconWrapper();

                if (upIconWrapper != null)
                {
                    if (LaunchedModules.getInstance().isModuleFromFlyoutOrBottomNav(mLoadedPageId))
                        upIconWrapper.showFlyoutIcon (true);
                    else
                        upIconWrapper.showUpIcon();
                }
            }
        }

        // Registered here and unregistered in onStop, so component events reach this fragment only
        // while it is started.
        mEventBus.register(this);
        // Announces this component on the bus under its own id with page event type 2.
        mEventBus.post(new PageEvent(getComponentId(), 2, new PageEvent.PageEventData(getComponentId())));
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStop()
    {
        DebugLog.method(7);
        mEventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        DebugLog.method(7);

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        DebugLog.method(7, outState);
        if (outState != null)
            DebugLog.d(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id)
    {
        DebugLog.method(7, position, id, l, v);

        if (mConfigurationDataComponent != null)
        {
            ConfigRESTActionTriggers actionTriggers = mConfigurationDataComponent.actionTriggers;

            if(actionTriggers != null)
            {
                // Only the first action of the CLICK sequence is used, so the sequence must
                // contain at least one action.
                ConfigRESTActionSequence actionSequence = actionTriggers.getActionSequence("CLICK");

                if(actionSequence != null)
                {
                    mComponentData.configDataAction = actionSequence.actions[0];

                    if (position >= 0 && mListIemMapperArrayList != null)
                    {
                        // The values of the tapped row become the component values that goGoPage
                        // passes on to the next page.
                        RESTHttpResponseFromJsonObject data = (RESTHttpResponseFromJsonObject)getListAdapter().getItem(position);

                        if(data != null)
                        {
                            mComponentData.componentContentValues = data.getFieldsContentValues();
                            DebugLog.d(mComponentData.componentContentValues);

                           ComponentUtilities.goToPage(mComponentData, mEventBus);
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is expected to hold a FrameLayout, a SwipeRefreshLayout and a
        // PaginationListView with the platform list id, so that ListFragment finds it.
        View view = inflater.inflate(R.layout.pagination_list_layout, container, false);
        FrameLayout frameLayout = null;

        if (view != null)
        {
            frameLayout = (FrameLayout)view.findViewById(R.id.frameLayout);

            mPaginationListView = (PaginationListView)view.findViewById(android.R.id.list);
            mPaginationListView.setPaginationListener(this);

            mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    // A swipe reloads from the first page; startLoading and stopLoading see the
                    // swipe indicator and skip the progress spinner.
                    reloadData();
                }
            });
        }

        // If the component is configured using style, apply to it
        ComponentUtilities.setupComponentTheme(view, mComponentData);

        // Create the view shown when the list is empty
        mEmptyView = ComponentUtilities.createEmptyView(mSmartActivity, frameLayout, null, mPaginationListView.getWidth(), mPaginationListView.getHeight(), mComponentData);
        return view;
    }

    /**
     * EventBus calls onEventMainThread methods on the UI thread, so the handlers may touch views
     * directly.
     */
    @Override
    public void onEventMainThread(ComponentEvent msg)
    {
        DebugLog.method(7, msg, AppUtility.getThreadInfo());

        if(msg != null)
        {
            switch(msg.type)
            {
                // Type 0 resolves the load action before loading, so the first fetch uses the
                // configured load action and fresh page values.
                case 0:
                    if(mComponentData != null)
                    {
                        // Make sure the notification is targeted to this component
                        if(ComponentUtilities.processEvent(msg, getComponentId()))
                        {
                            setupLoadAction();
                            loadData();
                        }
                    }

                    break;

                // Type 3 answers with the values of the selected row, addressed back to the sender
                // id and posted with this component's id.
                case 3:
                    if(mComponentData != null)
                    {
                        // Make sure the getContentValues request is targeted to this component
                        if(ComponentUtilities.processEvent(msg, getComponentId()))
                        {
                            ContentValues contentValues = getContentValues();
                            ComponentEvent.ComponentEventData eventData = new ComponentEvent.ComponentEventData(msg.senderId, contentValues);
                            ComponentEvent event = new ComponentEvent(getComponentId(), 3, eventData);
                            mEventBus.post(event);
                        }
                    }

                    break;

                // Type 1 reloads from the first page, and unlike the other two types it runs
                // without the target check.
                case 1:
                    // Reload from the first page to include the pagination scenario.
                    reloadData();

                    break;
            }
        }
    }

    /**
     * Overwrites any paging or click action in the ComponentData with the configured load action,
     * and records it as the base for later paging.
     */
    private void setupLoadAction()
    {
        if(mComponentData != null)
        {
            mComponentData.configDataAction = ComponentUtilities.getLoadConfigDataAction(mComponentData.configDataComponent);
            mLoadDataAction = mComponentData.configDataAction;

            // Copy the component load parameter values here.
            mComponentData.pageContentValues = mLoadContentValues;
        }
    }

    public ContentValues getContentValues()
    {
        // The row at mSelectedPosition, not the last tapped row, supplies the values; a null item
        // gives null.
        RESTHttpResponseFromJsonObject item = (RESTHttpResponseFromJsonObject)getListAdapter().getItem(mSelectedPosition);
        return item != null ? item.getFieldsContentValues() : null;
    }

    public String getComponentId()
    {
        return ComponentUtilities.getComponentId(mComponentData);
    }

    public Fragment getFragment()
    {
        return this;
    }

    public View getCanvas()
    {
        return null;
    }

    @Override
    public void reset()
    {
        // Intentionally empty
    }

    public ContentValues getArgumentContentValues()
    {
        return null;
    }

    /**
     * During a swipe refresh the swipe indicator already shows progress, so the activity spinner
     * is not shown as well.
     */
    @Override
    public void startLoading()
    {
        if (!mSwipeRefreshLayout.isRefreshing())
            mSmartActivity.showProgressSpinner();
    }

    @Override
    public void stopLoading()
    {
        // Both indicators are handled, because a load may start from either the spinner path or a
        // swipe.
        if (!mSwipeRefreshLayout.isRefreshing())
            mSmartActivity.hideProgressSpinner();
        else
            mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void processDeleteAction()
    {
        // Intentionally left empty.
    }

    @Override
    public void showEmptyView()
    {
        // The empty view appears only when no items are bound, the list is showing and an empty
        // view was created.
        if ((null == mListIemMapperArrayList || mListIemMapperArrayList.size() < 1) && bComponentViewShowing && mEmptyView != null)
        {
            AnimationUtilities.crossFade(mEmptyView, mPaginationListView);
            bComponentViewShowing = false;
        }
    }

    @Override
    public void showComponentView()
    {
        if (!bComponentViewShowing && mEmptyView != null)
        {
            AnimationUtilities.crossFade(mPaginationListView, mEmptyView);
            bComponentViewShowing = true;
        }
    }

    protected void dismissPage()
    {
        ComponentUtilities.dismissPage(mEventBus, getComponentId(), false);
    }

    /**
     * With no triggers passed in, the component's own triggers are used, as with the delete
     * confirmation, which passes null.
     */
    @Override
    public void performClickAction(ComponentConstants.ComponentType componentType, ConfigRESTActionTriggers actionTriggers)
    {
        DebugLog.method(7, componentType, actionTriggers);

        if (mConfigurationDataComponent != null && actionTriggers == null)
            actionTriggers = mConfigurationDataComponent.actionTriggers;

        if(actionTriggers != null)
        {
            ConfigRESTAction clickAction = ComponentUtilities.getClickAction(componentType, actionTriggers);
            if(clickAction != null)
            {
                mComponentData.configDataAction = clickAction;
                mComponentData.componentContentValues = getContentValues();
                DebugLog.d(mComponentData);

                switch (clickAction.actionType)
                {
                    // A delete swaps in the delete action resolved at long press, then falls
                    // through to loadData; onLoadFinished knows it by that same object.
                    case "DELETE":
                        mComponentData.configDataAction = mDeleteDataAction;

                        // Fall through on purpose

                    case "REST":

                        // Fall through on purpose

                    case "SUBMIT":
                        // REST, SUBMIT and DELETE all run through the loader with the action now
                        // in the ComponentData; action types not listed here do nothing.
                        loadData();

                        break;

                    case "GOTO":
                        ComponentUtilities.goToPage(mComponentData, mEventBus);

                        break;

                    case "DISMISS":
                        dismissPage();

                        break;
                }
            }
        }
    }

    @Override
    public void loadData()
    {
        DebugLog.method(7);

        // Reset the pagination URL before loading.
        mNextPageUrl = "";

        LoaderManager.LoaderCallbacks<Object> loaderCallbacks = this;

        // Loader 0 is destroyed in onLoadFinished, so initLoader calls onCreateLoader again and
        // the loader picks up the current ComponentData; forceLoad then starts the fetch.
        Loader<Object> loader = getLoaderManager().initLoader(0, null, loaderCallbacks);
        loader.forceLoad();
    }

    /**
     * Clearing, then resolving the load action, then loading: without that middle step a leftover
     * paging or click action would be sent.
     */
    private void reloadData()
    {
        DebugLog.method(7);

        if(mComponentData != null)
        {
            clearData();
            setupLoadAction();
            loadData();
        }
    }

    private void clearData()
    {
        // bindData replaces mComponentData with the loaded one, so the configuration is put back
        // before a fresh load.
        mComponentData.configDataComponent = mConfigurationDataComponent;

        if(mAdapter != null)
            mAdapter.removeAllItems();

        // Turns paging back on, which the last page of an earlier load may have turned off.
        mPaginationListView.setHasMoreItems(true);
        mNextPageUrl = "";
    }

    @Override
    public void onLoadMoreItems()
    {
        DebugLog.method(7, mNextPageUrl);

        if(!TextUtils.isEmpty(mNextPageUrl))
        {
            // The paging action is built from the remembered base load action and the stored next
            // URL, for example the URL returned with page one to fetch page two.
            if(mComponentData != null)
                mComponentData.configDataAction = ComponentUtilities.getPaginationConfigDataAction(mLoadDataAction, mNextPageUrl);
            startLoading();
            loadData();
        }
    }

    protected void dataLoadError()
    {
        DebugLog.method(7);

        stopLoading();
        AppUtility.showError(mSmartActivity, R.string.rest_data_load_error);

        // Tells the list that loading stopped with no more pages, keeping whatever items it
        // already has.
        mPaginationListView.onFinishLoading(false, mListIemMapperArrayList);
        showEmptyView();
    }

    protected void bindData(int loaderID, ComponentData data)
    {
        DebugLog.method(7, data);

        // From here on the shared ComponentData is the loaded one, including its action and data
        // object.
        mComponentData = data;
        showComponentView();

        if(ComponentUtilities.isSuccessfulTransaction(mComponentData))
        {
            Object object = mComponentData.dataObject;
            if(object instanceof RESTHttpResponseFromJsonArray)
            {
                RESTHttpResponseFromJsonArray jsonArray = (RESTHttpResponseFromJsonArray)object;
                mListIemMapperArrayList = jsonArray.getResponseFromJsonArray();
                // For example, a page with a next URL ends with onFinishLoading(true, items), and
                // the last page, with an empty or null URL, passes false.
                mNextPageUrl = jsonArray.getNextPaginationUrl();
            }
            else
                mNextPageUrl = "";
        }
        else
        {
            switch (loaderID)
            {
                // Pagination data-load
                case 1:
                    mNextPageUrl = "";
                    break;

                // Non-pagination data-load
                default:
                    dataLoadError();

                    return;
            }
        }

        showEmptyView();
        DebugLog.d(mNextPageUrl);
        mPaginationListView.onFinishLoading(!TextUtils.isEmpty(mNextPageUrl), mListIemMapperArrayList);
    }

    /******************************************
     * LoaderCallBacks
     *******************************************/

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args)
    {
        // Built from the current mComponentData, so the action set just before loadData decides
        // what is fetched.
        return ComponentUtilities.getDataLoader(this, id, mComponentData);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data)
    {
        DebugLog.method(7, loader, data);

        if(loader != null)
        {
            int loaderID = loader.getId();
            // The spinner or swipe indicator is stopped before any outcome is handled, success or
            // failure.
            stopLoading();

            switch(loaderID)
            {
                case 0:
                case 1:
                    // Destroyed for both ids so the next loadData creates a fresh loader from the
                    // current ComponentData.
                    getLoaderManager().destroyLoader(0);

                    if(data instanceof ComponentData)
                    {
                        ComponentData datalLoaded = (ComponentData)data;

                        // An identity check: only a result carrying the exact delete action
                        // object, with a configuration, takes the delete branch.
                        if ((datalLoaded.configDataComponent != null) && (mDeleteDataAction == datalLoaded.configDataAction))
                        {
                            // Non-null error is really an error.
                            if(datalLoaded.error == null)
                                reloadData();
                            else
                            {
                                // Authentication errors go to the shared handler first; other
                                // codes become a toast or alert, where codes of zero or less, 401
                                // and 403 show nothing.
                                if(!ComponentUtilities.handleAuthenticationError(mSmartActivity, datalLoaded, mEventBus))
                                    ResponseCodeHandler.processResponseStatusCode(getActivity(), datalLoaded.error.errorCode);
                            }

                            break;
                        }

                        if(ComponentUtilities.isSuccessfulTransaction(datalLoaded))
                            bindData(loaderID, datalLoaded);
                        else
                        {
                            // When the error is a NumberFormatException, or the loaded data has no
                            // error, no dialog is shown. Loading is finished and the empty view
                            // may appear.
                            if(!ComponentUtilities.handleAuthenticationError(mSmartActivity, datalLoaded, mEventBus))
                            {
                                // Show the error status unless it came from a number format error; otherwise just finish loading
                                if (datalLoaded.error != null && !(datalLoaded.error.errorException instanceof NumberFormatException))
                                    ResponseCodeHandler.processResponseStatusCode(getActivity(), datalLoaded.error.errorCode);
                                else
                                {
                                    // With no error, or a number format error, no dialog is shown,
                                    // and the list is only told that loading ended.
                                    mPaginationListView.onFinishLoading(false, mListIemMapperArrayList);
                                    showEmptyView();
                                }
                            }
                        }
                    }
                    else
                        dataLoadError();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader)
    {
        DebugLog.method(7, loader);
        stopLoading();

        // Only a loader reset while still started counts as a failed load, and only for id 0.
        if(loader != null && loader.isStarted())
        {
            int loaderID = loader.getId();
            if(loaderID == 0)
                dataLoadError();
        }
    }

    public void onListItemLongPress(ListView l, View v, int position, int id)
    {
        DebugLog.method(7, l, v, position, id);

        // Looked up once with the REST type and then reused; when no delete action is configured,
        // a long press does nothing.
        if(mDeleteDataAction == null)
            mDeleteDataAction = ComponentUtilities.getDeleteConfigDataAction(mConfigurationDataComponent, "REST");

        if(mDeleteDataAction != null)
        {
            mSelectedView = v;
            mSelectedPosition = position;
            showDeleteAlert();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        DebugLog.method(7, which);

        // Both dialog buttons route here, so the dialog is dismissed before the button is checked.
        mDeleteAlert.dismiss();

        if(which == DialogInterface.BUTTON_POSITIVE && mDeleteDataAction != null)
            performClickAction(ComponentConstants.ComponentType.btn_rest_delete, null);
    }

    public void showDeleteAlert()
    {
        DebugLog.method(7);

        AlertDialog.Builder builder = new AlertDialog.Builder(mSmartActivity);
        // This fragment listens to both buttons, and only the positive one starts the delete.
        builder.setIcon(R.drawable.ic_question)
                .setTitle(R.string.Confirm)
                .setMessage(R.string.Delete_this_item)
                .setCancelable(true)
                .setPositiveButton(R.string.OK, this)
                .setNegativeButton(R.string.Cancel, this);

        mDeleteAlert = builder.create();
        mDeleteAlert.show();
    }
}
