/*
 * Checked exception that DirectionsFetcher.fetch throws when the connection fails, the reply is
 * empty or the route is empty.
 */
package app.directions;

public class DirectionsException extends Exception {
    public DirectionsException(String msg) {
        super(msg);
    }
}
