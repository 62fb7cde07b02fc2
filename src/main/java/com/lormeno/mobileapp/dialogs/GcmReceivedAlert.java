/*
 * Builds a notification dialog from a title, a message and an optional deep link, and cancels the
 * matching notification by id whichever way it closes. With a deep link the positive button reads
 * Go and a Cancel button is added. Go opens the link through DeeplinkHandler when the activity is
 * a SmartModuleActivity. Without a link there is only an OK button. The dialog is created at the
 * end of the constructor so showAlert can display it.
 */
package com.lormeno.mobileapp.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.DeeplinkHandler;
import com.lormeno.mobileapp.utilities.NotificationUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class GcmReceivedAlert extends AlertBase
{
    private static final String DEF_TITLE = "";
    private static final String DEF_MSG = "";

    private int mNotifyId = 0;
    private String mDeepLinkUrl;

    public GcmReceivedAlert(Activity activity, String sTitle, String sMessage, String sDeeplink, final int notifyId)
    {
        super(activity);
        mNotifyId = notifyId;

        final int okLabel;

        if(!TextUtils.isEmpty(sDeeplink))
        {
            okLabel = R.string.Go;

            // Stored trimmed; the Cancel button check and the Go handler both test this trimmed
            // value.
            mDeepLinkUrl = sDeeplink.trim();
        }
        else
        {
            okLabel = R.string.OK;
        }


        // The cancel listener fires only if the dialog is made cancellable, which showAlert
        // decides through its argument, overriding the builder's false.
        mBuilder.setCancelable(false).setTitle(sTitle != null ? sTitle : DEF_TITLE)
                .setMessage(sMessage != null ? sMessage : DEF_MSG)
                .setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DebugLog.d("OK pressed : mDeepLinkUrl=" + mDeepLinkUrl);

                        // The notification is cancelled before any navigation, so it is cleared
                        // even if handling the link throws.
                        NotificationUtility.cancelNotification(mActivity, mNotifyId);

                        if(!TextUtils.isEmpty(mDeepLinkUrl) && mActivity instanceof SmartModuleActivity) {
                            DeeplinkHandler deeplinkHandler = new DeeplinkHandler((SmartModuleActivity) mActivity, Uri.parse(mDeepLinkUrl));
                            deeplinkHandler.handleDeeplink();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        NotificationUtility.cancelNotification(mActivity, mNotifyId);
                    }
                });

        if(!TextUtils.isEmpty(mDeepLinkUrl))
        {
                // Cancel only clears the notification; the dialog itself closes through the
                // standard button behaviour.
                mBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NotificationUtility.cancelNotification(mActivity, mNotifyId);
                    }
                });
        }

        // Created here, so any later change to mBuilder does not affect mAlertDlg.
        mAlertDlg = mBuilder.create();
    }
}
