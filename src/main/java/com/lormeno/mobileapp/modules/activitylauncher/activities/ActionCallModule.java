/*
 * Opens the phone dialer for a tel URI taken from the TEL_URI argument, or from the module
 * config's phone number when that argument is missing. On devices that report telephony, the
 * CALL_PHONE permission is requested through RxPermissions and the subscriber does the rest: if
 * granted, it starts an ACTION_DIAL activity with the trimmed URI; if refused, it sends a back key
 * to the host activity when the fragment back stack has entries. Returned data is ignored, and
 * devices without telephony get neither a prompt nor a launch.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public class ActionCallModule extends SmartModuleActivityLauncherBase {

    public static final String TEL_URI = "telURI";
    /**
     * Kept in a field because the permission callback reads it later, after doActivity has already
     * returned.
     */
    private String mTelUri;

    @Override
    protected void activityReturnedData(Intent data) {
        // No data to handle
    }

    @Override
    protected void doActivity() {
        Bundle bundle = new Bundle();
        // Wraps the configured number in a bundle so both entry points share the bundle overload.
        bundle.putString( TEL_URI, this.mModuleConfigData.phoneNumber );
        doActivity( bundle );

    }

    @Override
    protected void doActivity(Bundle data) {
        if (null != data) {
            mTelUri = data.getString( TEL_URI );
            // A bundle without TEL_URI is refilled from the module config through the no-arg
            // overload.
            if (null == mTelUri) {
                doActivity();
                return;
            }
            // Without telephony nothing is requested or started, and the module stays as it is.
            if (AppUtility.hasTelephony(mSmartActivity)) {
                DebugLog.d("Check pemission: Manifest.permission.CALL_PHONE");
                RxPermissions.getInstance(mSmartActivity).request(android.Manifest.permission.CALL_PHONE)
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
                            }

                            @Override
                            public void onNext(Boolean isPermissionGranted) {
                                // Trimming removes whitespace around the stored value before
                                // parsing, so " tel:123 " is dialled as "tel:123".
                                if (isPermissionGranted) {                                    
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse(mTelUri.trim()));
                                    startActivityForResult(intent, DEFAULT_RESULT_CODE);
                                } else {
                                    DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                                    // A synthetic back key goes to the host only when the fragment
                                    // back stack has entries, so it is handled like a user
                                    // pressing back.
                                    if (mSmartActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                                        mSmartActivity.onKeyDown(KeyEvent.KEYCODE_BACK, event);
                                    }
                                }
                            }
                        });
            }
        }
    }
}
