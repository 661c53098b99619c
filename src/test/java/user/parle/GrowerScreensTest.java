/*
 * Each test builds the main screen, picks a grower through the change-grower dialog, taps a grid
 * cell, and opens the activity that the tap started. It then checks that screen's text fields or
 * table rows against the sample data the mill service serves. Most tests go through openForGrower,
 * which fixes the grower and waits for the screen's progress dialog to close. The no-plot and
 * network cases call tapGrid and next themselves, so they can wait for an alert instead.
 */
package user.parle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The screens of the chosen grower, opened from the main grid. */
public class GrowerScreensTest extends AppTestCase {
    private Activity openForGrower(String label) throws Exception {
        // Village 101, grower 1 is the grower whose data the checks below expect.
        return openFromGrid(mainScreen("101", "1"), label);
    }

    @Test
    public void growerEnquiry() throws Exception {
        Activity screen = openForGrower("Grower Enquiry");
        assertEquals("Ram Singh", text(screen, R.id.tv_gname));
        assertEquals("101/Rampur", text(screen, R.id.tv_vname));
        assertEquals("Rampur Gate", text(screen, R.id.tv_center));
        assertEquals("Rampur Cane Society", text(screen, R.id.tv_socity));
        assertEquals("450", text(screen, R.id.tv_quota));
        // A season N is shown as N-(N+1).
        assertEquals(season() + "-" + (Integer.parseInt(season()) + 1), text(screen, R.id.tv_cyear));
    }

    @Test
    public void accountDetail() throws Exception {
        Activity screen = openForGrower("Account Detail");
        assertEquals("Hari Singh", text(screen, R.id.tv_gfname));
        assertEquals("State Bank", text(screen, R.id.tv_bank));
        assertEquals("30011001", text(screen, R.id.tv_account));
    }

    @Test
    public void surveyListsThePlotsAndOpensOneOnTheMap() throws Exception {
        Activity screen = openForGrower("Survey");
        assertEquals("1/Ram Singh", text(screen, R.id.tv_gcode));
        assertEquals(3, rows(screen));
        assertEquals(Arrays.asList("Rampur", "1", "Co 0238", "0.00", "1.20", "Canal", "Road", "Mohan Lal", "Temple",
                "1.20", "Yes"), row(screen, 0));
        assertEquals("2.00", row(screen, 2).get(9));

        ((android.view.ViewGroup) ((android.widget.TableLayout) screen.findViewById(R.id.table)).getChildAt(0))
                .getChildAt(10).performClick();
        // next builds the activity that the survey screen started, from the same intent.
        MapActivitySurvey map = next(screen);
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(1, googleMap.getPolygons().size());
        PolygonOptions plot = googleMap.getPolygons().get(0);
        assertEquals(Color.RED, plot.getStrokeColor());
        // Points are listed as latitude, longitude pairs in the order the polygon holds them.
        assertPoints(plot.getPoints(), 28.6003, 77.8003, 28.5997, 77.8003, 28.5997, 77.7997, 28.6003, 77.7997);
        // The camera is checked against the first point's latitude.
        assertEquals(28.6003, googleMap.getCameraTarget().latitude, 1e-6);
    }

    @Test
    public void aGrowerWithNoPlotsIsToldSo() throws Exception {
        MainActivity main = mainScreen("104", "3");
        tapGrid(main, "Survey");
        // The screen is opened without openFromGrid so that the test waits for the alert rather
        // than for loading to end.
        next(main);
        waitFor(() -> alert() != null);
        // The message names the grower code.
        assertEquals("No Data Found For 3", alert());
    }

    @Test
    public void eachGrowerScreenSaysNetworkProblemWhenTheServiceIsDown() throws Exception {
        for (String label : Arrays.asList("Grower Enquiry", "Account Detail", "Survey", "Calendar", "Purchi",
                "Payment", "Cane Supply")) {
            MainActivity main = mainScreen("101", "1");
            // The service is taken down only after the main screen has loaded its grower, so only
            // the tapped screen's call fails. serviceUp restores it for the next label's main
            // screen.
            serviceDown();
            tapGrid(main, label);
            next(main);
            assertNetworkProblem(label);
            serviceUp();
        }
    }

    static void assertPoints(List<LatLng> points, double... latLngs) {
        // Expects two numbers per point, so eight numbers mean four points; each coordinate must
        // match within 1e-6.
        assertEquals(latLngs.length / 2, points.size());
        for (int i = 0; i < points.size(); i++) {
            assertEquals(latLngs[2 * i], points.get(i).latitude, 1e-6);
            assertEquals(latLngs[2 * i + 1], points.get(i).longitude, 1e-6);
        }
    }

    @Test
    public void calendarCountsIndentsByFortnightAndVariety() throws Exception {
        Activity screen = openForGrower("Calendar");
        assertEquals(37, rows(screen));
        List<String> firstFortnightEarly = row(screen, 0);
        assertEquals("1", firstFortnightEarly.get(0));
        assertEquals("EARLY", firstFortnightEarly.get(1));
        assertEquals("1", firstFortnightEarly.get(4));
        // The reply leaves out the columns with no indent.
        assertEquals("", firstFortnightEarly.get(2));
        assertEquals("2", firstFortnightEarly.get(17));
        assertEquals("2", row(screen, 4).get(5));
        assertEquals("5", row(screen, 36).get(17));
    }

    @Test
    public void purchi() throws Exception {
        Activity screen = openForGrower("Purchi");
        assertEquals(5, rows(screen));
        // The cells follow the screen's column order, because row reads them left to right.
        assertEquals(Arrays.asList("5001", "Supplied", "1/3", "Cart", "03/11/2025", "Weighed"), row(screen, 0));
    }

    @Test
    public void paymentTotalsThePaidSlips() throws Exception {
        Activity screen = openForGrower("Payment");
        assertEquals(3, rows(screen));
        assertEquals(Arrays.asList("9001", "05/11/2025", "50.00", "EARLY", "17750.00", "1000.00", "16750.00",
                "20/11/2025", "State Bank", "30011001"), row(screen, 0));
        List<String> total = row(screen, 2);
        assertEquals("Total", total.get(0));
        // The total row is the last of the three, and its amounts are compared in the screen's own
        // grouped format.
        assertEquals("3,42,93.00", total.get(4));
        assertEquals("15,00.00", total.get(5));
        assertEquals("3,27,93.00", total.get(6));
    }

    @Test
    public void caneSupply() throws Exception {
        Activity screen = openForGrower("Cane Supply");
        assertEquals(3, rows(screen));
        assertEquals(Arrays.asList("9001", "05/11/2025", "Rampur Gate", "Cart", "62.40", "12.10", "0.30", "50.00",
                "17750.00", "EARLY", "A", "5001"), row(screen, 0));
        // Slip 9002 has no shift, which the reply leaves out.
        assertEquals(Arrays.asList("", "5002"), row(screen, 1).subList(10, 12));
        assertEquals("A", row(screen, 2).get(10));
        // The missing shift raised no alert.
        assertNull(alert());
    }
}
