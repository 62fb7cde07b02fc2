/*
 * Turns page menu and navigation-button actions into EventBus posts or module launches in the
 * owning SmartModuleActivity. Delete, save, reset and refresh each post a ComponentEvent with a
 * fixed type. Search and input-screen buttons look up the CLICK/GOTO action. Those whose action
 * carries HTTP request args for a component on this page first post a component request and wait
 * for the reply in onEvent; the rest post a PageEvent directly. Calendar and sharing actions read
 * mapped values from the first view's canvas, request a runtime permission through RxPermissions
 * and launch the matching module once it is granted. Page config and content values come from the
 * second constructor or the setters and must be in place before these actions run.
 */
package com.lormeno.mobileapp.pages.menu;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartNavigationView;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.framework.events.PageEvent;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.components.jumio.JumioManager;
import com.lormeno.mobileapp.config_data.page_config_data.RESTAddToCalendarData;
import com.lormeno.mobileapp.config_data.page_config_data.RESTSharableFieldsData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAddToCalendar;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPageObj;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTSharableFields;
import com.lormeno.mobileapp.modules.activitylauncher.activities.AddToCalendarModule;
import com.lormeno.mobileapp.modules.activitylauncher.activities.sharemodule.SharingModule;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Subscriber;

public class PageButtonHandler extends FlexButtonHandler
{
  /**
   * Used as the sender id on posted events. It is also the componentId that a reply must carry for
   * onEvent to accept it.
   */
  public static final String MESSAGE_ID = "PageButtonHandler";
  protected ContentValues mPageContentValues;
  /**
   * Written by sendEvent and read later by goToPage, including the delayed call from onEvent. A
   * newer click therefore replaces the action that a pending reply will use.
   */
  protected ConfigRESTAction mConfigRESTAction;
  /**
   * The default, process-wide bus, so every subscriber registered on it sees these posts.
   */
  protected EventBus mEventBus = EventBus.getDefault();
  private ConfigRESTPageObj mPageConfig;
  /**
   * Kept as fields because the permission callback in launchSharingAction reads them after the
   * request returns; a second share started before then replaces them.
   */
  private Bundle mSharingActionArgs;
  private RESTSharableFieldsData mSharableFieldsData;

  public PageButtonHandler(SmartModuleActivity smartModuleActivity )
  {
    // The superclass gets nulls here, and page config and content values stay null until the other
    // constructor or the setters provide them.
    super(smartModuleActivity, null, null, null);
  }

  /**
   * Constructor for menu action handler
   */
  public PageButtonHandler(SmartModuleActivity smartModuleActivity, ConfigRESTPageObj pageObj, ContentValues pageContentValues )
  {
    this(smartModuleActivity);

    mPageContentValues = pageContentValues;
    mPageConfig = pageObj;

  }

  public void setPageContentValues( ContentValues pageContentValues ) {
    mPageContentValues = pageContentValues;
  }

  public void setPageConfig( ConfigRESTPageObj pageConfig ) {
    mPageConfig = pageConfig;
  }

  ////////////////////////////////////////////////
  //////////////// menu actions //////////////////
  ////////////////////////////////////////////////
  @Override
  protected boolean handleDelete(int menuItemId)
  {
    // Posts a data-less ComponentEvent from MESSAGE_ID; subscribers tell delete, save, reset and
    // refresh apart only by the type number (4 here, then 5, 6 and 1 below). The method returns
    // true whether or not anyone is subscribed.
    ComponentEvent event = new ComponentEvent(MESSAGE_ID, 4, new ComponentEvent.ComponentEventData());
    mEventBus.post(event);
    return  true;
  }

  @Override
  protected boolean handleSave(int menuItemId)
  {
    ComponentEvent event = new ComponentEvent(MESSAGE_ID, 5, new ComponentEvent.ComponentEventData());
    mEventBus.post(event);
    return  true;
  }

  @Override
  protected boolean handleReset(int menuItemId)
  {
    ComponentEvent event = new ComponentEvent(MESSAGE_ID, 6, new ComponentEvent.ComponentEventData());
    mEventBus.post(event);
    return  true;
  }

