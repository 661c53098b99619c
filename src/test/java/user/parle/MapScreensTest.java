/*
 * Exercises the two map screens with a simulated GPS fix: the Grower Finder, which marks the
 * user's position on a Google map and, when that marker is tapped, draws the plots nearby with an
 * info window per plot, and the Route Finder, which lists a grower's plot numbers and hands the
 * chosen plot's coordinates to a map view intent. PhoneLocationManager is installed as the
 * LocationManager shadow for the class. Tests that need a fix call standInTheField before the
 * finder opens; one turns GPS off first and on only while the settings screen is away.
 */
package user.parle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The map screens: the grower finder around the user's position, and the route to a plot. */
@Config(shadows = PhoneLocationManager.class)
public class MapScreensTest extends AppTestCase {
    /** The phone stands in the first plot of grower 101/1, with a GPS fix. */
    private static void standInTheField() {
        // Enables the GPS provider and pushes a single fix at 28.6000, 77.8000, stamped with the
        // current time.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6000);
        fix.setLongitude(77.8000);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
    }

    private static GoogleMap map(MainActivity2 finder) {
        // The finder's map sits in the SupportMapFragment with id map.
        return ((SupportMapFragment) finder.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void growerFinderShowsThePlotsAroundTheUser() throws Exception {
        standInTheField();
        MainActivity2 finder = openFromGrid(mainScreen(), "Grower Finder");
        GoogleMap map = map(finder);
        // The finder shows hybrid imagery.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        // Marker 0 is the user's own position taken from the fix.
        Marker you = map.getMarkers().get(0);
        assertEquals(28.6000, you.getPosition().latitude, 1e-9);

        // Tapping the user's marker looks up the plots around that point.
        map.clickMarker(you);
        waitFor(() -> !isLoading());
        List<PolygonOptions> drawn = map.getPolygons();
        // Only the last three polygons are the plots; anything drawn before them is skipped.
        List<PolygonOptions> plots = drawn.subList(drawn.size() - 3, drawn.size());
        // The first plot is a square 0.0003 degrees either side of the fix: latitude 28.6000 gives
        // 28.6003 and 28.5997, longitude 77.8000 gives 77.8003 and 77.7997, listed corner by
        // corner.
        GrowerScreensTest.assertPoints(plots.get(0).getPoints(), 28.6003, 77.8003, 28.6003, 77.7997, 28.5997, 77.7997,
                28.5997, 77.8003);
        // The other two plots are told apart by stroke colour, red for the second and green for
        // the third.
        assertEquals(Color.RED, plots.get(1).getStrokeColor());
        assertEquals(Color.GREEN, plots.get(2).getStrokeColor());

        // The info window describes the first plot; each label keeps its leading space.
        View window = map.getInfoWindow();
        assertEquals(" Grower : Ram Singh", text(window.findViewById(R.id.tvgrower)));
        assertEquals(" Plot No : 1", text(window.findViewById(R.id.tv_plotno)));
        assertEquals(" Cane Area  : 1.20", text(window.findViewById(R.id.tv_canearea)));

        // A tap on the info window goes on to the next plot.
        map.clickInfoWindow(you);
        assertEquals(" Plot No : 2", text(map.getInfoWindow().findViewById(R.id.tv_plotno)));
    }

    @Test
    public void theLbsButtonOpensTheGrowerFinder() throws Exception {
        standInTheField();
        MainActivity main = mainScreen();
        main.findViewById(R.id.btnCGrower).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLbs).performClick();
        // The LBS button in the grower dialog starts the finder directly; next takes that started
        // activity.
        MainActivity2 finder = next(main);
        // The season reaches the finder as "year" inside its "bundle" extra.
        assertEquals(season(), finder.getIntent().getBundleExtra("bundle").getString("year"));
        // One marker: the user's position, with no plots until it is tapped.
        assertEquals(1, map(finder).getMarkers().size());
    }

    @Test
    public void aPointWithNoPlotsNearSaysSoOnTheMarker() throws Exception {
        standInTheField();
        MainActivity2 finder = openFromGrid(mainScreen(), "Grower Finder");
        Marker you = map(finder).getMarkers().get(0);
        // Moves the marker to 28.9, 78.2, a point with no plots near it, before tapping.
        you.setPosition(new LatLng(28.9, 78.2));
        map(finder).clickMarker(you);
        waitFor(() -> !isLoading());
        // With nothing found the marker's title carries the message and no polygon is drawn.
        assertEquals("No Data Exists.", you.getTitle());
        assertTrue(map(finder).getPolygons().isEmpty());
    }

    @Test
    public void theGrowerFinderSetsUpTheMapOnceGpsIsTurnedOn() throws Exception {
        // GPS is off when the finder opens, so it first asks to have it turned on.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity2 finder = openFromGrid(mainScreen(), "Grower Finder");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the settings screen for a result.
        Intent settings = shadowOf(finder).getNextStartedActivityForResult().intent;
        // GPS comes on while the user is in settings.
        standInTheField();
        // Even a cancelled result leads the finder to set up the map, shown by its one marker.
        shadowOf(finder).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(1, map(finder).getMarkers().size());
    }

    @Test
    public void theGrowerFinderKeepsItsMarkerWhenTurnedAndStopsListeningWhenClosed() throws Exception {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS is on but no fix is pushed, so the finder has no position of its own.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = mainScreen();
        tapGrid(main, "Grower Finder");
        // Built through a controller rather than next so the test can recreate and then destroy
        // the same finder.
        ActivityController<MainActivity2> finder = Robolectric.buildActivity(MainActivity2.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // No fix yet: the user puts the marker down by hand, then turns the phone.
        finder.get().onMapLongClick(new LatLng(28.6, 77.8));
        // Recreating stands in for turning the phone; the new instance must show the marker placed
        // at 28.6.
        finder.recreate();
        assertEquals(28.6, map(finder.get()).getMarkers().get(0).getPosition().latitude, 1e-9);

        // While running, the finder activity itself is registered as a location listener.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(finder.get()));
        // After pause, stop and destroy it must no longer be registered, so no further updates
        // reach the destroyed activity.
        finder.pause().stop().destroy();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(finder.get()));
    }

    /**
     * Opens the Route Finder and types the village and grower codes; callers press the buttons
     * themselves.
     */
    private static FirstActivity routeFinder(String village, String grower) throws Exception {
        FirstActivity route = openFromGrid(mainScreen(), "Route Finder");
        ((TextView) route.findViewById(R.id.edvc)).setText(village);
        ((TextView) route.findViewById(R.id.edgc)).setText(grower);
        return route;
    }

    @Test
    public void routeFinderListsThePlotsAndAsksForDirections() throws Exception {
        FirstActivity route = routeFinder("101", "1");
        // btnSpno fetches the grower's plot numbers into the spnpn spinner and makes it visible.
        route.findViewById(R.id.btnSpno).performClick();
        waitFor(() -> !isLoading());
        Spinner plots = (Spinner) route.findViewById(R.id.spnpn);
        assertEquals(View.VISIBLE, plots.getVisibility());
        // Two entries, with plot 2 at position 1.
        assertEquals(2, plots.getCount());
        assertEquals("2", plots.getItemAtPosition(1));

        plots.setSelection(1);
        // Picking a plot copies its number into edpn through the selection callback, hence the
        // wait.
        waitFor(() -> text(route, R.id.edpn).equals("2"));
        route.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> !isLoading());
        // Submit looks up the plot and starts a view intent whose destination is the plot's
        // coordinates written with six decimals, here 28.602000,77.803000.
        Intent directions = shadowOf(route).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?daddr=28.602000,77.803000", directions.getDataString());
    }

