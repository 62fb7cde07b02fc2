/*
 * Declares Logger, a public class with no fields or methods.
 */
package com.ralrelix.logging;

public class Logger {
}
