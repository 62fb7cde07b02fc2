package com.lormeno.mobileapp.utilities;

import android.text.TextUtils;

/**
 * for methods to handle Tel URL
 *
 */
public class TelUtility {

    public static final String TEL = "tel:";

    /**
     * process tel:8005551234 valid phone url
     * <p>
     * Example: "tel:8005551234"
     * <p>
     *
     * @param phoneUrl a valid phone number
     * @return the trimmed, lower-cased phone url, or null if it is not a tel url
     */
    public static String getPhoneNumberUrl(String phoneUrl) {
        // e.g. " TEL:8005551234 " returns "tel:8005551234". The whole URL is lower-cased, not just
        // the scheme.
        if (!TextUtils.isEmpty(phoneUrl) && phoneUrl.toLowerCase().trim().startsWith(TEL))
            return phoneUrl.toLowerCase().trim();
        else
            return null;
    }
}
