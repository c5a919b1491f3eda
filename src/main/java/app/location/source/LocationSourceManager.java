package app.location.source;

import android.location.LocationManager;

import app.location.LocationSource;

/**
 * Handle on the app's location capture for a caller that only ends it (the closing activity).
 */
public class LocationSourceManager {

    public final LocationSource source;

    public LocationSourceManager(LocationSource source) {
        this.source = source;
    }

    public static LocationSourceManager create(LocationManager manager) {
        return new LocationSourceManager(LocationSource.getInstance(manager));
    }

    public void stopUpdates() {
        source.stopUpdates();
    }
}
