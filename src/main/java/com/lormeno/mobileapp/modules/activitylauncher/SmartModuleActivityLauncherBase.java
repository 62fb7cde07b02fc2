/*
 * Base for modules whose job is to start another activity and react when it returns. onCreate
 * passes the fragment arguments to doActivity(Bundle), or calls the no-arg doActivity when there
 * are none or they are empty, then sets mLaunchingActivity before super.onCreate. onActivityResult
 * can pop the smart back stack, then hands non-null data to the subclass's activityReturnedData,
 * or finishes the host activity when null data comes back to the module configured as the default
 * landing. Subclasses override the doActivity pair; the defaults here toast a message and start
 * DefaultLaunchedActivity.
 */
package com.lormeno.mobileapp.modules.activitylauncher;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;

public abstract class SmartModuleActivityLauncherBase extends SmartModuleBase {

    /**
     * When true, the default, each result pops the smart back stack immediately, before any
     * returned data is handled.
     */
    protected boolean mPopBackStack = true;

    /**
     * Request code used for every launch in these modules; onActivityResult ignores requestCode,
     * so all results take the same path.
     */
    protected static final int DEFAULT_RESULT_CODE = 0;


    protected abstract void activityReturnedData( Intent data );

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pop the backstack?
        if (mPopBackStack) {
            mSmartActivity.smartPopBackStackImmediate( true );
        }

        if (data != null) {
            activityReturnedData( data );
        }
        // If this was started as the default landing module, finish the activity.
        else {
            String defaultLanding = ModuleUtilities.getIdForDefaultLanding( mSmartActivity );
            // A null landing id skips finishing; only a module whose config id equals the landing
            // id finishes the host activity.
            if (defaultLanding != null) {
                if (defaultLanding.equals( this.mModuleConfigData.id )) {
                    mSmartActivity.finish();
                }
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            doActivity( bundle );
        }
        else {
            doActivity();
        }

        // Set after the launch request has been made and before super.onCreate runs.
        mLaunchingActivity = true;

        super.onCreate(savedInstanceState);
    }

    /**
     * This is a default method for minimum functionality. Modules can start their activities with this or implement their own.
     */
    protected void doActivity() {
        // Supplies a "Toast" entry so the bundle overload has a message to show.
        Bundle bundle = new Bundle();
        bundle.putString("Toast", "Called default doActivity");
        doActivity( bundle );
    }


    /**
     * Most modules will want to override this method.
     */
    protected void doActivity(Bundle data) {
        // Reads the message stored under "Toast", whether put there by the no-arg overload or by
        // the fragment arguments.
        String toastMessage = data.getString("Toast");
        Toast.makeText(mSmartActivity, toastMessage, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent( getActivity(), DefaultLaunchedActivity.class );


        startActivityForResult( intent, DEFAULT_RESULT_CODE );
    }


}
