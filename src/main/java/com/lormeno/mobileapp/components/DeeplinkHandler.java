package com.lormeno.mobileapp.components;

import android.net.Uri;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Opens a deep link handed on by a module or a push message: an app block link loads the module
 * with that mboId, a web link opens the browser, anything else shows the invalid link toast.
 */
public class DeeplinkHandler {

    private SmartModuleActivity mSmartActivity;
    private Uri mDeeplinkUri;

    public DeeplinkHandler(SmartModuleActivity smartActivity, Uri deeplinkUri) {
        mSmartActivity = smartActivity;
        mDeeplinkUri = deeplinkUri;
    }

    /**
     * Returns whether the link was opened.
     */
    public boolean handleDeeplink() {
        DebugLog.method(7, mDeeplinkUri);
        return mSmartActivity.launchDeepLinkUri(mDeeplinkUri);
    }
}
