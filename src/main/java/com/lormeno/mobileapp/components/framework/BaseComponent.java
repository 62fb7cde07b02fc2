/*
 * Runs a configuration-driven page component as a support Fragment. The configuration given before
 * onCreate is copied into a ComponentData together with page values and URL arguments from the
 * fragment arguments, then onCreateView builds a canvas view from it inside a frame layout next to
 * an empty view. Between onStart and onStop the fragment listens on the default EventBus, and
 * component events aimed at it store an action in mComponentData.configDataAction and start loader
 * 0 through loadData. onLoadFinished destroys that loader, switches between the component and
 * empty views, and either hands the result to the subclass's bindData or, for SUBMIT, DISMISS and
 * DELETE actions, dismisses the page or passes the response status code to the handlers.
 */
package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequest;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * @name BaseComponent
 * @description This is a helper - Base class from which framework components are derived.
 *
 * This class abstracts some common functionality of Component implementations.
 *
 */
public abstract class BaseComponent extends Fragment implements Component, LoaderManager.LoaderCallbacks<Object>, View.OnClickListener
{
    /**
     * Usable screen size multiplied by the theme's width and height factors in
     * createContainerView; stays 0 when no configuration is set, and is also passed to the empty
     * view.
     */
    protected int mWidth;
    protected int mHeight;
    /**
     * The canvas view built from the configuration, or the view passed back in unchanged when
     * there is no configuration.
     */
    protected View mComponentView;
    protected View mEmptyView;
    protected FrameLayout mFrameLayout;
    /**
     * Shared request state that every action path writes before loadData and that onCreateLoader
     * hands to the data loader; created in onCreate, so it is null before then.
     */
    protected ComponentData mComponentData;
    protected ConfigRESTComponent mComponentConfig;
    protected EventBus mEventBus;
    /**
     * While this is null, getContentValues returns null and showEmptyView is allowed to switch to
     * the empty view.
     */
    protected RESTHttpResponseFromJsonObject mItemMapper;
    protected SmartModuleActivity mSmartActivity;
    protected View mProgressView;
    /**
     * Read from the "loaded_page_id" argument; chooses the toolbar navigation icon in onStart and
     * is passed to the canvas factory.
     */
    private String mLoadedPageId;
    /**
     * Records which of the two views is visible so each cross-fade runs only on a real change;
     * starts true because the component view is shown first.
     */
    protected boolean bComponentViewShowing;
    /**
     * Created only in createContainerView when a configuration exists; the required-field checks
     * and getCanvas go through it.
     */
    protected CanvasViewInterface mCanvasView;

    /**
     * Every instance shares the default EventBus, so events posted by any component reach this one
     * while it is registered.
     */
    public BaseComponent()
    {
        mEventBus = EventBus.getDefault();
        bComponentViewShowing = true;
    }

    /**
     * Must run before onCreate, because onCreate copies mComponentConfig into configDataComponent;
     * a later call changes mComponentConfig but not the copy already in mComponentData.
     */
    @Override
    public void setConfiguration(ConfigRESTComponent config)
    {
        DebugLog.method(7, config);

        mComponentConfig = config;
    }

