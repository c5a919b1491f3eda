/*
 * Picks a "logs" directory once, at construction, under external or private app storage. It then
 * resolves, and on request creates, named files inside it.
 */
package app.connect;

import android.content.Context;

import app.files.StorageUtil;
import app.wire.index.Writer2;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class LogFileProvider implements Writer2 {
	public File logDir = null;
	
	public static final byte[] markerBytes = {0, 1};

	public static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
	public static final DateFormat dailyLogFormat = new SimpleDateFormat("yyyy-MM-dd'.log'");
	
	public LogFileProvider(Context context) {
		try {
			// The storage flag chooses between external files and the private directory, which
			// getFileStreamPath("") gives.
			File extDir = StorageUtil.getExternalStorageFlag(context) ? StorageUtil.getExternalFilesDir(context) : context.getFileStreamPath("");
			logDir = new File(extDir, "logs");
			// mkdir creates only the last directory level.
			if(!logDir.exists()) logDir.mkdir();
		}
		catch(Exception ex) {
			// On error, set default log dir to null
			if(logDir != null) logDir = null;
		}
	}
	public final File getLogFile(String filename, boolean createIfNecessary) throws Exception {
		File logFile = new File(logDir, filename);
		if(createIfNecessary && !logFile.exists()) {
			
			// Create the file
			logFile.createNewFile();
		}
		
		// Returns null rather than a File when the file does not exist, whether or not creation
		// was asked for.
		return !logFile.exists() ? null : logFile;
	}
}
