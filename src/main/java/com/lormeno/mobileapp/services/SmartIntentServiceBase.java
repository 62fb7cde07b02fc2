package com.lormeno.mobileapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Base for the app's intent services. onHandleIntent stores the SERVICE_REQUEST extra in
 * mServiceRequest before passing the intent to doIntentServiceJob.
 */
public abstract class SmartIntentServiceBase extends IntentService
{
    //keys for intents data.
    public static final String SERVICE_REQUEST = "service_request";
    public static final String SERVICE_EXTRA1 = "service_extra1";
    public static final String SERVICE_EXTRA2 = "service_extra2";
    public static final String SERVICE_CONFIG_ID = "service_config_id";
    public static final String SERVICE_INTERVAL = "service_interval";
    public static final String SERVICE_RESULT = "service_result";
    public static final String SERVICE_DATA = "service_data";

    private static final String TAG = "SmartIntentServiceBase";

    protected SmartApplication mApplication = null;
    protected String mServiceRequest = null;

    /**
     * Constructor calls the base class with the current class name.
     */
    public SmartIntentServiceBase()
    {
        // IntentService uses this name for its worker thread, and every subclass shares the same
        // TAG.
        super(TAG);
    }

    @Override
    public void onCreate()
    {
        DebugLog.method(7);

        super.onCreate();

        // The application object must be a SmartApplication, or this cast throws
        // ClassCastException.
        mApplication = ((SmartApplication) getApplication());
    }

    @Override
    public void onDestroy()
    {
        DebugLog.method(7);

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Overwritten for each intent. IntentService handles intents one at a time, so this holds
        // the request of the current intent. It is null when the extra is missing.
        mServiceRequest = intent.getStringExtra(SERVICE_REQUEST);

        doIntentServiceJob(intent);
    }

    /**
     * Send local broadcast to the remote listener.
     *
     * @param request    the appLevelAction for the request.
     * @param result     a simple string representing a result of the request.
     * @param configId   the configuration ID for the given module. Can be null for internal modules.
     * @param makeUnique defines if this message needs to be unique for the module.
     */
    protected void sendLocalBroadcast(String request, String result, String configId, boolean makeUnique)
    {
        String intentMsg = request;

        // A joined action makes the broadcast module-specific. For example, request "sync" with
        // configId "42" is sent as "sync42". An invalid configId leaves the action as the bare
        // request.
        if (AppUtility.isValidString(configId) && makeUnique)
        {
            intentMsg += configId;
        }

        Intent intent = new Intent(intentMsg);
        intent.putExtra(SERVICE_REQUEST, request);

        if (result != null)
        {
            intent.putExtra(SERVICE_RESULT, result);
        }

        // Put even when configId is null.
        intent.putExtra(SERVICE_CONFIG_ID, configId);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent); //make sure it's local to mobileSMART app.
    }

    /**
     * Request to complete every service job must be implemented.
     *
     * @param intent - intent if a client has one.
     */
    protected abstract void doIntentServiceJob(Intent intent);
}
