/*
 * Plain holder for one step: its start point, instruction text, distance and derived duration.
 */
package app.directions;

public class RouteStep {
    public GeoPoint location;
    public String instructions;
    public int distance;
    public double duration;
}
