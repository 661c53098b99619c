/*
 * Shows account details for one grower. The screen reads the year, village code and grower code
 * from the starting intent, displays the two codes, and fetches the grower's record from a SOAP
 * web service in WSTask. The background step only stores the response text in the message field.
 * onPostExecute parses that text on the UI thread with the inner XmlParser, which writes the
 * values straight into the activity's fields. If a village name was parsed, showSummary fills the
 * detail views; otherwise, or when the request or XML parsing fails, a dialog appears whose Ok
 * button closes the activity.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parsed values live in activity fields rather than being returned, so XmlParser and showSummary
 * communicate only through them.
 */
public class GrowerAccountDetail extends AppCompatActivity {


    private Spinner spnVillage;

    private Spinner spnSuperviser;

    private ArrayList<String> villCode;
    private ArrayList<String> villName;
    private ArrayList<String> spCode;
    private ArrayList<String> spName;

    private EditText etVillCode;

    private LinearLayout layout;

    /**
     * Created and shown in onCreate before the request starts, and dismissed in
     * WSTask.onPostExecute.
     */
    private ProgressDialog myPd_ring;

    private ArrayList<String> loanName;
    private ArrayList<String> loanCode;

    private ArrayList<String> balance;
    private String year;
    private Spinner spnLoanType;
    private String yr_mem;

    private String gName;
    private String vName;
    private String gFName;
    private String center;
    private String crushYear;
    private String supplyMode;
    private String bank;
    private String account;
    private String quota;
    private String area;

    private static final String URL = "https://sugar-service.example/sugarusers.asmx";
    private static final String SOAP_ACTION = "http://tempuri.org/getGrowerDetailsEnquiry";
    private static final String method = "getGrowerDetailsEnquiry";
    private static final String NAMESPACE = "http://tempuri.org/";

    private String vc;

    private WSTask wsTask;

    /**
     * Holds the service's result text, a fault message, or null after an exception; onPostExecute
     * decides what to show from it.
     */
    private String message;

