package app.location;

import android.location.Location;

/**
 * One position, or none. As text it is "latitude:longitude" with a dot as decimal separator, the
 * form the capture screen stores; a missing fix is empty text.
 */
public class LocationFix {

    public final boolean missing;
    public final double latitude;
    public final double longitude;
    public final long time;
    /** The startup callbacks of the screen the fix was made for, if any. */
    public final Object callbacks;

    /**
     * Reads a fix from its stored text ("latitude:longitude"); blank or broken text gives a missing
     * fix.
     */
    public LocationFix(Object stored, Object callbacks) {
        this.callbacks = callbacks;
        double lat = 0, lon = 0;
        boolean ok = false;
        String text = stored == null ? null : stored.toString().trim();
        if (text != null) {
            int sep = text.indexOf(':');
            if (sep > 0) {
                try {
                    lat = Double.parseDouble(text.substring(0, sep).trim());
                    lon = Double.parseDouble(text.substring(sep + 1).trim());
                    ok = true;
                } catch (NumberFormatException e) {
                    ok = false;
                }
            }
        }
        this.missing = !ok;
        this.latitude = lat;
        this.longitude = lon;
        this.time = 0;
    }

    /** A fix from the location manager; null gives a missing fix. */
    public LocationFix(Location location) {
        this.callbacks = null;
        this.missing = location == null;
        this.latitude = location == null ? 0 : location.getLatitude();
        this.longitude = location == null ? 0 : location.getLongitude();
        this.time = location == null ? 0 : location.getTime();
    }

    public boolean isMissing() {
        return missing;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return missing ? "" : (latitude + ":" + longitude);
    }
}
