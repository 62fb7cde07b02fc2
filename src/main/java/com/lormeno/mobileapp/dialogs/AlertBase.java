/*
 * Holds an activity and a dialog builder for subclasses, which build and assign mAlertDlg
 * themselves. Showing is skipped once the activity is finishing, and dismissal acts only on a
 * dialog that is showing.
 */
package com.lormeno.mobileapp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

public class AlertBase
{
    protected Activity mActivity;

    protected AlertDialog.Builder mBuilder;
    protected AlertDialog mAlertDlg;

    public AlertBase(Activity activity)
    {
        mActivity = activity;
        mBuilder = new AlertDialog.Builder(mActivity);
    }

    /**
     * mAlertDlg must already be assigned by the subclass, as GcmReceivedAlert does at the end of
     * its constructor.
     */
    public void showAlert(boolean bCancellable)
    {
        // first check to make sure the activity has not finished.
        if (!mActivity.isFinishing())
        {
            mAlertDlg.setCancelable(bCancellable);
            mAlertDlg.show();
        }
    }

    public void dismissAlert()
    {
        if (mAlertDlg != null && mAlertDlg.isShowing())
            mAlertDlg.dismiss();
    }
}
