package app.location;

import android.os.AsyncTask;

/**
 * Keeps a LocationSource's capture going: starts the updates and waits up to the source's timeout
 * for a first position. Returns the position it had then (possibly missing).
 */
public class LocationTask extends AsyncTask<LocationSource, Void, LocationFix> {

    @Override
    protected LocationFix doInBackground(LocationSource... sources) {
        LocationSource source = sources[0];
        source.startCapture();
        long end = System.currentTimeMillis() + source.timeout;
        synchronized (source) {
            while (source.last == null && source.running && !isCancelled() && System.currentTimeMillis() < end) {
                try {
                    source.wait(Math.max(1L, Math.min(500L, end - System.currentTimeMillis())));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return source.getFix();
    }
}