    /**
     * Village and grower codes from the intent, sent as the villcode and growcode service
     * parameters.
     */
    private String vcode;
    private String gCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);

        // Shown before the request starts so it covers the whole network call; being cancelable,
        // back closes it without stopping the task.
        myPd_ring = new ProgressDialog(new ContextThemeWrapper(GrowerAccountDetail.this, android.R.style.Theme_DeviceDefault_Dialog));
        myPd_ring.setTitle("Please wait");
        myPd_ring.setMessage("Loading Data...");
        myPd_ring.setIcon(R.drawable.logodlg);
        myPd_ring.setCancelable(true);
        myPd_ring.setInverseBackgroundForced(true);
        myPd_ring.show();

        // All three values come from the Bundle extra named bundle in the starting intent.
        year = getIntent().getBundleExtra("bundle").getString("year");
        vcode = getIntent().getBundleExtra("bundle").getString("vill");
        gCode = getIntent().getBundleExtra("bundle").getString("grower");

        TextView tvSname = (TextView) findViewById(R.id.tv_gcode);
        TextView tvScode = (TextView) findViewById(R.id.tv_vcode);

        tvSname.setText(gCode);
        tvScode.setText(vcode);

        // Results come back in onPostExecute on the UI thread, after the code views have already
        // been filled.
        wsTask = new WSTask();
        wsTask.execute();

        Button btnOk = (Button) findViewById(R.id.btnOk);
        // Ok closes the screen whether or not the data has loaded.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void showDialog2(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GrowerAccountDetail.this, android.R.style.Theme_DeviceDefault_Dialog));
        // Not cancelable with back, and Ok both cancels the dialog and calls finish, so
        // acknowledging any message ends this activity.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setIcon(R.drawable.logodlg);
        alert.show();
    }

    /**
     * Fills the name, village, father name, centre, bank and account views from the values
     * XmlParser stored; TextView shows a null value as empty text.
     */
    private void showSummary(){
        ((TextView) findViewById(R.id.tv_gname)).setText(gName);
        ((TextView) findViewById(R.id.tv_vname)).setText(vName);
        ((TextView) findViewById(R.id.tv_gfname)).setText(gFName);
        ((TextView) findViewById(R.id.tv_center)).setText(center);
        ((TextView) findViewById(R.id.tv_bank)).setText(bank);
        ((TextView) findViewById(R.id.tv_account)).setText(account);
    }

    /**
     * Inner class so readEntry can assign the activity's fields directly; avgUpag, gtBond and
     * society are kept only on the parser instance.
     */
    public class XmlParser {
        private String avgUpag;
        private String gtBond;
        private String society;
        // We don't use namespaces
        private final String ns = null;

        public void parse(InputStream in) throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // With no encoding given, the parser works out the encoding from the byte stream
                // itself.
                parser.setInput(in, null);
                parser.nextTag();
                readFeed(parser);
            } finally {
                in.close();
            }
        }

        private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
            // Throws if the root element is not NewDataSet; each Table child is read in full by
            // readEntry.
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

        private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "Table");

            // Each recognised child overwrites its field, so with several Table elements the last
            // value read for each tag is the one kept.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                if (name.equals("G_Name")) {
                    parser.require(XmlPullParser.START_TAG, ns, "G_Name");
                    gName = readText(parser);
                }
                else if (name.equals("F_Name")) {
                    parser.require(XmlPullParser.START_TAG, ns, "F_Name");
                    gFName = readText(parser);
                }
                else if (name.equals("V_Name")) {
                    parser.require(XmlPullParser.START_TAG, ns, "V_Name");
                    vName = readText(parser);
                }
                else if (name.equals("C_Name")) {
                    parser.require(XmlPullParser.START_TAG, ns, "C_Name");
                    center = readText(parser);
                }
                else if (name.equals("S_Name")) {
                    parser.require(XmlPullParser.START_TAG, ns, "S_Name");
                    society = readText(parser);
                }
                else if (name.equals("Bank")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Bank");
                    bank = readText(parser);
                }
                else if (name.equals("MD_Mode")) {
                    parser.require(XmlPullParser.START_TAG, ns, "MD_Mode");
                    supplyMode = readText(parser);
                }
                else if (name.equals("crushyear")) {
                    parser.require(XmlPullParser.START_TAG, ns, "crushyear");
                    crushYear = readText(parser);
                }
                else if (name.equals("g_accnt")) {
                    parser.require(XmlPullParser.START_TAG, ns, "g_accnt");
                    account = readText(parser);
                }
                else if (name.equals("g_bquota")) {
                    parser.require(XmlPullParser.START_TAG, ns, "g_bquota");
                    quota = readText(parser);
                }
                else if (name.equals("g_TArea")) {
                    parser.require(XmlPullParser.START_TAG, ns, "g_TArea");
                    area = readText(parser);
                }
                else if (name.equals("AvgUpaj")) {
                    parser.require(XmlPullParser.START_TAG, ns, "AvgUpaj");
                    avgUpag = readText(parser);
                }
                else if (name.equals("g_T_Bond")) {
                    parser.require(XmlPullParser.START_TAG, ns, "g_T_Bond");
                    gtBond = readText(parser);
                }
                else {
                    // Any other child is skipped by reading past its text, which leaves the parser
                    // on its end tag.
                    parser.require(XmlPullParser.START_TAG, ns, name);
                    readText(parser);
                }
            }
        }

        private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
            String result = "";
            // An empty element yields an empty string and leaves the parser on its end tag;
            // otherwise nextTag moves past the text onto the end tag.
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                parser.nextTag();
            }
            return result;
        }
    }

    private class WSTask extends AsyncTask<Void,Void,Void>{


        String line = null;

        /**
         * Nothing is set up here because the progress dialog was already shown in onCreate.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SoapObject request = new SoapObject(NAMESPACE, method);
                // Three parameters are sent in this order: village code, grower code and year.
                request.addProperty("villcode", vcode);
                request.addProperty("growcode", gCode);
                request.addProperty("year", year);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                envelope.implicitTypes = true;
                // The timeout is 200000 milliseconds; debug keeps the raw request and response
                // text on the transport.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,2*100000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // Fault text and the normal result share the message field, so both go through the
                // XML parse in onPostExecute.
                if(envelope.bodyIn instanceof SoapFault) {
                    SoapFault sf=(SoapFault)envelope.bodyIn;
                    message = sf.getMessage();
                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // The result property holds the XML dataset as one string; it is parsed later
                    // on the UI thread, not here.
                    message = result.getPropertyAsString("getGrowerDetailsEnquiryResult").toString();
                }
            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e.getMessage()));
                // A null message marks a failed call, and onPostExecute then shows the network
                // problem text.
                message = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void o){
            super.onPostExecute(o);
            myPd_ring.dismiss();

            if(message != null){

                try {
                    // The string is turned back into UTF-8 bytes so the stream-based parser can
                    // read it.
                    InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"));

                    XmlParser pa = new XmlParser();
                    pa.parse(is);

                    // vName serves as the found marker: it is set only when some Table had a
                    // V_Name element, even an empty one.
                    if(vName != null){
                        showSummary();
                    }else{
                        showDialog2("No Data Found.");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    // When parsing fails, the raw response or fault text becomes the dialog
                    // message, and Ok then closes the screen.
                    showDialog2(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    showDialog2(message);
                }
            }else{
                // Reached only when doInBackground caught an exception and set message to null.
                showDialog2("Network Problem.");
            }
        }
    }
}
