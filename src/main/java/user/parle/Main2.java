/*
 * Reads a plot's Latitude and Longitude from an XML reply. It then either shows "No Data Found."
 * on the given activity or starts a map view with directions to that point. All the work happens
 * in the constructor, so building the object is what triggers the dialog or the route.
 */
package user.parle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows the way to the plot that FirstActivity asked GetGrowerPlotDetails_ForRoute for: reads the
 * plot's position from the reply and asks the device's map app, from the activity, for directions
 * to it.
 */
public class Main2 {
    private FirstActivity activity;
    private String latitude, longitude;

    public Main2(Context context, String message, FirstActivity activity) {
        this.activity = activity;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(message));
            // If a tag occurs more than once, the last value read wins.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("Latitude")) {
                    latitude = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("Longitude")) {
                    longitude = parser.nextText();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
        // A parse error leaves one or both values null, so it also ends in the no-data dialog.
        if (latitude == null || longitude == null) {
            activity.showDialog("No Data Found.");
        } else {
            showRoute();
        }
    }

    private void showRoute() {
        // The destination is passed as latitude,longitude in the daddr query, for example
        // 28.6003,77.8003.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude));
        activity.startActivity(intent);
    }
}
