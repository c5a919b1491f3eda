package app.ssl.dialog;

import android.app.Activity;
import android.content.Context;

import app.camera3.ClientProxy;
import app.error.CodedException;
import app.session.engine.StartupDelegate;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the stack trace of an uncaught exception and of its cause to a file,
 * reports it to the client and then passes the exception on to the handler
 * that was the default one when this reporter was created.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    public Activity activity = null;
    public Thread.UncaughtExceptionHandler defaultHandler = null;

    public CrashReporter(Activity activity)
    {
        // Captured once, so exceptions always go on to the handler that was the default when this
        // object was built.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.activity = activity;
    }

    /**
     * Steps run in order: build the text, write the file, report, delete the file, then pass the
     * exception on. Only one level of cause is included.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        Activity a = this.activity;

        // Add the exception stack trace:
        String value;
        StackTraceElement[] els = e.getStackTrace();
        value = e.toString()+"\n\n" + "--------- Stack trace ---------\n\n";
        for (int i = 0; i < els.length; i++) {
            value = value + "    " + els[i].toString() + "\n";
        }
        value = value + "-------------------------------\n\n";

        // Add the cause stack trace:
        value = value + "--------- Cause ---------\n\n";
        Throwable cause = e.getCause();
        if (cause != null) {
            value = value + cause.toString() + "\n\n";
            els = cause.getStackTrace();
            for (int i = 0; i < els.length; i++) {
                value = value + "    " + els[i].toString() + "\n";
            }
        }
        value = value + "-------------------------------\n\n";

        // Serialize the exception stack:
        try {
            if (!value.isEmpty()) {
                // MODE_PRIVATE replaces any earlier file of this name. An IOException is ignored,
                // and reporting still goes ahead.
                FileOutputStream fos = a.openFileOutput("crash_stack.trace", Context.MODE_PRIVATE);
                fos.write(value.getBytes());
                fos.close();
            }
        } catch (IOException ie) { }

        // Report the exception to the client:
        if (!value.isEmpty()) {
            CodedException ce = new CodedException((short) 4, value, null, (byte) 3);
            // The report is skipped when the client activity has no startup delegate.
            StartupDelegate cl = ClientProxy.getInstance().activity.getSession();
            if (cl != null) {
                cl.reportException(ce);
            }
        }

        // Remove the serialized stack and pass the exception on to the previous handler:
        a.deleteFile("crash_stack.trace");
        defaultHandler.uncaughtException(t, e);

    }

}
