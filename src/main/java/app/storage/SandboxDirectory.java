/*
 * Keeps a sandbox directory inside the app's files directory, creating it at construction and
 * emptying its contents on each open call. The label is its absolute path, while location and
 * alias are always null.
 */
package app.storage;

import android.content.Context;

import app.cache.store.SourceInfo;
import app.files.FileUtils;

import java.io.File;

public class SandboxDirectory implements SourceInfo {
    public SandboxDirectory(final Context context) throws Exception {
        File baseDir = context.getFileStreamPath("");
        sandboxDir = new File(baseDir, "sandbox");
        if (!sandboxDir.exists()) {
            sandboxDir.mkdir();
        }
    }

    @Override
    public void open() throws Exception {
        FileUtils.deleteContents(this.sandboxDir);
    }

    @Override
    public String getLabel() throws Exception {
        return this.sandboxDir.getAbsolutePath();
    }

    @Override
    public String getLocation() throws Exception {
        return null;
    }

    @Override
    public String getAlias() throws Exception {
        return null;
    }

    public final File sandboxDir;
}
