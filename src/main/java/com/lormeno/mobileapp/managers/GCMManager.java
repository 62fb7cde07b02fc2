/*
 * Receives push payloads, works out from the bundle's keys which of three senders (TallaTra,
 * Cellforce, Gimbal) sent each one, and turns TallaTra and Cellforce payloads into a system
 * notification. When an activity is in the foreground it also shows an in-app alert.
 * processReceivedMessage tags the bundle with the sender and posts it to a main-looper handler.
 * That handler's handleMessage calls determineGcmFrom and then presentGcmMessage, which uses the
 * foreground check, alert and delayed-cancel helpers inherited from PresentNotification. The push
 * token is kept in AppConfigDataPrefs, so isGcmRegistered turns true once onGcmServerRegistered
 * has saved a non-empty token.
 */
package com.lormeno.mobileapp.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.SmartNotification;
import com.lormeno.mobileapp.components.cellforce.CellforceManager;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationConfigData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Singleton that routes incoming push bundles to TallaTra, Cellforce or Gimbal handling and
 * manages the stored push token. getInstance keeps the first Context it is given.
 */
public class GCMManager extends PresentNotification {

    /**
     * Key that processReceivedMessage adds to each bundle to carry the sender passed to it;
     * handleMessage reads it back as key.
     */
    public static final String KEY_MOBILE_SMITH_GCM_FROM = "com.tallatra.gcm_from";
    public static final String KEY_MOBILE_SMITH_NOTIFY_BADGE = "Badge";
    public static final String KEY_MOBILE_SMITH_NOTIFY_MSG = "Message";

    /**
     * A bundle counts as a Gimbal instant push only when it has TL and DESC and its NT value
     * equals IC exactly.
     */
    public static final String KEY_GIMBAL_NOTIF_NT = "NT";
    public static final String VALUE_GIMBAL_NOTIF_NT = "IC";
    public static final String KEY_GIMBAL_NOTIF_TL = "TL";
    public static final String KEY_GIMBAL_NOTIF_DESC = "DESC";
    public static final String KEY_GIMBAL_NOTIF_URL = "URL";

    public static final String KEY_FROM_CELLFORCE = "sender";
    public static final String VALUE_FROM_CELLFORCE = "cellforce";
    public static final String KEY_CELLFORCE_NOTIF_TITLE = "title";
    public static final String KEY_CELLFORCE_NOTIF_DESC = "description";
    public static final String KEY_CELLFORCE_NOTIF_URL = "url";

    /**
     * Source codes returned by determineGcmFrom and switched on in handleMessage.
     */
    public static final int MSG_FROM_UNKNOWN = 0;
    public static final int MSG_FROM_TALLATRA = 1;
    public static final int MSG_FROM_CELLFORCE = 2;
    public static final int MSG_FROM_GIMBAL = 3;

    private static GCMManager self;

    public static GCMManager getInstance(Context ctx) {
        if (self == null) {
            self = new GCMManager(ctx);
        }
        return self;
    }

    private GCMManager(Context ctx) {
        super(ctx);
    }

