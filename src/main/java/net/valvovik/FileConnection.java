package net.valvovik;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.transport.StreamConnection;

/**
 * <p>
 * Connection to a file or a directory of the local file system.</p>
 * Depending on the mode, the constructor creates the directory, deletes the file or directory,
 * or makes sure the file exists so that it can be written or appended to.
 */
public class FileConnection implements StreamConnection {

	/**
	 * Absolute path of the file or directory.
	 */
	public final String path;

	public short mode;

	public File file;

	public FileInputStream inputStream = null;

	public FileOutputStream outputStream = null;

	/**
	 * <p>
	 * Resolves the given path to an absolute path; the mode stays unspecified.
	 * </p>
	 */
	public FileConnection(String pValue) throws Exception {
		path = new File(pValue).getAbsolutePath();
		mode = -1;
		file = new File(path);
	}

	/**
	 * Modes: 2 writes (overwriting), 3 creates a directory, 4 deletes the file or directory,
	 * 5 appends. Any other mode is rejected.
	 */
	public FileConnection(String pValue, short pMode)
			throws Exception {
		this(pValue);
		mode = pMode;
		file = new File(path);

		// Modes 2 and 5 go on to the parent-directory and file creation below. Modes 3 and 4
		// return early, and any other mode throws.
		if (mode != 2) {
			if (mode == 3) {
				// A path that already exists counts as success. mkdirs also creates any missing
				// parent directories.
				if (!file.exists() && !file.mkdirs())
					throw new Exception("Could not create directory!");
				return;

			} else if (mode == 4) {
				if (!file.exists())
					throw new Exception("File " + file.getAbsolutePath() + " does not exist!");

				if (file.isFile()) {
					if (!file.delete())
						throw new Exception("Could not delete file/directory: "
								+ file.getAbsolutePath()
						);
				} else if (file.isDirectory()) {
					if (!deleteRecursively(file))
						throw new Exception("Could not delete file/directory: "
								+ file.getAbsolutePath()
						);
				} else {
					// Reached when the path exists but is neither a regular file nor a directory.
					throw new Exception("Could not delete file/directory: "
							+ file.getAbsolutePath()
					);
				}
				return;
			} else if (mode != 5)
				throw new Exception("unspecified request type - file protocol requires request method parameter");
		}

		// A path with no parent component skips this step. Modes 2 and 5 always end with the file
		// present, possibly empty.
		if (file.getParentFile() != null && !file.getParentFile().exists() && !file.getParentFile().mkdirs())
			throw new Exception("Could not create directory!");
		if (!file.exists())
			file.createNewFile();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		// The stream is created once and reused until close. Only modes 2 and 5 produce one; for
		// any other mode this returns null.
		if (outputStream == null) {
			if (mode == 2) {
				outputStream = new FileOutputStream(file);
			} else if (mode == 5) {
				// true opens the file in append mode, so existing content is kept; mode 2
				// truncates it.
				outputStream = new FileOutputStream(file, true);
			}
		}
		return outputStream;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		if (inputStream == null) {
			inputStream = new FileInputStream(file);
		}
		return inputStream;
	}

	@Override
	public void close() throws IOException {
		// Clearing the fields lets a later open call create fresh streams.
		if (inputStream != null) {
			inputStream.close();
			inputStream = null;
		}

		if (outputStream != null) {
			outputStream.close();
			outputStream = null;
		}
	}

	/**
	 * Children are deleted before their directory, because File.delete fails on a non-empty
	 * directory. Child results are ignored; only the final delete decides the return value.
	 */
	public final boolean deleteRecursively(File file) throws Exception {
		if (file.exists() && file.isDirectory()) {
			String[] children = file.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					deleteRecursively(new File(file, children[i]));
				}
			}
		}
		return file.delete();
	}
}
