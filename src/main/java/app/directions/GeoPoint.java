/*
 * Immutable point that keeps both micro-degree integers and degree values derived from them, e.g.
 * 38500000 gives latitude 38.5; the hash code follows toString.
 */
package app.directions;

public class GeoPoint {
    public final double latitude, longitude;
    public final int latitudeE6, longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        latitude = ((double) latitudeE6) / 1E6;
        longitude = ((double) longitudeE6) / 1E6;
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int hashCode() {
        return toString().hashCode();
    }
    
    public String toString() {
        return "GeoPoint: Latitude: " + latitudeE6 + ", Longitude: " + longitudeE6;
    }
}