    /**
     * Bound to the main looper, so payload handling, Toasts and notification display run on the
     * main thread whatever thread calls processReceivedMessage.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();

            int gcmFrom;
            String key = b.getString(KEY_MOBILE_SMITH_GCM_FROM);
            String title = null;
            String desc = null;
            String deeplink = null;
            String mcdBadge = null;

            // Example: a bundle with sender=cellforce and a non-empty url becomes
            // MSG_FROM_CELLFORCE and takes the deep-link branch below; the same bundle without url
            // falls through to the final else.
            gcmFrom = determineGcmFrom(key, b);
            DebugLog.d("gcmFrom=" + gcmFrom);

            if (gcmFrom == MSG_FROM_UNKNOWN) {
                DebugLog.d("Notification source unknown");

            } else if (gcmFrom == MSG_FROM_GIMBAL) {
                title = b.getString(KEY_GIMBAL_NOTIF_TL);
                desc = b.getString(KEY_GIMBAL_NOTIF_DESC);

                DebugLog.d("Gimbal gcm received: from=" + key + ", title=" + title + ", desc=" + desc);
            } else if ((gcmFrom == MSG_FROM_CELLFORCE) && AppUtility.isValidString(b.getString(KEY_CELLFORCE_NOTIF_URL))) {
                DebugLog.d("Message from Cellforce with deeplink");

                title = b.getString(KEY_CELLFORCE_NOTIF_TITLE);
                desc = b.getString(KEY_CELLFORCE_NOTIF_DESC);
                deeplink = b.getString(KEY_CELLFORCE_NOTIF_URL);

                // With neither title nor description nothing is shown at all; a link that fails
                // the appblock check gives only a short Toast and no notification.
                if (AppUtility.isValidString(title) || AppUtility.isValidString(desc)) {
                    if (UriUtils.isValidAppblockUrl(deeplink)) {
                        presentGcmMessage(title, desc, deeplink, null);
                    } else {
                        Toast.makeText(mContext, R.string.Invalid_deeplink, Toast.LENGTH_SHORT).show();
                    }
                }

            } else {

                // TallaTra pushes carry no title, so the app name is used instead. The badge is
                // passed through as the raw string.
                if (gcmFrom == MSG_FROM_TALLATRA) {
                    title = SmartApplication.getAppName();
                    desc = b.getString(KEY_MOBILE_SMITH_NOTIFY_MSG);
                    mcdBadge = b.getString(KEY_MOBILE_SMITH_NOTIFY_BADGE);

                    // The message text doubles as the deep link when it is a valid one
                    if (UriUtils.isValidDeeplinkUrl(desc)) {
                        deeplink = desc;
                    }
                    DebugLog.d("gcmFrom=MSG_FROM_TALLATRA",
                            "title=" + title, ", desc=" + desc,
                            "badge=" + mcdBadge, "foregd=" + AppUtility.isAppInForeground());
                    presentGcmMessage(title, desc, deeplink, mcdBadge);

                } else if (gcmFrom == MSG_FROM_CELLFORCE) {
                    DebugLog.d("gcmFrom=MSG_FROM_CELLFORCE");
                    // Reached only when url is missing or fails isValidString, so no deep link is
                    // passed on.
                    title = b.getString(KEY_CELLFORCE_NOTIF_TITLE);
                    desc = b.getString(KEY_CELLFORCE_NOTIF_DESC);
                    presentGcmMessage(title, desc, null, null);
                }
            }
        }
    };


    /**
     * Returns true only on ConnectionResult.SUCCESS; any other result shows a long Toast, with the
     * Play Services error text when the user can resolve the problem and the not-supported text
     * otherwise.
     */
    private boolean checkPlayServices() {
        boolean hasPlayService = false;

        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int result = gApi.isGooglePlayServicesAvailable(mContext);
        if (result == ConnectionResult.SUCCESS) {
            DebugLog.d("GooglePlayServices available: resultCode=" + result);
            hasPlayService = true;
        } else {
            int resId = R.string.GCM_not_supported;
            if (gApi.isUserResolvableError(result)) {
                resId = R.string.Google_Play_Services_error;
            }
            Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
            DebugLog.d("GooglePlayServices not available: resultCode=" + result, "err=" + (mContext == null ? "" : mContext.getString(resId)));
        }

        return hasPlayService;
    }

    /**
     * A stored non-empty token counts as registered, so registerGcmServer and its Play Services
     * check and Toast are skipped.
     */
    public boolean registerGcmServerIfNotRegistered() {
        boolean gcmOk = false;

        if (!isGcmRegistered()) {
            gcmOk = registerGcmServer();
        } else {
            gcmOk = true;
        }
        return gcmOk;
    }

    /**
     * Returns true only when the app config holds a non-empty sender id and Play Services are
     * available; checkPlayServices runs even when the id is missing, so its Toast can still
     * appear.
     */
    public boolean registerGcmServer() {
        boolean gcmOk = false;
        String gcmSenderId = getAppConfigGcmSenderId();
        boolean playService = checkPlayServices();

        DebugLog.d("gcmSenderId=" + gcmSenderId, "playService=" + playService);

        if (!TextUtils.isEmpty(gcmSenderId) && playService) {
            gcmOk = true;
        }

        return gcmOk;
    }

    /**
     * Stores the token first, then asks the back office to register the device and, when Cellforce
     * is enabled and its manager exists, registers the device with Cellforce as well.
     */
    public void onGcmServerRegistered(String gcmToken) {
        DebugLog.d("GCM server regisitered, gcmToken=" + gcmToken);

        saveGcmToken(gcmToken);
        SmartApplication.sAppCredentials.registerDeviceToMCDBackOffice(true);

        if (SmartApplication.sAppCredentials.isCellforceEnabledInApp()) {
            CellforceManager cellforceManager = CellforceManager.getInstance();
            if (cellforceManager != null) {
                cellforceManager.registerDevice();
            } else {
                DebugLog.v("cellforceManager IS null");
            }
        }
    }

    private void gcmUnregistered() {}

    /**
     * Null and empty tokens both count as not registered.
     */
    public boolean isGcmRegistered() {
        return !TextUtils.isEmpty(getGcmToken());
    }

    public String getGcmToken() {
        return AppConfigDataPrefs.getInstance(mContext).getGcmToken();
    }

