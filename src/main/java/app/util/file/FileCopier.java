/*
 * Copies one file to another with FileChannel.transferFrom, writing from position 0 up to the
 * source size read when the copy starts.
 */
package app.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class FileCopier {

	/**
	 * Copies a file.
	 *
	 * <pre>
	 * try{
	 * 	FileCopier.copyFile(new File("/tool/CopyFileTest.java"), new File("aa.swp"));
	 * }catch(Exception e){
	 * 	e.printStackTrace();
	 * }
	 * </pre>
	 *
	 * @param in
	 *            original file to be copied.
	 * @param out
	 *            destination file.
	 * @throws Exception
	 *             if there is an error when copying the file.
	 */
	public static void copyFile(File in, File out) throws Exception {
		FileChannel fci = new FileInputStream(in).getChannel();
		FileChannel fco = null;
		// The input channel is opened before the try, so the finally still closes it when opening
		// the output fails. FileOutputStream creates or truncates the destination.
		try {
			fco = new FileOutputStream(out).getChannel();
			fco.transferFrom(fci, 0, fci.size());
		} finally {
			fci.close();
			if (fco != null) {
				fco.close();
			}
		}
	}

}
