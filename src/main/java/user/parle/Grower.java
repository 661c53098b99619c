/*
 * Downloads the grower list for one crushing year from a SOAP web service and stores each grower
 * row through a DataAdapter. importData must run first. It keeps the adapter, reads the starting
 * grower id from it and starts WSTaskGrower. The task's background step calls the service, writes
 * the returned XML text to a file in the app's files directory, then reads that file back through
 * XmlParserGrower. The parser walks each Table element, gathers its child values and hands
 * complete rows to the adapter with consecutive ids taken from the shared id field. The outcome
 * text is left in the shared message field, and the task shows it in a dialog after dismissing its
 * progress dialog.
 */
package user.parle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.ContextThemeWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The nested task and parser read the activity, year, adapter, id counter and message from these
 * outer fields rather than receiving them as arguments.
 */
public class Grower implements DataSynchronizer{

    /**
     * Created in WSTaskGrower.onPreExecute and dismissed in onPostExecute, so it is null until the
     * task has run once.
     */
    private ProgressDialog myPd_ring;
    /**
     * Activity object context.
     */
    private Activity mainActivity;
    /**
     * Year value for grower.
     */
    private String year;
    /**
     * URL value for web service.
     */
    private static final String URL = "https://sugar-service.example/sugarusers.asmx";
    /**
     * Soap action value for growers.
     */
    private static final String SOAP_ACTION_Grower = "http://tempuri.org/getAllGrowers";
    /**
     * Web service method for growers.
     */
    private static final String methodGrower = "getAllGrowers";
    /**
     * Namespace value.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Id for grower.
     */
    private int id;
    /**
     * DataAdapter for database transactions.
     */
    private DataAdapter adapterDataUpdater;
    /**
     * AsyncTask for grower.
     */
    private WSTaskGrower wsTaskGrower;
    /**
     * Message from server.
     */
    private String message;

    /**
     * Constructor.
     *
     * @param ma
     *      MainActivity object context.
     * @param year
     *      Crushing year.
     */
    public Grower(Activity ma, String year){
        // The activity supplies the theme context for both dialogs and the files directory where
        // the downloaded XML is written.
        this.mainActivity = ma;
        // Sent as the service's year parameter, appended as the last element of every stored row,
        // and quoted in the success message.
        this.year = year;
    }

    /**
     * Stores the adapter and starts importing grower data.
     */
    @Override
    public void importData(DataAdapter dap){
        // Must be set before the task starts, because the parser writes rows through this adapter
        // from the background thread.
        adapterDataUpdater = dap;
        // The adapter's current grower id is the base, and each stored row gets the next value:
        // with a base of 40, the first three complete rows get 41, 42 and 43.
        id = adapterDataUpdater.getGrowerID();
        updateGrower();
    }

    /**
     * Starts the task that downloads grower data and stores it in the database.
     */
    private void updateGrower() {
        // A new AsyncTask is created per call because an AsyncTask instance can be executed only
        // once; execute runs doInBackground off the UI thread and the pre and post steps on it.
        wsTaskGrower = new WSTaskGrower();
        wsTaskGrower.execute();
    }

    /**
     * Dialog box to show messages.
     *
     * @param message
     *      Message to display.
     */
    public void showDialog2(String message) {
        // The theme wrapper gives the dialog the device default dialog style whatever the
        // activity's own theme is.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mainActivity, android.R.style.Theme_DeviceDefault_Dialog));
        // Not cancelable, so only the Ok button closes it, and that button just cancels the dialog
        // while the activity keeps running.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(mainActivity.getResources().getString(R.string.app_name));
        alert.show();
    }

