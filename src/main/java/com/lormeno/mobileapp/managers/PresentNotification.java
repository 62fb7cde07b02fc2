/*
 * Base for push presenters: keeps one Activity, shared by all instances through a static field,
 * shows an in-app alert on it, and cancels a posted notification one second later through a
 * main-looper handler. Subclasses pass their Context to the constructor and call the protected
 * helpers.
 */
package com.lormeno.mobileapp.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lormeno.mobileapp.dialogs.GcmReceivedAlert;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.NotificationUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class PresentNotification {
    /**
     * Set through setActivity and shared by every instance; the alert is built on whatever
     * activity it holds at that moment.
     */
    protected static Activity sActivity;
    protected Context mContext;

    public static Activity getActivity() {
        return sActivity;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    private static final String KEY_GIMBAL_NOTIFY_ID = "key_gimbal_notifiy_id";
    private static final int HANDLE_WHAT_CANCEL_NOTIFY = 0;
    private static final long GIMBAL_CANCEL_PUSH_NOTIFY_MILLIS = 1000;

    Handler mNotifyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLE_WHAT_CANCEL_NOTIFY) {
                Bundle b = msg.getData();
                int notifyId = b.getInt(KEY_GIMBAL_NOTIFY_ID);
                NotificationUtility.cancelNotification(mContext, notifyId);
            }
        }
    };

    /**
     * True only when an activity has been set and the app reports itself in the foreground.
     */
    protected static boolean isActivityInForeground() {
        return (sActivity != null && AppUtility.isAppInForeground());
    }

    public PresentNotification(Context ctx) {
        mContext = ctx;
    }

    protected void showNotificationAlert(String title, String desc, String deeplink, int notifyId) {
        DebugLog.d("title=" + title, "notifyId=" + notifyId);
        GcmReceivedAlert al = new GcmReceivedAlert(sActivity, title, desc, deeplink, notifyId);
        al.showAlert(false);
    }

    /**
     * Packs the id into a what=0 message; after 1000 ms the handler above reads it back and
     * cancels that notification.
     */
    protected void delayCancelNotification(int notifyId) {
        Bundle b = new Bundle();
        b.putInt(KEY_GIMBAL_NOTIFY_ID, notifyId);
        Message msg = new Message();
        msg.setData(b);
        msg.what = HANDLE_WHAT_CANCEL_NOTIFY;
        mNotifyHandler.sendMessageDelayed(msg, GIMBAL_CANCEL_PUSH_NOTIFY_MILLIS);
    }
}
