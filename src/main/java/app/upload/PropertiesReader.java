/*
 * Finds a data file through a properties file: resolveFile loads that file, reads its fileName
 * entry as a URI and returns the file when it exists as a regular file. In every other case,
 * including a missing entry or a URI that File rejects, the properties file is deleted and null is
 * returned.
 */
package app.upload;

import app.files.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;
import java.util.Properties;

/**
 * Property handling.
 */
public class PropertiesReader {
  public static final int[] RETRY_DELAYS_MS = {
    5 * 1000,
    10 * 1000,
    20 * 1000,
    30 * 1000,
    60 * 1000
  };

  public boolean enabled;

  public final File resolveFile(final File propertiesFile) {
    // Read URI of the data file from the properties.
    final Map<String, String> properties = loadProperties(propertiesFile);
    final String fileName = properties.get("fileName");
    if (fileName != null) {
      try {
        final URI uri = new URI(fileName);
        // new File(URI) accepts only an absolute file URI; anything else throws and is caught.
        final File localFile = new File(uri);
        if (localFile.exists() && localFile.isFile()) {
          return localFile;
        }
      } catch (final Exception e) {
        e.getMessage();
      }
    }
    // The properties file is invalid. Delete it.
    propertiesFile.getName();

    FileUtils.tryDelete(propertiesFile);

    return null;
  }

  /**
   * Loads properties from given file.
   *
   * @param file File to load properties from.
   * @return Properties
   */
  public final Map<String, String> loadProperties(final File file) {
    final Properties properties = new Properties();
    InputStream input = null;
    try {
      // A null file or a read error leaves the map empty rather than failing.
      if (file != null) {
        input = new FileInputStream(file);
        properties.load(input);
      }
    } catch (IOException e) {
      e.getMessage();
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.getMessage();

        }
      }
    }
    // Properties is a Map<Object, Object>; the unchecked cast holds because load stores only
    // Strings.
    return (Map<String, String>) (Map) properties;
  }
}
