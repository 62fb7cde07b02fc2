/*
 * Collects the registration form, uploads it and handles the server reply. On submit the menu item
 * is stored and disabled, the view data is gathered into mInputValues and uploaded. uploadFinished
 * then shows a message, saves the returned GUID to shared preferences and the local list table,
 * and navigates away. It navigates either by popping the back stack or by starting a ModuleLoader
 * with this fragment as listener, whose onModuleLoaderComplete launches the loaded module. The
 * submit item stays disabled from the moment of submit until a response or a failed validation
 * re-enables it.
 */
package com.lormeno.mobileapp.modules.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.fragments.SmartInputViewFragment;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.analytics.AnalyticsAgent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RegistrationFragment is responsible for displaying data via a list of input (views) fields and collecting
 * info typed into the fields so that it can be prepared for transmission to the server.
 *
 */
public class RegistrationFragment extends SmartInputViewFragment implements OnModuleLoaderStateChange {
    private static final String TAG = RegistrationFragment.class.getSimpleName();

    /**
     * Used as the analytics key when logging the registration data event in storeRegistrationData.
     */
    public static final String SYSID = "sysid";

    /**
     * Null until onRegistrationSubmit runs, so the enable and disable helpers do nothing before
     * the first submit.
     */
    private MenuItem mSubmitMenuItem;

    /**
     * Construct a RegistrationFragment that has reference to the mbo id and guid
     * of the registration data.
     *
     * @param mboId mbo id is a value stored in the ConfigNavItem
     * @param guid selected item guid
     * @return new RegistrationFragment with its arguments set
     */
    public static RegistrationFragment newInstance(String mboId, String guid) {
        // The mbo id and guid go into the arguments bundle so they survive the fragment being
        // recreated by the system.
        RegistrationFragment frag = new RegistrationFragment();

        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_guid", guid);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onStart() {
        // The flag is set here and cleared in onStop, so it is true only while this fragment is
        // started.
        UpIconWrapper.setRegistrationModuleStarted(true);
        super.onStart();
    }

    @Override
    public void onStop() {
        UpIconWrapper.setRegistrationModuleStarted(false);
        super.onStop();
    }

    @Override
    public void prepareContentValues(String mboId, String guid) {
        // A null guid means a new registration, so there are no stored values to pre-fill and the
        // content values are cleared instead of loaded.
        if (guid == null) {
            mDetailViewContentValues = null;
        } else {
            super.prepareContentValues(mboId, guid);
        }
    }

    private void disableSubmitMenuItem() {
        if (mSubmitMenuItem != null) {
            mSubmitMenuItem.setEnabled(false);
        }
    }

    private void enableSubmitMenuItem() {
        if (mSubmitMenuItem != null) {
            mSubmitMenuItem.setEnabled(true);
        }
    }

