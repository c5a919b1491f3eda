/*
 * Fetches a route through a list of waypoints from a server endpoint and turns the JSON reply into
 * a Route2. The constructor fills the form parameters and a cache key. fetch first looks in
 * owner.store.items, then starts a worker thread whose run method posts the output of buildQuery
 * and stores the body in response, while fetch polls running until the worker ends. fetch then
 * parses each entry of the reply's directionsResult array, decodes every step's encoded polyline
 * into GeoPoints, merges the entries into one Route2 and caches it when its distance is positive.
 */
package app.directions;

import app.connect.HttpConnection;
import app.connect.ServiceRegistry;
import app.json.JsonArray;
import app.json.JsonObject;
import app.json.JsonParser;
import app.session.ClientSettings;
import app.session.SessionContext;
import com.google.android.gms.maps.model.LatLng;
import image.header.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DirectionsFetcher implements Runnable {
    public Thread worker;
    /**
     * Set to true before the worker starts and cleared by run in its finally block, so fetch's
     * polling loop cannot exit before the worker has finished.
     */
    public boolean running;

    /**
     * Built only from waypoints and mode, so routes cached in owner.store.items are shared
     * regardless of deviceAddress or secret.
     */
    public String cacheKey = null;

    public final ClientSettings config;
    public String response;
    public final SessionContext owner;
    /**
     * A LinkedHashMap keeps insertion order, so buildQuery emits deviceAddress, secret, waypoints
     * and mode in that order.
     */
    public LinkedHashMap params = new LinkedHashMap();

    /**
     * Set by run when any exception occurs during the request; fetch resets it only when it starts
     * a new worker.
     */
    public boolean failed;


    public DirectionsFetcher(LatLng[] waypoints, String mode, SessionContext owner) {
        this.owner = owner;
        this.config = owner.pushProxy;

        params.put("deviceAddress", config.logPath);
        params.put("secret", String.valueOf(config.secret));

        StringBuilder sb = new StringBuilder();

        // Joins the waypoints as lat,lng pairs separated by '|', e.g. two points give
        // "38.5,-9.1|38.6,-9.2".
        for (int i = 0; i < waypoints.length; i++) {
            if (i > 0) {
                sb.append("|");
            }

            LatLng p = waypoints[i];
            sb.append(StringUtils2.doubleToPlainString(p.latitude) + "," + StringUtils2.doubleToPlainString(p.longitude));
        }

        params.put("waypoints", sb.toString());
        params.put("mode", mode);

        cacheKey = "waypoints=" + params.get("waypoints") + "&mode=" + params.get("mode");
    }

    public Route2 fetch() throws Exception {
        if (owner.store.items.containsKey(cacheKey)) {
            return (Route2) owner.store.items.get(cacheKey);
        }

            // The worker is started at most once per instance, so a later uncached call on the
            // same instance skips the request and parses the response already stored.
            if (worker == null) {
                failed = false;
                worker = new Thread(this);
                running = true;
                worker.start();
            }

        // Blocks the calling thread, checking every 50 ms, until run clears running.
        while (running) {
            Thread.sleep(50);
        }

        if (failed) {
            throw new DirectionsException("Could not connect to GoogleDirectionsService");
        }
        if (StringUtils2.isBlank(response)) {
            throw new DirectionsException("GoogleDirectionsService response empty");
        }

        String line = response;

        Route2 itinerary = null;
            JsonParser parser = new JsonParser(line);
            JsonObject document = new JsonObject(parser);
            JsonArray results = document.getArray("directionsResult");

            // Each array entry is itself a JSON string that is parsed separately; a blank entry
            // yields a null route that the merge below skips.
            for (int i = 0; i < results.length(); i++) {
                String data = results.getString(i);
                Route2 action = null;

                if (StringUtils2.isBlank(data)) {
                    action = null;
                } else {
                    action = new Route2();
                    JsonParser p = new JsonParser(data);
                    JsonObject o = new JsonObject(p);
                    JsonArray route = o.getArray("routes");
                    // Only the first route and its first leg are read from each entry.
                    JsonObject routeObj = route.getObject(0);

                    JsonArray legs = routeObj.getArray("legs");
                    JsonObject flag = legs.getObject(0);

                    JsonArray steps = flag.getArray("steps");
                    int stepCount = steps.length();

                    String f_address = flag.getString("start_address");
                    String l_address = flag.getString("end_address");
                    String copyrights = routeObj.getString("copyrights");

                    JsonObject polyObj = routeObj.getObject("overview_polyline");
                    String polyline = polyObj.getString("points");

                    JsonObject distanceObj = flag.getObject("distance");
                    action.distance = distanceObj.getInt("value");

                    JsonArray warnings = routeObj.getArray("warnings");
                    if (warnings.length() > 0 && !JsonObject.NULL.equals(warnings.get(0))) {
                        warnings = routeObj.getArray("warnings");
                        String temp = warnings.getString(0);
                    }

                    int totalDist = 0;

                    for (int s = 0; s < stepCount; s++) {
                        JsonObject step = steps.getObject(s);
                        JsonObject start = step.getObject("start_location");
                        double temp = start.getDouble("lat");
                        double startLatiude = temp;
                        double startLongitude = start.getDouble("lng");
                        GeoPoint stepStart = new GeoPoint((int) (startLatiude * 1E6), (int) (startLongitude * 1E6));

                        distanceObj = step.getObject("distance");
                        int distance = distanceObj.getInt("value");
                        totalDist += distance;
                        // Duration comes from the running total of step distances with integer
                        // division, e.g. steps of 800 and 700 give 0.0 and then 1.0.
                        double duration = totalDist / 1000;

                        String instructions = step.getString("html_instructions");
                        // Removes the spans from '<' to '>' so the instruction text has no markup.
                        instructions = instructions.replaceAll("<(.*?)*>", "");

                        JsonObject stepPoly = step.getObject("polyline");
                        String pointsString = stepPoly.getString("points");

                        // Decode the step's encoded polyline into points
                        int offset = 0;
                        int len = pointsString.length();
                        int lat = 0;
                        int lng = 0;
                        ArrayList GeoPts = new ArrayList();

                        // Each point is stored as a latitude delta followed by a longitude delta,
                        // both in 1e-5 degree units.
                        while (offset < len) {
                            int b;
                            int shift = 0;
                            int result = 0;
                            do {
                                // A character minus 63 gives a 6-bit chunk: its low 5 bits are
                                // data, added least significant first, and bit 0x20 means another
                                // chunk follows.
                                b = pointsString.charAt(offset++) - 63;
                                result |= (b & 0x1f) << shift;
                                shift += 5;
                            } while (b >= 0x20);
                            // The lowest bit carries the sign: an odd result 3 gives ~1 = -2, an
                            // even result 4 gives 2.
                            int dlat = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
                            // The deltas accumulate, so lat and lng hold absolute values after
                            // each point.
                            lat += dlat;

                            shift = 0;
                            result = 0;
                            do {
                                b = pointsString.charAt(offset++) - 63;
                                result |= (b & 0x1f) << shift;
                                shift += 5;
                            } while (b >= 0x20);
                            int dlng = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
                            lng += dlng;

                            // Multiplying by 1e6/1e5 turns 1e-5 units into micro-degrees, e.g.
                            // 3850000 becomes 38500000, which GeoPoint reads as 38.5 degrees.
                            double GeoPtLat = (int) ((lat * 1E6) / 1E5);
                            double GeoPtLng = (int) ((lng * 1E6) / 1E5);

                            GeoPoint p2 = new GeoPoint((int) GeoPtLat, (int) GeoPtLng);
                            GeoPts.add(p2);
                        }
                        action.points.addAll(GeoPts);

                        RouteStep ministep = new RouteStep();
                        ministep.location = stepStart;
                        ministep.instructions = instructions;
                        ministep.distance = distance;
                        ministep.duration = duration;

                        action.steps.add(ministep);
                    }
                }

                // The first non-null entry becomes the itinerary; later non-null entries add their
                // points, distance and steps to it.
                if (itinerary == null) {
                    itinerary = action;
                } else {
                    if (action != null) {
                        if (action.points != null) {
                            itinerary.points.addAll(action.points);
                        }
                        itinerary.distance += action.distance;

                        if (action.steps != null) {
                            for (int k = 0; k < action.steps.size(); k++) {
                                RouteStep routeStep = (RouteStep) action.steps.get(k);
                                itinerary.steps.add(routeStep);
                            }
                        }

                        int size = itinerary.points.size();
                        int lat3 = 0;
                        int lng3 = 0;

                        for (int k = 0; k < size; k++) {
                            GeoPoint point = (GeoPoint) itinerary.points.get(k);
                            int late5 = (int) Math.floor(point.latitude * 1e5);
                            int lnge5 = (int) Math.floor(point.longitude * 1e5);

                            String dlatStr = Route2.encodeValue(late5 - lat3);
                            String dlngStr = Route2.encodeValue(lnge5 - lng3);

                            lat3 = late5;
                            lng3 = lnge5;
                        }
                    }
                }
            }
            // Only a route with positive distance is cached; when every entry was blank, itinerary
            // is null and this throws too.
            if (itinerary != null && itinerary.distance > 0) {
                owner.store.items.put(cacheKey, itinerary);
            } else {
                throw new DirectionsException("Route is empty");
            }

        return itinerary;
    }

    /**
     * Produces "key=value" pairs joined by '&', each URL-encoded, so '|' and ',' in the waypoints
     * become %7C and %2C; UTF-8 is always supported, so the empty catch blocks are never reached.
     */
    public final String buildQuery() {
        StringBuilder sb = new StringBuilder();
        Iterator iter = params.keySet().iterator();
        for (; iter.hasNext();) {
            String key = (String) iter.next();
            String value = (String) params.get(key);
            try {
                key = URLEncoder.encode(key, "UTF-8");
            } catch (UnsupportedEncodingException exi) {}
            sb.append(key);
            sb.append("=");
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException exi) {}
            sb.append(value);
            if (iter.hasNext()) {
                sb.append("&");
            }
        }
        String query = sb.toString();
        return query;
    }

    /**
     * Runs on the worker thread; it writes response or failed, and the finally block then signals
     * fetch by clearing running.
     */
    public void run() {
        DataInputStream dis = null;
        HttpConnection hc = (HttpConnection) ((ServiceRegistry) owner.spiFactory).storage;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {

            String queryString = buildQuery();
            String logPath = owner.syncManager.getSyncUrl();
            // The directions endpoint is the sync URL cut before "/sync", e.g. "base/sync/x" gives
            // "base/directions"; when "/sync" is absent, substring throws and the request counts
            // as failed.
            String host = logPath.substring(0, logPath.indexOf("/sync")) + "/directions";
            byte[] requestData = queryString.getBytes();

            dis = (DataInputStream) hc.post(host, requestData, 15000, 30000, config.encodingCodepageState, config.optionValues, true, null, null);

            byte[] buffer = new byte[8096];
            int r;
            // The loop condition never changes, so reading stops only through the break at end of
            // stream.
            for (boolean ready = true; ready;) {
                r = dis.read(buffer, 0, buffer.length);
                if (r == -1) {
                    break;
                }
                baos.write(buffer, 0, r);
            }

            response = new String(baos.toByteArray(), "UTF-8");
        } catch (Exception ex) {
            failed = true;
        } finally {
            hc.close();
            try {
                baos.close();
            } catch (Exception ex2) {}
            // Cleared last, after response or failed has been written, so fetch reads final values
            // once it stops waiting.
            running = false;
        }
    }
}