    /**
     * Converts date to long.
     *
     * @param	strDate	String date to convert
     * @return	date in long format
     */
    private long convertStringToLongDate(String strDate){
        // Stays 0 when parsing fails, so a failed parse returns the same value as the epoch
        // itself.
        long longDate = 0;

        // A midnight time is appended so the input, expected as month/day/year, fits the pattern
        // with hours and minutes.
        strDate = strDate + " " + "00:00";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        try {
            Date date = simpleDateFormat.parse(strDate);
            // getTime gives milliseconds since the epoch for midnight in the device's default time
            // zone, because SimpleDateFormat parses in that zone.
            longDate = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return longDate;
    }

    /**
     * AsyncTask to fetch xml data from the web service and parse into application.
     */
    private class WSTaskGrower extends AsyncTask<Void,Void,Void>{

        String line = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh dialog is built for each run; being cancelable, the user can close it with
            // back while the request keeps running, and onPostExecute still calls dismiss on it.
            myPd_ring = new ProgressDialog(new ContextThemeWrapper(mainActivity, android.R.style.Theme_DeviceDefault_Dialog));
            myPd_ring.setTitle("Please wait");
            myPd_ring.setMessage("Loading Grower Data...");
            myPd_ring.setIcon(R.drawable.logodlg);
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);
            myPd_ring.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Builds the call for the grower list operation, with the requested year as its
                // only parameter.
                SoapObject request = new SoapObject(NAMESPACE, methodGrower);

                request.addProperty("year", year);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // dotNet makes ksoap2 encode the request as an ASP.NET service expects, and
                // implicitTypes leaves out xsi:type attributes on the parameters.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                envelope.implicitTypes = true;
                // The timeout is 2*100000 = 200000 milliseconds, that is 200 seconds; debug keeps
                // the raw request and response text on the transport object.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,2*100000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION_Grower, envelope);

                // A fault body carries the server's error text, which becomes the dialog message;
                // no file is written and nothing is parsed in that case.
                if(envelope.bodyIn instanceof SoapFault) {
                    SoapFault sf=(SoapFault)envelope.bodyIn;
                    message = sf.getMessage();
                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;

                    // getFilesDir is the app's private internal files directory, whatever the
                    // variable name says; the XML goes to a fixed relative path there, so each run
                    // replaces the previous download.
                    File sdcard = mainActivity.getFilesDir();
                    File file = new File(sdcard,"Android/data/data/syncdata/Sugar_Grower.dll");
                    File folder = new File(sdcard,"Android/data/data/syncdata");

                    // The folder must exist first, since createNewFile throws IOException when the
                    // parent directory is missing, and the outer catch would turn that into the
                    // dialog message.
                    if(!folder.exists()){
                        folder.mkdirs();
                    }

                    file.createNewFile();

                    // FileOutputStream truncates an existing file, so leftover bytes from a longer
                    // earlier download do not remain.
                    FileOutputStream fos = new FileOutputStream(file);

                    try {
                        // The operation's result property holds the whole XML dataset as one
                        // string; getBytes uses the platform default charset, and the parser is
                        // given no encoding, so it works the encoding out from the stream.
                        fos.write(result.getPropertyAsString("getAllGrowersResult").toString().getBytes());
                    } finally {
                        fos.close();
                    }

                    if(file != null){
                        InputStream stream = null;

                        try {
                            stream = new FileInputStream(file);
                            XmlParserGrower myparser = new XmlParserGrower();
                            // parse closes the stream in its own finally block, whether or not
                            // parsing succeeds.
                            myparser.parse(stream);
                            // Set only after every row has been handed to the adapter; rows
                            // already stored before a parse error stay stored.
                            message = "Grower Data For Year " + year + " Updated Successfuly.";
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            // Exception messages can be null, in which case onPostExecute falls
                            // back to the network problem text.
                            message = e.getMessage();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                            message = e.getMessage();
                        } catch (IOException e) {
                            e.printStackTrace();
                            message = e.getMessage();
                        }
                    }else{
                        message = "Network Problem.";
                    }
                }
            } catch (Exception e) {
                // String.valueOf turns a null message into the text null, so Log.e always receives
                // a string.
                Log.e("Exception", String.valueOf(e.getMessage()));

                // When the exception has no message, message keeps whatever it already held, which
                // is null on the first run.
                if(e.getMessage() != null){
                    message = e.getMessage();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void o){
            super.onPostExecute(o);
            // Runs on the UI thread after doInBackground returns, so dismissing the dialog and
            // showing the alert are allowed here.
            myPd_ring.dismiss();
            if(message != null){
                showDialog2(message);
            }else{
                showDialog2("Network Problem.");
            }
        }
    }


    /**
     * Inner class so it can use the outer adapter, id and year directly; it expects a NewDataSet
     * root containing Table elements, each holding one grower's values as text-only child
     * elements.
     */
    public class XmlParserGrower{
        // We don't use namespaces
        private final String ns = null;

