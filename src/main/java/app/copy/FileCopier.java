/*
 * Copies a file tree and encrypts or decrypts single files according to their names. copyRecursive
 * walks directories and creates the destination folders. For each file it chooses encryption,
 * decryption or a plain copy, and isExtensionAllowed decides which files qualify for encryption.
 */
package app.copy;

import android.content.Context;

import app.files.EncryptedFiles;
import app.files.FileUtils;

import java.io.File;

public class FileCopier {
	/**
	 * Extensions that isExtensionAllowed accepts, compared without regard to case.
	 */
	public static final String[] ALLOWED_EXTENSIONS = { "pdf", "zip" };

	/*
	 * Copies src to dst recursively. Files with an allowed extension are encrypted if requested, .enc files are
	 * decrypted, all other files are copied as they are.
	 */
	public static void copyRecursive(final Context context, final File src, final File dst, final boolean encrypt)
	        throws Exception {
		if (src.isDirectory()) {
			if (!dst.exists()) {
				if (!dst.mkdirs()) {
					throw new Exception("Could not create folder " + dst);
				}
			}

			// list() returns bare names, so each name is joined both to src and to dst.
			final String files[] = src.list();

			for (int i = 0; i < files.length; i++) {
				final File srcFile = new File(src, files[i]);
				final File dstFile = new File(dst, files[i]);
				copyRecursive(context, srcFile, dstFile, encrypt);
			}
		} else {
			// create parent folders if they don't exist
			final File parentDir = dst.getParentFile();
			if (parentDir != null && !parentDir.exists()) {
				if (!parentDir.mkdirs()) {
					throw new Exception("Could not create directory " + parentDir);
				}
			}

			// Files named I.dat and files that no longer exist are skipped. With encrypt set,
			// report.pdf becomes report.pdf.enc; a name ending in .enc, such as a.zip.enc, is
			// decrypted to a.zip. Every other file is copied unchanged, including allowed ones
			// when encrypt is false.
			if (src.exists() && !src.getName().equals("I.dat")) {
				if (FileCopier.isExtensionAllowed(src) && encrypt) {
					EncryptedFiles.encryptFile(context, src, new File(dst.getAbsolutePath() + ".enc"), true);
				} else if (src.getName().endsWith(".enc")) {
					EncryptedFiles.decryptFile(context, src, new File(dst.getAbsolutePath().replace(".enc", "")), true);
				} else {
					FileUtils.copyFile(src, dst);
				}
			}
		}
	}

	public static boolean isExtensionAllowed(final File src) throws Exception {
		final String name = src.getName();
		// Names starting with $ are never encrypted.
		if (name.startsWith("$")) {
			return false;
		}

		// The extension is the text after the last dot, so "a.b.PDF" yields "PDF" and matches. A
		// name without a dot is compared whole, so a file named just "zip" also matches.
		final String extension = name.substring(name.lastIndexOf('.') + 1);
		for (int i = 0; i < ALLOWED_EXTENSIONS.length; i++) {
			if (extension.equalsIgnoreCase(ALLOWED_EXTENSIONS[i])) {
				return true;
			}
		}
		return false;
	}
}
