/*
 * Static logging helper built on android.util.Log, where most output depends on a debug-mode flag
 * that callers set through setInDebugMode. Each message joins its arguments in toString, and log
 * picks the Log level and builds a tag from the stack trace naming the calling class, method and
 * line. A separate performance mode records start times per method name in a shared table, so
 * endPerformance can log elapsed milliseconds. A trace mode wraps Android method tracing. All
 * state is static, so a mode set anywhere applies to every caller in the process.
 */
package com.tallatra.android.library.utilities.debug;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Debug;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to assist with debugging.
 * 
 */
public final class DebugLog {

    /**
     * Level codes understood by log. START_METHOD and END_METHOD select layouts in method(), where
     * any other code wraps both ends.
     */
    public static final int DEBUG = 0;
    public static final int ERROR = 1;
    public static final int INFO = 2;
    public static final int VERBOSE = 3;
    public static final int WARN = 4;
    public static final int START_METHOD = 5;
    public static final int END_METHOD = 6;
    public static final int START_END_METHOD = 7;

    public static final String SPACE = " ";
    public static final String NEW_LINE = "\n";

    /**
     * Markers placed around method entry and exit text, both by method() and by callers passing
     * them as arguments to v.
     */
    public static final String METHOD_START = "+++";
    public static final String METHOD_END = "---";

    /**
     * Stack depth of the external caller. In getTag the frames are getTag, log, the public logging
     * method, and then its caller at index 3. getMethodName uses index 2 because it sits one frame
     * closer. Adding a wrapper frame in between shifts the reported name.
     */
    private static final int STACK_NUM = 3;
    private static boolean sInDebugMode = false;
    private static boolean sInPerformanceMode = false;
    private static boolean sInTraceMode = false;
    /**
     * Maps a method name to its start time in milliseconds. Hashtable methods are synchronized, so
     * starts and ends from different threads do not corrupt the table.
     */
    private static Hashtable<String, Long> sPerformanceTable = new Hashtable<String, Long>();

    private DebugLog() {
    }

    //
    // Configuration
    //
    public static void setInDebugMode(final boolean inDebugMode) {
        sInDebugMode = inDebugMode;
    }

    public static boolean isInDebugMode() {
        return sInDebugMode;
    }

    public static void setStrictMode(final boolean useStrictMode) {

        if (useStrictMode) {
            try {
                // Thread checks only log, but the VM policy also kills the process when a leaked
                // SQLite object is detected. Passing false leaves any policy already installed in
                // place.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
            }
            catch (Exception e) {
                // ex writes only in debug mode, so a failure here is silent otherwise.
                ex(e, "Error");
            }
        }
    }

    //
    // Performance Mode
    //
    public static void setInPerformanceMode(final boolean inPerformanceMode) {

        sInPerformanceMode = inPerformanceMode;

        // Enabling discards start times recorded earlier. Disabling keeps the table but turns
        // start and end calls into no-ops.
        if (sInPerformanceMode) {
            sPerformanceTable = new Hashtable<String, Long>();
        }
    }

    public static boolean isInPerformanceMode() {
        return sInPerformanceMode;
    }

    //
    // Tracing Mode
    //
    public static void setInTraceMode(final boolean inTraceMode) {
        sInTraceMode = inTraceMode;
    }

    public static boolean isInTraceMode() {
        return sInTraceMode;
    }

    public static void startTracing(final String traceTag) {

        if (sInTraceMode) {
            // Null or empty tags are ignored, and spaces become underscores before the name
            // reaches Debug.startMethodTracing.
            if (!TextUtils.isEmpty(traceTag)) {
                Debug.startMethodTracing(traceTag.replace(' ', '_'));
            }
        }
    }

    public static void endTracing() {

        if (sInTraceMode) {
            Debug.stopMethodTracing();
        }
    }

    //
    // Performance Methods
    //
    public static void startPerformance() {

        if (isInPerformanceMode()) {
            // getMethodName runs in this frame, so it names the method that called
            // startPerformance(). That name must match the one endPerformance() computes later in
            // the same method.
            startPerformance(getMethodName());

        }
    }

    public static void startPerformance(final String methodName) {

        if (isInPerformanceMode()) {
            final long currentTimeMillis = System.currentTimeMillis();

            if (sPerformanceTable.contains(methodName)) {
                sPerformanceTable.remove(methodName);
            }
            
            // put replaces any earlier start for the same name, so nested or overlapping timings
            // of one name keep only the latest start.
            sPerformanceTable.put(methodName, currentTimeMillis);
        }
    }

