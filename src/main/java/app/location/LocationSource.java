package app.location;

import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

/**
 * The one running location capture of the app ("gps://start|stop|get"). While running, a
 * LocationTask keeps position updates coming; the last position is read as text through the
 * connection.
 */
public class LocationSource extends LocationReader {

    public static LocationSource instance;

    public volatile boolean running = false;
    public volatile boolean capturing = false;
    public LocationTask task;
    /** Minimum time between updates in seconds, minimum distance in metres, wait for a first position in ms. */
    public int minTime = 20;
    public int minDistance = 10;
    public int timeout = 10000;
    public long captureStart;

    public LocationSource(LocationManager manager) {
        super(manager);
    }

    public static synchronized LocationSource getInstance(LocationManager manager) {
        if (instance == null) {
            instance = new LocationSource(manager);
        }
        return instance;
    }

    public static LocationSource from(LocationManager manager) {
        return getInstance(manager);
    }

    /**
     * Starts (or restarts with the new values) the capture.
     */
    public synchronized void startUpdates(int minTime, int minDistance, int timeout) {
        this.minTime = minTime;
        this.minDistance = minDistance;
        this.timeout = timeout;
        stopCapture();
        cancelTask();
        running = true;
        task = new LocationTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    public synchronized void stopUpdates() {
        running = false;
        cancelTask();
        stopCapture();
    }

    /** Registers for updates from the GPS provider, on the main looper. */
    public synchronized void startCapture() {
        if (capturing) {
            return;
        }
        captureStart = System.currentTimeMillis();
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime * 1000L, minDistance, this, Looper.getMainLooper());
            capturing = true;
        } catch (RuntimeException e) {
            capturing = false;
        }
    }

    public synchronized void stopCapture() {
        if (capturing) {
            try {
                manager.removeUpdates(this);
            } catch (RuntimeException ignore) {
            }
        }
        capturing = false;
    }

    /** Forgets the last position, so the next read waits for a new one. */
    public synchronized void resetCapture() {
        last = null;
        captureStart = System.currentTimeMillis();
    }

    public synchronized void cancelTask() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /** The last position, or the provider's last known one when none came in yet. */
    public synchronized LocationFix getFix() {
        if (last != null) {
            return new LocationFix(last);
        }
        return lastKnown(LocationManager.GPS_PROVIDER);
    }

    /** While capturing, waits up to the timeout from the capture's start for a first position. */
    @Override
    public synchronized LocationFix fix() {
        long end = captureStart + timeout;
        while (last == null && running && System.currentTimeMillis() < end) {
            try {
                wait(Math.max(1L, Math.min(500L, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                break;
            }
        }
        return getFix();
    }

    /** Closing the connection leaves the capture running; "gps://stop" ends it. */
    @Override
    public void close() {
    }
}
