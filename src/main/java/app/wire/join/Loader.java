package app.wire.join;

import app.cache.store.Constants;

/**
 * Storage loader: finds the stored database version, creates the database of a version and
 * deletes files.
 */
public interface Loader {
    void deleteFile(Object fileObject);

    Constants createDatabase(short dbVersion);

    short findDbVersion(short lowestSupportedVersion);
}
