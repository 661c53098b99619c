/*
 * Fetches one grower's details from a SOAP web service and shows them on screen. onCreate shows a
 * progress dialog, reads year, village code and grower code from the launching intent, and starts
 * a background task that sends them to the service. The task stores the service's reply in the
 * message field. onPostExecute parses that reply, which is an XML document, with the nested
 * parser, and the parser writes each recognised element's text straight into the activity's string
 * fields. If a village name arrived, showSummary copies those fields into TextViews; otherwise a
 * dialog explains the failure and closes the screen.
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

public class GrowerEnquiryActivity extends AppCompatActivity {

    /**
     * Created and shown in onCreate and dismissed at the start of onPostExecute. Because it is
     * cancelable, the user can close it early while the task keeps running.
     */
    private ProgressDialog myPd_ring;
    private WSTask wsTask;

    private String year;
    private String vcode;
    private String vc;

    private static final String URL = "https://service.canegrower.example/sugarusers.asmx";
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * The reply is read from the property named method + "Result", which is
     * "getGrowerDetailsEnquiryResult".
     */
    private static final String SOAP_ACTION = NAMESPACE + "getGrowerDetailsEnquiry";
    private static final String method = "getGrowerDetailsEnquiry";

    private EditText etVillCode;
    private String gCode;
    /**
     * Written only by the background task. It holds the result XML or the fault text, and it is
     * set to null on any exception, which onPostExecute treats as a network failure.
     */
    private String message;

    private String mobile;
    private String gName ;
    private String uniqcode;
    private String gFName ;
    private String vName;
    private String center;
    private String society;
    private String bank;
    private String supplyMode;
    private String crushYear;
    private String account;
    private String quota;
    private String area;
    private String avgUpag;
    private String gtBond;

    private Spinner spnVillage;
    private Spinner spnSuperviser;
    private Spinner spnLoanType;

    private LinearLayout layout;

    private ArrayList<String> villName;
    private ArrayList<String> villCode;
    private ArrayList<String> spName;
    private ArrayList<String> spCode;
    private ArrayList<String> loanName;
    private ArrayList<String> loanCode;
    private ArrayList<String>balance;
    private String yr_mem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grower_enquiry);

        myPd_ring=new ProgressDialog(new android.view.ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        myPd_ring.setTitle("Please wait");
        myPd_ring.setMessage("Loading Data...");
        myPd_ring.setIcon(R.drawable.logodlg);
        myPd_ring.setCancelable(true);
        myPd_ring.setInverseBackgroundForced(true);
        myPd_ring.show();

        // Requires a "bundle" extra on the intent; without it getBundleExtra returns null and
        // these calls throw. The keys "year", "vill" and "grower" feed the three SOAP parameters.
        year=getIntent().getBundleExtra("bundle").getString("year");
        vcode=getIntent().getBundleExtra("bundle").getString("vill");
        gCode=getIntent().getBundleExtra("bundle").getString("grower");

        // Started only after the three values above are read, because doInBackground sends them.
        wsTask=new WSTask();
        wsTask.execute();

        Button btnOk = (Button) findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen whether or not the request has finished.
                finish();
            }
        });

    }

    /**
     * The dialog cannot be dismissed by touching outside or pressing back, and its Ok button also
     * finishes the activity, so every error path ends the screen.
     */
    public  void showDialog2(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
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
     * Fields that the reply did not contain are still null when set. The village line joins code
     * and name, so vcode "12" with vName "Rampur" shows "12/Rampur".
     */
    private  void showSummary() {

        TextView gNametv =(TextView)findViewById(R.id.tv_gname);
        gNametv.setText(gName);
        TextView vNametv =(TextView)findViewById(R.id.tv_vname);
        vNametv.setText(vcode+"/"+vName);
        TextView gFNametv =(TextView)findViewById(R.id.tv_gfname);
        gFNametv.setText(gFName);
        TextView bankTv =(TextView)findViewById(R.id.tv_bank);
        bankTv.setText(bank);
        TextView giu =(TextView)findViewById(R.id.tv_mode);
        giu.setText(supplyMode);
        TextView cyTv =(TextView)findViewById(R.id.tv_cyear);
        cyTv.setText(crushYear);
        TextView accTv =(TextView)findViewById(R.id.tv_account);
        accTv.setText(account);
        TextView quotaTv =(TextView)findViewById(R.id.tv_quota);
        quotaTv.setText(quota);
        TextView areaTv =(TextView)findViewById(R.id.tv_area);
        areaTv.setText(area);
        TextView uniqueTv =(TextView)findViewById(R.id.tv_unique_code);
        uniqueTv.setText(uniqcode);
        TextView centerTv =(TextView)findViewById(R.id.tv_center);
        centerTv.setText(center);
        TextView socityTv =(TextView)findViewById(R.id.tv_socity);
        socityTv.setText(society);
        TextView mobileTv =(TextView)findViewById(R.id.tv_mobile);
        mobileTv.setText(mobile);
        TextView asv =(TextView)findViewById(R.id.tv_avgUpaj);
        asv.setText(avgUpag);

    }


    /**
     * Returns nothing and writes into the outer activity's fields, so it must run on an activity
     * instance whose fields are meant to be overwritten.
     */
    public class XmlParser {
        // We don't use namespaces
        private final String ns = null;

        public void parse(InputStream in) throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                // With namespace processing off, element names are matched exactly as written in
                // the reply.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // Moves past the XML declaration and whitespace to the root start tag; anything
                // else there throws XmlPullParserException.
                parser.nextTag();
                readFeed(parser);
            } finally {
                // The stream is closed even when parsing throws.
                in.close();
            }
        }

        private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {

            // A root other than NewDataSet throws here, and onPostExecute then shows the raw reply
            // text.
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");

            // readEntry returns positioned on a Table end tag, so the END_TAG that stops this loop
            // is the root's closing tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Starts by looking for the entry tag

                if (name.equals("Table")) {
                    // With several Table entries, each one overwrites the same fields, so the last
                    // Table's values are the ones displayed.
                    readEntry(parser);
                }
            }
        }


        private  void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {

            parser.require(XmlPullParser.START_TAG, ns, "Table");
            // Each readText call leaves the parser on the child's end tag, so the next END_TAG
            // reached here is Table's own closing tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                // Names are compared case-sensitively, so for example "crushyear" must arrive in
                // lowercase to be stored.
                if (name.equals("G_Mobile_Number")) {
                    parser.require(XmlPullParser.START_TAG, ns, "G_Mobile_Number");
                    mobile = readText(parser);

                }  else if (name.equals("G_Name")){
                    parser.require(XmlPullParser.START_TAG, ns, "G_Name");
                    gName=readText(parser);

                }else if(name.equals(("g_unique_cd"))){
                    parser.require(XmlPullParser.START_TAG, ns, "g_unique_cd");
                    uniqcode=readText(parser);

                }else if(name.equals(("F_Name"))){
                    parser.require(XmlPullParser.START_TAG, ns, "F_Name");
                    gFName=readText(parser);

                }else if(name.equals(("V_Name"))){
                    parser.require(XmlPullParser.START_TAG, ns, "V_Name");
                    vName=readText(parser);

                }else if(name.equals(("C_Name"))){
                    parser.require(XmlPullParser.START_TAG, ns, "C_Name");
                    center=readText(parser);

                }else if(name.equals(("S_Name"))){
                    parser.require(XmlPullParser.START_TAG, ns, "S_Name");
                    society=readText(parser);

                }else if(name.equals(("Bank"))){
                    parser.require(XmlPullParser.START_TAG, ns, "Bank");
                    bank=readText(parser);

                }else if(name.equals(("MD_Mode"))){
                    parser.require(XmlPullParser.START_TAG, ns, "MD_Mode");
                    supplyMode=readText(parser);

                }else if(name.equals(("crushyear"))){
                    parser.require(XmlPullParser.START_TAG, ns, "crushyear");
                    crushYear=readText(parser);

                }else if(name.equals(("g_accnt"))){
                    parser.require(XmlPullParser.START_TAG, ns, "g_accnt");
                    account=readText(parser);

                }else if(name.equals(("g_bquota"))){
                    parser.require(XmlPullParser.START_TAG, ns, "g_bquota");
                    quota=readText(parser);

                }else if(name.equals(("g_TArea"))){
                    parser.require(XmlPullParser.START_TAG, ns, "g_TArea");
                    area=readText(parser);

                }else if(name.equals(("AvgUpaj"))){
                    parser.require(XmlPullParser.START_TAG, ns, "AvgUpaj");
                    avgUpag=readText(parser);

                }else if(name.equals(("g_T_Bond"))){
                    parser.require(XmlPullParser.START_TAG, ns, "g_T_Bond");
                    gtBond=readText(parser);

                }else {
                    // Unknown element: consume its text and move on
                    parser.require(XmlPullParser.START_TAG, ns, name);
                    // The element's text is discarded, but reading it keeps the parser positioned
                    // on that element's end tag like the other branches.
                    readText(parser);
                }
            }
        }

        private  String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
            String result = "";
            // For <G_Name>Ram</G_Name>, next() yields TEXT "Ram" and nextTag() moves to the end
            // tag. For an empty <G_Name/>, next() is already the end tag, so "" is returned with
            // no further move.
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                parser.nextTag();
            }
            return result;
        }

    }

    private class WSTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // The parameter names villcode, growcode and year must match what the service
                // expects; their values come from the intent.
                SoapObject request1 = new SoapObject(NAMESPACE, method);
                request1.addProperty("villcode", vcode);
                request1.addProperty("growcode", gCode);
                request1.addProperty("year", year);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // dotNet is set because the endpoint is an ASMX (.NET) service, which affects how
                // ksoap2 encodes the request parameters.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request1);
                envelope.implicitTypes = true;

                HttpTransportSE androidHttpTransport = new HttpTransportSE(
                        URL, 200000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // A fault's text is stored as the message. It is not XML, so parsing it later
                // throws and the fault text is shown in the dialog.
                if (envelope.bodyIn instanceof SoapFault) {
                    SoapFault sf = (SoapFault) envelope.bodyIn;
                    message = sf.getMessage();

                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // The result property is itself an XML document in string form, parsed later
                    // on the UI thread.
                    message = result.getPropertyAsString(method+"Result").toString();
                }

            } catch (Exception e) {
                // Any failure, including a reply body that is neither a fault nor a SoapObject,
                // ends up here and leads to the "Network Problem." dialog.
                Log.e("Exception", String.valueOf(e.getMessage()));
                message = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed before either outcome so that the summary or the dialog is not hidden
            // behind it.
            myPd_ring.dismiss();
            if(message!=null) {

                InputStream stream = null;
                try {
                    // Encoded as UTF-8 bytes; parse() passes a null encoding, so the pull parser
                    // works out the encoding from the bytes.
                    stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
                    XmlParser parser=new XmlParser();
                    parser.parse(stream);

                    // vName serves as the success marker. An empty NewDataSet, or a Table without
                    // V_Name, leaves it null and gives "No Data Found."
                    if(vName!=null){
                        showSummary();
                    }else {
                        showDialog2("No Data Found.");
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    // Reply text that is not well-formed XML, or that has the wrong root element,
                    // is shown to the user as-is.
                    showDialog2(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    showDialog2(message);
                }

            }else {
                // Reached only when doInBackground hit an exception and cleared the message.
                showDialog2("Network Problem.");
            }
        }
    }
}
