/*
 * Declares the request codes, result keys and button type used for document scanning. The
 * constructor and every instance and static method have empty bodies. onJumioScanResult returns
 * null and isBusy returns false, so calling code receives no scan data from this class.
 */
package com.lormeno.mobileapp.components.jumio;

import android.content.ContentValues;
import android.content.Intent;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;

public class JumioManager {
    public JumioManager(SmartModuleActivity activity, ConfigRESTComponent componentConfig) {
        // Empty stub
    }

    /**
     * These three key names correspond to the requestCode, resultCode and data arguments of
     * onActivityResult.
     */
    public static final String Key_onActivityResult_requestCode = "Key_onActivityResult_requestCode";
    public static final String Key_onActivityResult_resultCode = "Key_onActivityResult_resultCode";
    public static final String Key_onActivityResult_data = "Key_onActivityResult_data";

    /**
     * The request codes are distinct (1000, 2000, 3000), so a returned code identifies which scan
     * was started.
     */
    public static final int NET_VERIFY_REQUEST_CODE = 1000;
    public static final int NET_SWIPE_REQUEST_CODE = 2000;

    public static final String MCD_BUTTON_TYPE_JUMIO_FASTFILL = "jumio_dummy_button";
    public static final int JUMIO_BARCODE_SCANNER_REQUEST_CODE = 3000;


    public static void postStickyBusEventForJumioResult(String mcdServiceName, int requestCode, int resultCode, Intent intent) {
        // Empty stub
    }

    public static void postBusEventToStartJumio(String mcdServiceName) {
        // Empty stub
    }


    public void customScanStartScan(Object documentData) {
        // Empty stub
    }

    public void customScanRetryScan() {
        // Empty stub
    }

    public void barcodeStartScan() {
        // Empty stub
    }

    public void netverifyStartScan() {
        // Empty stub
    }

    public void netswipeStartScan() {
        // Empty stub
    }

    /**
     * Returns null, so any caller must treat a null result as "no scanned fields".
     */
    public ContentValues onJumioScanResult(int requestCode, int resultCode, Intent data) {
        // Empty stub
        return null;
    }

    /**
     * Always false, and setBusy stores nothing, so the busy state reads as idle regardless of
     * setBusy calls.
     */
    public boolean isBusy() {
        // Empty stub
        return false;
    }

    public void setBusy(boolean busy) {
        // Empty stub
    }
}
