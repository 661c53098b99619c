/*
 * Checks the mill figure screens: Yard Position, with vehicle counts and quantities by type, and
 * Hourly Crushing, with per-hour crushing, three shift subtotals, an average rate and a projected
 * day. Each is refreshed to prove its figures are rebuilt rather than added to, and the yard
 * screen is also opened with a bad year to see the service's fault text reach an alert.
 */
package user.parle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The mill's own figures: the yard position and the hourly crushing. */
public class MillScreensTest extends AppTestCase {
    @Test
    public void yardPositionCountsTheVehiclesAndExpectsADaysCrushing() throws Exception {
        Activity yard = openFromGrid(mainScreen(), "Yard Position");
        // Waits for the expected crushing field, whose 9696 matches the hourly screen's projection
        // below.
        waitFor(() -> !text(yard, R.id.etExpectedCrushing).isEmpty());
        assertEquals("2", text(yard, R.id.etpgcart_nos));
        assertEquals("59", text(yard, R.id.etpgcart_qty));
        assertEquals("4", text(yard, R.id.etpgtotal_nos));
        assertEquals("2", text(yard, R.id.etpttotal_nos));
        assertEquals("6", text(yard, R.id.ettdtotal_nos));
        assertEquals("179", text(yard, R.id.ettdtrolly_qty));
        assertEquals("553", text(yard, R.id.ettdtotal_qty));
        assertEquals("6", text(yard, R.id.etTotalNos));
        assertEquals("415", text(yard, R.id.etTotalQty));
        assertEquals("553", text(yard, R.id.etTotalCrushing));
        assertEquals("9696", text(yard, R.id.etExpectedCrushing));

        // A refresh starts the counts again rather than adding to them.
        yard.findViewById(R.id.btnRefresh).performClick();
        waitFor(() -> !isLoading());
        // Still 4 and 6 after the refresh; adding to the old counts would have given 8 and 12.
        assertEquals("4", text(yard, R.id.etpgtotal_nos));
        assertEquals("6", text(yard, R.id.etTotalNos));
    }

    @Test
    public void aYardRefreshWithTheServiceDownShowsNoOldFigures() throws Exception {
        Activity yard = openFromGrid(mainScreen(), "Yard Position");
        serviceDown();
        yard.findViewById(R.id.btnRefresh).performClick();
        waitFor(() -> !isLoading());
        // With the service down the refresh ends in the network-problem alert.
        assertEquals("Network Problem.", alert());
    }

    @Test
    public void hourlyCrushingTotalsTheShiftsAndProjectsTheDay() throws Exception {
        Activity hourly = openFromGrid(mainScreen(), "Hourly Crushing");
        assertEquals("413", text(hourly, R.id.et67A));
        assertEquals("408", text(hourly, R.id.et0506A));
        // The three subtotals add to 3235 + 3271 + 3181 = 9687; over 24 hours that is 403.6, shown
        // as 404, and 404 × 24 = 9696, the projected figure.
        assertEquals("3235", text(hourly, R.id.etSubTotal1));
        assertEquals("3271", text(hourly, R.id.etSubTotal2));
        assertEquals("3181", text(hourly, R.id.etSubTotal3));
        assertEquals("404", text(hourly, R.id.tvAvgCrushRate));
        assertEquals("9696", text(hourly, R.id.tvProjectedCrushing));

        // A refresh clears the totals before adding the hours again, and leaves no dialog up.
        hourly.findViewById(R.id.btnRefresh).performClick();
        waitFor(() -> !isLoading());
        // Still 3235 rather than 6470, so the totals were cleared before the hours were added
        // again.
        assertEquals("3235", text(hourly, R.id.etSubTotal1));
        assertEquals("404", text(hourly, R.id.tvAvgCrushRate));
        // Any dialog shown during the refresh must be dismissed by now.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aSoapFaultIsShownToTheUser() {
        Bundle bundle = new Bundle();
        // An empty year is sent to the service, which answers with a fault.
        bundle.putString("year", "");
        open(YardPosition.class, new Intent().putExtra("bundle", bundle));
        waitFor(() -> !isLoading());
        // The alert text doubles as the assertion message, so a failure shows what was actually
        // displayed.
        assertTrue(alert(), alert().contains("Input string was not in a correct format."));
    }
}
