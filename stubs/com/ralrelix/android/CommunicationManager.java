/*
 * Stand-in for com.ralrelix.android. CommunicationManager (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): keeps the listeners and whether
 * communications are received. There is no server here: communications come in through the
 * report* methods and, while receiving, go to the listeners; the notification builders they give
 * back are returned to the reporter (this stand-in posts no notification itself).
 */
package com.ralrelix.android;

import android.app.Notification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommunicationManager {
    private static CommunicationManager sInstance;

    private final List<CommunicationListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mReceiving;

    private CommunicationManager() {
    }

    public static synchronized CommunicationManager getInstance() {
        if (sInstance == null) {
            sInstance = new CommunicationManager();
        }
        return sInstance;
    }

    public void addListener(CommunicationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(CommunicationListener listener) {
        mListeners.remove(listener);
    }

    public synchronized boolean isReceivingCommunications() {
        return mReceiving;
    }

    public synchronized void startReceivingCommunications() {
        mReceiving = true;
    }

    public synchronized void stopReceivingCommunications() {
        mReceiving = false;
    }

    /** A communication for a visit. */
    public List<Notification.Builder> reportCommunication(Communication communication, Visit visit, int badgeCount) {
        List<Notification.Builder> builders = new ArrayList<>();
        if (isReceivingCommunications()) {
            for (CommunicationListener listener : mListeners) {
                addBuilder(builders, listener.prepareCommunicationForDisplay(communication, visit, badgeCount));
            }
        }
        return builders;
    }

    /** A communication that came by push. */
    public List<Notification.Builder> reportPush(Communication communication, Push push, int badgeCount) {
        List<Notification.Builder> builders = new ArrayList<>();
        if (isReceivingCommunications()) {
            for (CommunicationListener listener : mListeners) {
                addBuilder(builders, listener.prepareCommunicationForDisplay(communication, push, badgeCount));
            }
        }
        return builders;
    }

    /** The user tapped the notification of these communications. */
    public void reportNotificationClicked(List<Communication> communications) {
        for (CommunicationListener listener : mListeners) {
            listener.onNotificationClicked(communications);
        }
    }

    private static void addBuilder(List<Notification.Builder> builders, Notification.Builder builder) {
        if (builder != null) {
            builders.add(builder);
        }
    }
}