    public void saveGcmToken(String gcmToken) {
        AppConfigDataPrefs.getInstance(mContext).saveGcmToken(gcmToken);
    }

    /**
     * Walks config, applicationConfigData and configData in turn; a null at any level yields null,
     * which registerGcmServer treats as a missing sender id.
     */
    public String getAppConfigGcmSenderId() {
        String gcmSenderId = null;

        AndroidAppConfigJsonData config = AppConfigDataPrefs.getInstance(mContext).getAppConfigDataFromPrefs();

        if (config != null) {
            ConfigJsonApplicationData applicationData = config.applicationConfigData;
            if (applicationData != null) {
                ConfigJsonApplicationConfigData configData =applicationData.configData;
                if (configData != null) {
                    gcmSenderId = configData.gcmSenderId;
                }
            }
        }

        return gcmSenderId;
    }

    /**
     * A null bundle is replaced by an empty one, which determineGcmFrom classifies as
     * MSG_FROM_UNKNOWN.
     */
    public void processReceivedMessage(String from, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }

        // Bundles that already carry the gcm_from key are dropped without being posted; otherwise
        // the sender is stored under that key before the hand-off to the main thread.
        if (!data.containsKey(KEY_MOBILE_SMITH_GCM_FROM)) {
            data.putString(KEY_MOBILE_SMITH_GCM_FROM, from);

            Message msg = mUIHandler.obtainMessage();
            msg.setData(data);
            mUIHandler.sendMessage(msg);
        }
    }

    // Notification can be sent for all cases. If app in foreground, notification will be delayed canceled.
    private void presentGcmMessage(String title, String desc, String deeplink, String mcdBadge) {
        int notifyId = 0;
        SmartNotification smartNotification = new SmartNotification(mContext);

        // In the foreground the notification is sent with the last flag false, an id of zero skips
        // the delayed cancel, and the alert is built on the current activity; in the background it
        // is sent with the flag true and no alert.
        if (isActivityInForeground()) {
            notifyId = smartNotification.sendNotification(title, desc, deeplink, mcdBadge, false);
            if (notifyId != 0) {
                delayCancelNotification(notifyId);
            }

            showNotificationAlert(title, desc, deeplink, notifyId);

        } else {
            notifyId = smartNotification.sendNotification(title, desc, deeplink, mcdBadge, true);
        }

        DebugLog.d(
                "notifyId=" + notifyId,
                "title=" + title,
                "description=" + desc,
                "mcdBadge=" + mcdBadge,
                "deepLink=" + deeplink);
    }

    /**
     * The checks run in order, so a bundle whose sender is "cellforce" counts as Cellforce even if
     * it also has the Gimbal keys. TallaTra needs both Message and Badge. A null bundle gives
     * MSG_FROM_UNKNOWN.
     */
    public int determineGcmFrom(String from, Bundle data) {
        int gcmFrom = MSG_FROM_UNKNOWN;
        if (data != null) {
            if (data.containsKey(KEY_FROM_CELLFORCE) && VALUE_FROM_CELLFORCE.equals(data.getString(KEY_FROM_CELLFORCE))) {  // GCM from Cellforce
                gcmFrom = MSG_FROM_CELLFORCE;

            } else if (isGimbalInstantPush(from, data)) {
                gcmFrom = MSG_FROM_GIMBAL;

            } else if (data.containsKey(KEY_MOBILE_SMITH_NOTIFY_MSG) && data.containsKey(KEY_MOBILE_SMITH_NOTIFY_BADGE)) {  // From TallaTra with badge

                // Example: Message=hello with Badge=3 gives MSG_FROM_TALLATRA, while Message=hello
                // alone leaves MSG_FROM_UNKNOWN.
                gcmFrom = MSG_FROM_TALLATRA;
            }


        }
        return gcmFrom;
    }

    public boolean isGimbalInstantPush(String from, Bundle data) {
        String gcmSenderId = getAppConfigGcmSenderId();
        boolean isGimbalPush = false;

        // TL and DESC only need to be present, so keys mapped to null still qualify, while NT must
        // hold exactly IC.
        if (data.containsKey(KEY_GIMBAL_NOTIF_TL) && data.containsKey(KEY_GIMBAL_NOTIF_DESC) && data.containsKey(KEY_GIMBAL_NOTIF_NT) && VALUE_GIMBAL_NOTIF_NT.equals(data.getString(KEY_GIMBAL_NOTIF_NT))) {
            isGimbalPush = true;
        }

        DebugLog.d("from=" + from, "gcmSenderId=" + gcmSenderId, "isGimbalPush=" + isGimbalPush);

        return isGimbalPush;
    }

}
