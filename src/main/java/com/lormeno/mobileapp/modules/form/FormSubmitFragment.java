package com.lormeno.mobileapp.modules.form;

import android.os.Bundle;

import com.lormeno.mobileapp.fragments.SmartInputViewFragment;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * The form of a FormSubmitModule: the module's input view, uploaded to its upload URL. The reply's
 * STATUS picks the module's success or failure message.
 */
public class FormSubmitFragment extends SmartInputViewFragment {

    /**
     * @param mboId mbo id of the form module
     * @return new FormSubmitFragment with its arguments set
     */
    public static FormSubmitFragment newInstance(String mboId) {
        FormSubmitFragment frag = new FormSubmitFragment();

        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        frag.setArguments(args);

        return frag;
    }

    @Override
    protected void uploadFinished(JSONObject responseJson) {
        DebugLog.d("uploadFinished:", responseJson);

        if (SUCCESS.equalsIgnoreCase(responseJson.optString(STATUS))) {
            outputResponseMessage(FormSubmitModule.SUCCESS_RESPONSE);
        } else {
            outputResponseMessage(FormSubmitModule.FAILURE_RESPONSE);
        }
    }
}
