package app.data.sqlite;

import android.content.Context;

import app.cache.store.SourceInfo;
import app.files.FileUtils;

import java.io.File;

/**
 * The "sandbox" directory in the app's files directory.
 */
public class SandboxStorage implements SourceInfo {
    public final File dir ;
    
	public SandboxStorage(final Context context) throws Exception {
		// The "sandbox" directory sits inside the app's files directory and is created only if it
		// is missing.
		dir = new File(context.getFileStreamPath(""), "sandbox") ;
        if (!dir.exists()) {
            dir.mkdir() ;
        }
	}
	/**
	 * Delete everything in the directory.
	 * @throws Exception any error
	 */
    @Override
	public void open() throws Exception {
    		// Empties the directory but keeps the directory itself.
    		FileUtils.deleteContents(dir) ;
	}

	/**
	 * This storage has no alias and no location, so both return null.
	 */
	@Override
	public String getAlias() throws Exception {
		return null;
	}

    @Override
	public String getLabel() throws Exception {
		return dir.getAbsolutePath() ;
    }

	@Override
	public String getLocation() throws Exception {
		return null;
	}
}
