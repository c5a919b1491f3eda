package app.data.sqlite;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebStorage;
import android.webkit.WebView;

import app.cache.store.Channel;
import app.files.FileUtils;
import image.header.StringUtils2;

import java.io.File;
import java.io.FileNotFoundException;

public class WebAppStorage implements Channel {
	public final String assetDir ;		// asset source directory
	public final File webappsDir ;
	public Context context ;

	/**
	 * @param context Context
	 * @param baseDir File
	 * @throws Exception any error
	 */
	public WebAppStorage(final Context context, final File baseDir) throws Exception {
		this.context = context ;
		// The base directory must already exist and be a directory. Only "webapps" is created
		// below it.
		if (!baseDir.exists()) {
        		throw new FileNotFoundException(StringUtils2.builder("Base directory missing: ").append(baseDir.getPath()).toString()) ;
		}
        if (!baseDir.isDirectory()) {
        		throw new FileNotFoundException(StringUtils2.builder("Base directory not a directory: ").append(baseDir.getPath()).toString()) ;
		}
		webappsDir = new File(baseDir, "webapps") ;
        if (!webappsDir.exists()) {
		    	webappsDir.mkdir() ;
        }
        // This asset path is the source that setTag copies.
        assetDir = "cordova" ;
	}

	/**
	 * Delete the contents of the webapps directory, the WebView cache and all web storage data.
	 * @throws Exception any error
	 */
	@Override
	public void flush() throws Exception {
		FileUtils.deleteContents(webappsDir) ;
		
		// A WebView must be built on the main thread, so this step is posted there. The cache is
		// cleared some time after flush returns, and true also deletes the cache files on disk.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				@SuppressWarnings("deprecation")
				final WebView tmpWebView = new WebView(context);
				tmpWebView.clearCache(true);
			}
		});
		{
			// This runs at once on the calling thread and does not wait for the posted cache
			// clear.
			final WebStorage webStorage = WebStorage.getInstance() ;
			webStorage.deleteAllData() ;
		}
	}

	/**
	 * Copy the asset directory to the given path.
	 * @param tag String target directory path
	 * @throws Exception any error
	 */
	@Override
	public void setTag(final String tag) throws Exception {
		final AssetManager assetManager = context.getAssets() ;
		// The whole "cordova" asset tree is copied into the given path. getTag still returns the
		// webapps directory, not this path.
		FileUtils.copyAssetDirectory(assetManager, assetDir, new File(tag)) ;
	}

	@Override
	public String getTag() throws Exception {
		return webappsDir.getAbsolutePath();
	}
}
