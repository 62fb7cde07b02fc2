/*
 * Routes app logging through android.util.Log behind static switches: debug mode gates nearly
 * every helper, performance mode gates a table of start timestamps keyed by method name, and trace
 * mode gates Android method tracing. Every message ends in log, which builds its tag by reading
 * the stack a fixed depth down, so each public helper must call log directly for the tag to name
 * the helper's caller. The switches default to off, so until setInDebugMode(true) is called only e
 * writes anything.
 */
package com.lormeno.mobileapp.utilities.debug;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Debug;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.lormeno.mobileapp.R;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * This is a wrapper to the Log calls. This is also used for some debugging
 * tools 
 * 
 */
public final class DebugLog
{
    // Members ----------------------------------------------------------------

    private static final int STACK_NUM = 3;

    /**
     * Consecutive codes 0 to 7; log maps ERROR, DEBUG, INFO and WARN to their Log levels and sends
     * every other code, including VERBOSE and the three method markers, to verbose.
     */
    public static final int DEBUG = 0;
    public static final int ERROR = DEBUG + 1;
    public static final int INFO = ERROR + 1;
    public static final int VERBOSE = INFO + 1;
    public static final int WARN = VERBOSE + 1;
    public static final int START_METHOD = WARN + 1;
    public static final int END_METHOD = START_METHOD + 1;
    public static final int START_END_METHOD = END_METHOD + 1;

    public static final String METHOD_START = "+++";
    public static final String METHOD_END = "---";

    public static final String SPACE = " ";
    public static final String NEW_LINE = "\n";

    private static boolean sInDebugMode = false;
    private static boolean sInPerformanceMode = false;
    private static boolean sInTraceMode = false;

    /**
     * Holds start times in milliseconds keyed by method name; an entry is removed when its
     * matching endPerformance logs it.
     */
    private static Hashtable<String, Long> sPerformanceTable = new Hashtable<String, Long>();

    // Initialization ---------------------------------------------------------

    private DebugLog()
    {

    }

    // Accessors --------------------------------------------------------------

    public static void setInDebugMode(boolean pInDebugMode) {

        sInDebugMode = pInDebugMode;
    }

    public static boolean isInDebugMode() {

        return sInDebugMode;
    }

    public static void setStrictMode(boolean pIsEnabled) {

        if (pIsEnabled) {

            try {

                // The thread policy only logs, while the VM policy logs and then kills the process
                // when a leaked SQLite object is found.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
            }
            catch (Exception e) {

                // Passing false does nothing, so policies set by an earlier true call stay in
                // force.
                ex(e, "Error");
            }
        }
    }

    public static void setInPerformanceMode(boolean pInPerformanceMode) {

        sInPerformanceMode = pInPerformanceMode;

        if (sInPerformanceMode) {

            // Turning performance mode on discards any start times still pending, while turning it
            // off leaves the table untouched.
            sPerformanceTable = new Hashtable<String, Long>();
        }
    }

    public static boolean isInPerformanceMode() {

        return sInPerformanceMode;
    }

    public static void setInTraceMode(boolean pInTraceMode) {

        sInTraceMode = pInTraceMode;
    }

    public static boolean isInTraceMode() {

        return sInTraceMode;
    }

    public static void startTracing(String pTraceName) {

        if (sInTraceMode) {

            if (!TextUtils.isEmpty(pTraceName)) {

                // Spaces become underscores, so "main screen" traces as "main_screen"; a null or
                // empty name starts no trace.
                Debug.startMethodTracing(pTraceName.replace(SPACE.charAt(0), '_'));
            }
        }
    }

    public static void endTracing() {

        if (sInTraceMode) {

            Debug.stopMethodTracing();
        }
    }

    // Public methods ---------------------------------------------------------

    public static void startPerformance() {

        if (isInPerformanceMode()) {

            // getMethodName is called here rather than in the overload so that the frame it reads
            // is this method's caller.
            startPerformance(getMethodName());
        }
    }

    public static void startPerformance(String pMethodName) {

        if (isInPerformanceMode()) {

            long theTime = System.currentTimeMillis();

            if (sPerformanceTable.contains(pMethodName)) {

                sPerformanceTable.remove(pMethodName);
            }

            // put replaces any earlier start time under the same name, so nested calls with one
            // name keep only the latest start.
            sPerformanceTable.put(pMethodName, theTime);
        }
    }

    public static void endPerformance() {

        if (isInPerformanceMode()) {

            endPerformance(getMethodName());
        }
    }