  @Override
  protected boolean handleRefresh(int menuItemId)
  {
    ComponentEvent event = new ComponentEvent(MESSAGE_ID, 1, new ComponentEvent.ComponentEventData());
    mEventBus.post(event);
    return  true;
  }

  @Override
  protected  void handleSearch( ViewInterface buttonComponent)
  {
    // Search takes the same path as launchInputScreen but does not close the navigation view
    // first.
    sendEvent(buttonComponent);
  }

  //////////////////////////////////////////////////////////////
  //////////////// start RESTInputModule ///////////////////////
  //////////////////////////////////////////////////////////////
  @Override
  protected  void launchInputScreen( String moduleId, ViewInterface buttonComponent )
  {
    DebugLog.method(7, moduleId, buttonComponent);
    //close the navigation then send the event
    new SmartNavigationView(mSmartActivity).toggleVisibilityWhenNavigationViewVisible();
    sendEvent(buttonComponent);
  }

  private void sendEvent(ViewInterface buttonComponent)
  {
    // A given button supplies its own triggers; with a null button, the page's navigation-button
    // triggers are used instead.
    if( buttonComponent != null )
    {
      ConfigRESTActionTriggers configRESTActionTriggers = buttonComponent.getActionTriggers();
      DebugLog.d(configRESTActionTriggers);
      if( configRESTActionTriggers != null )
      {
        // Stored in the field for sendComponentEvent and goToPage. When no CLICK/GOTO action
        // exists, the field becomes null and nothing is posted.
        mConfigRESTAction = configRESTActionTriggers.getAction("CLICK", "GOTO");
        if( mConfigRESTAction != null )
        {
          //check if component has http request args so we can send event to componentEvent handler
          if( mConfigRESTAction.hasValidHttpRequestArgs() ) {
            sendComponentEvent();
          }else {
            // This direct path passes null content values, whereas the navigation-button path
            // below passes the page's content values.
            goToPage("", null, null);
          }
        }
      }
    }else{
      if( mPageConfig != null && mPageConfig.navigationView != null && mPageConfig.navigationView.navButton != null &&
          mPageConfig.navigationView.navButton.actionTriggers != null )
      {
        mConfigRESTAction = mPageConfig.navigationView.navButton.actionTriggers.getAction("CLICK", "GOTO");
        if( mConfigRESTAction != null ) {
          goToPage("", mPageContentValues, null);
        }
      }
    }
  }

  private void sendComponentEvent() {
    // Only the first request-args entry is used to choose the target component.
    String componentId = mConfigRESTAction.httpRequestArgs.argsArray[0].componentId; //we will need the id of component to send request to
    // Falls back to posting the PageEvent directly, with the page's content values, when the id is
    // empty or no component in the page config has it; no reply is awaited in that case.
    if( !TextUtils.isEmpty( componentId ) && hasComponentOnPage( componentId ) ) {
      // Registers before posting so onEvent can receive the reply. The isRegistered check avoids
      // EventBus's exception on registering the same subscriber twice.
      if( !mEventBus.isRegistered(this) ) {
        mEventBus.register(this);
      }
      ComponentEvent.ComponentEventData eventData = new ComponentEvent.ComponentEventData(componentId, mConfigRESTAction); //data passed along with this event
      // Type 3 is also the type onEvent matches when it picks up the reply.
      ComponentEvent componentEvent = new ComponentEvent(MESSAGE_ID, 3, eventData);
      mEventBus.post(componentEvent);
    }else {
      goToPage("", mPageContentValues, null);
    }
  }

  private boolean hasComponentOnPage( String componentId )
  {
    boolean hasComponent = false;
    // A linear scan that stops at the first match. It returns false when the config or its
    // component array is null, and components with empty ids are skipped.
    if( mPageConfig != null && mPageConfig.componentArr != null ) {
      ConfigRESTComponent[] componentArray = mPageConfig.componentArr;
      for( ConfigRESTComponent configRESTComponent : componentArray ) {
        if( !TextUtils.isEmpty( configRESTComponent.componentId ) && configRESTComponent.componentId.equals(componentId) ){
          hasComponent = true;
          break;
        }
      }
    }
    return hasComponent;
  }

