/*
 * Static helpers that components share. They read a component's action triggers to pick its LOAD,
 * SUBMIT, DELETE or CLICK actions, build a paginated copy of a load action, and turn view clicks
 * into component calls or into PageEvents posted on the EventBus passed in. processClick is the
 * main path: it maps the clicked view's data type string onto a ComponentType, handles each type,
 * and posts a fallback click event when no branch handled the click. Other helpers create the
 * DataLoader for a component, report authentication errors as page events, apply the configured
 * background color and build the hidden empty-state view. The class keeps no state of its own.
 */
package com.lormeno.mobileapp.components.framework;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationError;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionSequence;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequest;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTPaginationRequestParams;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
 * Utilities holding bits of code that are used across multiple
 * components throughout the application.
 */
public class ComponentUtilities {

    /**
     * Get the unique component id
     *
     * @param data the component data object
     * @return the component id
     */
    public static String getComponentId(ComponentData data) {
        DebugLog.method(7, data);
        // Returns an empty string rather than null when data or its component config is missing,
        // so callers can put the result straight into events without a null check.
        if (data != null && data.configDataComponent != null) {
            return data.configDataComponent.componentId;
        }
        return "";
    }

    /**
     * Decides whether a ComponentEvent concerns the given component. It is true when the event has
     * data and either names no component id (null or empty, treated as a broadcast) or names this
     * one, compared ignoring case. For example, an event for "Header1" matches componentId
     * "header1". A null event, null event data, or a null componentId with a non-empty event id
     * all give false.
     */
    public static boolean processEvent(ComponentEvent event, String componentId) {
        DebugLog.method(7, event, componentId);
        if (event != null && event.getData() != null
                && (TextUtils.isEmpty(event.getData().componentId)
                || (componentId != null && componentId.equalsIgnoreCase(event.getData().componentId)))) {
            return true;
        }
        return false;
    }

    /**
     * Retrieve the action to load the configuration data
     *
     * @param component the configuration data object
     */
    public static ConfigRESTAction getLoadConfigDataAction(ConfigRESTComponent component) {
        DebugLog.method(7, component);
        if (component != null && component.actionTriggers != null) {
            // Asks the triggers for the action keyed by "LOAD" and "REST"; the result is null when
            // the component or its triggers are absent.
            return component.actionTriggers.getAction("LOAD", "REST");
        }
        return null;
    }

    /**
     * Retrieve the action to submit the configuration data
     *
     * @param component the configuration data object
     */
    public static ConfigRESTAction getSubmitConfigDataAction(ConfigRESTComponent component) {
        DebugLog.method(7, component);
        if (component != null && component.actionTriggers != null) {
            // Both keys are "SUBMIT" here, unlike the load lookup, which pairs two different keys.
            return component.actionTriggers.getAction("SUBMIT", "SUBMIT");
        }
        return null;
    }

    /**
     * Retrieve the action to delete the configuration data
     *
     * @param component the configuration data object
     */
    public static ConfigRESTAction getDeleteConfigDataAction(ConfigRESTComponent component, String actionType) {
        DebugLog.method(7, component);
        if (component != null && component.actionTriggers != null) {
            // Unlike load and submit, the second key comes from the caller, so a delete can be
            // resolved for different action types.
            return component.actionTriggers.getAction("DELETE", actionType);
        }
        return null;
    }

    /**
     * Get RequestUrlArgs for click action.
     */
    public static ConfigRESTRequestUrlArgs getClickRequestUrlArgs(ConfigRESTComponent component) {
        DebugLog.method(7, component);
        ConfigRESTRequestUrlArgs requestUrlArgs = null;
        if (component != null && component.actionTriggers != null) {
            // Only the CLICK/GOTO action is consulted. Null is returned when there is no
            // component, no triggers or no such action.
            ConfigRESTAction action = component.actionTriggers.getAction("CLICK", "GOTO");
            if (action != null) {
                requestUrlArgs = action.httpRequestArgs;
            }
        }
        return requestUrlArgs;
    }

