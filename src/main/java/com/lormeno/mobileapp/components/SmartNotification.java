/*
 * Posts notifications through NotificationUtility that open SmartModuleActivity, each with a
 * random positive id not yet issued by this instance.
 */
package com.lormeno.mobileapp.components;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.NotificationUtility;

import java.util.ArrayList;

public class SmartNotification {

    private static final String ZERO_STRING = "0";

    private Context mContext;
    /**
     * Grows with every notification sent and is never cleared, so each uniqueness check scans
     * every id issued so far.
     */
    private ArrayList<Integer> mNotificationIdAL;         // IDs of notifications already issued


    /**
     * Creates a notification helper for the given context.
     *
     * @param context
     */
    public SmartNotification(Context context) {
        mContext = context;
        mNotificationIdAL = new ArrayList<>();
    }

    public int sendNotification(String contentTitle, String contentTxt, String replyTxt, String msgFlag, boolean isPlaySound) {
        return sendNotification(contentTitle, ZERO_STRING.equals(msgFlag) ? String.format("%s", contentTxt)
                : String.format("%s", contentTxt), replyTxt, isPlaySound);
    }

    public int sendNotification(String contentTitle, String text, String replyTxt, boolean isPlaySound) {
        // When the title or text is empty, no notification is posted and 0 is returned.
        int notificationId = 0;

        if (!TextUtils.isEmpty(contentTitle) && ! TextUtils.isEmpty(text)) {

            notificationId = getUniqueNotificationId();
            NotificationUtility.showNotification(mContext, notificationId, contentTitle, text, replyTxt,
                    isPlaySound, SmartModuleActivity.class);
        }

        return notificationId;
    }

    /**
     * Create a random ID not yet used by this instance.
     *
     * @return
     */
    private int getUniqueNotificationId() {
        // Draws new random ids until one is not in the list, then records it, so ids are unique
        // only within this instance.
        int number = AppUtility.generateRandomPositiveInt();
        while (mNotificationIdAL.contains(number)) {
            number = AppUtility.generateRandomPositiveInt();
        }
        mNotificationIdAL.add(number);
        return number;
    }
}
