/*
 * Forwards the app's analytics calls to Firebase Analytics. startSession obtains the
 * FirebaseAnalytics instance, and until that happens with a non-null context every log call is
 * dropped without error. All three logging methods funnel into sendEvent, which packs their
 * strings into a Bundle. startAnalytics only writes a debug log and endSession does nothing.
 */
package com.lormeno.mobileapp.utilities.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.lormeno.mobileapp.utilities.debug.DebugLog

class FirebaseAnalyticsProvider : AnalyticsProvider {
    companion object {
        const val PROVIDER_NAME = "Google"
    }

    /**
     * Null until startSession receives a non-null context; sendEvent skips everything while it is
     * null.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun startAnalytics(context: Context?, accountId: String?, channelId: String?) {
        DebugLog.method(7, context, accountId)
    }

    override fun startSession(context: Context?) {
        if (context != null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        }
    }

    override fun endSession(context: Context?) {
    }

    override fun logEvent(context: Context?, moduleName: String?, moduleType: String?, moduleId: String?, additionalInfo: String?) {
        DebugLog.method(7, context, moduleName, moduleType, moduleId, additionalInfo)
        // A null module name is logged under the title "AppBlock".
        sendEvent(moduleName ?: "AppBlock", moduleType, additionalInfo, "moduleId", moduleId)
    }

    override fun logEvent(context: Context?, eventTitle: String?, componentType: String?, componentId: String?) {
        sendEvent(eventTitle, componentType, componentId)
    }

    override fun logDataEvent(context: Context?, DataTitle: String?, componentType: String?, componentId: String?) {
        sendEvent(DataTitle, DataTitle, componentId, componentType)
    }

    /**
     * Puts type under "name" and id under the key extra_1, or under Param.VALUE when extra_1 is
     * null. It also adds a content type of "text", plus extra_2 under "dataType" when it is
     * non-null. For example, ("App Launch", "screen", "42") logs App_Launch with name=screen and
     * the VALUE key set to 42.
     */
    private fun sendEvent (title: String?, type: String?, id: String?, extra_1: String? = null, extra_2: String? = null) {
        firebaseAnalytics?.let {
            val bundle = Bundle()
            bundle.putString("name", type ?: "")
            bundle.putString(extra_1 ?: FirebaseAnalytics.Param.VALUE, id ?: "")
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text")
            extra_2?.let { value -> bundle.putString("dataType", value) }
            // A null title is logged as "Event"; spaces become underscores (Firebase takes letters,
            // digits and _ only: "App Launch" would be dropped).
            it.logEvent((title ?: "Event").replace(' ', '_'), bundle)
        }
    }
}
