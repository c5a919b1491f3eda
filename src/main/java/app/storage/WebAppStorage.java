/*
 * Manages a webapps folder under a given base directory as a Channel. The constructor requires the
 * base to exist and to be a directory, and creates webapps if needed. flush() empties that folder
 * and deletes all WebView web storage, setTag copies the cordova asset directory to the given
 * path, and getTag returns the absolute path of webapps.
 */
package app.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.webkit.WebStorage;

import app.cache.store.Channel;
import app.files.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WebAppStorage implements Channel
{
	public Context context;
	public final File webappsDir;
	public final String assetFolder;

	public WebAppStorage(Context context, File baseDir) throws Exception
	{
		this.context = context;
		if (!baseDir.exists()) {
			throw new FileNotFoundException("Base directory missing: " + baseDir.getPath());
		}
		if (!baseDir.isDirectory()) {
			throw new FileNotFoundException("Base directory not a directory: " + baseDir.getPath());
		}
		webappsDir = new File(baseDir, "webapps");
		if (!webappsDir.exists()) {
			webappsDir.mkdir();
		}
		assetFolder = "cordova";
	}

	@Override
	public void flush() throws Exception {
		// The folder's contents are removed but the folder itself is kept, so getTag still names
		// an existing directory.
		FileUtils.deleteContents(webappsDir);
		WebStorage.getInstance().deleteAllData();
	}

	@Override
	public void setTag(String assetFilePath) throws Exception
	{
		final AssetManager am = context.getAssets();

		try {
			// The argument is used as the destination path of the copy, not stored as a tag, so
			// getTag is unaffected.
			FileUtils.copyAssetDirectory(am, assetFolder, new File(assetFilePath));
		}
		catch (IOException e) {
			throw e;
		}
	}
	@Override
	public String getTag() throws Exception {
		return webappsDir.getAbsolutePath();
	}
}
