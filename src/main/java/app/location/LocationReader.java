package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.transport.StreamConnection;

/**
 * A position listener that is read as a connection: the text of its current fix.
 */
public abstract class LocationReader implements StreamConnection, LocationListener {

    public final LocationManager manager;
    public Location last;

    protected LocationReader(LocationManager manager) {
        this.manager = manager;
    }

    /** The fix that a read of the connection gives. */
    public abstract LocationFix fix();

    /** The provider's last known position (which may be missing). */
    public LocationFix lastKnown(String provider) {
        try {
            return new LocationFix(manager.getLastKnownLocation(provider));
        } catch (RuntimeException e) {
            return new LocationFix((Location) null);
        }
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        last = location;
        notifyAll();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return new ByteArrayInputStream(fix().toString().getBytes("UTF-8"));
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        throw new IOException("A location connection can only be read");
    }
}
