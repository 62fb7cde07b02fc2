/*
 * Keeps only a push's type and returns it as a string, or null when the push has no type.
 */
package com.lormeno.mobileapp.components.gimbal.data;

import com.ralrelix.android.Push;

public class GimbalPushData
{
    private Push.PushType mPushType;

    public GimbalPushData(Push comm)
    {
        mPushType = comm.getPushType();
    }

    public String getPushType()
    {
        return mPushType != null ? mPushType.toString() : null;
    }
}
