/*
 * Receives Firebase Cloud Messaging tokens and push messages and turns each message into a
 * notification, plus an in-app alert when the app is in the foreground. A new token is saved to
 * preferences and the device is registered again with the back office. Each incoming message has
 * its sender written into its own data map, which also marks it as already handled. processMessage
 * then sorts it by the keys in its data payload and pulls out title, text, deep link and badge.
 * Finally it posts presentMessage to the main thread through the shared main-looper handler.
 */
package com.lormeno.mobileapp.services.fcm

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lormeno.mobileapp.AppLifecycleManager
import com.lormeno.mobileapp.SmartApplication
import com.lormeno.mobileapp.components.SmartNotification
import com.lormeno.mobileapp.dialogs.GcmReceivedAlert
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs
import com.lormeno.mobileapp.utilities.NotificationUtility
import com.lormeno.mobileapp.utilities.UriUtils
import com.lormeno.mobileapp.utilities.debug.DebugLog
import org.json.JSONObject

class MessagingService : FirebaseMessagingService() {
    /**
     * Bound to the main looper, so runnables posted from the messaging callback run on the UI
     * thread, where presentMessage builds alerts against the active activity.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        // Milliseconds to wait before removing a notification that was posted while the app was in
        // the foreground.
        const val NOTIFICATION_DELAY = 1000L

        @JvmStatic
        fun registerToken(context: Context, token: String?) {
            DebugLog.d("FCM_TOKEN = $token")
            AppConfigDataPrefs.getInstance(context).saveGcmToken(token)
            SmartApplication.sAppCredentials.registerDeviceToMCDBackOffice(true)
        }
    }

    enum class Sender {
        UNKNOWN, TALLATRA, GIMBAL
    }

    /**
     * Data-payload keys; SENDER_ID is the key this service itself writes in onMessageReceived.
     */
    enum class TallaTra(val value: String) {
        SENDER_ID("com.tallatra.gcm_from"),
        MESSAGE("Message"),
        BADGE("Badge")
    }

    /**
     * Data-payload keys; a message counts as this sender only when TL, DESC and NT are present and
     * NT equals VALUE's string.
     */
    enum class Gimbal(val value: String) {
        VALUE("IC"),
        NT("NT"),
        TL("TL"),
        DESC("DESC"),
        COMM("COMM"),
        URL("URL")
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        registerToken(this, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage?.let {
            // Only handle messages not yet tagged with their sender
            if (remoteMessage.data?.containsKey(TallaTra.SENDER_ID.value) != true) {
                // Stores the message's from value under the key checked above, so the same data
                // map passed in again is skipped.
                remoteMessage.data?.put(TallaTra.SENDER_ID.value, it.from)
                processMessage(remoteMessage)
            }
        }
    }

    private fun processMessage(message: RemoteMessage) {
        message.data?.let { dataMap ->
            val from = message.from ?: ""
            val sender = determineSender(from, message.data)
            val appName = SmartApplication.getAppName() ?: ""
            var deepLink: String? = null
            var title = ""
            var text = ""
            var badge: String? = null
            DebugLog.d("Notification source $sender | $dataMap | ${message.notification}")

            when (sender) {
                Sender.TALLATRA,
                Sender.UNKNOWN,
                -> {
                    DebugLog.d("Notification source $sender | $dataMap | ${message.notification}")
                    title = appName
                    // Missing or empty Message text falls back to the notification body, then to
                    // an empty string.
                    text = dataMap[TallaTra.MESSAGE.value] ?: ""
                    // Badge becomes an empty string here when absent, whereas the GIMBAL branch
                    // leaves it null.
                    badge = dataMap[TallaTra.BADGE.value] ?: ""

                    if (text == "") {
                        text = message.notification?.body ?: ""
                    }

                    // When the whole text is a valid deep-link URL, it serves as both the shown
                    // text and the link.
                    if (UriUtils.isValidDeeplinkUrl(text)) {
                        deepLink = text
                    }
                }
                Sender.GIMBAL -> {
                    // Title comes from TL and falls back to the app name; description from DESC.
                    title = dataMap[Gimbal.TL.value] ?: appName
                    text = dataMap[Gimbal.DESC.value] ?: ""
                    // COMM holds a JSON string whose URL field is the link; malformed JSON or a
                    // missing URL throws, is logged, and leaves deepLink null.
                    try {
                        dataMap[Gimbal.COMM.value]?.let {
                            deepLink = JSONObject(it).getString(
                                Gimbal.URL.value
                            ) ?: ""
                        }
                    } catch (ex: Exception) {
                        DebugLog.ex(ex)
                    }
                }
            }
            DebugLog.d("title = $title", "message = $text", "badge = $badge", "deeplink = $deepLink", "foreground = ${AppLifecycleManager.getInstance().isInForeground}")
            runOnUiThread { presentMessage(title, text, deepLink, badge) }
        }
    }

