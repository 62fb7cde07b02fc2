/*
 * Builds TagLoggers, whose constructor is package-private; each call makes a new one.
 */
package com.ralrelix.logging;

public final class TagLoggerFactory {

    public static TagLogger getLogger(String tag) {
        return new TagLogger(tag);
    }
}
