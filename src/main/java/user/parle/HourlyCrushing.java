/*
 * Shows one year's hour-by-hour crushing figures fetched from a SOAP web service, and derives
 * three shift subtotals, an average hourly rate and a projected daily figure from them. onCreate
 * binds twenty-four hour fields, three subtotal fields and two result labels, then starts a
 * WSTask, and the refresh button starts a fresh one. WSTask clears the shared totals on the UI
 * thread and sends the year in a SOAP request on a worker thread. Back on the UI thread, it feeds
 * the returned XML string to XmlParser. XmlParser writes each hour's figure straight into its
 * field while adding to the activity's totals, hour count and closure state, which onPostExecute
 * then turns into the displayed results.
 */
package user.parle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Deprecation warnings are silenced for the whole class because WSTask relies on ProgressDialog
 * and its setInverseBackgroundForced, both deprecated platform APIs.
 */
@SuppressWarnings("deprecation")
public class HourlyCrushing extends AppCompatActivity {
    // for soap server
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Endpoint that doInBackground posts every request to, through an HttpTransportSE built for
     * each call.
     */
    private static final String URL = "https://service.example/sugarusers.asmx";
    /**
     * Sent as the SOAPAction header of each call; it pairs the namespace with the operation name.
     */
    private static final String SOAP_ACTION = "http://tempuri.org/HourlyCrushing";
    /**
     * Names both the request element and, with "Result" appended, the response property whose
     * string holds the XML data.
     */
    private static final String method = "HourlyCrushing";
    /**
     * Created fresh in each onPreExecute and dismissed in onPostExecute, so it always refers to
     * the most recent run's dialog.
     */
    private ProgressDialog myPd_ring;

    // 1-2
    private EditText ed0102A, ed0102P;
    // 2-3
    private EditText ed0203A, ed0203P;
    // 3-4
    private EditText ed0304A, ed0304P;
    // 4-5
    private EditText ed0405A, ed0405P;
    // 5-6
    private EditText ed0506A, ed0506P;
    // 6-7
    private EditText ed0607A, ed0607P;
    // 7-8
    private EditText ed0708A, ed0708P;
    // 8-9
    private EditText ed0809A, ed0809P;
    // 9-10
    private EditText ed0910A, ed0910P;
    // 10-11
    private EditText ed1011A, ed1011P;
    // 11-12
    private EditText ed1112A, ed1112P;
    // 12-1
    private EditText ed1201A, ed1201P;

    // subtotal
    private EditText edSubTotal1, edSubTotal2, edSubTotal3;

    // projected crushing and Avg crushing rate
    private TextView tvAvgCrushRate, tvProjectedCrushing;

    /**
     * Points at this activity; onPostExecute uses it to look up the total-crushing label.
     */
    private HourlyCrushing rootView;
    /**
     * Most recently started load; an AsyncTask instance can execute only once, so every refresh
     * stores a new instance here.
     */
    private WSTask wsTask;
    /**
     * Hand-off from doInBackground to onPostExecute: it holds the service's XML string, a SOAP
     * fault's text, or null after an exception.
     */
    private String message;
    private DecimalFormat formater = new DecimalFormat("#.00");
    // field for slecting year
    private String year;

    // minute of the hour when crushing was found closed
    private int minuts;
    /**
     * Obtained when the first closed hour is met; only its MINUTE field is read, and that value is
     * copied into minuts.
     */
    private Calendar cal;
    /**
     * Becomes true at the first "0" hour, so only that first zero can change minuts and
     * totalCrushingHour; onPostExecute sets it back to false before each parse.
     */
    private boolean crushingClosed;
    /**
     * Number of non-zero hours, minus one if a closure was recorded by a later hour. onPostExecute
     * shows results only when this is above zero.
     */
    private int totalCrushingHour;
    /**
     * Unrounded sum of the eight hours from 6-7 am through 1-2 pm, shown rounded in edSubTotal1.
     */
    private double total06A02P;
    /**
     * Unrounded sum of the eight hours from 2-3 pm through 9-10 pm, shown rounded in edSubTotal2.
     */
    private double total02P10P;
    /**
     * Unrounded sum of the eight hours from 10-11 pm through 5-6 am, shown rounded in edSubTotal3;
     * all three totals are cleared in onPreExecute.
     */
    private double total10P06A;

    // projected crushing and avg crushing rate
    private double projectedCrushing;
    private double avgCrushRate;