        public void parse(InputStream in) throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                // Namespace processing is off, so tags match by their plain names and ns stays
                // null in every require call.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // nextTag skips the XML declaration and whitespace to reach the root start tag
                // that readFeed requires.
                parser.nextTag();
                readFeed(parser);
            } finally {
                in.close();
            }
        }

        private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
            // require throws XmlPullParserException if the root element is not NewDataSet, and
            // that exception reaches the task's catch.
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
            // The loop ends at the root's end tag; Table start tags go to readEntry, which
            // consumes the whole element before returning.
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

            // Every value starts null so that a child element missing from this Table shows up in
            // the completeness check below.
            String soc_cd = null;
            String cnt_cd = null;
            String g_vill = null;
            String g_code = null;
            String gName = null;
            String gFatherName = null;
            String gVillage = null;
            String center = null;
            String supplyMode = null;
            String crushYear = null;
            String gQuota = null;
            String gTArea = null;

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                if (name.equals("g_soc_cd")) {
                    parser.require(XmlPullParser.START_TAG, ns, "g_soc_cd");
                    soc_cd = readText(parser);
                }
                else if (name.equals("g_cnt_cd")) {
                    parser.require(XmlPullParser.START_TAG, ns, "g_cnt_cd");
                    cnt_cd = readText(parser);
                }
                else if (name.equals("g_vill")) {
                    parser.require(XmlPullParser.START_TAG, ns, "g_vill");
                    g_vill = readText(parser);
                }
                else if (name.equals("g_code")) {
                    parser.require(XmlPullParser.START_TAG, ns, "g_code");
                    g_code = readText(parser);
                }
                else if (name.equals("g_name")) {
                    parser.require(XmlPullParser.START_TAG, ns, "g_name");
                    gName = readText(parser);
                }
                else if (name.equals("g_father")) {
                    parser.require(XmlPullParser.START_TAG, ns, "g_father");
                    gFatherName = readText(parser);
                }
                else if (name.equals("Village")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Village");
                    gVillage = readText(parser);
                }
                else if (name.equals("centre")) {
                    parser.require(XmlPullParser.START_TAG, ns, "centre");
                    center = readText(parser);
                }
                else if (name.equals("SupplyMode")) {
                    parser.require(XmlPullParser.START_TAG, ns, "SupplyMode");
                    supplyMode = readText(parser);
                }
                else if (name.equals("crushyear")) {
                    parser.require(XmlPullParser.START_TAG, ns, "crushyear");
                    crushYear = readText(parser);
                }
                else if (name.equals("g_bquota")) {
                    parser.require(XmlPullParser.START_TAG, ns, "g_bquota");
                    gQuota = readText(parser);
                }
                else if (name.equals("g_tarea")) {
                    parser.require(XmlPullParser.START_TAG, ns, "g_tarea");
                    gTArea = readText(parser);
                }
                else {
                    // Unknown children are skipped by reading their text, which leaves the parser
                    // on their end tag.
                    parser.require(XmlPullParser.START_TAG, ns, name);
                    readText(parser);
                }
            }
            // Ten values must be present, while g_code and g_name may be absent and are then
            // stored as null; a present but empty element reads as an empty string, not null, so
            // it passes.
            if(soc_cd != null && cnt_cd != null && g_vill != null && gTArea != null && gQuota != null && crushYear != null
                    && supplyMode != null && center != null && gVillage != null && gFatherName != null){
                // The adapter receives the twelve parsed values in this order followed by the
                // requested year, not the crushyear read from the row.
                String[] data = {soc_cd, cnt_cd, g_vill, g_code, gName, gFatherName, gVillage,
                        center, supplyMode, crushYear, gQuota, gTArea, year};

                // Pre-increment advances the shared id before use, so a skipped incomplete row
                // consumes no id.
                adapterDataUpdater.updateGrower(data, ++id);
            }
        }

        private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
            String result = "";

            // For an element with text, next returns TEXT and nextTag moves onto the element's end
            // tag; for an empty element next already lands on the end tag and an empty string is
            // returned.
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                parser.nextTag();
            }
            return result;
        }
    }
}
