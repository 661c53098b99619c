/*
 * Boots the app in Robolectric against a local mill service started from the stubs data directory.
 * It prints what the first screen offers: its title, the crushing years with the selected one in
 * brackets, and the main grid's labels. The finally block stops the service even if launching
 * fails.
 */
package user.parle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.Spinner;

import java.io.File;

import millservice.MillService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app: launches the manifest's launcher activity in Robolectric, with the stand-in mill
 * service running, and prints what the first screen offers. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MillService service = MillService.start(new File("stubs/millservice/data"));
        // Setting soap.endpoint before the activity is built is how these tests point the app at
        // the service, as AppTestCase's serviceUp and serviceDown also do.
        System.setProperty("soap.endpoint", service.endpoint());
        try {
            Application application = RuntimeEnvironment.getApplication();
            Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the activity through create, start and resume, so the screen is fully
            // built before it is read.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            System.out.println(activity.getTitle() + " (" + launcher.getSimpleName() + ", mill service at "
                    + service.endpoint() + ")");
            Spinner years = (Spinner) activity.findViewById(R.id.spnYear);
            System.out.print("Crushing year:");
            for (int i = 0; i < years.getCount(); i++) {
                // With the second of three years selected, the line reads "Crushing year:  A  [B]
                // C".
                System.out.print((i == years.getSelectedItemPosition() ? "  [" : "  ") + years.getItemAtPosition(i)
                        + (i == years.getSelectedItemPosition() ? "]" : ""));
            }
            System.out.println();
            Adapter grid = ((GridView) activity.findViewById(R.id.gridView1)).getAdapter();
            for (int i = 0; i < grid.getCount(); i++) {
                System.out.println("  " + grid.getItem(i));
            }
        } finally {
            service.stop();
        }
    }
}
