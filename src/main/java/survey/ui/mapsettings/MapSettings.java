/*
 * Turns a ";"-separated settings string into map options: field one "ROUTE" selects a route, field
 * two names the map type, field three "ACTIVE" marks the route active, and field four gives the
 * travel mode. For example, "ROUTE;HYBRID" gives a selected route, map type HYBRID, an inactive
 * route and travel mode "driving".
 */
package survey.ui.mapsettings;

import app.util.ByteUtils;

public class MapSettings {
	public String travelMode;
	public boolean routeSelected = false, routeActive = false;
	public String mapType = "STANDARD";
	
	public MapSettings() {
		this.travelMode = "driving";
	}

	public void parseSettings(final String value) throws Exception {
		String[] settings = ByteUtils.tokenize(value, ";");
		
		// An empty token list leaves every field at its earlier value.
		if (settings.length == 0) {
			// invalid settings string
		}
		else {
			// is route selected?
			if (settings.length >= 1) {
				this.routeSelected = settings[0].equals("ROUTE");
			}
			else {
				this.routeSelected = false;
			}
			
			// set map type
			if (settings.length >= 2) {
				this.mapType = settings[1];
			}
			else {
				this.mapType = "STANDARD";
			}
			
			// is route active?
			if (settings.length >= 3) {
				this.routeActive = settings[2].equals("ACTIVE");
			}
			else {
				this.routeActive = false;
			}
			
			// travelmode
			if (settings.length >= 4) {
				this.travelMode = settings[3];
			}
			else {
				this.travelMode = "driving";
			}	
		}
	}
}
