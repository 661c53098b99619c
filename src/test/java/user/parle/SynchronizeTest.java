/*
 * Presses the five buttons on Synchronize Mill Data and counts, through a separate read-only
 * connection to the app's ges database, the rows each leaves for the season's year. BUTTONS and
 * TABLES pair up by index. Running the buttons twice, and seeding grower rows through DataAdapter
 * before a sync, checks that a sync replaces its own year's rows and leaves other years alone.
 */
package user.parle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import org.junit.Test;

/** Synchronize Mill Data: each button stores the service's rows for the year in the app's database. */
public class SynchronizeTest extends AppTestCase {
    private static final int[] BUTTONS = {R.id.btnVillage, R.id.btnGrower, R.id.btnSuperwiser, R.id.btnSociety,
            R.id.btnCenter};
    private static final String[] TABLES = {"Village", "Grower", "Superwiser", "Society", "Center"};

    private static SynchronizeActivity syncScreen() throws Exception {
        return openFromGrid(mainScreen(), "Synchronize Mill Data");
    }

    /**
     * Waits for loading to end so the count reads the finished table.
     */
    private static void press(Activity sync, int button) {
        sync.findViewById(button).performClick();
        waitFor(() -> !isLoading());
    }

    /**
     * Opens the database file by path, read-only; count(*) always yields one row, so moveToFirst
     * needs no check, and the cursor is closed by try-with-resources and the database in finally.
     */
    private static int count(Activity activity, String table, String year) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("ges").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("select count(*) from " + table + " where year = ?", new String[] {year})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void eachButtonStoresTheYearsRowsOnAFreshInstallAndAgain() throws Exception {
        SynchronizeActivity sync = syncScreen();
        // Expected rows per table, in the same order as BUTTONS.
        int[] expected = {5, 7, 3, 2, 3};
        // The second round must give the same counts, showing that a repeat sync does not add to
        // the rows.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < BUTTONS.length; i++) {
                press(sync, BUTTONS[i]);
                assertEquals(TABLES[i], expected[i], count(sync, TABLES[i], season()));
            }
        }
        // The alert left is the one from the last button, Center.
        assertEquals("Center Data For Year " + season() + " Updated Successfuly.", alert());
        // The growers' names stay in the app's own storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/data/data/syncdata/Sugar_Grower.dll").exists());
    }

    @Test
    public void aSyncReplacesItsYearsRowsAndKeepsOtherYears() throws Exception {
        SynchronizeActivity sync = syncScreen();
        DataAdapter adapter = DataAdapter.getAdapter(sync.getApplicationContext(),
                sync.getApplicationInfo().dataDir + "/databases/", sync);
        // Twelve grower fields; append adds the year as the thirteenth.
        String[] grower = {"1", "11", "101", "1", "Old Grower", "Father", "Rampur", "Rampur Gate", "Cart",
                "2000-2001", "100", "1.00"};
        // Two rows for year 2000 and one for the season are in place before syncing.
        adapter.updateGrower(append(grower, "2000"), 1);
        adapter.updateGrower(append(grower, "2000"), 2);
        adapter.updateGrower(append(grower, season()), 3);

        press(sync, R.id.btnGrower);
        // Seven season rows, the same as after a sync on a fresh install, so the seeded season row
        // did not add to them.
        assertEquals(7, count(sync, "Grower", season()));
        // The year-2000 rows survive the sync.
        assertEquals(2, count(sync, "Grower", "2000"));
    }

    /**
     * Copies the fields into an array one longer with the year in the last slot, leaving the input
     * array unchanged.
     */
    private static String[] append(String[] fields, String year) {
        String[] row = java.util.Arrays.copyOf(fields, fields.length + 1);
        row[fields.length] = year;
        return row;
    }
}