    @Test
    public void routeFinderChecksItsFieldsAndAGrowerWithoutPlots() throws Exception {
        // Village code left empty, grower 1.
        FirstActivity route = routeFinder("", "1");
        route.findViewById(R.id.btnSubmit).performClick();
        // Submit checks the plot number first, so the empty plot field is reported though the
        // village is empty too.
        assertEquals("Please Enter Plot Number.", alert());
        route.findViewById(R.id.btnSpno).performClick();
        // Listing plots checks the village code.
        assertEquals("Please Enter Village Code.", alert());

        ((TextView) route.findViewById(R.id.edvc)).setText("102");
        route.findViewById(R.id.btnSpno).performClick();
        // Grower 1 of village 102 has no plots; the alert comes after the lookup, hence waitFor.
        waitFor(() -> "No Data Found.".equals(alert()));

        ((TextView) route.findViewById(R.id.edpn)).setText("9");
        route.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> !isLoading());
        // Submitting plot 9, which the lookup does not find, gives the same alert.
        assertEquals("No Data Found.", alert());
    }

    @Test
    public void routeFinderWorksOnAPhoneWithoutADeviceId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With the telephony manager reporting no device id, the Route Finder must still complete
        // the lookup and open directions.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        FirstActivity route = routeFinder("101", "1");
        ((TextView) route.findViewById(R.id.edpn)).setText("2");
        route.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> !isLoading());
        assertEquals(Intent.ACTION_VIEW, shadowOf(route).getNextStartedActivity().getAction());
    }
}
