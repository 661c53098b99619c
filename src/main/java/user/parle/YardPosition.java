/*
 * Loads a yard-position report for one season year from a SOAP web service and shows counts and
 * quantities for carts, trollies and trucks in three states, with row and grand totals. onCreate
 * reads the year, binds the fields and starts a WSTask, and the refresh button starts another.
 * WSTask shows a progress dialog, makes the call in the background and leaves the reply in the
 * shared field message. onPostExecute then parses that reply with XmlParser, which writes straight
 * into the views and the running totals. A separate thread fetches the expected-crushing figure at
 * the same time.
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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the views, the running totals and the reply text that WSTask and XmlParser share. All of
 * them live on this activity instance.
 */
public class YardPosition extends AppCompatActivity {

    // SOAP Variables

    private static final String SOAP_ACTION = "http://tempuri.org/YardPosition";
    /**
     * Used as the operation name of the SoapObject request, and SOAP_ACTION is NAMESPACE followed
     * by this same name.
     */
    private static final String method = "YardPosition";
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Endpoint that HttpTransportSE posts the envelope to in doInBackground.
     */
    private static final String URL = "https://android.canemill.example/sugarusers.asmx";
    /**
     * Written on the background thread in doInBackground and read in onPostExecute. It holds the
     * dataset XML on success, the fault text on a SoapFault, and null after an exception. It is
     * not cleared between runs.
     */
    private String message;


    // Private Variables

    private View rootView;
    /**
     * Taken from the launching intent and sent as the request's only property, "year".
     */
    private String year;
    /**
     * readEntry fills these fields: the PG fields get the pending_gross tags, PT the pending_tare
     * tags and TD the tare_done tags. Each one gets the Nos or Qty value of its vehicle.
     */
    private EditText edPGCartNos, edPTCartNos, edTDCartNos, edPGTrollyNos, edPTTrollyNos, edTDTrollyNos, edPGTruckNos, edPTTruckNos, edTDTruckNos,
    edPGCartQty, edPTCartQty, edTDCartQty, edPGTrollyQty, edPTTrollyQty, edTDTrollyQty, edPGTruckQty, edPTTruckQty, edTDTruckQty, edPGTotal, edPTTotal,
    edTDTOtal;
    /**
     * The progress dialog of this screen's latest request.
     */
    private ProgressDialog myPd_ring;

    /**
     * Running totals built from the response tags:
     * cart_pending_gross_nos, cart_pending_gross_Qty, cart_pending_tare_nos, cart_pending_tare_Qty, cart_tare_done_nos, cart_tare_done_Qty,
     * trolly_pending_gross_nos, trolly_pending_gross_Qty, trolly_pending_tare_nos, trolly_pending_tare_Qty, trolly_tare_done_nos, trolly_tare_done_Qty,
     * truck_pending_gross_nos, truck_pending_gross_Qty, truck_pending_tare_nos, truck_pending_tare_Qty, truck_tare_done_nos, truck_tare_done_Qty,
     * pending_gross_Total_Qty, pending_tare_Total_Qty, tare_done_Total_Qty
     */