  /**
   * Processes a menu item click with an empty module id
   *
   * @param item clicked menu item
   * @return result of the menu item handling
   */
  public boolean processMenuItemClick(MenuItem item)
  {
    // Passes an empty module id to the superclass handler.
    return super.processMenuItemClick(item, "");
  }

  private void goToPage(String componentId, ContentValues contentValues, ContentValues responseContentValues )
  {
    // Reads the action's id and HTTP args from mConfigRESTAction, so that field must be non-null
    // here; sendEvent and sendComponentEvent only call this after setting it.
    PageEvent.PageEventData pageEventData = new PageEvent.PageEventData(mConfigRESTAction.id, componentId, contentValues, responseContentValues, mConfigRESTAction.httpRequestArgs );
    // The PageEvent carries an empty sender id and type 0.
    PageEvent pageEvent = new PageEvent("", 0, pageEventData);
    mEventBus.post(pageEvent);
  }
  //////////////////////////////////////////////////////////////
  //////////////// end RESTInputModule ///////////////////////
  //////////////////////////////////////////////////////////////

  //////////////  start bus event /////////////
  public void onEvent(ComponentEvent componentEvent ) {
    DebugLog.method(7, componentEvent, AppUtility.getThreadInfo());
    if( componentEvent != null && componentEvent.getData()!=null ) {
      if( componentEvent.type == 3 &&
          MESSAGE_ID.equalsIgnoreCase(componentEvent.getData().componentId) ) {
        // Unregisters before navigating so each request leads to one PageEvent; sendComponentEvent
        // registers again on the next request.
        mEventBus.unregister(this);
        // The reply object is cast to ContentValues, so any other type in that slot throws
        // ClassCastException.
        ContentValues responseContentValues = (ContentValues)componentEvent.getData().object;
        goToPage(componentEvent.senderId, mPageContentValues, responseContentValues);
      }
    }
  }
  ///////////////  end bus event  ///////////////

  private CanvasViewInterface getCanvasViewInterface( List<View> viewList )
  {
    CanvasViewInterface canvasViewInterface = null;

    if( viewList != null ) {
      // Only the first view is checked. It is used if it is a CanvasViewInterface itself or a
      // ScrollView whose first child is one; otherwise the result is null.
      View listView = viewList.get(0);
      if( listView instanceof CanvasViewInterface) {
        canvasViewInterface = (CanvasViewInterface) listView;
      }else if( listView instanceof ScrollView ) {
        ScrollView scrollView = (ScrollView)listView;
        if( scrollView.getChildAt(0) instanceof  CanvasViewInterface) {
          canvasViewInterface = (CanvasViewInterface) scrollView.getChildAt(0);
        }
      }
    }

    return canvasViewInterface;
  }

