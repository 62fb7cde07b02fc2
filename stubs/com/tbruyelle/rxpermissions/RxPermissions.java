/*
 * Stand-in for com.tbruyelle.rxpermissions.RxPermissions, an RxJava 1 helper for Android runtime
 * permissions that Maven Central does not serve. Only the members the app calls: getInstance(Context)
 * and request(String...).
 */
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import rx.Observable;
import rx.Subscriber;

/**
 * request() gives an Observable that, on each subscribe, emits once whether every permission is
 * granted and then completes. When all are granted already it emits synchronously, inside
 * subscribe(); otherwise PermissionRequestActivity asks the platform and the answer is emitted
 * when it arrives (on the main thread).
 */
public class RxPermissions {
    private static RxPermissions sInstance;
    private static final SparseArray<Subscriber<? super Boolean>> sPending = new SparseArray<>();
    private static int sNextRequestId;

    private final Context mContext;

    private RxPermissions(Context context) {
        // Any context will do: the request runs in an Activity of its own.
        mContext = context.getApplicationContext();
    }

    public static synchronized RxPermissions getInstance(Context context) {
        // One per application (a host that starts the app afresh gives it a new one).
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new RxPermissions(context);
        }
        return sInstance;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (isGranted(permissions)) {
                    answer(subscriber, true);
                } else {
                    ask(permissions, subscriber);
                }
            }
        });
    }

    private boolean isGranted(String[] permissions) {
        // Before Android 6 permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void ask(String[] permissions, Subscriber<? super Boolean> subscriber) {
        int requestId;
        synchronized (sPending) {
            requestId = sNextRequestId++;
            sPending.put(requestId, subscriber);
        }
        Intent intent = new Intent(mContext, PermissionRequestActivity.class)
                .putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, permissions)
                .putExtra(PermissionRequestActivity.EXTRA_REQUEST_ID, requestId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /** Called by PermissionRequestActivity with the platform's answer to request requestId. */
    static void onAnswer(int requestId, int[] grantResults) {
        Subscriber<? super Boolean> subscriber;
        synchronized (sPending) {
            subscriber = sPending.get(requestId);
            sPending.remove(requestId);
        }
        if (subscriber == null) {
            return;
        }
        // An interrupted request comes back with no results: that counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        answer(subscriber, granted);
    }

    private static void answer(Subscriber<? super Boolean> subscriber, boolean granted) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(granted);
            subscriber.onCompleted();
        }
    }
}
