/*
 * Downloads the village table for one year from the getAllVillages service call and writes each
 * row into the local store through DataAdapter. importData must come first: it keeps the adapter
 * and its current village id, then starts WSTaskVillage. That task shows a progress dialog, calls
 * the service off the main thread and parses the returned XML with XmlParserVillage. Each complete
 * Table row becomes one updateVillage call with the next id. When the task ends, a dialog reports
 * success, the error text, or "Network Problem." if no message was set.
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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Village implements DataSynchronizer{
    private static final String URL = "https://android.sugarmill.example/sugarusers.asmx";
    private static final String SOAP_ACTION_Village = "http://tempuri.org/getAllVillages";
    private static final String methodVillage = "getAllVillages";
    private static final String NAMESPACE = "http://tempuri.org/";
    private Activity mainActivity;
    private String message;
    private ProgressDialog myPd_ring;
    private WSTaskVillage wsTaskVillage;
    private String year;
    /**
     * The last village id before this import; it goes up by one for each stored row.
     */
    private int id;
    private DataAdapter adapterDataUpdater;

    public Village(Activity mainActivity, String year){
        this.mainActivity = mainActivity;
        this.year = year;
    }

    @Override
    public void importData(DataAdapter adapterDataUpdater) {
        this.adapterDataUpdater = adapterDataUpdater;
        // Set before the task starts, because the parser reads both fields from the background
        // thread.
        this.id = adapterDataUpdater.getVillageID();
        updateVillage();
    }
    private void updateVillage() {
        wsTaskVillage = new WSTaskVillage();
        wsTaskVillage.execute();
    }

    public void showDialog2(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mainActivity,
                android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(mainActivity.getResources().getString(R.string.app_name));
        alert.show();
    }

    public class XmlParserVillage {
        // We don't use namespaces
        private final String ns = null;

        public void parse(InputStream in) throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                // Namespace processing is off, so require matches the bare tag names.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect the encoding from the stream.
                parser.setInput(in, null);
                // Moves to the root start tag, which readFeed requires to be NewDataSet.
                parser.nextTag();
                readFeed(parser);
            } finally {
                // The stream is closed whether or not parsing succeeds.
                in.close();
            }
        }

        private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
            // Stops at the first end tag at this level, which closes NewDataSet. readEntry reads
            // each Table child whole and leaves the parser on its end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ((parser.getName()).equals("Table")) {
                        readEntry(parser);
                    }
                }
            }
        }

        private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {

            parser.require(XmlPullParser.START_TAG, ns, "Table");
            String vCode = null;
            String vName = null;
            String cntCode = null;
            String socCode = null;
            String spCode = null;

            // Each column is read with readText, which leaves the parser on the column's end tag,
            // so next() here moves on to the following column until Table closes.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("v_code")) {
                        vCode = readText(parser);
                    } else if (name.equals("v_name")) {
                        vName = readText(parser);
                    } else if (name.equals("v_cnt_cd")) {
                        cntCode = readText(parser);
                    } else if (name.equals("v_soc_cd")) {
                        socCode = readText(parser);
                    } else if (name.equals("v_sp_cd")) {
                        spCode = readText(parser);
                    } else {
                        // skip any other column
                        readText(parser);
                    }
                }
            }
            // A row is stored only when all five columns appeared; an empty column reads as "",
            // which still counts. Rows that fail this check do not use up an id.
            if (vCode != null && vName != null && cntCode != null && socCode != null && spCode != null) {
                String[] data = new String[]{vCode, vName, cntCode, socCode, spCode, year};
                // Pre-increment: if getVillageID returned 5, the first stored row gets 6 and the
                // next gets 7. The array order is code, name, cnt, soc, sp, then the year.
                adapterDataUpdater.updateVillage(data, ++id);
            }
        }

        private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
            String result = "";
            // For an empty element the next event is already the end tag, so "" is returned with
            // the parser on that tag; otherwise nextTag moves past the text to the end tag. Either
            // way the caller's loop continues from the column's end tag.
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                parser.nextTag();
            }
            return result;
        }
    }
    private class WSTaskVillage extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myPd_ring = new ProgressDialog(new ContextThemeWrapper(mainActivity,
                    android.R.style.Theme_DeviceDefault_Dialog));
            myPd_ring.setTitle("Please wait");
            myPd_ring.setMessage("Loading Village Data...");
            myPd_ring.setIcon(R.drawable.logodlg);
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);
            myPd_ring.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SoapObject request = new SoapObject(NAMESPACE, methodVillage);
                request.addProperty("year", year);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                envelope.implicitTypes = true;
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,200000);
                // debug keeps the raw request and reply on the transport.
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION_Village, envelope);
                // A fault is reported through message, and nothing is parsed.
                if (envelope.bodyIn instanceof SoapFault) {
                    SoapFault sf = (SoapFault) envelope.bodyIn;
                    message = sf.getMessage();
                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // message briefly holds the raw XML reply; below, it is replaced by the
                    // success text or by the parse error's message.
                    message = result.getPropertyAsString(methodVillage + "Result");
                    try {
                        InputStream stream = new ByteArrayInputStream(
                                message.getBytes("UTF-8"));
                        XmlParserVillage parser = new XmlParserVillage();
                        parser.parse(stream);
                        message = "Village Data For Year " + year + " Updated Successfuly.";
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        message = e.getMessage();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        message = e.getMessage();
                    } catch (IOException e) {
                        e.printStackTrace();
                        message = e.getMessage();
                    }
                }
            } catch (Exception e) {
                // This catch keeps any earlier message when the exception has none, so a failure
                // before any message was set ends as "Network Problem.".
                Log.e("Exception", String.valueOf(e.getMessage()));
                if (e.getMessage() != null)
                    message = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myPd_ring.dismiss();
            if (message != null) {
                showDialog2(message);
            } else {
                showDialog2("Network Problem.");
            }
        }
    }
}