  @Override
  protected void launchAddToCalendar(List<View> viewList)
  {
    CanvasViewInterface canvasViewInterface = getCanvasViewInterface(viewList);
    if( canvasViewInterface != null )
    {
      RESTHttpResponseFromJsonObject canvasListItemMapper = canvasViewInterface.getListItemMapper();
      if( canvasListItemMapper != null && canvasListItemMapper.mReadContentValues!=null)
      {
        // Yields data only when the page's first component has an addToCalendarConfig.
        final RESTAddToCalendarData addToCalendarData = resolveAddToCalendarDataMappings( canvasListItemMapper.mReadContentValues );
        if( addToCalendarData != null )
        {
          // The launch happens in onNext once the permission result arrives. A denial or an error
          // is only logged, and nothing is shown to the user.
          RxPermissions.getInstance(mSmartActivity).request("android.permission.WRITE_CALENDAR")
              .subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                  DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
                }

                @Override
                public void onNext(Boolean granted) {
                  if( granted ) {
                    doLaunchAddToCalendar( addToCalendarData );
                  }else {
                    DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                  }
                }
              });
        }
      }
    }
  }

  private void doLaunchAddToCalendar( RESTAddToCalendarData addToCalendarData )
  {
    Bundle moduleArgs = new Bundle();


    // The calendar fields are put under these keys for the module, with the title stored under
    // "name".
    moduleArgs.putString("datestart", addToCalendarData.mDateStart );
    moduleArgs.putString("dateend", addToCalendarData.mDateEnd );
    moduleArgs.putString("timestart", addToCalendarData.mTimeStart );
    moduleArgs.putString("timeend", addToCalendarData.mTimeEnd );
    moduleArgs.putString("name", addToCalendarData.mTitle  );
    AddToCalendarModule mAddToCalendarModule = new AddToCalendarModule();
    mAddToCalendarModule.setArguments(moduleArgs);
    mSmartActivity.launchModuleContainer( mAddToCalendarModule, true );
  }

  private RESTAddToCalendarData resolveAddToCalendarDataMappings( ContentValues contentValues )
  {
    RESTAddToCalendarData addToCalendarData = null;
    if( mPageConfig!=null && mPageConfig.componentArr != null && mPageConfig.componentArr.length  > 0 )
    {
      // Only the first component's calendar config is used, even when the page has several
      // components.
      ConfigRESTAddToCalendar addToCalendarConfig = mPageConfig.componentArr[0].addToCalendarConfig;
      if( addToCalendarConfig != null ) {
        addToCalendarData = new RESTAddToCalendarData( contentValues, addToCalendarConfig );
      }
    }
    return addToCalendarData;
  }

  @Override
  protected void launchSharingAction(List<View> viewList) {

    CanvasViewInterface canvasViewInterface = getCanvasViewInterface(viewList);
    if( canvasViewInterface != null )
    {
      RESTHttpResponseFromJsonObject canvasListItemMapper = canvasViewInterface.getListItemMapper();
      if( canvasListItemMapper != null && canvasListItemMapper.mReadContentValues!=null)
      {
        // Stored in a field because the permission callback below reads it after the request
        // returns.
        mSharableFieldsData = resolveSharableFieldsDataMappings( mPageConfig, canvasListItemMapper.mReadContentValues );

        if( mSharableFieldsData != null )
        {
          mSharingActionArgs = new Bundle();
          mSharingActionArgs.putString( "caption", mSharableFieldsData.mCaption  );
          mSharingActionArgs.putString("description", mSharableFieldsData.mDescription );
          mSharingActionArgs.putString("link", mSharableFieldsData.mLink );
          mSharingActionArgs.putString( "name", mSharableFieldsData.mTitle  );
          RxPermissions.getInstance(mSmartActivity).request("android.permission.WRITE_EXTERNAL_STORAGE")
              .subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                  DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
                }

                @Override
                public void onNext(Boolean granted) {
                  if( granted ) {
                    // The image is added only after permission is granted and only if it is
                    // non-empty; the other four keys are already set.
                    if( !TextUtils.isEmpty( mSharableFieldsData.mImage ) ) {
                      mSharingActionArgs.putString( "image", mSharableFieldsData.mImage  );
                    }
                    SharingModule mSharingModule = new SharingModule();
                    mSharingModule.setArguments(mSharingActionArgs);
                    mSmartActivity.launchModuleContainer(mSharingModule, true);
                  }else {
                    DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
					// Unlike the calendar path, a denial here also shows a toast to the user.
					PermissionUtils.toastPermissionNotGranted(mSmartActivity);
                  }
                }
              });
        }
      }
    }
  }

  private RESTSharableFieldsData resolveSharableFieldsDataMappings( ConfigRESTPageObj pageConfig, ContentValues contentValues )
  {
    RESTSharableFieldsData sharableFieldsData = null;
    if( pageConfig!=null && pageConfig.componentArr != null && pageConfig.componentArr.length  > 0 )
    {
      // As with the calendar mapping, only the first component's config is used.
      ConfigRESTSharableFields sharableFieldsConfig = pageConfig.componentArr[0].sharableFieldsConfig;
      if( sharableFieldsConfig != null ) {
        sharableFieldsData = new RESTSharableFieldsData( contentValues, sharableFieldsConfig );
      }
    }
    return sharableFieldsData;
  }

  @Override
  protected void launchJumioFastFill() {
    DebugLog.d();
    // Starts the flow by posting a bus event through a static call, with MESSAGE_ID as the sender.
    JumioManager.postBusEventToStartJumio(PageButtonHandler.MESSAGE_ID);
  }
}
