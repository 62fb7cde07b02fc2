package com.ralrelix.logging;

import android.util.Log;

/**
 * Writes messages to the Android log under one tag.
 */
public class TagLogger {
    private final String tag;

    TagLogger(String tag) {
        this.tag = tag;
    }

    public void info(String message) {
        Log.i(this.tag, message);
    }
}
