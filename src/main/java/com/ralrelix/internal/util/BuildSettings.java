package com.ralrelix.internal.util;

public class BuildSettings {
    /** Whether this is a debug build. */
    public boolean debug;
}
