/*
 * Copies a communication's title, identifier, attributes, description, decoded URL, delivery and
 * expiry times, and whether it came by push. isDuplicate builds on equals, which compares name,
 * id, description and URL, and then also accepts delivery times up to one second apart.
 */
package com.lormeno.mobileapp.components.gimbal.data;

import android.text.TextUtils;

import com.ralrelix.android.Communication;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.utilities.UriUtils;

public class GimbalCommData extends GimbalPlaceData
{
    public String mDescription;
    public String mUrl;
    public long mDeliveryDate;        // Time notification originally sent
    public long mExpiryTime;          // Time notification stops being valid
    public boolean mGimbalPush;


    public GimbalCommData(Communication comm, boolean gimbalPush)
    {
        super(comm.getTitle(), comm.getIdentifier(), comm.getAttributes());

        mGimbalPush = gimbalPush;
        mDescription = comm.getDescription();

        String commUrl = comm.getURL();
        // mUrl stays null when the communication has no URL, and equalStrings treats null the same
        // as an empty URL.
        if (!TextUtils.isEmpty(commUrl))
            mUrl = UriUtils.decodeWebUrl(commUrl);
        mDeliveryDate = comm.getDeliveryDate();
        mExpiryTime = comm.getExpiryTimeInMillis();
    }

    @Override
    public String getLogMsg(String category)
    {
        String msg = super.getLogMsg(category);
        String deliveryDt = GimbalUtils.getDateTime(mDeliveryDate);
        String expTime = GimbalUtils.getDateTime(mExpiryTime);
        return String.format("%s, Desc=%s, URL=%s, DelDate=%s, ExpTime=%s", msg, mDescription, mUrl, deliveryDt, expTime);
    }

    public boolean isDuplicate(GimbalCommData comm)
    {
        boolean isdup = false;

        if (equals(comm))
        {
            // Found comm with same property values so compare time of delivery
            // to see if within a second of each other
            long diff = Math.abs(comm.mDeliveryDate - mDeliveryDate);
            // Example: deliveries at 5000 and 5900 ms differ by 900 and count as duplicates, while
            // 5000 and 6001 differ by 1001 and do not.
            if (diff <= 1000)
                isdup = true;
        }

        return isdup;
    }

    public boolean equals(GimbalCommData comm)
    {
        // Attributes, the push flag and the times are not compared, and a null argument gives
        // false.
        boolean isEqual =
            comm != null &&
            equalStrings(mName, comm.mName) &&
            equalStrings(mId, comm.mId) &&
            equalStrings(mDescription, comm.mDescription) &&
            equalStrings(mUrl, comm.mUrl);

        return isEqual;
    }

    private static boolean equalStrings(String str1, String str2)
    {
        // Null and empty strings count as equal to each other; any other pair must match exactly,
        // case included.
        boolean bothEmpty = TextUtils.isEmpty(str1);
        if (bothEmpty) return TextUtils.isEmpty(str2);
        else
            return str1.equals(str2);
    }
}
