/*
 * Stand-in for com.flurry.android.FlurryAgent (Flurry analytics SDK). The served releases (12.x,
 * 13.x) lack init(Context, String), setLogEnabled, setLogEvents and setLogLevel, which the app
 * calls. An analytics service is not rebuilt here: this one records what it is given, and writes
 * it to the log when logging is on.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /** One logged event: its name and parameters. */
    public static final class Event {
        public final String name;
        public final Map<String, String> parameters;

        Event(String name, Map<String, String> parameters) {
            this.name = name;
            this.parameters = parameters;
        }
    }

    private static String sApiKey;
    private static boolean sLogEnabled;
    private static boolean sLogEvents = true;
    private static int sLogLevel = Log.WARN;
    private static int sOpenSessions;
    private static final List<Event> sEvents = new ArrayList<>();

    private FlurryAgent() {
    }

    public static synchronized void init(Context context, String apiKey) {
        sApiKey = apiKey;
        log("init " + apiKey);
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    /** Whether events are recorded. */
    public static synchronized void setLogEvents(boolean logEvents) {
        sLogEvents = logEvents;
    }

    public static synchronized void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static synchronized void onStartSession(Context context) {
        sOpenSessions++;
        log("session start, open sessions " + sOpenSessions);
    }

    public static synchronized void onEndSession(Context context) {
        if (sOpenSessions > 0) {
            sOpenSessions--;
        }
        log("session end, open sessions " + sOpenSessions);
    }

    public static synchronized void logEvent(String eventName, Map<String, String> parameters) {
        if (sLogEvents) {
            sEvents.add(new Event(eventName, parameters == null ? null : new HashMap<>(parameters)));
            log("event " + eventName + " " + parameters);
        }
    }

    public static synchronized String getApiKey() {
        return sApiKey;
    }

    public static synchronized boolean isSessionActive() {
        return sOpenSessions > 0;
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(sEvents);
    }

    private static void log(String message) {
        if (sLogEnabled) {
            Log.println(sLogLevel, TAG, message);
        }
    }
}