    /**
     * Get action used for data pagination purpose by merging old
     * ConfigRESTAction with new requestUrl
     *
     * @param action old ConfigRESTAction
     * @param url new requestUrl for pagination use
     * @return ConfigRESTAction used for data pagination
     */
    public static ConfigRESTAction getPaginationConfigDataAction(ConfigRESTAction action, String url) {
        DebugLog.method(5, url);

        // A new request object is built instead of editing action.httpRequest, so the source
        // action keeps its own requestUrl and can be paginated again with another URL. The action,
        // its httpRequest and its pagination config must all be non-null, since each is
        // dereferenced without a check.
        ConfigRESTHttpRequest configHttpRequest = new ConfigRESTHttpRequest();
        // Update request config data
        configHttpRequest.pagination = action.httpRequest.pagination;
        // Verb, body, header and response format are shared by reference with the source request,
        // so the URL is the only part that differs.
        configHttpRequest.requestVerb = action.httpRequest.requestVerb;
        configHttpRequest.body = action.httpRequest.body;
        configHttpRequest.header = action.httpRequest.header;
        configHttpRequest.responseFormat = action.httpRequest.responseFormat;

        // Update action config data
        ConfigRESTAction actionPagination = new ConfigRESTAction();
        actionPagination.actionType = action.actionType;
        actionPagination.id = action.id;
        // The id and response mapping are shared with the source action, so each page is parsed
        // the same way as the first load.
        actionPagination.httpResponse = action.httpResponse;
        // Insert query params if any
        ConfigRESTPaginationRequestParams requestParams = action.httpRequest.pagination.requestParams;
        // When pagination parameters exist, their string is appended with "&" if the URL already
        // has a query and with "?" otherwise. For example, "/items?a=1" with "page=2" becomes
        // "/items?a=1&page=2", and "/items" becomes "/items?page=2". An empty param string leaves
        // the URL unchanged.
        if (requestParams != null) {
            String paramString = requestParams.getParamString();
            if (!TextUtils.isEmpty(paramString)) {
                if (url.contains("?")) {
                    url += "&";
                } else {
                    url += "?";
                }
                url += paramString;
            }
        }
        configHttpRequest.requestUrl = url;

        actionPagination.httpRequest = configHttpRequest;
        DebugLog.method(6, url);
        return actionPagination;
    }

    /*
     * Posts a page event to move to the page targeted by the
     * component's configured action.
     */
    public static void goToPage(ComponentData data, EventBus eventBus) {
        DebugLog.method(7, data, eventBus);

        // Nothing is posted unless data, its configured action and the bus are all present. The
        // target page id is the action id, and page values, component values and the action's URL
        // args all travel with the event. The event itself is tagged with the component id and
        // type code 0.
        if (data != null && data.configDataAction != null && eventBus != null) {
            PageEvent.PageEventData pageEventData = new PageEvent.PageEventData(data.configDataAction.id,
                    getComponentId(data),
                    data.pageContentValues,
                    data.componentContentValues,
                    data.configDataAction.httpRequestArgs);
            PageEvent pageEvent = new PageEvent(getComponentId(data), 0, pageEventData);
            eventBus.post(pageEvent);
        }
    }

    /**
     * Posts a PageEvent for pageId whose payload carries only that id. The type code is 6 when
     * bIsPage is true and 3 otherwise. A null bus makes this a no-op.
     */
    public static void dismissPage(EventBus eventBus, String pageId, boolean bIsPage) {
        if (eventBus != null) {
            PageEvent event;
            if (bIsPage) {
                event = new PageEvent(pageId, 6, (new PageEvent.PageEventData(pageId)));
            } else {
                event = new PageEvent(pageId, 3, (new PageEvent.PageEventData(pageId)));
            }
            eventBus.post(event);
        }
    }

