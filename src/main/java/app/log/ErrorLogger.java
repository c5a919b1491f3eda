/*
 * Formats an exception's top stack frame (class and method) and its message into one error-level
 * Android log entry.
 */
package app.log;

import android.util.Log;

public class ErrorLogger {
    public static void logException(Exception ex) {
        StackTraceElement trace = ex.getStackTrace()[0];
        String message = "Caught Exception in Class: " + trace.getClassName()
                + "\r\nMethod: " + trace.getMethodName() + "()\r\nMessage: " + ex.getMessage();
        Log.e("HSMLog", message);
    }
}