    public static void endPerformance() {

        if (isInPerformanceMode()) {
            endPerformance(getMethodName());
        }
    }

    public static void endPerformance(final String methodName) {

        if (isInPerformanceMode()) {
            final long currentTimeMillis = System.currentTimeMillis();
            // Nothing is logged when no start was recorded, for example when performance mode was
            // switched on after the start call.
            final Long startTimeInMilliseconds = sPerformanceTable.get(methodName);

            if (startTimeInMilliseconds != null) {
                // Example: 2500 ms elapsed logs "2500 ms 2 s", because the seconds use integer
                // division.
                final long execTimeMillis = currentTimeMillis - startTimeInMilliseconds;
                sPerformanceTable.remove(methodName);

                // Written at warning level under the fixed PERFORMANCE tag, whether or not debug
                // mode is on.
                Log.w("PERFORMANCE", 
                    "PERFORMANCE -> " 
                    + methodName 
                    + " = " 
                    + execTimeMillis 
                    + " ms " 
                    + (execTimeMillis / 1000) 
                    + " s "
                );                
            }
        }
    }

    //
    // Public Methods
    //
    public static void method(int logType, final Object... logMethodParams) {

        // Only log in debug mode.
        if (isInDebugMode()) {
            final StringBuilder logMethod = new StringBuilder(toString(logMethodParams));

            // Example with arguments ("a", 1) inside foo(): START_METHOD gives "+++ foo() a - 1",
            // END_METHOD gives "a - 1 foo() ---", and any other code gives "+++ foo() a - 1 ---".
            switch (logType) {
                case START_METHOD:
                    logMethod.insert(0, METHOD_START + SPACE + getMethodName() + SPACE);
                    break;

                case END_METHOD:
                    logMethod.append(SPACE).append(getMethodName()).append(SPACE).append(METHOD_END);
                    break;

                default:
                    logMethod.insert(0, METHOD_START + SPACE + getMethodName() + SPACE);
                    logMethod.append(SPACE).append(METHOD_END);
                    break;
            }

            // Always written at verbose level, whatever logType was.
            log(logMethod.toString(), VERBOSE);
        }
    }

    public static void d(final Object... logParams) {

        // Only log in debug mode.
        if (isInDebugMode()) {
            final String logString = toString(logParams);
            log(logString, DEBUG);
        }
    }

    // Errors are always logged, even outside debug mode.
    public static void e(final Throwable t, final Object... logParams) {
    	
        final String logString = toString(logParams);			
        final StringBuilder logStringBuilder = new StringBuilder(logString);
        logStringBuilder.append(DebugLog.SPACE);
        logStringBuilder.append(t);
        logStringBuilder.append(DebugLog.NEW_LINE);
        // A null Throwable prints as "null" after the text, followed by "NULL" where the stack
        // trace would be.
        logStringBuilder.append((t != null) ? Log.getStackTraceString(t) : "NULL");
        log(logStringBuilder.toString(), ERROR);
    }

    public static void ex(final Throwable t, final Object... logParams) {

        // Only log in debug mode.
        if (isInDebugMode()) {
            final String logString = toString(logParams) + NEW_LINE + Log.getStackTraceString(t);
            log(logString, ERROR);
        }
    }

    public static void i(final Object... logParams) {

        // Only log in debug mode.
        if (isInDebugMode()) {
            final String logString = toString(logParams);
            log(logString, INFO);
        }
    }

    public static void v(final Object... logParams) {

        // Only log in debug mode.
        if (isInDebugMode()) {
            final String logString = toString(logParams);
            log(logString, VERBOSE);
        }
    }

    public static void w(final Object... logParams) {

        // Only log in debug mode.
        if (isInDebugMode()) {
            final String logString = toString(logParams);
            log(logString, WARN);
        }
    }

    public static void w(final Throwable t, final Object... logParams) {

        // Only log in debug mode.
        if (isInDebugMode()) {
            final String logString = toString(logParams) + SPACE + t + NEW_LINE + Log.getStackTraceString(t);
            log(logString, WARN);
        }
    }

