/*
 * Lets the user enter a village code, grower code and plot number for the year passed in the
 * launching intent, then looks up plot details from a SOAP web service. The plot number can be
 * typed, or picked from a spinner filled by WSTaskPNO. WSTaskPNO fetches the grower's plot list
 * and parses it with XmlParser into the shared plotNumbers list. Submit runs WSTask, whose raw
 * reply is handed to Main2. Both tasks report through the shared message field; each onPostExecute
 * checks for an " Exception" suffix before anything else.
 */
package user.parle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FirstActivity extends AppCompatActivity {
    private static final String URL = "https://android.sugarmill.example/sugarusers.asmx";
    private String[] units = {"AJBAPUR", "RUPAPUR", "HARIAWAN", "LONI"};
    private String[] unitCode = {"01", "02", "03", "04"};
    private static final String SOAP_ACTION1 = "http://tempuri.org/GetGrowerPlotDetails_ForRoute";
    private static final String method = "GetGrowerPlotDetails_ForRoute";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String SOAP_ACTION_PNO = "http://tempuri.org/GetGrowerWisePlot";
    private static final String method_PNO = "GetGrowerWisePlot";
    /**
     * Shared by both tasks: set in doInBackground and read in onPostExecute. A failure is stored
     * as its exception text plus " Exception", so a "timeout" error becomes "timeout Exception"
     * and a missing text gives "null Exception".
     */
    private String message;
    /**
     * Holds the progress dialog of whichever task started last; each onPostExecute dismisses the
     * dialog held here.
     */
    private ProgressDialog myPd_ring;
    private WSTask wsTask;
    private EditText edVC,edGC,edPN;
    /**
     * Copied from the text fields on the UI thread before a task starts, so doInBackground never
     * reads the views.
     */
    private String vc,gc,pn;
    private String year;
    private WSTaskPNO wsTaskPNO;
    /**
     * XmlParser fills this while parsing the plot list. A new list is created before each load, so
     * results don't pile up across refreshes.
     */
    private ArrayList<String> plotNumbers;
    private Spinner spnSpno,spnUnit;
    /**
     * Becomes true once the plot list is requested and false on manual entry. Refresh reloads only
     * while it is true.
     */
    private boolean isSelect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        // The launching intent must carry a Bundle extra named "bundle" holding a "year" string.
        // Without the bundle, getString is called on null and onCreate fails.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        year = bundle.getString("year");
        edVC = (EditText) findViewById(R.id.edvc);
        edGC = (EditText) findViewById(R.id.edgc);
        edPN = (EditText) findViewById(R.id.edpn);
        spnSpno = (Spinner) findViewById(R.id.spnpn);
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plot number is always read from edPN, whether it was typed or picked, since
                // a spinner pick is copied into this field.
                pn = edPN.getText().toString();
                if(pn.equals("") || pn==null) {
                    showDialog("Please Enter Plot Number.");
                    return;
                }
                // The village and grower codes aren't checked here; empty values are sent to the
                // service as they are.
                vc = edVC.getText().toString();
                gc = edGC.getText().toString();
                pn = edPN.getText().toString();
                // Creates a new task on each click, since an AsyncTask runs only once.
                wsTask = new WSTask();
                wsTask.execute();
            }
        });
        Button btnspno = (Button) findViewById(R.id.btnSpno);
        btnspno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vc = edVC.getText().toString();
                gc = edGC.getText().toString();
                // Both codes are required for the plot list lookup; the first empty one stops the
                // click with a prompt.
                if(vc.equals("") || vc==null) {
                    showDialog("Please Enter Village Code.");
                    return;
                }
                if(gc.equals("") || gc==null) {
                    showDialog("Please Enter Grower Code.");
                    return;
                }
                // Starts from an empty list, so the parser's additions hold only this reply's
                // plots.
                plotNumbers = new ArrayList<>();
                wsTaskPNO = new WSTaskPNO();
                wsTaskPNO.execute();
                // execute returns at once, so list mode is on while the reply is still pending.
                isSelect = true;
            }
        });
        Button btnEnterPNO = (Button) findViewById(R.id.btnEntrPNO);
        btnEnterPNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves list mode: Refresh then does nothing, the text field is cleared and
                // shown, and the spinner is hidden.
                isSelect = false;
                edPN.setText("");
                edPN.setVisibility(View.VISIBLE);
                spnSpno.setVisibility(View.GONE);
            }
        });
        Button btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the plot list lookup with the same checks, but only in list mode; in
                // manual mode the click is ignored.
                if(isSelect){
                    vc = edVC.getText().toString();
                    gc = edGC.getText().toString();
                    if(vc.equals("") || vc==null) {
                        showDialog("Please Enter Village Code.");
                        return;
                    }
                    if(gc.equals("") || gc==null) {
                        showDialog("Please Enter Grower Code.");
                        return;
                    }
                    plotNumbers = new ArrayList<>();
                    wsTaskPNO = new WSTaskPNO();
                    wsTaskPNO.execute();
                }
            }
        });

        spnSpno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the picked plot number into edPN, the field that Submit reads.
                String pno = spnSpno.getSelectedItem().toString();
                edPN.setText(pno);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Back asks for confirmation instead of closing the screen at once.
     */
    @Override
    public void onBackPressed() {
        openQuitDialog();
    }

    private void openQuitDialog() {
        AlertDialog.Builder quitDialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_DeviceDefault_Dialog));
        quitDialog.setMessage("Are you sure to Exit ?").setCancelable(false);
        quitDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        System.gc();
                        // Closes this activity once Yes is pressed; No only dismisses the dialog.
                        finish();
                    }

                }).setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = quitDialog.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setIcon(R.drawable.logodlg);
        alert.show();
    }

    /**
     * Not cancelable, so only the Ok button dismisses it.
     */
    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(FirstActivity.this,
                android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();// creating alert dialog
        alert.setIcon(R.drawable.logodlg);
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }

    /**
     * Inner class, so readEntry can append to the activity's plotNumbers list.
     */
    public class XmlParser {
        // We don't use namespaces
        private final String ns = null;

        /**
         * The stream is closed even when parsing fails. Exceptions propagate to onPostExecute,
         * which then shows the raw reply.
         */
        public void parse(InputStream in) throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                parser.nextTag();
                readFeed(parser);
            } finally {
                in.close();
            }
        }


        private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
            // The root must be NewDataSet. The loop stops at the first END_TAG at this level,
            // relying on readEntry to consume each Table through its closing tag.
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ((parser.getName()).equals("Table")) {
                        readEntry(parser);
                    }
                }
            }
        }

        private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {

            // Each PLOT_NO child adds its text to plotNumbers in document order; an empty element
            // adds an empty string.
            parser.require(XmlPullParser.START_TAG, ns, "Table");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase("PLOT_NO")) {
                        parser.require(XmlPullParser.START_TAG, ns, "PLOT_NO");
                        plotNumbers.add(readText(parser));
                    }
                }
            }
        }

        /**
         * Returns the element's text and leaves the parser on its end tag. If the element is
         * empty, next() lands on the end tag and the result is an empty string.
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

    private class WSTaskPNO extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the UI thread before the background call, so the dialog is visible while the
         * request is in flight.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myPd_ring = new ProgressDialog(new ContextThemeWrapper(FirstActivity.this,
                    android.R.style.Theme_DeviceDefault_Dialog));
            myPd_ring.setTitle(getResources().getString(R.string.app_name));
            myPd_ring.setIcon(R.drawable.logodlg);
            myPd_ring.setMessage("Loading Plot Numbers Please wait...");
            myPd_ring.show();
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // A failure while reading the telephony identifiers is caught here, so the request
                // below still runs.
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                String deviceid = "";
                try {
                    deviceid = telephonyManager.getDeviceId().toString();
                    String simid = telephonyManager.getSimSerialNumber();
                    if (simid.equals(""))
                        deviceid = (new StringBuilder(deviceid)).reverse().toString();
                } catch (Exception ex) {
                    deviceid = (new StringBuilder(deviceid)).reverse().toString();
                }

                // The property names must match the service's parameter names: year, v_code and
                // g_code.
                SoapObject soapObj_PNO = new SoapObject(NAMESPACE, method_PNO);
                soapObj_PNO.addProperty("year", year);
                soapObj_PNO.addProperty("v_code", vc);
                soapObj_PNO.addProperty("g_code", gc);

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(soapObj_PNO);
                soapEnvelope.implicitTypes = true;
                // Blocks the background thread for up to 200000 ms.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,200000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION_PNO, soapEnvelope);
                // A fault's text is stored as is, so unless it ends in "Exception" it falls
                // through to the parse step in onPostExecute.
                if (soapEnvelope.bodyIn instanceof SoapFault) {
                    SoapFault sf = (SoapFault) soapEnvelope.bodyIn;
                    message = sf.getMessage();
                } else {
                    SoapObject result = (SoapObject) soapEnvelope.bodyIn;
                    // GetGrowerWisePlotResult holds the plot list as XML text.
                    message = (result.getPropertyAsString(method_PNO + "Result")).toString();
                }
            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e.getMessage()));
                // The suffix is how onPostExecute tells a failure from a reply.
                message = e.getMessage() + " Exception";

            }
            return null;
        }

        /**
         * Checks in order: the failure suffix, then the service's "No Data Exists." reply in any
         * case, then the XML plot list. If parsing or display fails, the raw message is shown
         * instead; this is also how a fault text reaches the user.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myPd_ring.dismiss();
            if (message.endsWith("Exception")) {
                showDialog("Network Communication Error!!!");
            } else if (message.equalsIgnoreCase("No Data Exists.")) {
                showDialog("No Data Found.");

            } else {
                try {
                    InputStream stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
                    XmlParser parser = new XmlParser();

                    parser.parse(stream);
                    // On success the spinner replaces the text field, and choosing an item copies
                    // it back into edPN.
                    edPN.setVisibility(View.GONE);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(FirstActivity.this,android.R.layout.simple_list_item_1,android.R.id.text1,plotNumbers);
                    spnSpno.setAdapter(adapter);
                    spnSpno.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    showDialog(message);
                }
            }
        }
    }

    /**
     * Follows the same flow as WSTaskPNO, using the details method and the plot number read at
     * Submit.
     */
    private class WSTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myPd_ring = new ProgressDialog(new ContextThemeWrapper(FirstActivity.this,
                    android.R.style.Theme_DeviceDefault_Dialog));
            myPd_ring.setTitle(getResources().getString(R.string.app_name));
            myPd_ring.setIcon(R.drawable.logodlg);
            myPd_ring.setMessage("Loading Plot Information Please wait...");
            myPd_ring.show();
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                String deviceid = "";
                try {
                    deviceid = telephonyManager.getDeviceId().toString();
                    String simid = telephonyManager.getSimSerialNumber();
                    if (simid.equals(""))
                        deviceid = (new StringBuilder(deviceid)).reverse().toString();
                } catch (Exception ex) {
                    deviceid = (new StringBuilder(deviceid)).reverse().toString();
                }

                // Sends year, villid, growid and plotsno from the values read when Submit was
                // clicked.
                SoapObject soapObj = new SoapObject(NAMESPACE, method);
                soapObj.addProperty("year", year);
                soapObj.addProperty("villid", vc);
                soapObj.addProperty("growid",gc);
                soapObj.addProperty("plotsno", pn);
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(soapObj);
                soapEnvelope.implicitTypes = true;
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,200000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION1, soapEnvelope);
                if (soapEnvelope.bodyIn instanceof SoapFault) {
                    SoapFault sf = (SoapFault) soapEnvelope.bodyIn;
                    message = sf.getMessage();
                } else {
                    SoapObject result = (SoapObject) soapEnvelope.bodyIn;
                    // GetGrowerPlotDetails_ForRoute's result string is kept unparsed for Main2.
                    message = (result.getPropertyAsString(method + "Result")).toString();
                }
            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e.getMessage()));
                message = e.getMessage() + " Exception";

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myPd_ring.dismiss();
            // Uses the same two checks as WSTaskPNO before the reply is used.
            if (message.endsWith("Exception")) {
                showDialog("Network Communication Error!!!");
            } else if (message.equalsIgnoreCase("No Data Exists.")) {
                showDialog("No Data Found.");

            } else {
                // Any reply that passes both checks goes unchanged to Main2, along with the
                // application context and this activity.
                Main2 main2 = new Main2(getApplicationContext(),message,FirstActivity.this);
            }
        }
    }
}
