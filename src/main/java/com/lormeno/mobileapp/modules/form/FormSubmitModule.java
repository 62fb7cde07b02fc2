/*
 * Hosts a form screen. On view creation it places a FormSubmitFragment for the module's mboId into
 * the activity's content area and adds Submit and Cancel items to the options menu. Submit shows
 * the progress spinner and copies this module's success and failure messages into the shared
 * static fields. It then has the fragment read its view data and upload it, while Cancel sends a
 * back-button event. formFrag is assigned only in inflateModuleFragment, so Submit relies on
 * onCreateView having run first.
 */
package com.lormeno.mobileapp.modules.form;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenuItem;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.Arrays;
import java.util.List;

public class FormSubmitModule extends SmartModuleBase {
    private static final String TAG = FormSubmitModule.class.getSimpleName();

    /** The success message from the module config data. */
    public static String SUCCESS_RESPONSE;

    /** The failure message from the module config data. */
    public static String FAILURE_RESPONSE;

    /**
     * Form fragment created in inflateModuleFragment; the Submit handler calls getViewData and
     * uploadData on it, so it must be set before that menu item can be selected.
     */
    private FormSubmitFragment formFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are static, so every instance shares them; they are set again on submit so the
        // submitting module's messages are used.
        SUCCESS_RESPONSE = mModuleConfigData.successMessage;
        FAILURE_RESPONSE = mModuleConfigData.failureMessage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView:");

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The fragment is swapped into R.id.view_content after the base view is built, and the
        // base view, not the form, is what this method returns.
        inflateModuleFragment();
        return v;
    }

    @Override
    public void inflateModuleFragment() {
        formFrag = FormSubmitFragment.newInstance(mModuleConfigData.mboId);
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, formFrag, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** Method overrides super class to create the options menu
     * (the Submit and Cancel icons). */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu: ");

        // Clearing first keeps a repeated onCreateOptionsMenu from appending Submit and Cancel a
        // second time; the items are added before the super call receives the menu.
        mSmartOptionsMenu.clearMenu();

        List<SmartOptionsMenuItem> menuItems = Arrays.asList(
                new SmartOptionsMenuItem(R.id.options_menu_item_reg_submit, R.string.options_menu_item_Submit, R.drawable.ic_check),
                new SmartOptionsMenuItem(R.id.options_menu_item_reg_cancel, R.string.options_menu_item_Cancel, R.drawable.ic_remove)
        );

        mSmartOptionsMenu.appendItemListToOptionsMenu(menuItems);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Both items are forced visible on every prepare pass, after the super class has done its
        // own preparation.
        AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_reg_submit, true);
        AppUtility.setOptionsMenuItemVisible(menu, R.id.options_menu_item_reg_cancel, true);
    }

    /** This method is overridden to add handlers for the Submit and Cancel
     * options menu icons. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.options_menu_item_reg_submit:
                mSmartActivity.showProgressSpinner();
                // Set again here because another instance's onCreate may have overwritten the
                // static messages since this module was created.
                SUCCESS_RESPONSE = mModuleConfigData.successMessage;
                FAILURE_RESPONSE = mModuleConfigData.failureMessage;
                // The fragment's view data is read first and the upload follows, right after the
                // spinner is shown; null is passed as uploadData's argument.
                formFrag.getViewData();
                formFrag.uploadData(null);
                // Returning true marks the item as handled, so the base class does not process it
                // too.
                return true;

            case R.id.options_menu_item_reg_cancel:
                AppUtility.generateBackButtonEvent(mSmartActivity);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
