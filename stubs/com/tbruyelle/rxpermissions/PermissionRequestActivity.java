/*
 * Part of the stand-in for com.tbruyelle.rxpermissions (see RxPermissions): a short-lived Activity
 * without a window of its own that asks the platform for one request's permissions, hands the
 * answer to RxPermissions and finishes. Declared in the app's manifest.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.os.Bundle;

public class PermissionRequestActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "rxpermissions_permissions";
    static final String EXTRA_REQUEST_ID = "rxpermissions_request_id";
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created activity has asked already; the platform answers that first request.
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RxPermissions.onAnswer(getIntent().getIntExtra(EXTRA_REQUEST_ID, -1), grantResults);
        finish();
    }
}
