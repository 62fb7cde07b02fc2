/*
 * Stand-in for com.ralrelix.android. CommunicationListener (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): asked by CommunicationManager for the
 * notification that shows a communication, and told when the user taps one.
 */
package com.ralrelix.android;

import android.app.Notification;

import java.util.List;

public interface CommunicationListener {
    Notification.Builder prepareCommunicationForDisplay(Communication communication, Visit visit, int badgeCount);

    Notification.Builder prepareCommunicationForDisplay(Communication communication, Push push, int badgeCount);

    void onNotificationClicked(List<Communication> communications);
}
