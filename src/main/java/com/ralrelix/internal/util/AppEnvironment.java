/*
 * Declares AppEnvironment, a public class that has no members.
 */
package com.ralrelix.internal.util;

public class AppEnvironment {
}