    private int yardNos = 0, yardQty = 0, dongaNos = 0, dongaQty = 0, tareNos = 0, tareQty = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yard_position);

        // The intent must carry a bundle extra named "bundle". Without it getBundleExtra returns
        // null and this line throws, so the screen never opens.
        year = getIntent().getBundleExtra("bundle").getString("year");

        // Every lookup must finish before the first WSTask runs, because XmlParser writes into
        // these fields from onPostExecute.
        edPGCartNos = (EditText) findViewById(R.id.etpgcart_nos);
        edPGCartQty = (EditText) findViewById(R.id.etpgcart_qty);
        edPGTrollyNos = (EditText) findViewById(R.id.etpgtrolly_nos);
        edPGTrollyQty = (EditText) findViewById(R.id.etpgtrolly_qty);
        edPGTruckNos = (EditText) findViewById(R.id.etpgtruck_nos);
        edPGTruckQty = (EditText) findViewById(R.id.etpgtruck_qty);
        edPTCartNos = (EditText) findViewById(R.id.etptcart_nos);
        edPTCartQty = (EditText) findViewById(R.id.etptcart_qty);
        edPTTrollyNos = (EditText) findViewById(R.id.etpttrolly_nos);
        edPTTrollyQty = (EditText) findViewById(R.id.etpttrolly_qty);
        edPTTruckNos = (EditText) findViewById(R.id.etpttruck_nos);
        edPTTruckQty = (EditText) findViewById(R.id.etpttruck_qty);
        edTDCartNos = (EditText) findViewById(R.id.ettdcart_nos);
        edTDCartQty = (EditText) findViewById(R.id.ettdcart_qty);
        edTDTrollyNos = (EditText) findViewById(R.id.ettdtrolly_nos);
        edTDTrollyQty = (EditText) findViewById(R.id.ettdtrolly_qty);
        edTDTruckNos = (EditText) findViewById(R.id.ettdtruck_nos);
        edTDTruckQty = (EditText) findViewById(R.id.ettdtruck_qty);
        edPGTotal = (EditText) findViewById(R.id.etpgtotal_qty);
        edPTTotal = (EditText) findViewById(R.id.etpttotal_qty);
        edTDTOtal = (EditText) findViewById(R.id.ettdtotal_qty);

        // The first load starts as soon as the screen is created, with no user action.
        wsTask = new WSTask();
        wsTask.execute();

        Button btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh task is built on every click because an AsyncTask instance can run only
                // once. The count totals are not cleared here; they start again when the
                // cart_*_nos tags of the new reply set them with plain assignment.
                wsTask = new WSTask();
                wsTask.execute();

            }
        });

    }

    // Property objects
    public String value;

    /**
     * Shows a non-cancelable alert with one Ok button and the app name as its title. It touches
     * views, so it must run on the UI thread; doInBackground posts it through runOnUiThread for
     * that reason.
     */
    public void showDialog2(String msg) {
        //Setting dialog message
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(msg).setCancelable(
                false).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));

        alert.show();
    }

    /**
     * A pull parser over a NewDataSet root that holds Table elements. It writes into the outer
     * activity's views and fields, so it must run on the UI thread, which is why onPostExecute
     * calls it there.
     */
    public class XmlParser {

        // We don't use namespaces
        private final String ns = null;


        /**
         * The stream is closed in the finally block even when parsing throws. nextTag moves past
         * the prolog to the root element.
         */
        public void parse(InputStream in) throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect the encoding of the byte stream itself.
                parser.setInput(in, null);
                parser.nextTag();
                readFeed(parser);
            }
            finally {
                in.close();
            }
        }

        /**
         * Throws XmlPullParserException if the root is not NewDataSet. It then walks children
         * until the root's end tag and hands each Table to readEntry. With several Table elements,
         * later values overwrite the views and the assigned totals.
         */
        private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("Table")) {
                    readEntry(parser);
                }
            }
        }

        /**
         * Walks the children of one Table. Each known tag's text is rounded with
         * Math.round(Double.parseDouble(...)), so "12.6" shows as "13". Empty text gives "" from
         * readText, and parseDouble throws a NumberFormatException that onPostExecute catches.
         */
        private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "Table");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("cart_pending_gross_nos")) {
                    parser.require(XmlPullParser.START_TAG, ns, "cart_pending_gross_nos");
                    String pgno = readText(parser);
                    // The cart count starts yardNos with plain assignment, and the trolly and
                    // truck counts add to it, so this depends on the cart tag coming first.
                    // Example: cart 3, trolly 5, truck 2 gives yardNos 10.
                    yardNos = (int) Math.round(Double.parseDouble(pgno));
                    edPGCartNos.setText("" + Math.round(Double.parseDouble(pgno)));
                }
                else if (name.equals("cart_pending_tare_nos")) {
                    parser.require(XmlPullParser.START_TAG, ns, "cart_pending_tare_nos");
                    String fan = readText(parser);
                    dongaNos = (int) Math.round(Double.parseDouble(fan));
                    edPTCartNos.setText("" + Math.round(Double.parseDouble(fan)));
                }
                else if (name.equals("cart_tare_done_nos")) {
                    parser.require(XmlPullParser.START_TAG, ns, "cart_tare_done_nos");
                    String fan = readText(parser);
                    tareNos = (int) Math.round(Double.parseDouble(fan));
                    edTDCartNos.setText("" + Math.round(Double.parseDouble(fan)));
                }
                else if (name.equals("cart_pending_gross_Qty")) {
                    parser.require(XmlPullParser.START_TAG, ns, "cart_pending_gross_Qty");
                    edPGCartQty.setText("" + Math.round(Double.parseDouble(readText(parser))));
                }
                else if (name.equals("cart_pending_tare_Qty")) {
                    parser.require(XmlPullParser.START_TAG, ns, "cart_pending_tare_Qty");
                    edPTCartQty.setText("" + Math.round(Double.parseDouble(readText(parser))));
                }
                else if (name.equals("cart_tare_done_Qty")) {
                    parser.require(XmlPullParser.START_TAG, ns, "cart_tare_done_Qty");
                    edTDCartQty.setText("" + Math.round(Double.parseDouble(readText(parser))));
                }
                else if (name.equals("trolly_pending_gross_nos")) {
                    parser.require(XmlPullParser.START_TAG, ns, "trolly_pending_gross_nos");
                    String pgno = readText(parser);
                    // Math.round returns a long here; the compound += narrows it back to int
                    // without a cast.
                    yardNos += Math.round(Double.parseDouble(pgno));
                    edPGTrollyNos.setText("" + Math.round(Double.parseDouble(pgno)));
                }
                else if (name.equals("trolly_pending_tare_nos")) {
                    parser.require(XmlPullParser.START_TAG, ns, "trolly_pending_tare_nos");
                    String pgno = readText(parser);
                    dongaNos += Math.round(Double.parseDouble(pgno));
                    edPTTrollyNos.setText("" + Math.round(Double.parseDouble(pgno)));
                }
                else if (name.equals("trolly_tare_done_nos")) {
                    parser.require(XmlPullParser.START_TAG, ns, "trolly_tare_done_nos");
                    String pgno = readText(parser);
                    tareNos += Math.round(Double.parseDouble(pgno));
                    edTDTrollyNos.setText("" + Math.round(Double.parseDouble(pgno)));
                }
                else if (name.equals("trolly_pending_gross_Qty")) {
                    parser.require(XmlPullParser.START_TAG, ns, "trolly_pending_gross_Qty");
                    edPGTrollyQty.setText("" + Math.round(Double.parseDouble(readText(parser))));
                }
                else if (name.equals("trolly_pending_tare_Qty")) {
                    parser.require(XmlPullParser.START_TAG, ns, "trolly_pending_tare_Qty");
                    edPTTrollyQty.setText("" + Math.round(Double.parseDouble(readText(parser))));
                }
                else if (name.equals("trolly_tare_done_Qty")) {
                    parser.require(XmlPullParser.START_TAG, ns, "trolly_tare_done_Qty");
                    edTDTrollyQty.setText("" + Math.round(Double.parseDouble(readText(parser))));
                }
                else if (name.equals("truck_pending_gross_nos")) {
                    parser.require(XmlPullParser.START_TAG, ns, "truck_pending_gross_nos");
                    String pgno = readText(parser);
                    yardNos += Math.round(Double.parseDouble(pgno));
                    edPGTruckNos.setText("" + Math.round(Double.parseDouble(pgno)));
                    ((EditText) findViewById(R.id.etpgtotal_nos)).setText("" + yardNos);
                }
                else if (name.equals("truck_pending_tare_nos")) {
                    parser.require(XmlPullParser.START_TAG, ns, "truck_pending_tare_nos");
                    String pgno = readText(parser);
                    dongaNos += Math.round(Double.parseDouble(pgno));
                    edPTTruckNos.setText("" + Math.round(Double.parseDouble(pgno)));
                    ((EditText) findViewById(R.id.etpttotal_nos)).setText("" + dongaNos);
                }
                else if (name.equals("truck_tare_done_nos")) {
                    parser.require(XmlPullParser.START_TAG, ns, "truck_tare_done_nos");
                    String pgno = readText(parser);
                    tareNos += Math.round(Double.parseDouble(pgno));
                    edTDTruckNos.setText("" + Math.round(Double.parseDouble(pgno)));
                    ((EditText) findViewById(R.id.ettdtotal_nos)).setText("" + tareNos);
                }
                else if (name.equals("truck_pending_gross_Qty")) {
                    parser.require(XmlPullParser.START_TAG, ns, "truck_pending_gross_Qty");
                    edPGTruckQty.setText("" + Math.round(Double.parseDouble(readText(parser))));

                }
                else if (name.equals("truck_pending_tare_Qty")) {
                    parser.require(XmlPullParser.START_TAG, ns, "truck_pending_tare_Qty");
                    edPTTruckQty.setText("" + Math.round(Double.parseDouble(readText(parser))));

                }
                else if (name.equals("truck_tare_done_Qty")) {
                    parser.require(XmlPullParser.START_TAG, ns, "truck_tare_done_Qty");
                    edTDTruckQty.setText("" + Math.round(Double.parseDouble(readText(parser))));

                }
                else if (name.equals("pending_gross_Total_Qty")) {
                    parser.require(XmlPullParser.START_TAG, ns, "pending_gross_Total_Qty");
                    String pgno = readText(parser);
                    // The quantity totals come from the server's own total tags, not from summing
                    // the per-vehicle quantities.
                    yardQty = (int) Math.round(Double.parseDouble(pgno));
                    edPGTotal.setText("" + Math.round(Double.parseDouble(pgno)));
                }
                else if (name.equals("pending_tare_Total_Qty")) {
                    parser.require(XmlPullParser.START_TAG, ns, "pending_tare_Total_Qty");
                    String pgno = readText(parser);
                    dongaQty = (int) Math.round(Double.parseDouble(pgno));
                    edPTTotal.setText("" + Math.round(Double.parseDouble(pgno)));
                }
                else if (name.equals("tare_done_Total_Qty")) {
                    parser.require(XmlPullParser.START_TAG, ns, "tare_done_Total_Qty");
                    String pgno = readText(parser);
                    // The value is rounded to a string once, so the view and
                    // MainActivity.totalCrushing get the same text. tareQty is then parsed back
                    // from that rounded string.
                    pgno = "" + Math.round(Double.parseDouble(pgno));
                    tareQty = (int) Math.round(Double.parseDouble(pgno));
                    edTDTOtal.setText(pgno);
                    // This static field is read again in onPostExecute to fill etTotalCrushing
                    // after parsing.
                    MainActivity.totalCrushing = pgno;
                }
                else {
                    // Unknown elements are skipped: readText consumes their text and moves to
                    // their end tag.
                    parser.require(XmlPullParser.START_TAG, ns, name);
                    readText(parser);
                }
            }
        }

        /**
         * If the next event is TEXT, it captures the text and nextTag moves to the closing tag.
         * For an empty element the next event is already END_TAG, so it returns "" and leaves the
         * parser there for the caller's loop.
         */
        private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
            String result = "";
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                parser.nextTag();
            }
            return result;
        }

    }

    ExpectedCrushingService expcrush;

    /**
     * Takes no inputs and returns nothing. The result travels through the shared message field,
     * and the dialog through myPd_ring.
     */
    public class WSTask extends AsyncTask<Void, Void, Void> {

        @Override protected void onPreExecute() {

            super.onPreExecute();

            // Each run builds a new dialog and stores it in myPd_ring. Because it is cancelable,
            // the user can dismiss it while the request keeps running.
            myPd_ring = new ProgressDialog(new ContextThemeWrapper(YardPosition.this, android.R.style.Theme_DeviceDefault_Dialog));
            myPd_ring.setTitle("Please wait");
            myPd_ring.setMessage("Loading Yard Position...");

            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);
            myPd_ring.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The request carries a single "year" property in the service namespace.
                SoapObject Request1 = new SoapObject(NAMESPACE, method);
                Request1.addProperty("year", year);

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 build the body in the style ASP.NET services expect.
                // implicitTypes leaves out the xsi:type attributes on properties.
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(Request1);
                soapEnvelope.implicitTypes = true;

                // The timeout is 200000 ms, which is 200 seconds, before the call fails into the
                // catch.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 200000);
                // debug makes the transport keep the raw request and response dumps.
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

                // On a fault the fault text is stored as message. onPostExecute then fails to
                // parse it as XML and shows that text through showDialog2(message).
                if (soapEnvelope.bodyIn instanceof SoapFault) {
                    SoapFault sf = (SoapFault) soapEnvelope.bodyIn;
                    message = sf.getMessage();
                } else {
                    SoapObject result = (SoapObject) soapEnvelope.bodyIn;
                    // The YardPositionResult property is the dataset XML as a string. A cast or
                    // lookup failure here falls into the catch below.
                    message = result.getPropertyAsString("YardPositionResult").toString();
                }
            } catch (Exception e) {
                // On any exception message becomes null. The error text is shown here, and
                // onPostExecute then also shows "Network Problem.", so the user sees two dialogs.
                final String error = e.getMessage();
                Log.e("Exception", String.valueOf(error));
                message = null;
                // Dialogs can only be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog2(error);
                    }
                });
            }


            // The Void result is unused; onPostExecute reads message instead.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A null message means the call failed, or no response or fault text has been
            // received in this activity yet.
            if (message != null) {
                try {
                    // getBytes can throw UnsupportedEncodingException, a kind of IOException,
                    // which the catch below handles.
                    InputStream stream = new ByteArrayInputStream(message.getBytes("UTF-8"));

                    // The expected-crushing figure is fetched on its own thread, at the same time
                    // as the parse below. The result goes into the public field value, and the
                    // view is set through runOnUiThread.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            expcrush = new ExpectedCrushingService();
                            value = expcrush.getexpectedcrushing();

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    ((EditText) findViewById(R.id.etExpectedCrushing)).setText("" + value);


                                }
                            });
                        }    // public void run() {
                    });
                    t.start();
                    // The parse runs on the UI thread after the side thread starts, so the two can
                    // finish in either order.
                    XmlParser parser = new XmlParser();
                    // After parsing, the grand totals add pending gross and pending tare only; for
                    // example yardNos 10 and dongaNos 4 show as 14. etTotalCrushing shows the
                    // tare_done_Total_Qty value just stored, or an earlier value if that tag was
                    // absent.
                    parser.parse(stream);

                    ((EditText) findViewById(R.id.etTotalNos)).setText("" + (yardNos+dongaNos));
                    ((EditText) findViewById(R.id.etTotalQty)).setText("" + (yardQty+dongaQty));
                    ((EditText) findViewById(R.id.etTotalCrushing)).setText("" + MainActivity.totalCrushing);



                } catch (XmlPullParserException | IOException | NumberFormatException e) {
                    // XML and IO errors and malformed numbers land here.
                    showDialog2(message);
                }
            } else {
                // Reached when doInBackground hit an exception, or when no reply text has been
                // received yet.
                showDialog2("Network Problem.");
            }
            // The dialog is closed after either branch, including after a caught parse error.
            myPd_ring.dismiss();

        }

    }

    /**
     * Holds the most recently started task. Starting a new one does not stop earlier tasks.
     */
    private WSTask wsTask;
}