    public static void endPerformance(String pMethodName) {

        if (isInPerformanceMode()) {

            long theEndTime = System.currentTimeMillis();
            long theStartTime;

            // With no matching start, because the name differs or the table was reset, nothing is
            // logged.
            Long theTimeRetrieved = sPerformanceTable.get(pMethodName);
            if (theTimeRetrieved != null) {

                theStartTime = theTimeRetrieved.longValue();

                long theRunTimeMillis = theEndTime - theStartTime;

                sPerformanceTable.remove(pMethodName);

                // The division runs before concatenation and is integer, so a 2500 ms run logs as
                // "2500 ms 2 s ".
                Log.w("PERF", "PERFORMANCE -> " + pMethodName + " = " + theRunTimeMillis + " ms " + theRunTimeMillis
                    / 1000 + " s ");
            }
        }
    }

    /**
     * START_METHOD gives "+++ name() args", END_METHOD gives "--- name() args ---", and any other
     * code gives "+++ name() - args ---"; a call with START_END_METHOD and a uri from load logs
     * "+++ load() - uri ---".
     */
    public static void method(int pType, Object... pOtherLines) {

        if (isInDebugMode()) {

            StringBuilder theString = new StringBuilder(toString(pOtherLines));

            switch (pType) {

            case START_METHOD:
                theString.insert(0, METHOD_START + SPACE + getMethodName() + SPACE);
                break;

            case END_METHOD:
                theString.insert(0, METHOD_END + SPACE + getMethodName() + SPACE);
                theString.append(SPACE).append(METHOD_END);
                break;

            default:
                theString.insert(0, METHOD_START + SPACE + getMethodName() + " - ");
                theString.append(SPACE + METHOD_END);

                break;
            }

            log(theString.toString(), VERBOSE);
        }
    }

    public static void d(Object... pOtherLines) {

        if (isInDebugMode()) {

            log(toString(pOtherLines), DEBUG);
        }
    }

    /**
     * Unlike the other helpers this one logs even when debug mode is off; a null throwable yields
     * the message, " null", a newline and "NULL".
     */
    public static void e(Throwable pException, Object... pOtherLines) {

        String theString = toString(pOtherLines);
        theString += SPACE + pException + NEW_LINE;
        theString += pException != null ? Log.getStackTraceString(pException) : "NULL";

        log(theString, ERROR);

    }

    /**
     * Logs only in debug mode and appends just the stack trace, without the throwable's own string
     * form that e adds.
     */
    public static void ex(Throwable pException, Object... pOtherLines) {

        if (isInDebugMode()) {

            String theString = toString(pOtherLines);

            theString += NEW_LINE + Log.getStackTraceString(pException);

            log(theString, ERROR);
        }
    }

    public static void i(Object... pOtherLines) {

        if (isInDebugMode()) {

            log(toString(pOtherLines), INFO);
        }
    }

    public static void v(Object... pOtherLines) {

        if (isInDebugMode()) {

            log(toString(pOtherLines), VERBOSE);
        }
    }

    public static void w(Object... pOtherLines) {

        if (isInDebugMode()) {

            log(toString(pOtherLines), WARN);
        }
    }

    public static void w(Throwable pException, Object... pOtherLines) {

        if (isInDebugMode()) {

            String theString = toString(pOtherLines);
            theString += SPACE + pException + NEW_LINE + Log.getStackTraceString(pException);

            log(theString, WARN);
        }
    }

    /**
     * Known ComponentCallbacks2 trim levels get their constant name appended, while an unknown
     * level logs the bare number; all of them log at warn level.
     */
    public static void m(int pLevel) {

        if (isInDebugMode()) {

            StringBuilder theString = new StringBuilder("Memory Trim Level = " + pLevel);

            switch (pLevel) {

            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                theString.append(" TRIM_MEMORY_BACKGROUND");
                break;
            
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                theString.append(" TRIM_MEMORY_COMPLETE");
                break;
    
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                theString.append(" TRIM_MEMORY_MODERATE");
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                theString.append(" TRIM_MEMORY_RUNNING_CRITICAL");
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                theString.append(" TRIM_MEMORY_RUNNING_LOW");
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                theString.append(" TRIM_MEMORY_RUNNING_MODERATE");
                 break;

            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                theString.append(" TRIM_MEMORY_UI_HIDDEN");
                break;

            default:
                // do nothing.
            }

            log(theString.toString(), WARN);

        }
    }