    /*
     * Returns the first action of the action sequence that matches the
     * trigger for the given component type.
     */
    public static ConfigRESTAction getClickAction(ComponentConstants.ComponentType dataType, ConfigRESTActionTriggers actionTriggers) {
        ConfigRESTActionSequence actionSequence = null;

        // Save and REST submit buttons share the SUBMIT sequence, REST delete uses DELETE, and
        // every other type, including unknown, reads CLICK. dataType and actionTriggers must be
        // non-null.
        switch (dataType) {
            case btn_save:
            case btn_rest_submit:
                actionSequence = actionTriggers.getActionSequence("SUBMIT");
                break;
            case btn_rest_delete:
                actionSequence = actionTriggers.getActionSequence("DELETE");
                break;
            default:
                actionSequence = actionTriggers.getActionSequence("CLICK");
        }

        // Null is returned when the triggers define no sequence under the chosen name.
        if(actionSequence != null) {
            return actionSequence.actions[0];
        } else {
            return null;
        }
    }

    /*
     * This will take the view that is associated with the click, and
     * inspect its data type in order to execute the appropriate action.
     */
    public static void processClick(SmartModuleActivity activity, Component component, ViewInterface view, ComponentData data, ContentValues childViews, EventBus eventBus) {
        DebugLog.method(7, view, data, childViews);
        // Component and view are required because most branches call into them. A null data or
        // eventBus only disables the branches that need them, and those clicks then reach the
        // fallback at the end.
        if(component == null || view == null) {
            return;
        }

        boolean bSuccess = false;
        PageEvent.PageEventData pageEventData;

        String dataType = view.getDataType();
        String content = view.getData();

        DebugLog.d(dataType);
        DebugLog.d(content);

        // Extract the data type
        ComponentConstants.ComponentType comp = null;

        // The view's data type string must exactly match an enum constant name. An unmatched name
        // such as "BtnSave" becomes unknown and goes to the default branch.
        try {
            comp = ComponentConstants.ComponentType.valueOf(dataType);
        } catch (IllegalArgumentException iae) {
            comp = ComponentConstants.ComponentType.unknown;
        }


        switch (comp) {
            case btn_refresh:
                // Refresh posts a type-1 PageEvent with no payload for this component. Without a
                // bus or data it stays unhandled and goes to the fallback below.
                if(eventBus != null && data != null) {
                    PageEvent pageEvent = new PageEvent(getComponentId(data), 1, null);
                    eventBus.post(pageEvent);
                    bSuccess = true;
                }
                break;
            case btn_more:
                SmartNavigationView moreMenu = new SmartNavigationView(activity);
                moreMenu.toggleVisibility();
                bSuccess = true;
                break;
            case btn_cancel:
                // Cancel uses the component id as the page id with bIsPage false, which gives type
                // code 3. When data is null the id is the empty string from getComponentId.
                dismissPage(eventBus, getComponentId(data), false);
                bSuccess = true;
                break;
            case btn_save:
            case btn_rest_submit:
            case btn_rest_action:
            case btn_rest_add:
            case btn_rest_edit:
            case btn_rest_goto_searchresults:
                // These button types count as handled only when the view carries action triggers.
                // Otherwise bSuccess stays false and the fallback click event is posted.
                bSuccess = performAction(component, view, comp);
                break;
            case btn_rest_delete:
                // Delete and reset are delegated to the component and always count as handled.
                component.processDeleteAction();
                bSuccess = true;
                break;
            case btn_reset:
                component.reset();
                bSuccess = true;
                break;
            case ToolFlyout:
                // Handled only when the activity exposes a flyout menu.
                if(activity != null && activity.getFlyoutMenu() != null) {
                    activity.getFlyoutMenu().openDrawer();
                    bSuccess = true;
                }
                break;
            case ButtonImage:
            case ButtonText:
                // Execute request for button actions, or the old pageEvent
                // if no REST action is configured
                if(!performAction(component, view, comp) && eventBus != null && data != null) {
                    String pageId = view.getMetaData("targetId");
                    DebugLog.d(pageId);

                    ConfigRESTRequestUrlArgs content2 = null;
                    pageEventData = new PageEvent.PageEventData(pageId, getComponentId(data), childViews, content2);
                    PageEvent pageEvent = new PageEvent(getComponentId(data), 0, pageEventData);
                    eventBus.post(pageEvent);
                    bSuccess = true;
                }
                break;
            case url_web:
                if(activity != null) {
                    // The web link is recorded in analytics under "URL" with the view's id, and
                    // then the view's content is opened as the address.
                    AnalyticsTrackService.trackData(activity, "URL", view.getMboid(), content);
                    ModuleUtilities.launchWebview(activity, content, view);
                    bSuccess = true;
                }
                break;
            case url_video:
                if(activity != null) {
                    ModuleUtilities.launchVideoPlayer(activity, content);
                    bSuccess = true;
                }
                break;
            case url_audio:
                if(activity != null) {
                    ModuleUtilities.launchAudioPlayer(activity, content);
                    bSuccess = true;
                }
                break;
            default:
                DebugLog.d("processClick (Default Case): dataType=", dataType, "content=", content);
                break;
        }

        // Fallback for any click not handled above. It posts a type-5 PageEvent whose
        // PageClickData carries the raw data type string, the clicked view and a list that holds
        // the component canvas when there is one and is empty otherwise.
        if(!bSuccess && eventBus != null && data != null) {
            List<View> appBarViews = new ArrayList<View>();
            if(component.getCanvas() != null) {
                appBarViews.add(component.getCanvas());
            }
            PageEvent.PageClickData clickData = new PageEvent.PageClickData(getComponentId(data), dataType, view, appBarViews);
            PageEvent pageEvent = new PageEvent(getComponentId(data), 5, clickData);
            eventBus.post(pageEvent);
        }
    }

