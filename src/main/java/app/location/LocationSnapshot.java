package app.location;

import android.location.LocationManager;
import android.os.Looper;

/**
 * Listens for positions from the moment it is made until close(). current() waits on a worker
 * thread for a fresh position; as a connection it reads the current position as text.
 */
public class LocationSnapshot extends LocationReader {

    /** How long current() waits for a fresh position when no interval is given. */
    public static final long DEFAULT_WAIT = 30000L;

    public final long interval;
    public final String provider;
    public long started;
    public boolean closed = false;

    /**
     * @param intervalMs update interval, also the longest wait for a position; 0 or less for the
     *        default
     * @param gps whether the GPS provider is used rather than the network one
     */
    public LocationSnapshot(LocationManager manager, long intervalMs, boolean gps) {
        super(manager);
        this.interval = intervalMs;
        this.provider = gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        this.started = System.currentTimeMillis();
        try {
            manager.requestLocationUpdates(provider, Math.max(intervalMs, 0L), 0f, this, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // no permission or no such provider: current() falls back to the last known position
            closed = true;
        }
    }

    /**
     * Waits for a position newer than this snapshot; after the wait, the last known one (which may
     * be missing).
     */
    public LocationFix current() {
        long wait = interval > 0 ? interval : DEFAULT_WAIT;
        long end = System.currentTimeMillis() + wait;
        synchronized (this) {
            while (last == null && !closed && System.currentTimeMillis() < end) {
                try {
                    wait(Math.max(1L, Math.min(500L, end - System.currentTimeMillis())));
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (last != null) {
                return new LocationFix(last);
            }
        }
        return lastKnown(provider);
    }

    @Override
    public LocationFix fix() {
        return current();
    }

    @Override
    public void close() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        try {
            manager.removeUpdates(this);
        } catch (RuntimeException ignore) {
        }
    }
}
