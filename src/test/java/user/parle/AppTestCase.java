package user.parle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import millservice.MillService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device the tests run the app on: Robolectric's, with what a phone has (a device id, the
 * granted permissions), and the stand-in mill service started once on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The field is static, so one service serves every test in the JVM. It is never stopped here.
     */
    private static MillService service;

    @Before
    public void setUpDevice() throws Exception {
        if (service == null) {
            service = MillService.start(new File("stubs/millservice/data"));
        }
        // The endpoint is reset on every test because serviceDown() changes the same property.
        serviceUp();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // MainActivity's statics outlive any one activity, so every test starts with no grower
        // chosen.
        MainActivity.vc = null;
        MainActivity.gc = null;
        MainActivity.gName = null;
        MainActivity.vName = null;
        MainActivity.totalCrushing = null;
        // A fresh install: the adapter is a singleton over the database of an earlier test's device.
        Field adapter = DataAdapter.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
    }

    static void serviceUp() {
        System.setProperty("soap.endpoint", service.endpoint());
    }

    /** Points the app at a port where nothing answers, as when the phone has lost its network. */
    static void serviceDown() {
        System.setProperty("soap.endpoint", "http://127.0.0.1:1");
    }

    /** Waits for the screen's alert, which must say "Network Problem." with no progress dialog left up. */
    static void assertNetworkProblem(String screen) {
        waitFor(() -> alert() != null);
        // The first argument names the screen in a failure message.
        assertEquals(screen, "Network Problem.", alert());
        assertFalse(screen, isLoading());
        // The alert is dismissed so that the next alert() call does not find this one.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** The season of the sample data: the crushing year the main screen offers first. */
    static String season() {
        // This is read from the clock on every call. For example, a clock year of N gives N - 1.
        return String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1);
    }

    static MainActivity mainScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The main screen with the grower chosen through the change-grower dialog. */
    static MainActivity mainScreen(String village, String grower) {
        MainActivity main = mainScreen();
        main.findViewById(R.id.btnCGrower).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edvillagecode)).setText(village);
        ((TextView) dialog.findViewById(R.id.edgrowercode)).setText(grower);
        dialog.findViewById(R.id.btnDone).performClick();
        // The chosen grower loads behind a progress dialog. Returning before it closes would hand
        // back a screen that is still loading.
        waitFor(() -> !isLoading());
        return main;
    }

    /** Taps the main grid's cell with that label. */
    static void tapGrid(MainActivity main, String label) {
        android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i).equals(label)) {
                // The cell's view is passed with its position as id, matching getItemId, as a real
                // tap would.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("No cell " + label);
    }

    /** Taps the grid's cell and opens the screen it starts, once its data is in. */
    static <T extends Activity> T openFromGrid(MainActivity main, String label) throws ClassNotFoundException {
        tapGrid(main, label);
        // next() builds the started screen first. Only then can its load be waited for.
        T screen = next(main);
        waitFor(() -> !isLoading());
        return screen;
    }

    /** Opens the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // This fails when from has started nothing since the last call, because there is no intent
        // to read.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper, and its delayed posts, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // The limit is 20000 ms. Each turn moves the looper 500 ms of virtual time so that delayed
        // posts run, then sleeps 10 ms so that work on real threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Two more virtual seconds let the posts queued by the condition's last change run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Whether the progress dialog shown last is still up. */
    static boolean isLoading() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Only the newest progress dialog counts, so an older one left up does not make this true.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof ProgressDialog) {
                return dialogs.get(i).isShowing();
            }
        }
        return false;
    }

    /** The message of the alert last shown and still showing, or null. */
    static String alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            // ProgressDialog extends AlertDialog, so it must be excluded explicitly.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The texts of a table row's cells. */
    static List<String> row(Activity activity, int index) {
        // Each child of the table is a row, and each of the row's children is a cell read as a
        // TextView.
        android.view.ViewGroup row = (android.view.ViewGroup) ((android.widget.TableLayout) activity.findViewById(R.id.table)).getChildAt(index);
        List<String> cells = new java.util.ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            cells.add(text(row.getChildAt(i)));
        }
        return cells;
    }

    static int rows(Activity activity) {
        return ((android.widget.TableLayout) activity.findViewById(R.id.table)).getChildCount();
    }
}
