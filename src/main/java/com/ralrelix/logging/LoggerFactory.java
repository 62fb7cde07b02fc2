/*
 * Hands out Logger objects, building a new one on each getLogger call.
 */
package com.ralrelix.logging;

public final class LoggerFactory {

    public static Logger getLogger(String name) {
        return new Logger();
    }
}
