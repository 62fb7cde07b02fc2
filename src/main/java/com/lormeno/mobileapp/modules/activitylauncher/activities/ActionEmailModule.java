/*
 * Opens an email address with an ACTION_VIEW intent. The address comes from the EMAIL_URI
 * argument, or from the config's emailAddress when the argument is not a valid string. The intent
 * is started only after IntentUtils confirms an activity can handle it; otherwise a toast reports
 * an invalid address or that no email app was found.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.IntentUtils;

public class ActionEmailModule extends SmartModuleActivityLauncherBase {

    public static final String EMAIL_URI = "emailURI";


    @Override
    protected void activityReturnedData(Intent data) {
        // No data to handle
    }

    @Override
    protected void doActivity() {
        String emailAddress = this.mModuleConfigData.emailAddress;
        Bundle data = new Bundle();
        data.putString( EMAIL_URI, emailAddress );
        doActivity( data );
    }

    @Override
    protected void doActivity(Bundle data) {
        String emailUri = data.getString( EMAIL_URI );
        // Sanitize the string passed in
        if (AppUtility.isValidString( emailUri )) {
            emailUri = emailUri.trim();
            if (TextUtils.isEmpty( emailUri )) {
                Toast.makeText( mSmartActivity, mSmartActivity.getText( R.string.Invalid_address ), Toast.LENGTH_SHORT ).show();
            }
            else {
                // The link in this case is an email address. Treat it as so.
                Intent intent = new Intent( Intent.ACTION_VIEW );
                // No scheme is added, so the trimmed value is parsed exactly as stored.
                intent.setData( Uri.parse( emailUri ) );
                // Checked before starting so that a device without a matching app gets a toast
                // instead of a failed launch.
                if(IntentUtils.verifyActivityForIntent(mSmartActivity, intent)) {
                    startActivityForResult(intent, DEFAULT_RESULT_CODE);
                } else {
                    Toast.makeText(mSmartActivity, mSmartActivity.getText(R.string.Email_app_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (AppUtility.isValidString( this.mModuleConfigData.emailAddress )) {
            doActivity();
        } else {
            Toast.makeText( mSmartActivity, mSmartActivity.getText( R.string.Invalid_address ), Toast.LENGTH_SHORT ).show();
        }


    }
}