    /**
     * Binds every view before starting the first load, because WSTask writes into these fields
     * when it finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hourly_crushing);

        // get year name from previous activity
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The launching intent must carry a bundle under "bundle" holding "year"; without that
        // bundle this call throws a NullPointerException. The value becomes the request's only
        // parameter.
        year = bundle.getString("year");

        // 6-7 am
        ed0607A = (EditText) findViewById(R.id.et67A);
        // 7-8 am
        ed0708A = (EditText) findViewById(R.id.et78A);
        // 8-9 am
        ed0809A = (EditText) findViewById(R.id.et89A);
        // 9-10 am
        ed0910A = (EditText) findViewById(R.id.et0910A);
        // 10-11 am
        ed1011A = (EditText) findViewById(R.id.et1011A);
        // 11-12 pm
        ed1112P = (EditText) findViewById(R.id.et1112P);
        // 12-1 pm
        ed1201P = (EditText) findViewById(R.id.et1201P);
        // 1-2 pm
        ed0102P = (EditText) findViewById(R.id.et0102P);
        // 2-3 pm
        ed0203P = (EditText) findViewById(R.id.et23P);
        // 3-4 pm
        ed0304P = (EditText) findViewById(R.id.et34P);
        // 4-5 pm
        ed0405P = (EditText) findViewById(R.id.et45P);
        // 5-6 pm
        ed0506P = (EditText) findViewById(R.id.et56P);
        // 6-7 pm
        ed0607P = (EditText) findViewById(R.id.et0607P);
        // 7-8 pm
        ed0708P = (EditText) findViewById(R.id.et0708P);
        // 8-9 pm
        ed0809P = (EditText) findViewById(R.id.et0809P);
        // 9-10 pm
        ed0910P = (EditText) findViewById(R.id.et0910P);
        // 10-11 pm
        ed1011P = (EditText) findViewById(R.id.et1011P);
        // 11-12 am
        ed1112A = (EditText) findViewById(R.id.et1112A);
        // 12-1 am
        ed1201A = (EditText) findViewById(R.id.et1201A);
        // 1-2 am
        ed0102A = (EditText) findViewById(R.id.et0102A);
        // 2-3 am
        ed0203A = (EditText) findViewById(R.id.et0203A);
        // 3-4 am
        ed0304A = (EditText) findViewById(R.id.et0304A);
        // 4-5 am
        ed0405A = (EditText) findViewById(R.id.et0405A);
        // 5-6 am
        ed0506A = (EditText) findViewById(R.id.et0506A);

        // 6am-2pm
        edSubTotal1 = (EditText) findViewById(R.id.etSubTotal1);

        // 2pm-10pm
        edSubTotal2 = (EditText) findViewById(R.id.etSubTotal2);

        // 10pm-6am
        edSubTotal3 = (EditText) findViewById(R.id.etSubTotal3);

        // projected crushing & Average crushing rate
        tvAvgCrushRate = (TextView) findViewById(R.id.tvAvgCrushRate);
        tvProjectedCrushing = (TextView) findViewById(R.id.tvProjectedCrushing);


        rootView = this;
        // The first fetch starts as soon as the views are bound; nothing is shown until its
        // onPostExecute runs.
        wsTask = new WSTask();
        wsTask.execute();

        // refresh button
        Button btnRefresh = (Button) findViewById(R.id.btnRefresh);

        // Each click builds a new WSTask because a finished or running AsyncTask cannot be
        // executed again; the earlier task is not cancelled.
        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wsTask = new WSTask();
                wsTask.execute();
            }
        });


    }


    /**
     * Shows message in a modal alert titled with the app name that only its Ok button closes. It
     * touches views, so it must run on the UI thread, and doInBackground reaches it through
     * runOnUiThread.
     */
    public void showDialog2(String message) {
        // The ContextThemeWrapper gives the alert the device default dialog theme, whatever theme
        // the activity itself uses.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();

    }


    /**
     * Inner (non-static) class, so its methods can write directly to the activity's hour fields
     * and totals; parse returns nothing and works only through these side effects.
     */
    public class XmlParser {

        /**
         * With a null namespace, each require call checks only the event type and tag name, not
         * the namespace.
         */
        private final String ns = null;

