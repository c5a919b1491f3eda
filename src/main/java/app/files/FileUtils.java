package app.files;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import app.text.StringBuilders;
import image.header.StringUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Utility file operation methods.
 */
public class FileUtils {

	/**
	 * Tag used when copyAssetFile logs a failed copy.
	 */
	public static final String TAG = "e";

	/**
	 * Deletes every subdirectory of a directory together with its contents.
	 * Files placed directly inside the directory are kept.
	 *
	 * @param directory the File object of the directory to clean
	 * @throws IOException
	 */
	public static void deleteSubdirectories(File directory) throws Exception {
		if (directory == null) return;

		if (!directory.exists()) {
			throw new IllegalArgumentException(
					directory + " does not exist");
		}
		if (!directory.isDirectory()) {
			throw new IllegalArgumentException(
					directory + " is not a directory");
		}

		// Only the last failure is kept and rethrown after the loop, so one failing entry does not
		// stop the rest from being tried.
		IOException exception = null;

		File[] files = directory.listFiles();
		// listFiles returns null on an I/O error; turning that into an IOException avoids a
		// NullPointerException in the loop.
		if (files == null) {
			throw new IOException("Failed to list contents of " + directory);
		}

		// Plain files are skipped; each directory is emptied first because File.delete fails on a
		// non-empty directory.
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			try {
				if (file.isDirectory()) {
					// Delete the contents before deleting the directory itself.
					deleteContents(file);
					// Then we delete the directory itself.
					file.delete();
				}
			} catch (IOException e) {
				// Hold this exception until the end, in case we can delete some other files.
				exception = e;
			}
		}
		if (exception != null) {
			throw exception;
		}
	}

	/**
	 * Deletes the whole contents of a directory otherwise it throws an exception.
	 *
	 * @param directory the File object of the directory to wipe
	 * @throws IOException
	 */
	public static void deleteContents(File directory) throws IOException {
		// A null directory is ignored, but a missing path or a plain file throws
		// IllegalArgumentException.
		if (directory == null) return;

		if (!directory.exists()) {
			throw new IllegalArgumentException(
					directory + " does not exist");
		}
		if (!directory.isDirectory()) {
			throw new IllegalArgumentException(
					directory + " is not a directory");
		}

		IOException exception = null;

		File[] files = directory.listFiles();
		if (files == null) {
			throw new IOException("Failed to list contents of " + directory);
		}

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			try {
				// Call FileUtils.deleteFile() because it throws exceptions when it fails.
				deleteFile(file);
			} catch (IOException e) {
				// Hold this exception until the end, in case we can delete some other files.
				exception = e;
			}
		}
		if (exception != null) {
			throw exception;
		}
	}

	/**
	 * Copies the directory and all it's contents.
	 *
	 * @param assets       asset manager to access the assets on the device
	 * @param destLocation the location to copy the directory to
	 */
	public static void copyAssetDirectory(AssetManager assets,
			String source, File destLocation) throws IOException {
		Log.i("formviewer", "copyAssetDirectoryToLocalStorage()");
		AssetIndex indexOfImages = new AssetIndex(assets);
		// All directories from the first listing are created before any file from the second
		// listing is copied into them. mkdir creates one level only, so a nested path works only
		// if its parent already exists or was created earlier in this loop.
		String[] paths = indexOfImages.listEntries(source, (byte) 0);
		for (String path : paths) {
			File pathFile = new File(destLocation, path);
			if (!pathFile.exists()) {
				pathFile.mkdir();
			}
		}

		String[] assetList = indexOfImages.listEntries(source, (byte) 1);
		for (String asset : assetList) {
			// Source "forms" and asset "a.png" give "forms/a.png"; the target is the absolute
			// destination path plus the same relative name.
			String sourceFile = StringBuilders.appendAndBuild(StringBuilders.startWith(source), File.separator, asset);
			String targetFile = destLocation.getAbsoluteFile() + File.separator + asset;
			copyAssetFile(assets, sourceFile, targetFile);
		}
	}


	/**
	 * Copies the individual asset file from the assets folder to another location.
	 *
	 * @param assets         asset manager to access the assets on the device
	 * @param sourceFileName the file to copy
	 * @param destFileName   the file to copy to
	 */
	public static void copyAssetFile(AssetManager assets,
			String sourceFileName, String destFileName) {
		// Failures are logged, not thrown, so callers cannot tell whether the copy succeeded. Both
		// streams are closed in finally.
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assets.open(sourceFileName);
			out = new FileOutputStream(destFileName);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "Failed to copy asset file: " + sourceFileName, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Copies or moves a file or directory to a new location.
	 *
	 * @param source      File (or directory) to be copied or moved.
	 * @param destination Target file (or directory) for the copied or moved file that the input should end up at.
	 * @throws IOException if the file could not be successfully copied/moved.
	 */
	public static void copyOrMove(File source, File destination, boolean move) throws IOException {

		// Copies depth-first. When moving, each source file is deleted only after copyFile
		// returned without throwing.
		if (source.isDirectory()) {
			// If destination doesn't exist, create it
			if (!destination.exists()) {
				destination.mkdir();
			}

			String[] children = source.list();

			for (String child : children) {
				// Copy everything in this directory
				copyOrMove(new File(source, child), new File(destination, child), move);

			}
			if (move) {
				source.delete();
			}
		} else {
			// This is a file, copy it.
			copyFile(source, destination);
			if (move) {
				source.delete();
			}
		}
	}

	/**
	 * Copies a file quickly by using a <code>FileChannel</code>.
	 *
	 * @param sourceFile      File to be copied.
	 * @param destinationFile File to copy the sourceFile into.
	 * @throws IOException if the file could not be copied.
	 */
	public static void copyFile(File sourceFile, File destinationFile) throws IOException {
		FileChannel source = null;
		FileChannel destination = null;
		try {
			// FileOutputStream creates or truncates the destination; transferFrom then copies
			// source.size() bytes starting at position 0.
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destinationFile).getChannel();
			destination.transferFrom(source, 0, source.size());
		} finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
	}

	public static void writeBytes(File target, byte[] bytes) throws Exception {
		// Creates or truncates target; the stream is closed even if the write throws.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(target), 8192);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}


	/**
	 * Deletes a file.
	 *
	 * @param fileToDelete the file to be deleted.
	 * @return true if the file has been deleted, false if it doesn't exist or could not be deleted.
	 */
	public static boolean tryDelete(File fileToDelete) {

		// Returns false for a missing file and also when delete returns false or throws.
		if (fileToDelete.exists()) {
			// Delete the file.
			try {
				if (fileToDelete.delete()) {
					return true;
				}
			} catch (Exception e) {
			}
		} else {
			// file does not exist
			return false;
		}
		// Couldn't delete the file.
		return false;
	}

	/**
	 * Deletes a directory recursively, even if there are files remaining inside.
	 **/
	public static void deleteDirectory(File directory) throws IOException {

		// A missing directory is a no-op. Contents go first since File.delete fails on a non-empty
		// directory.
		if (!directory.exists()) {
			return;
		}

		// Delete the contents before deleting the folder itself.
		deleteContents(directory);

		// Finally delete the directory itself.
		if (!directory.delete()) {
			throw new IOException("Unable to delete directory " + directory + ".");
		}
	}

	/**
	 * Checks if a file exists on the file system.
	 */
	public static boolean exists3(String fileName) {
		return new File(fileName).exists();
	}

	/**
	 * Deletes a file.
	 * If file is a directory, delete it and all subdirectories.
	 * <p>
	 * <p>The difference between File.delete() and this method are:
	 * <ul>
	 * <li>A directory to be deleted does not have to be empty.</li>
	 * <li>You get exceptions when a file or directory cannot be deleted.
	 * (java.io.File methods returns a boolean)</li>
	 * </ul>
	 *
	 * @param fileToDelete file to be deleted.
	 * @throws IOException in case deletion is unsuccessful
	 */
	public static void deleteFile(File fileToDelete) throws IOException {
		// Directories recurse through deleteDirectory and deleteContents.
		if (fileToDelete.isDirectory()) {
			deleteDirectory(fileToDelete);
		} else {
			// Existence is checked before deleting so a failure can be reported as
			// FileNotFoundException when the file was absent, and as IOException otherwise.
			boolean filePresent = fileToDelete.exists();
			if (!fileToDelete.delete()) {
				if (!filePresent) {
					throw new FileNotFoundException("File does not exist: " + fileToDelete);
				}
				throw new IOException("Unable to delete file: " + fileToDelete);
			}
		}
	}


	/**
	 * Counts the number of sub directories in a directory structure
	 */
	public static int countSubdirectories(File directory) {

		// Null, missing or non-directory input gives 0. Only direct children are counted, not
		// nested ones.
		if (directory == null || !directory.exists() || !directory.isDirectory()) {
			return 0;
		}

		int count = 0;

		File[] items = directory.listFiles();

		for (int i = 0; i < items.length; i++) {
			if (items[i].isDirectory()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Open a file with the OS or desktop.
	 */
	public static void openFile(Context context, String filePath) {
		// startActivity throws ActivityNotFoundException when no app handles the intent; it is not
		// caught here.
		Intent tryIntent = new Intent(Intent.ACTION_VIEW);
		setIntentData(tryIntent, filePath);
		context.startActivity(tryIntent);
	}

	public static byte[] readBytes(File fileToShare) throws Exception {
		// Throws FileNotFoundException naming the file when it is absent. Otherwise the whole file
		// is held in memory.
		if (!fileToShare.exists()) {
			throw new FileNotFoundException(StringBuilders.startWith("File missing: ").append(fileToShare.getName()).toString());
		}
		InputStream in = new BufferedInputStream(new FileInputStream(fileToShare), 8192);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			int b;
			while ((b = in.read()) >= 0) {
				bout.write(b);
			}
			return bout.toByteArray();
		} finally {
			// Ensure the streams are closed:
			try {
				in.close();
			} catch (Exception ex) {
			}
			try {
				bout.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Removes the dot(.) and all the extensions following it.
	 */
	public static String getBaseName(String fileName) {
		// Cuts at the first dot, so "report.tar.gz" gives "report" and ".profile" gives "".
		int index = fileName.indexOf(".");
		if (index < 0) {
			return fileName;
		}
		return fileName.substring(0, index);
	}

	/**
	 * Sets the data for the file or opens.
	 */
	public static void setIntentData(Intent tryIntent, String filePath) {
		// A blank path leaves the intent unchanged, without even FLAG_ACTIVITY_NEW_TASK.
		if (StringUtils2.isBlank(filePath)) {
			return;
		}
		// a link (http, https) stays a link; a path becomes a file URI
		Uri uri = URLUtil.isNetworkUrl(filePath) ? Uri.parse(filePath) : Uri.fromFile(new File(filePath));
		// An explicit type is set only when both extension and MIME type are non-blank. Otherwise
		// the raw path is parsed as the data URI.
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(filePath)
		);
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

		// On Android N and later the read-URI permission grant is added as well.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
				!StringUtils2.isBlank(extension) &&
				!StringUtils2.isBlank(mime)) {

			tryIntent.setDataAndType(uri, mime);
			tryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		} else {
			if (!StringUtils2.isBlank(extension) &&
					!StringUtils2.isBlank(mime)) {

				tryIntent.setDataAndType(uri, mime);
			} else {
				tryIntent.setData(Uri.parse(filePath));
			}
		}
		// Required so startActivity works when the context is not an Activity.
		tryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
