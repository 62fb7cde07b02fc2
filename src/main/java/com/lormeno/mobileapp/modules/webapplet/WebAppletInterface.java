/*
 * Bridge object the applet page calls through the "MOST" name. It shows toasts and alert dialogs,
 * sets the fragment's static back behavior, and reports which dialog button was pressed to a named
 * script function. Only one pending callback name and one button result are kept, so a newer
 * dialog replaces the callback of any earlier one.
 */
package com.lormeno.mobileapp.modules.webapplet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.lormeno.mobileapp.utilities.AppUtility;

public class WebAppletInterface
{
    private Context mContext;
    private WebView mWebView;
	private boolean mPositiveBtnClick = false;
	private String mBtnClickCallback;

    WebAppletInterface(Context c, WebView webView)
    {
        mContext = c;
        mWebView = webView;
    }

	@JavascriptInterface
    public void showToast(String toast)
    {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
	
	@JavascriptInterface
	public void setBackBehavior(String backBehavior, String saveInCache){
		WebAppletFragment.setBackBehavior(backBehavior);
	}

	@JavascriptInterface
	public void showDialog(String title, String message, String positiveBtn){
		// Short form: a single positive button, a cancelable dialog, no negative button and no
		// callback.
		showDialog(title, message, positiveBtn, null, true, null);
	}

	@JavascriptInterface
	public void showDialog(String title, String message, String positiveBtn, String negativeBtn, boolean cancelable, String callback){
		// Saved before the dialog is built so the button listeners, which run later, read the
		// callback name for this dialog.
		mBtnClickCallback = callback;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setMessage(message).setCancelable(cancelable);
		if(AppUtility.isValidString(title)){
			builder.setTitle(title);
		}
		if(AppUtility.isValidString(positiveBtn)){
			builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					mPositiveBtnClick = true;
					dialog.dismiss();
					callButtonClickCallback();
				}
			});
		}

		if(AppUtility.isValidString(negativeBtn)){
			builder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					mPositiveBtnClick = false;
					dialog.dismiss();
					callButtonClickCallback();
				}
			});
		}
		AlertDialog alert = builder.create();
		if(alert != null){
			alert.show();
		}
	}
	
	private void callButtonClickCallback(){
		if (AppUtility.isValidString(mBtnClickCallback))
		{
			// Posts the script call to the WebView. With callback "onAnswer" and the positive
			// button pressed, this loads "javascript:onAnswer(true)". A dialog closed by
			// cancelling sets no listener, so no callback runs.
			mWebView.post(new Runnable()
			{
				@Override
				public void run()
				{
					mWebView.loadUrl("javascript:" + mBtnClickCallback + "(" + mPositiveBtnClick + ")");
				}
			});
		}
	}
}