    private fun getAppConfigGcmSenderId(): String? {
        return AppConfigDataPrefs
            .getInstance(this)
            .getAppConfigDataFromPrefs().applicationConfigData
            .configData
            .gcmSenderId
    }

    /**
     * In the foreground, the notification is sent with false, cancelled after NOTIFICATION_DELAY
     * unless its id is 0, and an alert carrying that id is shown. In the background, it is sent
     * with true and stays.
     */
    internal fun presentMessage(title: String, message: String, deepLink: String?, badge: String?) {
        val notification = SmartNotification(this)
        val lifeCycle = AppLifecycleManager.getInstance()
        val notificationId: Int

        if (lifeCycle.isInForeground) {
            notificationId = notification.sendNotification(title, message, deepLink, badge, false)

            if (notificationId != 0) {
                cancelNotification(notificationId)
            }

            // With no active activity, no alert appears, but the notification is still cancelled.
            lifeCycle.activeActivity?.let {
                val alert = GcmReceivedAlert(it, title, message, deepLink, notificationId)
                alert.showAlert(false)
            }
        } else {
            notificationId = notification.sendNotification(title, message, deepLink, badge, true)
        }
        DebugLog.d("Sent notification = $notificationId")
    }

    /**
     * GIMBAL is checked first; otherwise a Message key gives TALLATRA, and anything else is
     * UNKNOWN. For example {NT:"IC", TL, DESC} is GIMBAL, {Message:"Hi"} is TALLATRA and
     * {Badge:"3"} is UNKNOWN, which processMessage handles like TALLATRA.
     */
    private fun determineSender(from: String, map: Map<String, String>): Sender {
        var sender = Sender.UNKNOWN
        val isGimbal = isGimbalInstantPush(from, map)

        if (isGimbal) {
            sender = Sender.GIMBAL
        } else if (map.containsKey(TallaTra.MESSAGE.value) && map.containsKey(TallaTra.MESSAGE.value)) {
            sender = Sender.TALLATRA
        }
        return sender
    }

    private fun isGimbalInstantPush(from: String, map: Map<String, String>): Boolean {
        val gcmSenderId = getAppConfigGcmSenderId()
        val isGimbalPush = map.containsKey(Gimbal.TL.value) &&
            map.containsKey(Gimbal.DESC.value) &&
            map.containsKey(Gimbal.NT.value) &&
            Gimbal.VALUE.value == map[Gimbal.NT.value]
        DebugLog.d(
            "from=$from",
            "gcmSenderId=$gcmSenderId",
            "isGimbalPush=$isGimbalPush"
        )
        return isGimbalPush
    }

    private fun cancelNotification(
        notificationId: Int,
        delay: Long = NOTIFICATION_DELAY
    ) {
        // Handler() takes the current thread's looper; presentMessage runs from the main-looper
        // handler, so the cancel runs on the main thread.
        Handler().postDelayed({
            NotificationUtility.cancelNotification(this@MessagingService, notificationId)
        }, delay)
    }

    private fun runOnUiThread(runnable: Runnable) {
        handler.post(runnable)
    }

}
