// Stand-in for the Radaee PDF SDK, which no registry here serves: a plain stand-in with only the
// members this app calls. It opens a PDF file and counts its pages; it renders, finds and
// annotates nothing (a blank page, no text objects, no annotations). The app's licence check in
// front of the viewer stays in force: nothing here answers it.
package com.radaee.pdf;

import android.content.Context;

import java.io.File;

public final class Global {
    /** How much one zoom step adds to the zoom. */
    public static float zoomStep = 1.0f;
    /** The folder for temporary files, set by Init. */
    public static File tmpDir;

    private Global() {
    }

    /** Makes the temporary folder in the app's cache. */
    public static boolean Init(Context context) {
        tmpDir = new File(context.getCacheDir(), "pdf-tmp");
        return tmpDir.isDirectory() || tmpDir.mkdirs();
    }

    /** Deletes the temporary files. */
    public static void RemoveTmp() {
        if (tmpDir == null) {
            return;
        }
        File[] files = tmpDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
