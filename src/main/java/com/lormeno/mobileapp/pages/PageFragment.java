/*
 * Shows one configurable app page that builds its content from a page configuration loaded at run
 * time. newInstance packs page fields into arguments, and onCreate turns them into a
 * PageConfiguration. onStart then starts loader 0 if nothing is loaded yet, and onLoadFinished
 * stores the result and posts MSG_LOAD_COMPONENTS to LoaderHandler, which lays out one canvas view
 * and component fragment per configured component and then fills the menu. Components talk back
 * through PageEvents on the shared EventBus, handled in onEventMainThread. The helpers created in
 * onAttach (button handler, module loader, listener) are used by onCreate and every later
 * callback.
 */
package com.lormeno.mobileapp.pages;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.SmartFlyoutMenu;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.framework.Component;
import com.lormeno.mobileapp.components.framework.ComponentFactory;
import com.lormeno.mobileapp.components.framework.InputComponent;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPageObj;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.instructions.InstructionalModule;
import com.lormeno.mobileapp.modules.settings.SettingsModule;
import com.lormeno.mobileapp.pages.menu.PageButtonHandler;
import com.lormeno.mobileapp.pages.menu.PageMenuItems;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.optIn.GimbalOptInView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page Fragment
 */
public class PageFragment extends FragmentBase implements Page,
        LoaderManager.LoaderCallbacks<Object> {
    // used to communicate between views on the page
    protected EventBus mEventBus = EventBus.getDefault();
    // options menu
    protected SmartOptionsMenu mSmartOptionsMenu;
    /**
     * Shared by the ModuleLoader and the authentication launch; event type 0 hands it the page's
     * content values before the module loader starts.
     */
    protected PageModuleStateChangeListener mPageModuleStateChangeListener;
    // Module Loader instance
    protected ModuleLoader mModuleLoader;
    // Button Handler for clicks
    private PageButtonHandler mButtonHandler;
    // Page Data
    // Page configuration
    protected PageConfiguration mPageConfiguration;
    /**
     * Read from the "page_title" argument; used as the toolbar title and as the default analytics
     * module name in analyticsTracker.
     */
    protected String mPageTitle;
    /**
     * Read from the "content_values" argument, which newInstance does not set; passed to the
     * button handler, the page menu and every component fragment's arguments.
     */
    protected ContentValues mContentValues;
    // child components
    private List<Component> mComponents = new ArrayList<Component>();
    /**
     * Content values last reported by input components in event type 0, keyed by component id;
     * event type 2 posts them back out. Created in onCreate.
     */
    private HashMap<String, ContentValues> mComponentContentValues;
    // request arguments after click
    protected ConfigRESTRequestUrlArgs mConfigDataRequestUrlArgs;
    // used when loading
    protected Handler mLoaderHandler = new LoaderHandler();
    // Main container for all components
    protected RelativeLayout mContainerView;
    // Content container the components are added to
    protected RelativeLayout mComponentContainerView;
    /**
     * Set in onCreateOptionsMenu; setupMenu does nothing while this is null.
     */
    private Menu mMenu;
    /**
     * Created in onCreate and used by setupMenu to add the page's configured action bar items.
     */
    private PageMenuItems mPageMenu;
    /**
     * When true, event type 6 does not pop the back stack; read from the arguments and written
     * back in onSaveInstanceState.
     */
    protected boolean bFromTabOrFlyout;

    /**
     * Create a new instance of a page
     *
     * @param page Page we want to display
     * @return Fragment instance
     */
    public static PageFragment newInstance(ConfigRESTAppPage page, boolean fromTabOrFlyout, boolean isRootPage) {
        // With a null page the bundle stays empty, so onCreate builds a PageConfiguration whose
        // id, URL and data type are all null. The "root_page" flag is read later by
        // isModuleRootFragment.
        DebugLog.method(7, page, fromTabOrFlyout);
        Bundle args = new Bundle();
        if (null != page) {
            args.putString("id", page.pageId);
            args.putString("page_title", page.displayName);
            args.putString("configuration_url", page.configUrl);
            args.putString("configuration_data_type", page.dataType);
            args.putBoolean("from_tab_or_flyout", fromTabOrFlyout);
            args.putBoolean("root_page", isRootPage);
        }
        DebugLog.d(args);
        PageFragment pageFragment = new PageFragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    /******************************************************************************************/
    /** Lifecycle overrides **/
    /*** *****************************************************************************************/
    @Override
    public void onAttach(Context activity) {
        // Helpers are built only when mSmartActivity is non-null after super.onAttach; onCreate,
        // the menu callbacks, the event handler and the loader callbacks all use mButtonHandler,
        // mModuleLoader and the listener created here.
        DebugLog.method(7,
                activity);
        super.onAttach(activity);
        if (null != mSmartActivity) {
            //  instantiate menu
            mSmartOptionsMenu = new SmartOptionsMenu(mSmartActivity);
            // instantiate property classes
            mPageModuleStateChangeListener = new PageModuleStateChangeListener(
                    mSmartActivity);
            // instantiate ModuleLoader
            mModuleLoader = new ModuleLoader(mSmartActivity,
                    mPageModuleStateChangeListener);
            // instantiate button handler
            mButtonHandler = new PageButtonHandler(mSmartActivity);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // A PageConfiguration parcelled under "configuration_string" is preferred; otherwise a new
        // one is built from the id, URL and data type, and the loader fills in its loaded data
        // later.
        DebugLog.method(7,
                bundle);
        DebugLog.d();
        super.onCreate(bundle);
        // read arguments
        Bundle args = getArguments();
        DebugLog.d(args);
        if (null != args) {
            mPageTitle = args.getString("page_title");
            bFromTabOrFlyout = args.getBoolean("from_tab_or_flyout", false);
            String pageId = args.getString("id");
            // read configuration values; create a PageConfiguration if needed
            String configUrl = args.getString("configuration_url");
            String configDataType = args.getString("configuration_data_type");
            // newInstance never sets this key, so for a fresh page the fallback below always
            // builds the configuration.
            mPageConfiguration = args.getParcelable("configuration_string");
            if (null == mPageConfiguration) {
                mPageConfiguration = new PageConfiguration();
                mPageConfiguration.pageId = pageId;
                mPageConfiguration.configurationUrl = configUrl;
                mPageConfiguration.dataType = configDataType;
            }
            DebugLog.d(mPageConfiguration);
            // content values
            mContentValues = args.getParcelable("content_values");
            // set the content values on button handler
            mButtonHandler.setPageContentValues(mContentValues);

            // Kept so setupComponent can forward these request arguments into each component
            // fragment.
            mConfigDataRequestUrlArgs = args
                    .getParcelable("url_args");
            DebugLog.d(mContentValues);
        }
        // configure toolbar and bottom navigation
        if (mSmartToolbar != null) {
            mSmartToolbar.configToolbar();
            // mPageConfiguration is only assigned when arguments exist, so this line depends on
            // the fragment having been made with arguments.
            mSmartToolbar.showOrHide(mSmartActivity, mPageConfiguration.pageId);
        }

        if (mSmartBottomNav != null) {
            mSmartBottomNav.configBottomNavView();
            mSmartBottomNav.showOrHide();
        }
        // set that this fragment participates in options menu
        setHasOptionsMenu(true);
        // Marks the activity as showing an ordinary page, not the user authentication module or
        // UDF, and re-enables the flyout drawer.
        if (null != mSmartActivity) {
            // set that we are not the user authentication module
            mSmartActivity.setIsUserAuthModule(false);
            mSmartActivity.setIsUDF(false);
            if (mSmartActivity.getFlyoutMenu() != null) {
                mSmartActivity.getFlyoutMenu().enableDrawer();
            }
        }

        // Built after the arguments are read so it receives the page's content values.
        mPageMenu = new PageMenuItems(mSmartActivity, mSmartOptionsMenu,
                mContentValues);
        mComponentContentValues = new HashMap<String, ContentValues>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the title, configuration and flag under the same keys onCreate reads from the
        // arguments.
        DebugLog.method(7, outState);
        if(outState != null) {
            outState.putString("page_title",mPageTitle);
            outState.putParcelable("configuration_string",mPageConfiguration);
            outState.putBoolean("from_tab_or_flyout",bFromTabOrFlyout);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The page has no view of its own and returns null; components go into the activity's
        // view_content container, which setupComponent adds canvas views to.
        DebugLog.method(7,
                inflater, container, savedInstanceState);
        // find component container view in activity
        mComponentContainerView = (RelativeLayout) mSmartActivity
                .findViewById(R.id.view_content);
        // Highlights this page's id as the selected entry in the flyout menu.
        if (mSmartActivity.getFlyoutMenu() != null) {
            mSmartActivity.getFlyoutMenu().setSelectedFlyoutModuleId(
                    mPageConfiguration.pageId);
        }
        return null;
    }

    @Override
    public void onStart() {
        // Registration comes first so PageEvents arrive while the page is started. Loading runs
        // only when there is no configuration, no loaded page data, or no components; a restart
        // with components still in the list does not reload.
        DebugLog.method(7);
        super.onStart();
        // register to listen for events
        mEventBus.register(this);
        // check if page configuration is loaded
        if ((null == mPageConfiguration)
                || (null == mPageConfiguration.configDataPage)
                || (null == mComponents) || (mComponents.size() < 1)) {
            // no configuration, startLoading loading
            loadConfiguration();
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume: refreshes location setup when permission is granted, reapplies
        // background and container size, resets the toolbar title, and launches the instructional
        // fragment each time that preference is enabled.
        DebugLog.method(7);
        super.onResume();

        // Check for location permission
        if (PermissionUtils.isLocationPermissionsGranted(mSmartActivity)) {
            LocationManager.getInstance().setupPermissions();
        }

        setBackground();
        configureModuleContainerSize();
        if (mSmartToolbar != null) {
            mSmartToolbar.show();
            mSmartToolbar.setToolbarTitle(200, mPageTitle);
        }

        // check if instruction module is enabled
        if (mSmartActivity.getSmartApplication().isEnableInstructionModulePref()) {
            mSmartActivity.launchInstructionalFragment(InstructionalModule.newInstance(mSmartActivity), null, false);
        }

    }

    @Override
    public void onStop() {
        // Pairs with the register call in onStart, so events are only received between start and
        // stop.
        super.onStop();
        // unregister from events
        mEventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Also drops the module-config-modified flag stored for this page id.
        SmartNavigationView navigationView = new SmartNavigationView(mSmartActivity);
        navigationView.toggleVisibilityWhenNavigationViewVisible();
        clearComponents();
        ModuleConfigJsonPrefs.getInstance(mSmartActivity).removeModuleConfigModified(mPageConfiguration.pageId);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // clear components
        if (null != mComponents) {
            // Components are emptied only here, not in onDestroyView, so a page returning from the
            // back stack keeps its list and onStart skips reloading.
            mComponents.clear();
        }
        // super
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is stored for setupMenu. Items are added only when the flyout drawer is closed
        // and the toolbar is active with a toolbar instance present.
        DebugLog.method(7,
                menu, inflater);
        this.mMenu = menu;
        mSmartActivity.setOptionsMenu(menu);

        super.onCreateOptionsMenu(menu, inflater);
        // determine if we should add items to options menu
        SmartFlyoutMenu flyoutMenu = mSmartActivity.getFlyoutMenu();
        boolean doAddItemsToMenu = true;
        if ((null != flyoutMenu) && (flyoutMenu.isDrawerOpen())) {
            doAddItemsToMenu = false;

        }
        if (doAddItemsToMenu) {
            if ((SmartToolbar.isToolbarActive()) && (null != mSmartToolbar)) {
                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("Use ActionBar");
                }
                mSmartOptionsMenu.addItemsToMenu(menu, 1);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.d("+++", "onPrepareOptionsMenu()", menu, "---");
        }
        super.onPrepareOptionsMenu(menu);

        if (mSmartActivity != null) {
            // The shareable menu item and the activity's shareable flag both follow the page
            // object's nav buttons, checked again each time the menu is prepared.
            ConfigRESTPageObj pageObj = PageUtilities.getConfigRESTPageObj(mPageConfiguration);
            boolean showShareable = PageUtilities.hasNavButtonShareable(pageObj);
            DebugLog.d("showShareable=" + showShareable);
            mSmartActivity.setShareableOnDetailView(showShareable);
            mSmartOptionsMenu.showSharableMenuItem(menu, showShareable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DebugLog.method(7,
                item);
        // Home toggles the drawer when a flyout menu exists and its drawer is active. Without a
        // flyout menu, it simulates a full back key press (down then up) and then blocks further
        // back. The Gimbal opt-in check lets back through even while blocked. Home always returns
        // true.
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                SmartFlyoutMenu flyoutMenu = mSmartActivity.getFlyoutMenu();
                if (null != flyoutMenu) {
                    // toggle the drawer if it is active
                    if (flyoutMenu.isDrawerActive()) {
                        if (flyoutMenu.isDrawerOpen()) {
                            flyoutMenu.closeDrawer();
                        } else {
                            flyoutMenu.openDrawer();
                        }
                    }
                } else if (!mBlockBack || GimbalOptInView.isShowingGimbalOptIn()) {
                    // send back key unless back is blocked
                    mSmartActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    mSmartActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    setBlockBack(true);
                }
                return true;
            case R.id.options_menu_item_global_settings:
                mSmartActivity.launchModuleContainer(new SettingsModule(), true);
                return true;
            case R.id.options_menu_item_more:
                SmartNavigationView navigationView = new SmartNavigationView(mSmartActivity);
                navigationView.toggleVisibility();
                return true;
            default:
                // The button handler gets configured menu items first; super is consulted only
                // when it reports the item unhandled.
                boolean isHandled = mButtonHandler.processMenuItemClick(item);
                return !isHandled ? super.onOptionsItemSelected(item) : isHandled;
        }
    }

    // override if this fragment can become the module root
    @Override
    public boolean isModuleRootFragment() {
        // A page is a module root only when mViewName is empty and its arguments carry "root_page"
        // set to true, e.g. from newInstance(page, false, true).
        boolean bIsRoot = false;
        if (TextUtils.isEmpty(mViewName)) {
            Bundle args = getArguments();
            bIsRoot = args != null && args.containsKey("root_page") && args.getBoolean("root_page", false);
        }
        return bIsRoot;
    }


    /**
     * Handler for Configuration Events
     *
     * @param pageEvent
     */
    public void onEventMainThread(PageEvent pageEvent) {
        // EventBus delivers PageEvents here on the main thread. Type 0 starts a module flow, 1
        // broadcasts a clear, 2 replays stored component values, 3 and 6 pop the back stack, 4
        // restarts authentication, and 5 forwards a click. Events with null data are dropped
        // before the switch, so every type needs data.
        DebugLog.method(7,
                pageEvent, AppUtility.getThreadInfo());

        if ((null == pageEvent) || (null == pageEvent.getData())) {
            // null event or data
            return;
        }
        switch (pageEvent.type) {
            // Content values from an input component are stored under its id, and the page's
            // content values go to the listener under this page id. The module loader then starts
            // with the page id carried by the event.
            case 0: // launch page to start flow

                if (null != mModuleLoader) {
                    if (null != mPageModuleStateChangeListener) {
                        // get event data
                        PageEvent.PageEventData eventData = pageEvent.getData();
                        // check if sender is input component
                        Component component = getComponent(eventData.mComponentId);
                        // getComponent returns null for an unknown id, so values from non-input or
                        // unknown senders are not stored.
                        if (component instanceof InputComponent) {
                            // sender is input component
                            // add content values to local storage
                            mComponentContentValues
                                    .put(eventData.mComponentId,
                                            eventData.mComponentContentValues);
                        }
                        // add page's content values to property class
                        mPageModuleStateChangeListener.setContentValues(
                                eventData.mPageContentValues,
                                mPageConfiguration.pageId);

                    }
                    // start module loader
                    mModuleLoader.start(pageEvent.getData().mPageId, false,
                            false);
                }
                break;
            case 1: // clear content values

                // post event to clear all saved content values
                ComponentEvent clickEvent = new ComponentEvent(getSenderId(),
                        1);
                mEventBus.post(clickEvent);
                break;
            case 2: // reset component content values

                // reset component content values
                String componentId = pageEvent.getData().mComponentId;
                // get content values based on component id
                ContentValues values = mComponentContentValues
                        .get(componentId);
                // create component event data
                ComponentEvent.ComponentEventData eventData = new ComponentEvent.ComponentEventData(
                        componentId, values);
                // post event
                ComponentEvent event = new ComponentEvent(getSenderId(),
                        0, eventData);
                mEventBus.post(event);
                break;
            case 6:
                // Pages opened from a tab or the flyout ignore this type and stay on the back
                // stack.
                if (bFromTabOrFlyout) {
                    return;
                }
                // pop the back stack
                mLoaderHandler.sendEmptyMessage(MSG_CLEAR_BACKSTACK);
                break;
            case 3:
                // pop the back stack
                mLoaderHandler.sendEmptyMessage(MSG_CLEAR_BACKSTACK);
                break;
            case 4:

                // The stored OAuth token is cleared to null before the authentication module is
                // launched.
                AuthenticationManager.commitOAuthToken(mSmartActivity, null);
                AuthenticationManager.launchAuthenticationModule(getActivity(),
                        mPageModuleStateChangeListener);
                break;
            case 5:
                // Acts only when the data is a PageClickData; other data types are ignored.
                PageEvent.PageClickData clickData = null;
                if (pageEvent.getData() instanceof PageEvent.PageClickData) {
                    clickData = (PageEvent.PageClickData) pageEvent.getData();
                }
                if (null == clickData) {
                    break;
                }
                if (mButtonHandler != null) {
                    // send click to handler
                    mButtonHandler.processClick(clickData.viewInterface,
                            clickData.layoutList, null, false);
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * Create the page options menu items
     */
    protected void setupMenu() {
        // Needs both mPageMenu from onCreate and mMenu from onCreateOptionsMenu. It runs only from
        // the handler after components load, so a menu created later is not populated here.
        DebugLog.method(7, mPageMenu, mMenu, mPageConfiguration);
        // get page menu and menu
        if ((mPageMenu != null) && (mMenu != null)) {
            // get page object
            ConfigRESTPageObj pageObj = PageUtilities
                    .getConfigRESTPageObj(mPageConfiguration);
            if (pageObj != null) {
                // populate menu with current items
                mPageMenu.populateActionBarWithItems(mMenu,
                        mPageConfiguration.pageId, pageObj);
            }
        }
    }

    /**
     * Default to Page title, subclasses can over-ride
     */
    protected String analyticsTracker() {
        // Subclasses may return another module name; logViewAnalytics skips logging when it is
        // empty.
        DebugLog.method(7);
        return mPageTitle;
    }

    /**
     * Start the page configuration loader
     */
    protected void loadConfiguration() {
        // Loader id 0 is the one onCreateLoader and onLoadFinished treat as the page
        // configuration. initLoader reuses an existing loader with that id, and forceLoad makes it
        // fetch again. Exceptions are only logged, leaving the page without components.
        DebugLog.method(7);
        try {
            // start loader
            getLoaderManager().initLoader(0, null, this).forceLoad();
        } catch (Exception e) {
            DebugLog.ex(e);
        }
    }

    /**
     * Sets up a component
     *
     * @param viewId    View id to set on component view
     * @param component Java object of component we are setting up
     * @return true if child fragment that needs content-values was added
     */
    protected boolean setupComponent(int viewId, ConfigRESTComponent component) {
        // Width and height are computed before x and y because each position value is derived with
        // its matching size. The canvas view gets viewId and goes into the shared container. The
        // component's fragment arguments get the page's content values, URL args and page id
        // before PageUtilities loads the fragment into the container.
        DebugLog.method(7,
                component);
        // determine width, height, x, and y
        int width = PageUtilities.getComponentWidth(component.componentTheme.width);
        int height = PageUtilities.getComponentHeight(component.componentTheme.height);
        int x = PageUtilities.getComponentPositionValue(component.componentTheme.positionX, width);
        int y = PageUtilities.getComponentPositionValue(component.componentTheme.positionY, height);
        // Falls back to getActivity() when mSmartActivity is not set.
        View canvasView = (null != mSmartActivity
                ? CanvasViewFactory.getView(mSmartActivity, x,
                        y, width, height)
                : CanvasViewFactory.getView(getActivity(), x,
                        y, width, height)).getView();
        // set id
        canvasView.setId(viewId);
        // add to component container

        mComponentContainerView.addView(canvasView);
        // pass into factory to get component
        Component viewComponent = ComponentFactory.getComponent(component);

        if (viewComponent != null) {
            // An existing argument bundle is reused, so its other keys survive and only these
            // three keys are overwritten.
            Bundle args = viewComponent.getFragment().getArguments();
            if (null == args) {
                args = new Bundle();
                viewComponent.getFragment().setArguments(args);
            }
            args.putParcelable("content_values", mContentValues);
            args.putParcelable("url_args", mConfigDataRequestUrlArgs);
            args.putString("loaded_page_id", mPageConfiguration.pageId);
        }

        // add component to list
        if (null != viewComponent) {
            mComponents.add(viewComponent);
        }

        // Called even when the factory returned no component; this result is what loadComponents
        // hands back.
        return PageUtilities.loadComponentFragment(getActivity(),
                mComponentContainerView.getId(), viewComponent, component);
    }

    /**
     * Loop through component list and set them up based on provided data
     */
    protected boolean loadComponents() {
        // Components are laid out only when the configuration is loaded and has a non-empty
        // component array. Otherwise nothing is added, but the spinner is still stopped.
        DebugLog.method(7);
        boolean bRet = false;
        ConfigRESTComponent[] children = null;

        // ensure configuration is properly loaded
        if ((mPageConfiguration != null) && (mPageConfiguration.isLoaded())
                && (mPageConfiguration.configDataPage != null)
                && (mPageConfiguration.configDataPage.pageObj != null)
                && mPageConfiguration.configDataPage.pageObj.componentArr != null
                && mPageConfiguration.configDataPage.pageObj.componentArr.length > 0) {
            // get components and props
            mComponents.clear();
            // The list is cleared first so a repeated load does not keep stale components
            // alongside new ones.
            children = mPageConfiguration.configDataPage.pageObj.componentArr;
            // loop through all children components
            int componentId = 1;
            for (ConfigRESTComponent component : children) {
                // View ids start at 1 in array order; three components get ids 1, 2 and 3. bRet
                // keeps only the last component's result, so results true then false give false.
                bRet = setupComponent(componentId, component);
                componentId++;
            }
        }

        // done loading, stop
        stopLoading();

        return bRet;

    }

    /**
     * Hook for clearing components; only logs here
     */
    protected void clearComponents() {
        // Called from onDestroyView; subclasses override to remove their components.
        DebugLog.method(7);
    }

    /**
     * Start loading begin
     */
    protected void startLoading() {
        // Called from onCreateLoader whenever a loader is created; paired with stopLoading in
        // loadComponents, showError, onLoadFinished and onLoaderReset.
        if (null != mSmartActivity) {
            mSmartActivity.showProgressSpinner();
        }
    }

    /**
     * Stop loading
     */
    protected void stopLoading() {
        // Safe to call repeatedly; it only asks the activity to hide its spinner.
        if (null != mSmartActivity) {
            mSmartActivity.hideProgressSpinner();
        }
    }

    /**
     * Display error message
     *
     * @param error
     */
    protected void showError(String error) {
        // stop loading
        stopLoading();
        // display error
        AppUtility.showError(getActivity(), error);
    }


    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Only id 0 yields a loader, a PageConfigurationLoader over the current configuration;
        // other ids return null and show no spinner.
        DebugLog.method(5,
                id, args);
        Loader<Object> loader = null;
        if (0 == id) {
            // page configuration
            loader = new PageConfigurationLoader(getActivity(),
                    mPageConfiguration);
        }
        if (null != loader) {
            startLoading();
        }
        DebugLog.method(6,
                loader);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        DebugLog.method(7,
                loader, data);
        if (null != loader) {
            // For id 0 a PageConfiguration result replaces the current one, and component loading
            // is queued on the handler. Because of that queueing, the button handler receives the
            // page object in this same callback, before components are built. Any other result
            // queues MSG_LOAD_ERROR, whose showError stops the spinner.
            int id = loader.getId();
            switch (id) {
                case 0:
                    // page configuration
                    if (data instanceof PageConfiguration) {
                        // store configuration
                        mPageConfiguration = (PageConfiguration) data;
                        // post empty message which will load components
                        mLoaderHandler.sendEmptyMessage(MSG_LOAD_COMPONENTS);
                        // set page object on button handler

                        if (PageUtilities.getConfigRESTPageObj(mPageConfiguration) != null) {
                            // Read straight from configDataPage after the utility confirmed a page
                            // object exists.
                            ConfigRESTPageObj pageObj = mPageConfiguration.configDataPage.pageObj;
                            mButtonHandler.setPageConfig(pageObj);
                        }
                    } else {
                        // post loading error
                        mLoaderHandler.sendEmptyMessage(MSG_LOAD_ERROR);
                    }
                    break;
                default:
                    // non-page configuration, stop
                    stopLoading();
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        // The error is shown only when the reset loader is the started page-configuration loader;
        // any other reset just stops the spinner.
        DebugLog.method(7,
                loader);
        // stop loading
        stopLoading();
        if (null != loader) {
            if ((loader.isStarted()) && (loader.getId() == 0)) {
                // page configuration
                showError("Page Loading Error");
            }
        }
    }

    private String getSenderId() {
        // Falls back to "PAGE" when there is no configuration; otherwise the page id is the sender
        // id on ComponentEvents.
        String id = "PAGE";
        if (null != mPageConfiguration) {
            id = mPageConfiguration.pageId;
        }
        return id;
    }

    private Component getComponent(String id) {
        // Matching ignores case and scans the whole list, so with duplicate ids the last match
        // wins; an empty id returns null.
        Component component = null;
        if ((!TextUtils.isEmpty(id) && (null != mComponents))) {
            for (Component comp : mComponents) {
                if ((null != comp)
                        && (id.equalsIgnoreCase(comp.getComponentId()))) {
                    component = comp;
                }
            }
        }
        return component;
    }

    protected void logViewAnalytics(ConfigRESTPageObj pageObj) {
        // Only runs when analytics tracking is on. The module comes from analyticsTracker, the
        // submodule is the first configured component's type, and the item is the page id.
        if (mTrackAnalytics) {
            String module = analyticsTracker();
            String submodule = (pageObj != null ? pageObj.componentArr[0].componentType : null);
            String item = mPageConfiguration.pageId;
            if ((null != mSmartActivity) && (!TextUtils.isEmpty(module))
                    && (!TextUtils.isEmpty(submodule))
                    && (!TextUtils.isEmpty(item))) {
            }
        }
    }

    @Override
    protected void logAnalytics() {
        // Tracked under the fixed module name "Pages" with this page's id as the item.
        if (mTrackAnalytics) {
            AnalyticsTrackService.trackModule(mSmartActivity, "Pages",
                    mPageConfiguration.pageId);
        }
    }

    /**
     * Local handler
     */
    private final static int MSG_LOAD_COMPONENTS = 0;
    /**
     * Message codes handled by LoaderHandler; onLoadFinished and onEventMainThread post them as
     * empty messages.
     */
    private final static int MSG_LOAD_ERROR = 1;
    private final static int MSG_CLEAR_BACKSTACK = 2;

    /**
     * Created in a field initializer, so it is bound to the Looper of the thread that constructs
     * the fragment, and its work runs on that thread.
     */
    private class LoaderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            DebugLog.method(7, msg);
            // Drops other pending messages with the same code, so two queued MSG_CLEAR_BACKSTACK
            // messages cause only one pop.
            removeMessages(msg.what);
            switch (msg.what) {
                case MSG_LOAD_COMPONENTS:
                    // Components are built before setupMenu so the menu reflects the configuration
                    // that was just loaded.
                    loadComponents();
                    // setup page menu
                    setupMenu();
                    break;
                case MSG_LOAD_ERROR:
                    showError("Error Loading Configuration");
                    break;
                case MSG_CLEAR_BACKSTACK:
                    // Pops immediately through the activity; nothing happens when the activity
                    // reference is not set.
                    if (mSmartActivity != null)
                        mSmartActivity.smartPopBackStackImmediate(true);
                    break;
                default:
                    break;
            }
        }

    }

}