    /**
     * Hands the click to the component together with the view's action triggers. When the view has
     * no triggers it returns false without touching the component, which lets processClick choose
     * another route.
     */
    protected static boolean performAction(Component component, ViewInterface view, ComponentConstants.ComponentType comp) {
        ConfigRESTActionTriggers actionTriggers = view.getActionTriggers();
        if(actionTriggers != null) {
            component.performClickAction(comp, actionTriggers);
            return true;
        }
        return false;
    }

    /**
     * Check to determine if the data transaction was successful.
     *
     * @param data the component data
     * @return true if the transaction was successful, false otherwise.
     */
    protected static boolean isSuccessfulTransaction(ComponentData data) {
        DebugLog.method(7, data);
        // Null data counts as unsuccessful, so bindData callers fall into their error path.
        return (data != null && data.isLoaded());
    }

    /**
     * Handles authentication errors.
     *
     * @param activity the active activity
     * @param data     the component data
     * @param eventBus the event bus
     * @return true if an authentication event was sent, false
     * otherwise.
     */
    public static boolean handleAuthenticationError(Activity activity, ComponentData data, EventBus eventBus) {
        boolean result = false;

        // An event is sent only when access is restricted for the activity and the recorded error
        // is an AuthenticationError, as DataLoader sets on 401 or 403 responses. Other errors,
        // unrestricted access, or a null bus or data all return false and leave the error to the
        // caller.
        if (AuthenticationManager.isAccessRestricted(activity)) {
            if (eventBus != null && data != null && data.error instanceof AuthenticationError) {
                sendAuthenticationEvent(data, eventBus);
                result = true;
            }
        }
        return result;
    }

