/*
 * Checks the main screen: the grid of screen cells, choosing a grower through the grower-code
 * dialog, the dialog a grower screen asks for first, and the logout confirmation. The chosen
 * grower is read from MainActivity's static gName and vName, so a later failed lookup is expected
 * to clear what an earlier one set.
 */
package user.parle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: its grid, the choice of a grower, and logging out. */
public class MainActivityTest extends AppTestCase {
    @Test
    public void theGridShowsEachScreenWithItsIcon() {
        GridView grid = (GridView) mainScreen().findViewById(R.id.gridView1);
        // Fourteen cells; cell 12 is built through the adapter directly to check its label and
        // icon.
        assertEquals(14, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(12, null, grid);
        assertEquals("Synchronize Mill Data", text(cell.findViewById(R.id.tvLabel)));
        // The icon is matched by the drawable resource it was created from.
        assertEquals(R.drawable.sync,
                shadowOf(((ImageView) cell.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void choosingAGrowerShowsTheirNames() {
        // Passing village 101 and grower 1 chooses a grower while the screen opens.
        mainScreen("101", "1");
        assertEquals("Ram Singh", MainActivity.gName);
        assertEquals("Rampur", MainActivity.vName);
        // A known grower raises no alert.
        assertNull(alert());
    }

    @Test
    public void anUnknownGrowerIsNotFoundEvenAfterAKnownOne() {
        MainActivity main = mainScreen("101", "1");
        main.findViewById(R.id.btnCGrower).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edgrowercode)).setText("99");
        dialog.findViewById(R.id.btnDone).performClick();
        waitFor(() -> !isLoading());
        assertEquals("No Data Found.", alert());
        // The failed lookup clears the earlier grower's static name instead of leaving it in
        // place.
        assertNull(MainActivity.gName);
    }

    @Test
    public void aGrowerScreenAsksForTheGrowerFirst() {
        MainActivity main = mainScreen();
        // With no grower chosen, this cell opens the grower-code dialog, empty, and starts no
        // screen.
        tapGrid(main, "Account Detail");
        assertEquals("", text(ShadowDialog.getLatestDialog().findViewById(R.id.edgrowercode)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void logout() {
        MainActivity main = mainScreen("101", "1");
        tapGrid(main, "Logout");
        assertEquals("Are you sure you want to logout?", alert());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes the main screen; waitFor allows for that happening after the click
        // returns.
        waitFor(main::isFinishing);
    }
}
