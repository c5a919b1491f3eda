package survey.ui.mapsettings;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The map screen's rules: its settings answer, and a place's coordinates in an answer's text. */
public class MapSettingsTest {

    @Test
    public void settingsSelectTheRouteTheMapTypeAndTheTravelMode() throws Exception {
        MapSettings settings = new MapSettings();
        settings.parseSettings("ROUTE;SATELLITE;ACTIVE;walking");
        assertTrue(settings.routeSelected && settings.routeActive);
        assertEquals("SATELLITE", settings.mapType);
        assertEquals("walking", settings.travelMode);

        settings.parseSettings("NONE");
        assertFalse(settings.routeSelected || settings.routeActive);
        assertEquals("STANDARD", settings.mapType);
        assertEquals("driving", settings.travelMode);
    }

    @Test
    public void coordinatesFollowTheTitleWithColonOrComma() {
        assertArrayEquals(new double[] {48.137, 11.575}, MapScreen.parseCoordinates("Depot\u00a448.137:11.575"), 1e-9);
        assertArrayEquals(new double[] {48.15, 11.6}, MapScreen.parseCoordinates("48.15,11.6"), 1e-9);
        try {
            MapScreen.parseCoordinates("Depot\u00a4somewhere");
            throw new AssertionError("no coordinates");
        } catch (IllegalArgumentException expected) {
        }
    }
}
