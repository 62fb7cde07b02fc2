/*
 * Stand-in for com.ralrelix.android. Push (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): how a communication came by push.
 */
package com.ralrelix.android;

public class Push {
    public enum PushType {
        INSTANT, SCHEDULED
    }

    private final PushType mPushType;

    public Push(PushType pushType) {
        mPushType = pushType;
    }

    public PushType getPushType() {
        return mPushType;
    }
}
