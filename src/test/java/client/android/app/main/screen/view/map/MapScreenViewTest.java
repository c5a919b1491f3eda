package client.android.app.main.screen.view.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.calendar.view.CaptureLocationScreenTest;
import survey.ui.mapsettings.MapScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Form 701: the map screen shows a marker per place (none for its settings answer), the route the server gives, and answers a tap on a place. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenViewTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void showsThePlacesAndTheirRouteAndAnswersATap() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        MainMenuTest.tap(controller, "Field kit", "Route map");
        MainMenuTest.tap(controller, "Route map", "The route to the site");
        MapScreenView screen = (MapScreenView) Start.find(Start.top(controller.get()), "MapScreenView");
        for (int i = 0; i < 10 && screen.googleMap == null; i++) {
            Start.wait(controller, 500);
        }
        StringBuilder markers = new StringBuilder();
        for (Marker marker : screen.googleMap.markers) {
            markers.append(marker.getTitle()).append(' ').append(marker.getPosition().latitude).append(',');
        }
        System.out.println("map markers: " + markers);
        // only the two places: the settings answer (type 34) is no marker
        assertEquals("Depot 48.137,Site 48.15,", markers.toString());

        // the route from the server's /directions: a line from the depot to the site
        List<Polyline> lines = screen.googleMap.polylines;
        assertEquals(1, lines.size());
        List<LatLng> points = lines.get(0).getPoints();
        System.out.println("map route: " + points.size() + " points, from " + points.get(0).latitude + " to " + points.get(points.size() - 1).latitude);
        assertEquals(48.137, points.get(0).latitude, 1e-4);
        assertEquals(48.150, points.get(points.size() - 1).latitude, 1e-4);

        // a tap on the site's marker chooses the site's answer (3)
        Marker site = screen.googleMap.markers.get(1);
        screen.googleMap.markerClickListener.onMarkerClick(site);
        Start.wait(controller, 500);
        MapScreen model = (MapScreen) screen.model;
        System.out.println("after the marker click: answer " + model.selectedLink.preparedAnswer.answerId + " " + model.selectedLink.preparedAnswer.getValue());
        assertEquals(3, model.selectedLink.preparedAnswer.answerId);

        // a tap on the site's info window answers with the site and ends the form
        screen.googleMap.infoWindowClickListener.onInfoWindowClick(site);
        Start.wait(controller, 1500);
        System.out.println("after the tap: " + Start.shown(controller));
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Route map"));
    }
}
