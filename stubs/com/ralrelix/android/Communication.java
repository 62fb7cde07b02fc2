/*
 * Stand-in for com.ralrelix.android. Communication (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): a message for the user, sent for a visit or as a
 * push.
 */
package com.ralrelix.android;

public class Communication {
    private final String mIdentifier;
    private final String mTitle;
    private final String mDescription;
    private final String mURL;
    private final Attributes mAttributes;
    private final long mDeliveryDate;
    private final long mExpiryTimeInMillis;

    public Communication(String identifier, String title, String description, String url, Attributes attributes,
                         long deliveryDate, long expiryTimeInMillis) {
        mIdentifier = identifier;
        mTitle = title;
        mDescription = description;
        mURL = url;
        mAttributes = attributes;
        mDeliveryDate = deliveryDate;
        mExpiryTimeInMillis = expiryTimeInMillis;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getURL() {
        return mURL;
    }

    public Attributes getAttributes() {
        return mAttributes;
    }

    public long getDeliveryDate() {
        return mDeliveryDate;
    }

    public long getExpiryTimeInMillis() {
        return mExpiryTimeInMillis;
    }
}