        /**
         * Reads one whole response from in and closes the stream in the finally block, also when
         * parsing throws.
         */
        public void parse(InputStream in) throws XmlPullParserException,
                IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                // With namespace processing off, tag names are compared exactly as written in the
                // response.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                        false);
                // A null encoding lets the parser detect the encoding from the stream;
                // onPostExecute supplies UTF-8 bytes.
                parser.setInput(in, null);
                // Skips the XML declaration and whitespace to reach the root start tag, which
                // readFeed's require then checks.
                parser.nextTag();
                readFeed(parser);
            }
            finally {
                in.close();
            }

        }


        /**
         * Requires a NewDataSet root and hands each Table child to readEntry; other start tags at
         * this level are not descended into.
         */
        private void readFeed(XmlPullParser parser)
                throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");

            // When readEntry returns, its Table end tag is the current event, so this next() moves
            // past it and the loop continues with the following entry.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Starts by looking for the entry tag
                if (name.equals("Table")) {
                    // Every Table adds to the same totals and counters, so several Tables in one
                    // response are summed into one result.
                    readEntry(parser);
                }
            }
        }

        /**
         * Walks the children of one Table, one tag per hour slot from T6_7A through T5_6A. For any
         * value other than "0" it shows the rounded figure, adds the raw value to that slot's
         * shift total and counts the hour; a "0" marks crushing as closed instead.
         */
        private void readEntry(XmlPullParser parser)
                throws XmlPullParserException, IOException {

            parser.require(XmlPullParser.START_TAG, ns, "Table");
            String val;

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                // A "0" in this first slot only sets crushingClosed: no minute is taken and the
                // count is not lowered, and because the flag is then set, later zero hours change
                // nothing either.
                if (name.equals("T6_7A")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T6_7A");
                    val = readText(parser);
                    // Only the exact text "0" means closed. Text such as "0.0" is parsed and
                    // counted as a crushing hour of zero, and empty text makes parseDouble throw
                    // NumberFormatException, which onPostExecute catches.
                    if (!val.equals("0")) {
                        // Math.round returns a long, so the field shows a whole number while the
                        // total keeps the unrounded value.
                        ed0607A.setText("" + Math.round(Double.parseDouble(val)));
                        total06A02P += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else
                        crushingClosed = true;

                }
                else if (name.equals("T7_8A")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T7_8A");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0708A.setText("" + Math.round(Double.parseDouble(val)));
                        total06A02P += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        // Only the first zero hour is recorded: it takes the current clock minute
                        // as the part of an hour crushed before closing and removes one hour from
                        // the count. Later zero hours leave everything unchanged.
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            // The minute comes from the device clock at parse time, not from the
                            // response.
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }

                }
                else if (name.equals("T8_9A")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T8_9A");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0809A.setText("" + Math.round(Double.parseDouble(val)));
                        total06A02P += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        // Example: if 6-7 am and 7-8 am are non-zero and 8-9 am is "0" while the
                        // device reads 8:20, the count goes 1, 2 and then back to 1, minuts
                        // becomes 20, and onPostExecute divides by 1*60+20 = 80 minutes.
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }

                }
                else if (name.equals("T9_10A")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T9_10A");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0910A.setText("" + Math.round(Double.parseDouble(val)));
                        total06A02P += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T10_11A")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T10_11A");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed1011A.setText("" + Math.round(Double.parseDouble(val)));
                        total06A02P += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T11_12P")) {
                    // Noon and 12-1 pm still belong to the first shift; total06A02P collects
                    // figures through T1_2P.
                    parser.require(XmlPullParser.START_TAG, ns, "T11_12P");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed1112P.setText("" + Math.round(Double.parseDouble(val)));
                        total06A02P += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }

                }
                else if (name.equals("T12_1P")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T12_1P");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed1201P.setText("" + Math.round(Double.parseDouble(val)));
                        total06A02P += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }

                }
                else if (name.equals("T1_2P")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T1_2P");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0102P.setText("" + Math.round(Double.parseDouble(val)));
                        total06A02P += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }

                }
                else if (name.equals("T2_3P")) {
                    // From T2_3P on, figures go to the second shift's total02P10P, which runs
                    // through T9_10P.
                    parser.require(XmlPullParser.START_TAG, ns, "T2_3P");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0203P.setText("" + Math.round(Double.parseDouble(val)));
                        total02P10P += Double.parseDouble(val);
                        totalCrushingHour++;
                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }

                }
                else if (name.equals("T3_4P")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T3_4P");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0304P.setText("" + Math.round(Double.parseDouble(val)));
                        total02P10P += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }

                }
                else if (name.equals("T4_5P")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T4_5P");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0405P.setText("" + Math.round(Double.parseDouble(val)));
                        total02P10P += Double.parseDouble(val);
                        totalCrushingHour++;
                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T5_6P")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T5_6P");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0506P.setText("" + Math.round(Double.parseDouble(val)));
                        total02P10P += Double.parseDouble(val);
                        totalCrushingHour++;
                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T6_7P")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T6_7P");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0607P.setText("" + Math.round(Double.parseDouble(val)));
                        total02P10P += Double.parseDouble(val);
                        totalCrushingHour++;
                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T7_8P")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T7_8P");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0708P.setText("" + Math.round(Double.parseDouble(val)));
                        total02P10P += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T8_9P")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T8_9P");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0809P.setText("" + Math.round(Double.parseDouble(val)));
                        total02P10P += Double.parseDouble(val);
                        totalCrushingHour++;
                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T9_10P")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T9_10P");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0910P.setText("" + Math.round(Double.parseDouble(val)));
                        total02P10P += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T10_11P")) {
                    // From T10_11P on, figures go to the third shift's total10P06A, which runs
                    // through T5_6A past midnight.
                    parser.require(XmlPullParser.START_TAG, ns, "T10_11P");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed1011P.setText("" + Math.round(Double.parseDouble(val)));
                        total10P06A += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T11_12A")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T11_12A");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed1112A.setText("" + Math.round(Double.parseDouble(val)));
                        total10P06A += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T12_1A")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T12_1A");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed1201A.setText("" + Math.round(Double.parseDouble(val)));
                        total10P06A += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T1_2A")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T1_2A");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0102A.setText("" + Math.round(Double.parseDouble(val)));
                        total10P06A += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T2_3A")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T2_3A");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0203A.setText("" + Math.round(Double.parseDouble(val)));
                        total10P06A += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T3_4A")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T3_4A");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0304A.setText("" + Math.round(Double.parseDouble(val)));
                        total10P06A += Double.parseDouble(val);
                        totalCrushingHour++;
                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T4_5A")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T4_5A");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0405A.setText("" + Math.round(Double.parseDouble(val)));
                        total10P06A += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else if (name.equals("T5_6A")) {
                    parser.require(XmlPullParser.START_TAG, ns, "T5_6A");
                    val = readText(parser);
                    if (!val.equals("0")) {
                        ed0506A.setText("" + Math.round(Double.parseDouble(val)));
                        total10P06A += Double.parseDouble(val);
                        totalCrushingHour++;

                    }
                    else {
                        if (!crushingClosed) {
                            crushingClosed = true;
                            cal = GregorianCalendar.getInstance();
                            minuts = cal.get(Calendar.MINUTE);
                            totalCrushingHour--;
                        }
                    }
                }
                else {
                    // Any other child tag, such as one the screen does not use, has its text read
                    // and dropped, so the loop moves on to the next sibling.
                    parser.require(XmlPullParser.START_TAG, ns, name);
                    readText(parser);
                }
            }
        }

        // Extracts the text value of the current tag.
        private String readText(XmlPullParser parser) throws IOException,
                XmlPullParserException {
            // Empty text is returned when the tag has no text node; the parser is then already on
            // the tag's end.
            String result = "";
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                // Moves to the element's end tag so that the caller's next() continues with the
                // following sibling.
                parser.nextTag();
            }
            return result;
        }

    }

    /**
     * Runs one load in three steps: onPreExecute on the UI thread, the SOAP call in doInBackground
     * on a worker thread, and parsing and display in onPostExecute back on the UI thread. The
     * activity's message field carries the response between the last two steps.
     */
    private class WSTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myPd_ring = new ProgressDialog(new ContextThemeWrapper(HourlyCrushing.this, android.R.style.Theme_DeviceDefault_Dialog));
            myPd_ring.setTitle("Please wait");
            myPd_ring.setMessage("Loading Hourly Crushing...");
            // Cancelable, so the user can close the dialog with the back key; the task keeps
            // running and onPostExecute still dismisses it.
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);
            myPd_ring.show();

            // Totals, the hour count and the minute are cleared before the request because the
            // parser only adds onto these shared fields; crushingClosed is cleared separately,
            // just before parsing.
            total02P10P = 0d;
            total06A02P = 0d;
            total10P06A = 0d;
            totalCrushingHour = 0;
            minuts = 0;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {


                // The request element is named after method in the NAMESPACE namespace, and year
                // is its only parameter.
                SoapObject request1 = new SoapObject(NAMESPACE, method);

                // adding property of soap
                request1.addProperty("year", year);

                // SOAP 1.1 envelope; the SOAP_ACTION header goes with this version.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                // dotNet makes ksoap2 encode the parameters the way ASP.NET web services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request1);
                // implicitTypes leaves the xsi:type attributes off the parameters.
                envelope.implicitTypes = true;
                // The second argument is the timeout in milliseconds, 200 seconds here.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 200000);
                androidHttpTransport.debug = true;

                // Blocks the worker thread until the response has been read into envelope.bodyIn
                // or the call throws.
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // A server-side fault arrives in bodyIn as a SoapFault. Its text is kept in
                // message and goes through the same parse in onPostExecute, where text that is not
                // the expected XML lands in a catch that shows it.
                if (envelope.bodyIn instanceof SoapFault) {
                    SoapFault sf = (SoapFault) envelope.bodyIn;
                    message = sf.getMessage();
                }
                else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // The data comes back as a single XML string in the HourlyCrushingResult
                    // property, which XmlParser reads later.
                    message = result.getPropertyAsString(method + "Result").toString();
                }

            }
            catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null" for the log.
                Log.e("Exception", String.valueOf(e.getMessage()));
                // A null value tells onPostExecute that the call failed, so it shows "Network
                // Problem." in addition to the dialog queued below.
                message = null;
                final String error = e.getMessage();
                // dialogs must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog2(error);
                    }
                });
            }
            // The result type is Void; the outcome travels in message instead.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            if (message != null) {
                try {
                    // Reset before parsing so the first zero hour of this response is recorded,
                    // even if an earlier run had already set the flag.
                    crushingClosed = false;
                    // The parser reads from a stream, so the string is wrapped as UTF-8 bytes.
                    InputStream stream = new ByteArrayInputStream(
                            message.getBytes("UTF-8"));
                    XmlParser parser = new XmlParser();
                    parser.parse(stream);

                    // Nothing below is updated when no hour was counted; because the count is at
                    // least one here, m is at least 60 and the division never uses zero.
                    if (totalCrushingHour > 0) {

                        edSubTotal1.setText("" + Math.round(total06A02P));
                        edSubTotal2.setText("" + Math.round(total02P10P));
                        edSubTotal3.setText("" + Math.round(total10P06A));
                        double total = total02P10P + total06A02P + total10P06A;

                        // Elapsed crushing minutes are the counted full hours plus the clock
                        // minute taken at closure, or 0 if no closure was recorded. Example: 3
                        // hours with minuts at 20 gives 200.
                        int m = (totalCrushingHour * 60) + minuts;
                        double hr = total / m;
                        // The per-minute rate times 60 gives the hourly rate. Example: a total of
                        // 300 over 200 minutes is 1.5 per minute, or 90 per hour.
                        hr = hr * 60;

                        String s = String.valueOf(Math.round(hr));
                        tvAvgCrushRate.setText(s);

                        // The projection multiplies the rounded hourly rate in s by 24, so
                        // rounding happens before the multiplication: a rate of 90 gives 2160.
                        tvProjectedCrushing.setText(String.valueOf(Math.round(Double.parseDouble(s) * 24)));

                        // This label is looked up here through rootView and filled from
                        // MainActivity's static totalCrushing, not from this response.
                        TextView tvTotalCrishing = (TextView) rootView.findViewById(R.id.tvTotalCrushing);
                        tvTotalCrishing.setText(MainActivity.totalCrushing);


                    }
                }
                catch (UnsupportedEncodingException e) {
                    // Every parse, encoding or number failure shows the raw message text, which
                    // may be the service's XML or a fault's text.
                    e.printStackTrace();
                    showDialog2(message);
                }
                catch (XmlPullParserException e) {
                    e.printStackTrace();
                    showDialog2(message);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    showDialog2(message);
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                    showDialog2(message);
                }

            }
            else {
                // Reached whenever message is null, as after a caught exception; that path has
                // already queued its own error dialog.
                showDialog2("Network Problem.");
            }
            // The dialog is dismissed in both the success and the failure paths.
            if (myPd_ring != null) {
                myPd_ring.dismiss();
            }

        }

    }


}
