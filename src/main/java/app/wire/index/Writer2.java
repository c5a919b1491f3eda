package app.wire.index;

import java.io.File;

/**
 * Provider of the app's log files.
 */
public interface Writer2 {
    File getLogFile(String filename, boolean createIfNecessary) throws Exception;
}