    /**
     * For each back stack entry this appends its index, then its id and name when the entry is not
     * null, so two entries read as "Fragment Backstack 2 0 id = ... 1 id = ...".
     */
    public static void f(FragmentManager pFragmentManager) {

        if (isInDebugMode() && pFragmentManager != null) {

            int backStackCnt = pFragmentManager.getBackStackEntryCount();

            StringBuilder theString = new StringBuilder("Fragment Backstack " + backStackCnt);

            for (int i = 0; i < backStackCnt; i++) {

                FragmentManager.BackStackEntry ent = pFragmentManager.getBackStackEntryAt(i);

                theString.append(SPACE).append(i);

                if (ent != null) {

                    theString.append(" id = ").append(ent.getId());
                    theString.append(SPACE);
                    theString.append(" name = ").append(ent.getName());
                }
            }

            log(theString.toString(), VERBOSE);
        }
    }

    // Private methods --------------------------------------------------------

    private static void log(String pString, int pType) {

        // Any exception from building the tag or from Log sends the bare message to standard
        // output instead.
        try {

            String theTag = getTag();

            switch (pType) {

            case ERROR:
                Log.e(theTag, pString);
                break;

            case DEBUG:
                Log.d(theTag, pString);
                break;

            case INFO:
                Log.i(theTag, pString);
                break;

            case WARN:
                Log.w(theTag, pString);
                break;

            default:
                Log.v(theTag, pString);
                break;
            }
        }
        catch (Exception e) {

            System.out.println(pString);
        }
    }

    /**
     * Joins the arguments with " - ", so ("a", 1, null) becomes "a - 1 - null"; a null array gives
     * an empty string.
     */
    private static String toString(Object... pOtherLines) {

        StringBuilder theString = new StringBuilder();
        if (pOtherLines != null) {

            int theCnt = 0;

            for (Object theLine : pOtherLines) {

                theString.append(theLine);
                theCnt++;

                if (theCnt < pOtherLines.length) {

                    theString.append(" - ");
                }
            }
        }

        return theString.toString();
    }

    private static String getTag() {

        // The pattern strips only a trailing $ plus digits, so "com.x.Foo$1" becomes "Foo" while
        // "Foo$1$2" keeps "Foo$1" and a named inner class such as "Foo$Bar" is left as is.
        Pattern theAnonymousPattern = Pattern.compile("\\$\\d+$");

        // Frame 0 is getTag, 1 is log, 2 is the public helper and 3 is that helper's caller, so a
        // helper that reached log through another private method would tag the wrong frame.
        StackTraceElement theElement = new Throwable().getStackTrace()[STACK_NUM];
        String theClassName = theElement.getClassName();

        Matcher theMatcher = theAnonymousPattern.matcher(theClassName);

        if (theMatcher.find()) {

            theClassName = theMatcher.replaceAll("");
        }

        return theClassName.substring(theClassName.lastIndexOf('.') + 1) + "."
            + theElement.getMethodName()
            + "():Line #" + theElement.getLineNumber();
    }

    private static String getMethodName() {

        // Frame 0 is getMethodName and 1 is method or the no-argument performance call, so frame 2
        // is whoever called those.
        StackTraceElement theElement = new Throwable().getStackTrace()[STACK_NUM - 1];

        return theElement.getMethodName() + "()";
    }

    /* INFO DEBUG HELPER */

    public static void showDebugAlert(final Context pContext,
        final String pTitle,
        final String pMessage,
        final int pButtonTextId,
        final boolean pIsCancelable) {

        if (isInDebugMode()) {

            // Logged through v, so the tag names showDebugAlert rather than its caller.
            v(DebugLog.METHOD_START, "showDebugAlert(String title, String message)", pContext, pTitle, pMessage,
                pButtonTextId, DebugLog.METHOD_END);

            // In debug mode with a null context only the log line above is written.
            if (pContext != null) {

                // display an AlertDialog
                AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
                builder
                    .setTitle(pTitle)
                    .setMessage(pMessage)
                    .setCancelable(pIsCancelable)
                    .setPositiveButton(pButtonTextId, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface pDialog, int pWhichButton) {

                            // The single positive button only closes the dialog; no other action
                            // is attached.
                            pDialog.dismiss();

                        }
                    });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    public static void showSimpleDebugAlert(Context pContext, String pTitle, String pMessage) {

        // Uses the app's OK string as the button and makes the dialog non-cancelable, so only that
        // button closes it.
        showDebugAlert(pContext, pTitle, pMessage, R.string.OK, false);
    }
}