    @Override
    public void onAttach(Context context)
    {
        DebugLog.method(7, context);

        super.onAttach(context);
        // When the host is not a SmartModuleActivity, mSmartActivity stays null.
        if (context instanceof SmartModuleActivity)
        {
            mSmartActivity = (SmartModuleActivity) context;
            // make sure we call onCreateOptionsMenu
            mSmartActivity.supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DebugLog.method(7, savedInstanceState);

        super.onCreate(savedInstanceState);
        // A fresh ComponentData is built on each onCreate, so any action or values stored on the
        // previous one are lost.
        mComponentData = new ComponentData();
        mComponentData.configDataComponent = mComponentConfig;

        // Restore Component from arguments
        Bundle bundle = getArguments();
        // The keys "content_values", "url_args" and "loaded_page_id" must match the names used by
        // whoever builds this fragment's arguments.
        if (bundle != null)
        {
            mComponentData.pageContentValues = bundle.getParcelable("content_values");
            mComponentData.configDataRequestUrlArgs = bundle.getParcelable("url_args");
            mLoadedPageId = bundle.getString("loaded_page_id");
        }
        DebugLog.d(mComponentData.pageContentValues);
        DebugLog.d(mComponentData.configDataRequestUrlArgs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The container view must be created before the empty view, because createContainerView
        // sets mWidth and mHeight, which createEmptyView then uses.
        View view = inflater.inflate(R.layout.component_layout, null);
        mFrameLayout = view.findViewById(R.id.frameLayout);

        // Passing the current mComponentView lets it be returned unchanged when no configuration
        // is present.
        mComponentView = createContainerView(inflater, container, savedInstanceState, mComponentView);

        // Add component view to the layout
        if (mComponentView != null)
        {
            ComponentUtilities.setupComponentTheme(mComponentView, mComponentData);
            mFrameLayout.addView(mComponentView);
        }

        // Add empty view to the layout
        mEmptyView = ComponentUtilities.createEmptyView(mSmartActivity, mFrameLayout, this, mWidth, mHeight, mComponentData);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Set the up navigation icon for the loaded page
        if (!TextUtils.isEmpty(mLoadedPageId))
        {
            // The icon is chosen only when a page id, the activity, its toolbar and the icon
            // wrapper all exist; otherwise the toolbar is left untouched.
            if (mSmartActivity != null && mSmartActivity.getSmartToolbar() != null)
            {
                UpIconWrapper upIconComponent = mSmartActivity.getSmartToolbar().getUpIconWrapper();

                if (upIconComponent != null)
                {
                    // Pages opened from the flyout or bottom navigation get the flyout icon; any
                    // other page gets the up arrow.
                    if (LaunchedModules.getInstance().isModuleFromFlyoutOrBottomNav(mLoadedPageId))
                    {
                        upIconComponent.showFlyoutIcon(true);
                    }
                    else
                    {
                        upIconComponent.showUpIcon();
                    }
                }
            }
        }

        // Always register for component events
        mEventBus.registerSticky(this);

        // Posted after registering, so this component is already listening when others react to
        // the page event.
        mEventBus.post(new PageEvent(getComponentId(), 2, new PageEvent.PageEventData(getComponentId())));
    }

    /**
     * Pairs with registerSticky in onStart, so events are handled only while the fragment is
     * started and a stopped fragment never reloads or dismisses.
     */
    @Override
    public void onStop()
    {
        // No need to monitor events when Fragment stops
        mEventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Apart from type 2, each handled type acts only when mComponentData exists and processEvent
     * matches the event to this component's id; unlisted types are ignored.
     */
    @Override
    public void onEventMainThread(final ComponentEvent event)
    {
        DebugLog.method(7, event, AppUtility.getThreadInfo());

        if (event != null)
        {
            switch (event.type)
            {
                // Reloads with the load action taken from the component configuration.
                case 0:
                    if (mComponentData != null)
                    {
                        // Process event?
                        if (ComponentUtilities.processEvent(event, getComponentId())) // Check if we're caught in the net of this event
                        {
                            mComponentData.configDataAction = ComponentUtilities.getLoadConfigDataAction(mComponentData.configDataComponent);
                            // Get initial data items from REST
                            loadData();
                        }
                    }
                    break;
                // Stores the action carried in the event payload, then posts a type 3 event
                // addressed back to the original sender with this component's current content
                // values.
                case 3:
                    if (mComponentData != null)
                    {
                        // Process event?
                        if (ComponentUtilities.processEvent(event, getComponentId())) // Check if we're caught in the net of this event
                        {
                            mComponentData.configDataAction = (ConfigRESTAction) event.getData().object;
                            ContentValues contentValues = getContentValues();
                            ComponentEvent.ComponentEventData componentEventData = new ComponentEvent.ComponentEventData(event.senderId, contentValues);
                            ComponentEvent newEvent = new ComponentEvent(getComponentId(), 3, componentEventData);
                            mEventBus.post(newEvent);
                        }
                    }
                    break;
                // Submission: content values are gathered first, and the load starts only when the
                // canvas reports all required fields filled; a missing submit action does nothing.
                case 5:
                    if (mComponentData != null)
                    {
                        // Process event?
                        if (ComponentUtilities.processEvent(event, getComponentId())) // Check if we're caught in the net of this event
                        {
                            // Post item submission to REST data source
                            ConfigRESTAction listActionData = ComponentUtilities.getSubmitConfigDataAction(mComponentConfig);
                            if (listActionData != null)
                            {
                                mComponentData.configDataAction = listActionData;
                                mComponentData.componentContentValues = getContentValues();
                                if (mCanvasView.requiredFieldsReady())
                                {
                                    loadData();
                                }
                                else
                                {
                                    AppUtility.showError(mSmartActivity, R.string.Please_fill_all_fields);
                                }
                            }
                        }
                    }
                    break;
                // Sends the component back to its initial input state through the subclass's
                // reset.
                case 6:
                    if (mComponentData != null)
                    {
                        // Process event?
                        if (ComponentUtilities.processEvent(event, getComponentId())) // Check if we're caught in the net of this event
                        {
                            // Initialize input field view
                            reset();
                        }
                    }
                    break;
                // Goes through processDeleteAction, which does nothing when no DELETE action is
                // configured.
                case 4:
                    if (mComponentData != null)
                    {
                        // Process event?
                        if (ComponentUtilities.processEvent(event, getComponentId())) // Check if we're caught in the net of this event
                        {
                            processDeleteAction();
                        }
                    }
                    break;

                // Dismisses without checking the target id, so every started component that
                // receives it closes its page.
                case 2:
                    // This page was dismissed as a result of some activity, or lack of activity
                    dismissPage();
                    break;
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // A global flag can switch off fragment transitions for every component at once.
        return AnimationUtilities.sDisableFragmentAnimations ? AnimationUtilities.disableTransitionAnimation() : super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void processDeleteAction()
    {
        // Looks up a configured DELETE action; without one no request is sent.
        ConfigRESTAction listActionData = ComponentUtilities.getDeleteConfigDataAction(mComponentConfig, "DELETE");
        if (listActionData != null)
        {
            mComponentData.configDataAction = listActionData;
            mComponentData.componentContentValues = getContentValues();
            loadData();
        }
    }

    @Override
    public String getComponentId()
    {
        return ComponentUtilities.getComponentId(mComponentData);
    }

    @Override
    public void startLoading()
    {
        // The spinner belongs to the activity, so it is shared by every component on the page.
        mSmartActivity.showProgressSpinner();
    }

    @Override
    public void stopLoading()
    {
        mSmartActivity.hideProgressSpinner();
    }

    /**
     * Called at the end of every finished load; the component view is replaced only when it is
     * showing, an empty view exists and no mapper holds item data.
     */
    @Override
    public void showEmptyView()
    {
        // Switch to the empty view only if it exists and no item data is mapped.
        if (bComponentViewShowing && mEmptyView != null && mItemMapper == null)
        {
            AnimationUtilities.crossFade(mEmptyView, mComponentView);
            bComponentViewShowing = false;
        }
    }

    /**
     * Undoes showEmptyView; onLoadFinished calls it first so each new result starts from the
     * component view.
     */
    @Override
    public void showComponentView()
    {
        if (!bComponentViewShowing && mEmptyView != null)
        {
            AnimationUtilities.crossFade(mComponentView, mEmptyView);
            bComponentViewShowing = true;
        }
    }

    /**
     * Hides the spinner before showing the upload error message.
     */
    protected void dataUploadError()
    {
        DebugLog.method(7);

        // TODO - error code, message

        stopLoading();
        AppUtility.showError(mSmartActivity, R.string.rest_data_upload_error);
    }

    /**
     * Used when a load yields no ComponentData or a started loader is reset.
     */
    protected void dataLoadError()
    {
        DebugLog.method(7);

        // TODO - error code, message

        stopLoading();
        AppUtility.showError(mSmartActivity, R.string.rest_data_load_error);
    }

    @Override
    public void loadData()
    {
        DebugLog.method(7);

        // initLoader would reuse an existing loader 0, so forceLoad is needed to start a new load;
        // because onLoadFinished destroys loader 0, the next call creates a new loader that reads
        // the current mComponentData.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args)
    {
        // The loader receives mComponentData, so the action and content values must already be set
        // when loadData runs.
        return ComponentUtilities.getDataLoader(this, id, mComponentData);
    }

    /**
     * Example: after a successful DELETE, checkConfigDataAction dismisses the page and returns
     * true, and the status code then goes to ResponseCodeHandler here; after a successful SUBMIT
     * the handler already ran inside checkConfigDataAction, so the check on the action type skips
     * a second call.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data)
    {
        DebugLog.method(7, loader, data);

        // Kill loader
        if (loader != null && loader.getId() == 0)
        {
            getLoaderManager().destroyLoader(0);

            stopLoading();

            // Make sure we're displaying component view
            showComponentView();

            // Use data
            if (data instanceof ComponentData)
            {
                ComponentData componentData = (ComponentData) data;

                // For a successful result of any action other than SUBMIT, DISMISS or DELETE,
                // checkConfigDataAction returns false and the data is bound.
                if (ComponentUtilities.isSuccessfulTransaction(componentData))
                {
                    // Bind the data unless a SUBMIT, DELETE or DISMISS action handled it
                    if (!checkConfigDataAction(componentData))
                    {
                        bindData(componentData);
                    }
                    else if (!"SUBMIT".equals(mComponentData.configDataAction.actionType))
                    {
                        // Give Response Code Handler a chance to deal with this response status code
                        ResponseCodeHandler.processResponseStatusCode(getActivity(), componentData.responseStatusCode);
                    }
                }
                else if (!checkConfigDataAction(componentData))
                {
                    // We didn't process the SUBMIT, DELETE, DISMISS Action above... so handle Authentication error
                    // or give Response Code Handler a chance to deal with this response status code
                    if (!ComponentUtilities.handleAuthenticationError(mSmartActivity, mComponentData, mEventBus))
                    {
                        ResponseCodeHandler.processResponseStatusCode(getActivity(), componentData.responseStatusCode);
                    }
                }
            }
            else
            {
                // Any result that is not a ComponentData, including null, counts as a load error.
                dataLoadError();
            }

            // Runs after every handled result, so a load that leaves mItemMapper null ends on the
            // empty view.
            showEmptyView();
        }
    }

    /**
     * Check for SUBMIT, DELETE or DISMISS component actions. On a successful
     * transaction the page is dismissed, otherwise the error is handled.
     *
     * @param componentData
     * @return true if the action was processed
     */
    private boolean checkConfigDataAction(ComponentData componentData)
    {
        // Returns false when there is no action or its type is not one of the three, leaving
        // binding to the caller; for those three it returns true whether the request succeeded or
        // failed.
        DebugLog.method(5, componentData);

        boolean bActionProcessed = false;

        if (mComponentData != null && mComponentData.configDataAction != null && mComponentData.configDataAction.actionType != null)
        {
            switch (mComponentData.configDataAction.actionType)
            {
                case "SUBMIT":
                case "DISMISS":
                case "DELETE":
                    // Success dismisses the page; failure first offers the response to
                    // authentication handling and uses the status code handler only when that
                    // declines.
                    if (ComponentUtilities.isSuccessfulTransaction(componentData))
                    {
                        if ("SUBMIT".equals(mComponentData.configDataAction.actionType))
                        {
                            // Give Response Code Handler a chance to deal with this response status code
                            ResponseCodeHandler.processResponseStatusCode(getActivity(), componentData.responseStatusCode);
                        }

                        // Success
                        dismissPage();
                    }
                    else if (!ComponentUtilities.handleAuthenticationError(mSmartActivity, mComponentData, mEventBus))
                    {
                        // Give Response Code Handler a chance to deal with this response status code
                        ResponseCodeHandler.processResponseStatusCode(getActivity(), componentData.responseStatusCode);
                    }

                    bActionProcessed = true;
                    break;
            }
        }

        DebugLog.method(6, bActionProcessed);

        return bActionProcessed;
    }

    /**
     * The spinner is always hidden, but an error is shown only when the reset loader 0 was still
     * started.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader)
    {
        DebugLog.method(7, loader);

        stopLoading();

        // Kill loader
        if (loader != null && loader.isStarted() && loader.getId() == 0)
        {
            dataLoadError();
        }
    }

    @Override
    public void onClick(View view)
    {
        DebugLog.method(7, view);

        // Handle click event
        if (view instanceof ViewInterface)
        {
            ViewInterface viewInterface = (ViewInterface) view;
            ComponentUtilities.processClick(mSmartActivity, this, viewInterface, mComponentData, getContentValues(), mEventBus);
        }
    }

    @Override
    public void performClickAction(ComponentConstants.ComponentType componentType, ConfigRESTActionTriggers overrideConfiguration)
    {
        DebugLog.method(7, componentType, overrideConfiguration);

        // Override triggers take priority; the configured triggers are used only when none are
        // passed.
        ConfigRESTActionTriggers actionTriggers = overrideConfiguration;
        if (mComponentConfig != null && actionTriggers == null)
        {
            actionTriggers = mComponentConfig.actionTriggers;
        }

        // Get action for this component type
        if (actionTriggers != null)
        {
            ConfigRESTAction configRESTAction = ComponentUtilities.getClickAction(componentType, actionTriggers);
            if (configRESTAction != null)
            {
                // Start action sequence for this Action Trigger
                mComponentData.configDataAction = configRESTAction;
                mComponentData.componentContentValues = getContentValues();
                DebugLog.d(mComponentData);
                // The action and content values are stored before the switch, so an action type
                // not listed here is kept but starts nothing.
                switch (configRESTAction.actionType)
                {
                    case "SUBMIT":
                    case "REST":
                    case "DELETE":
                        // SUBMIT, REST and DELETE all need the canvas to report every required
                        // field filled before a request is sent.
                        if (mCanvasView.requiredFieldsReady())
                        {
                            loadData();
                        }
                        else
                        {
                            AppUtility.showError(mSmartActivity, R.string.Please_fill_all_fields);
                        }
                        break;
                    case "DISMISS":
                        dismissPage();
                        break;
                    case "GOTO":
                        ComponentUtilities.goToPage(mComponentData, mEventBus);
                        break;
                }
            }
        }
    }

    /**
     * Get ContentValues for this component. This implementation will get values from the items mapper.
     *
     * @return ContentValues
     */
    @Override
    public ContentValues getContentValues()
    {
        DebugLog.method(7);
        // Returns null while no item mapper exists, so callers then store null content values.
        return mItemMapper != null ? mItemMapper.getFieldsContentValues() : null;
    }

    /**
     * Get additional Content Values for this component. This implementation will get values from the items mapper.
     *
     * @return ContentValues
     */
    @Override
    public ContentValues getArgumentContentValues()
    {
        DebugLog.method(7);
        // Gives the same values as getContentValues.
        return mItemMapper != null ? mItemMapper.getFieldsContentValues() : null;
    }

    @Override
    public View getCanvas()
    {
        // Needs mCanvasView, which exists only after createContainerView ran with a configuration.
        return mCanvasView.getCanvas();
    }

    private void dismissPage()
    {
        DebugLog.method(7);
        // Input components whose current action posts with POST clear their fields before the page
        // is dismissed; here isInputComponent is false, so this class itself never clears.
        if (isInputComponent() && mComponentData != null && mComponentData.configDataAction != null && mComponentData.configDataAction.httpRequest != null
                && "POST".equals(mComponentData.configDataAction.httpRequest.requestVerb))
        {
            clear();
        }
        ComponentUtilities.dismissPage(mEventBus, getComponentId(), isInputComponent());
    }

    protected View createContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View containerViews)
    {
        DebugLog.method(7, inflater, container, savedInstanceState, containerViews);

        // Example: with a theme, USABLE_WIDTH is multiplied by theme.width and USABLE_HEIGHT by
        // theme.height; without a theme the full usable size is kept.
        if (mComponentConfig != null)
        {
            mWidth = AppConstants.USABLE_WIDTH;
            mHeight = AppConstants.USABLE_HEIGHT;

            // Scale width/height by the component theme, if any
            ConfigJsonThemeData theme = mComponentConfig.componentTheme;

            if (theme != null)
            {
                mWidth *= theme.width;
                mHeight *= theme.height;
            }

            mCanvasView = CanvasViewFactory.getView(mSmartActivity, mLoadedPageId, mComponentConfig, mComponentData.pageContentValues, mWidth, mHeight, new ColorDrawable(Color.TRANSPARENT), true);
            // Setup listeners
            mCanvasView.setButtonListeners(BaseComponent.this);
            return mCanvasView.getView();
        }
        else
        {
            // With no configuration, mCanvasView stays null and the size fields are left as they
            // were.
            return containerViews;
        }
    }

    @Override
    public Fragment getFragment()
    {
        return this;
    }

    /**
     * Subclasses return true to make dismissPage clear their fields after a POST action.
     */
    protected boolean isInputComponent()
    {
        return false;
    }

    /**
     * Receives only successful results that checkConfigDataAction did not consume.
     */
    protected abstract void bindData(ComponentData dataMap);

    /**
     * Called for type 6 events that target this component.
     */
    @Override
    public abstract void reset();

    /**
     * Called from dismissPage only for input components whose action posts with POST.
     */
    public abstract void clear();
}