    // Log the memory trim level passed to onTrimMemory().
    public static void m(final int level) {

        if (isInDebugMode()) {
            final StringBuilder sb = new StringBuilder();

            sb.append("Memory Trim Level = ").append(level);

            // Known trim levels get their constant name appended, and any other value is logged as
            // the number alone, at warning level.
            switch (level) {
                case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                    sb.append(" TRIM_MEMORY_RUNNING_MODERATE");
                    break;

                case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                    sb.append(" TRIM_MEMORY_RUNNING_LOW");
                    break;

                case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                    sb.append(" TRIM_MEMORY_RUNNING_CRITICAL");
                    break;

                case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                    sb.append(" TRIM_MEMORY_UI_HIDDEN");
                    break;

                case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                    sb.append(" TRIM_MEMORY_BACKGROUND");
                    break;

                case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                    sb.append(" TRIM_MEMORY_MODERATE");
                    break;

                case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                    sb.append(" TRIM_MEMORY_COMPLETE");
                    break;

                default:
                    break;
            }

            log(sb.toString(), WARN);
        }
    }

    //
    // Internal Methods
    //
    private static void log(final String logString, final int logType) {

        try {
            // getTag must be called directly from this method for STACK_NUM to land on the
            // external caller.
            final String logTag = getTag();

            switch (logType) {
                case INFO:
                    Log.i(logTag, logString);
                    break;

                case DEBUG:
                    Log.d(logTag, logString);
                    break;

                case WARN:
                    Log.w(logTag, logString);
                    break;

                case ERROR:
                    Log.e(logTag, logString);
                    break;

                case VERBOSE:
                default:
                    Log.v(logTag, logString);
                    break;
            }
        }
        catch (Exception e) {
            // If building the tag or the Log call throws, for instance where the Android runtime
            // is absent, the message still reaches standard output without tag or level.
            System.out.println(logString);
        }
    }

    private static String toString(final Object... logParams) {
        final StringBuilder logBuilder = new StringBuilder();
        final int dataLength = logParams.length;
        int cnt = 0;

        for (Object param : logParams) {
            // A char[] would otherwise print as an array identity, so its characters are copied
            // one by one. Null parameters append as "null".
            if (param instanceof char[]) {
                for (char c : (char[]) param) {
                    logBuilder.append(c);
                }
            }
            else {
                logBuilder.append(param);
            }

            // The separator goes only between parameters, so ("cacheSize =", 5242880) becomes
            // "cacheSize = - 5242880", and no parameters give an empty string.
            if (++cnt < dataLength) {
                logBuilder.append(" - ");
            }
        }

        return logBuilder.toString();
    }

    private static String getTag() {
    	
        final Pattern storedAnonymousClassMatchingPattern = Pattern.compile("\\$\\d+$");
        final StackTraceElement callingClassStackTraceElement = new Throwable().getStackTrace()[STACK_NUM];
        final String caller = callingClassStackTraceElement.getClassName();

        // Strip a trailing anonymous class suffix such as "$1"
        String className = caller;
        final Matcher embeddedOrAnonymousClassMatcher = storedAnonymousClassMatchingPattern.matcher(className);

        // Example: com.app.Foo$1 becomes com.app.Foo and then Foo, giving a tag like
        // Foo.run():Line #42. A named inner class such as Foo$Bar keeps its suffix, since only a
        // trailing $ and digits are removed.
        if (embeddedOrAnonymousClassMatcher.find()) {
            className = embeddedOrAnonymousClassMatcher.replaceAll("");
        }

        final String subStringClassName = className.substring(className.lastIndexOf('.') + 1);

        final StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(subStringClassName);
        strBuilder.append(".");
        strBuilder.append(callingClassStackTraceElement.getMethodName());
        strBuilder.append("()");
        strBuilder.append(":Line #");
        strBuilder.append(callingClassStackTraceElement.getLineNumber());
        return strBuilder.toString();
    }

    private static String getMethodName() {
    	
        // Index 2 is the frame that called the public method which called this one, such as the
        // method calling startPerformance().
        return new Throwable().getStackTrace()[STACK_NUM - 1].getMethodName() + "()";
    }

    public static void showDebugAlert(final Context context, final String title, final String message, final int resourceID) {
    	
        if (isInDebugMode()) {
        	
            DebugLog.v(DebugLog.METHOD_START, "showDebugAlert(String title, String message)", context, title, message, resourceID, DebugLog.METHOD_END);

            if (context != null) {
            	
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The positive button's label comes from the resourceID string resource, and
                // clicking it only dismisses the dialog. The dialog is cancelable and is shown
                // only in debug mode with a non-null context.
                builder.setTitle(title)
                	   .setMessage(message)
                	   .setCancelable(true)
                	   .setPositiveButton(resourceID, 
                		    new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(final DialogInterface dialog, final int id) {
		                            dialog.dismiss();
		                        }
		                    });
                
                builder.create().show();
            }
        }
    }
}