    /**
     * A null response does nothing, which leaves the submit item disabled. A missing MESSAGE falls
     * back to STATUS and a missing GUID skips storing the data; submit is still re-enabled
     * below.
     */
    @Override
    protected void uploadFinished(JSONObject responseJson) {
        DebugLog.method(Log.ASSERT, responseJson);

        if (responseJson != null) {
            try {
                // optString returns an empty string for a missing key, so the length test sends a
                // reply without MESSAGE to the STATUS branch.
                String message = responseJson.optString("MESSAGE");
                if (message != null && message.length() > 0) {
                    outputResponseMessage(message);
                } else {
          /* If there is no message, we should have a status. */
                    String status = responseJson.optString("STATUS");
                    // Exact, case-sensitive match; a missing STATUS gives an empty string and so
                    // the failure message.
                    if (status.equals("Success")) {
                        outputResponseMessage("Registration Complete");
                    } else {
                        outputResponseMessage("Failed to upload data to the server.");
                    }
                }

                // isNull is true both for an absent key and for a JSON null, so getString is only
                // reached when a value is present.
                String guid = responseJson.isNull("GUID") ? null : responseJson.getString("GUID");

                if (guid != null) {
                    saveMUGToPreferences(guid);
                    Log.d(TAG, "uploadFinished: guid=" + guid);
                    storeRegistrationData(guid);
                } else {
                    // Still logs the analytics event, clears the selected guid and stamps the
                    // update time, but writes no table row.
                    storeRegistrationData(null);
                }

                FragmentManager fragmentManager = mSmartActivity.getSupportFragmentManager();
                int backStackEntriesCount = fragmentManager.getBackStackEntryCount();
                Log.d(TAG, "Backstack count: " + backStackEntriesCount);

                // With more than one back-stack entry there is a previous screen to return to.
                // Otherwise the default landing module is loaded, and its fragment arrives later
                // in onModuleLoaderComplete.
                if (backStackEntriesCount > 1) {
                    fragmentManager.popBackStackImmediate();
                } else {
                    String mainActivityId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
                    ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity);
                    moduleLoader.setStateChangeListener( this );
                    moduleLoader.start(mainActivityId, false);
                }
            } catch (JSONException e) {
                // A parse failure skips storage and navigation, but execution continues to
                // re-enable the submit item.
                e.printStackTrace();
            }
            enableSubmitMenuItem();
        }
    }

    private void saveMUGToPreferences(String mug) {
        // The guid is kept under "MUG" in the private "RegistrationPrefs" file; apply commits the
        // write asynchronously.
        SharedPreferences prefs = mSmartActivity.getSharedPreferences("RegistrationPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("MUG", mug);
        editor.apply();
    }

    @Override
    public void uploadData(String registrationId) {
        super.uploadData(registrationId);
    }

    @Override
    protected void outputResponseMessage(String resultMsg) {
        super.outputResponseMessage(resultMsg);
    }

    /**
     * Handles event triggered by checkmark selected on the register/log in view
     */
    public void onRegistrationSubmit(MenuItem item, String guid) {
        DebugLog.method(Log.ASSERT, item, guid);
        // Kept so that uploadFinished, which runs after the upload, can re-enable the same item.
        mSubmitMenuItem = item;

        disableSubmitMenuItem();

        mSmartActivity.showProgressSpinner();

        // Fills mInputValues from the input views; a null result means the input was not collected
        // or did not validate, so nothing is uploaded.
        getViewData();

        // if user info is collected and validated by the object input view fragments
        if (mInputValues != null) {
            Log.d(TAG, "onRegistrationSubmit: guid=" + guid);
            // A null or empty guid is passed on as "" for a new registration; otherwise the
            // existing record's guid is sent.
            if( TextUtils.isEmpty(guid) ) uploadData("");
            else uploadData(guid);
        } else {
            enableSubmitMenuItem();
        }
    }

    private void storeRegistrationData(String updateGuid) {
        // getContext needs the fragment to still be attached when the upload response arrives.
        AnalyticsAgent.logDataEvent(getContext().getApplicationContext(), "Registration", SYSID, updateGuid);

        setSelectedItemGuid(updateGuid);

        // Relies on mInputValues having been filled by the submit that started this upload.
        mInputValues.put("update_time_millis",
                Long.toString(System.currentTimeMillis()));

        if (updateGuid != null) {
            mInputValues.put("guid", updateGuid);

            ListDataTable regDataTable = new ListDataTable(mSmartActivity, mSelectedMboId);
            // Checking for the guid first means repeated submits for the same account update one
            // row instead of inserting duplicates.
            if (regDataTable.containsItem(updateGuid)) {
                regDataTable.updateRow(mInputValues, "guid", updateGuid);
                Log.d(TAG, "storeRegistrationData: update: values=" + mInputValues.toString());
            } else {
                regDataTable.insertRow(mInputValues);
                Log.d(TAG, "storeRegistrationData: new: values=" + mInputValues.toString());
            }
        } else {
            Log.d(TAG, "storeRegistrationData: Could not store registration data");
        }
    }

    @Override
    public void onModuleLoaderStart() {

    }

    @Override
    public void onModuleLoaderError(int errorCode) {
        DebugLog.d("errorMsg=" + ModuleLoader.getMsgString(errorCode));
        // error code 14: required permissions were not granted
        if( errorCode == 14 ) {
            PermissionUtils.toastPermissionNotGranted(mSmartActivity);
        }
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleData) {

    }

    @Override
    public void onModuleContentTableReady() {

    }

    @Override
    public void onModuleContentReady() {

    }

    @Override
    public void onModuleLoaderComplete(Fragment moduleFrag) {
        // Shows the default landing module once the loader started in uploadFinished has built it.
        mSmartActivity.launchModuleContainer(moduleFrag, false);
    }

    @Override
    public void onModulePermissionsGranted() {

    }
}
