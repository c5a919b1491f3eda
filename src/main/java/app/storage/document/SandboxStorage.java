/*
 * Provides a 'sandbox' folder in the app's internal files directory, emptied on each open() and
 * reported by its absolute path as the label. Alias and location are null.
 */
package app.storage.document;

import android.content.Context;

import app.cache.store.SourceInfo;
import app.files.FileUtils;

import java.io.File;

public class SandboxStorage implements SourceInfo {
    public final File sandboxDir;

    public SandboxStorage(Context context) throws Exception {

        // An empty name makes getFileStreamPath return the files directory itself.
        File baseDir = context.getFileStreamPath("");

        sandboxDir = new File(baseDir, "sandbox");

        if (!sandboxDir.exists()) {
            sandboxDir.mkdir();
        }
    }

    @Override
    public void open() throws Exception {
        FileUtils.deleteContents(sandboxDir);
    }

    @Override
    public String getAlias() throws Exception {
        return null;
    }

    @Override
    public String getLocation() throws Exception {
        return null;
    }

    @Override
    public String getLabel() throws Exception {

        return sandboxDir.getAbsolutePath();
    }
}