    /**
     * Posts a type-4 PageEvent whose payload carries only the component id. e must be non-null,
     * which handleAuthenticationError checks before it calls this.
     */
    protected static void sendAuthenticationEvent(ComponentData data, EventBus e) {
        PageEvent e2 = new PageEvent(getComponentId(data), 4, (new PageEvent.PageEventData(getComponentId(data))));
        e.post(e2);
    }

    /**
     * Get the data loader for a component
     *
     * @param component the component
     * @param action    the actions that describes how the data should be loaded
     */
    public static Loader<Object> getDataLoader(Component component, int action, ComponentData data) {
        DebugLog.method(5, component, action, data);

        Loader<Object> loader = null;
        // Only action codes 0 and 1 produce a loader, built on the component's activity. Any other
        // value returns null and leaves the component untouched.
        switch (action) {
            case 0:
            case 1:
                loader = new DataLoader(component.getActivity());
                break;
        }

        // startLoading is called and the data attached before the loader is returned, so
        // loadInBackground later works on this ComponentData. The cast holds because a DataLoader
        // is the only loader built here.
        if (loader != null) {
            component.startLoading();
            ((DataLoader) loader).setComponentData(data);
        }
        DebugLog.method(6, loader);

        return loader;
    }

    /**
     * Setup the component theme
     *
     * @param view the component view
     * @param data the component data
     */
    public static void setupComponentTheme(View view, ComponentData data) {
        DebugLog.method(7, view, data);
        if (view != null && data != null) {
            // The background changes only when a component theme is configured; otherwise the view
            // keeps its current background.
            if (data.configDataComponent != null && data.configDataComponent.componentTheme != null) {
                view.setBackgroundColor(ColorUtils.parseMCDColor(data.configDataComponent.componentTheme.colorBg));
            }
        }
    }

    /**
     * Creates the view that will be shown when no data is available to load
     *
     * @param context  application context
     * @param parent   parent framelayout
     * @param listener button listener
     * @return the view to display
     */
    public static View createEmptyView(Context context, FrameLayout parent, View.OnClickListener listener, int width, int height, ComponentData data) {
        CanvasViewInterface v = null;
        // Without an emptyComponent config no view is built, null is returned and parent is left
        // unchanged.
        if (data != null && data.configDataComponent != null && data.configDataComponent.emptyComponent != null) {
            // The color stays 0 when no theme is set, which makes the ColorDrawable below fully
            // transparent.
            int bgThemeColor = 0;

            // A width or height of zero or less falls back to the app's usable screen size.
            if (width <= 0) {
                width = AppConstants.USABLE_WIDTH;
            }

            if (height <= 0) {
                height = AppConstants.USABLE_HEIGHT;
            }

            ConfigJsonThemeData themeData = data.configDataComponent.emptyComponent.theme;

            if (themeData != null) {
                bgThemeColor = ColorUtils.parseMCDColor(themeData.colorBg);

                // A positive theme width or height scales the base size, and the result is
                // truncated to an int. For example, a base width of 1080 with theme width 0.5
                // gives 540. A theme value of 0 or less keeps the base size.
                if (data.configDataComponent.emptyComponent.theme
                        .width > 0) {
                    width = (int) (width * data.configDataComponent.emptyComponent.theme
                            .width);
                }

                if (data.configDataComponent.emptyComponent.theme
                        .height > 0) {
                    height = (int) (height * data.configDataComponent.emptyComponent.theme
                            .height);
                }
            }

            // Build Canvas
            v = CanvasViewFactory.getEmptyView(context,
                    data.configDataComponent.emptyComponent,
                    width,
                    height,
                    new ColorDrawable(bgThemeColor),
                    false);

            if (listener != null) {
                v.setButtonListeners(listener);
            }
        }

        View view = null;
        if (v != null) {
            view = v.getView();
        }

        // The view is added to parent already hidden, so showing it is left to the caller when
        // there is no data.
        if (view != null) {
            view.setVisibility(View.GONE);
            if (parent != null) {
                parent.addView(view);
            }
        }
        return view;
    }
}
