/*
 * Drives the loan reports' menu. onCreate reads the saved village and loan-head lists, then starts
 * WSTask, which fetches the supervisors and, only when no saved lists exist, fetches the other two
 * lists and saves them. When the task ends, each spinner is filled with "All" followed by the
 * names, and any error message is shown. Each report button starts its activity through open,
 * which adds the year. The village-wise and grower-wise reports also get the three spinner
 * choices, which choices and put map back to codes.
 */
package user.parle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.io.StringReader;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;

/**
 * The loan reports' menu. The user picks a village, a loan head and a supervisor, or leaves one
 * as "All", and opens a report. The village and loan-head lists are the OnlineData kept in a file,
 * fetched from the service and saved when the file is missing; the supervisors come from the
 * service each time.
 */
public class LoanMenuActivity2 extends AppCompatActivity {
    private static final String URL = "https://android.sugarmill.example/sugarusers.asmx";
    private static final String NAMESPACE = "http://tempuri.org/";
    private ProgressDialog myPd_ring;
    private String year;
    private String message;
    private OnlineData onlineData;
    /**
     * Supervisor codes and names, matched by index; each WSTask run replaces them with new lists.
     */
    private ArrayList<String> spCode, spName;
    private Spinner spnVillage, spnLoan, spnSuperviser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_menu);
        // The year arrives inside a Bundle stored under the "bundle" extra, which is the same
        // shape open builds for the reports.
        year = getIntent().getBundleExtra("bundle").getString("year");
        spnVillage = (Spinner) findViewById(R.id.spnVillage);
        spnLoan = (Spinner) findViewById(R.id.spnLoan);
        spnSuperviser = (Spinner) findViewById(R.id.spnSuperviser);
        // Read before the task starts, because doInBackground fetches the village and loan-head
        // lists only when this is null.
        onlineData = new OnlineDataReader().readData();
        new WSTask().execute();

        findViewById(R.id.btnLoanHeadWise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(LoanHeadWiseSummaryActivity.class, new Bundle());
            }
        });
        findViewById(R.id.btnGroupwise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(GroupwiseTotal.class, new Bundle());
            }
        });
        findViewById(R.id.btnSuperviserWise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The supervisor-wise report gets the whole supervisor lists rather than the
                // spinner's choice.
                bundle.putSerializable("scode", spCode);
                bundle.putSerializable("sname", spName);
                open(SelectSuperviserActivity.class, bundle);
            }
        });
        findViewById(R.id.btnVillageWise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(VWLHWSReportActivity.class, choices());
            }
        });
        findViewById(R.id.btnGrowerWise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = choices();
                // The main screen's village and grower codes are sent as "" when none has been
                // chosen.
                bundle.putString("vc", MainActivity.vc == null ? "" : MainActivity.vc);
                bundle.putString("gc", MainActivity.gc == null ? "" : MainActivity.gc);
                open(VWGWLHWSReportActivity.class, bundle);
            }
        });
    }

    private void open(Class<?> report, Bundle bundle) {
        Intent in = new Intent(LoanMenuActivity2.this, report);
        // Every report receives the year under "year", inside the Bundle passed as the "bundle"
        // extra.
        bundle.putString("year", year);
        in.putExtra("bundle", bundle);
        startActivity(in);
    }

    /** The village, loan head and supervisor picked; "" for one left as "All". */
    private Bundle choices() {
        Bundle bundle = new Bundle();
        put(bundle, "vcode", "vname", spnVillage, lists().getVillCode(), lists().getVillName());
        put(bundle, "lcode", "lname", spnLoan, lists().getLoanCode(), lists().getLoanName());
        put(bundle, "scode", "sname", spnSuperviser, spCode, spName);
        return bundle;
    }

    private void put(Bundle bundle, String codeKey, String nameKey, Spinner spinner,
                     ArrayList<String> codes, ArrayList<String> names) {
        // Position 0 is the "All" entry that fill puts first, so position n maps to index n-1 of
        // the lists; choosing the third entry (position 2) sends codes.get(1) and names.get(1).
        int position = spinner.getSelectedItemPosition();
        bundle.putString(codeKey, position > 0 ? codes.get(position - 1) : "");
        bundle.putString(nameKey, position > 0 ? names.get(position - 1) : "");
    }

    /** The kept village and loan-head lists, empty when they could not be had. */
    private OnlineData lists() {
        return onlineData == null ? new OnlineData() : onlineData;
    }

    private void fill(Spinner spinner, ArrayList<String> names) {
        // The "All" entry always comes first, which is why put subtracts one from the selected
        // position; a null list leaves "All" as the only entry.
        ArrayList<String> lst = new ArrayList<>();
        lst.add("All");
        if (names != null) {
            lst.addAll(names);
        }
        spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.list, R.id.textView1, lst));
    }

    /** Reads each row's code and name from a service method that takes the year. */
    private void readList(String method, String codeTag, String nameTag,
                          ArrayList<String> codes, ArrayList<String> names) throws Exception {
        SoapObject request = new SoapObject(NAMESPACE, method);
        request.addProperty("year", year);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet and implicitTypes shape the envelope for a .NET-style service and leave type
        // attributes out of the request.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.implicitTypes = true;
        // The second argument is the transport's timeout in milliseconds.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 200000);
        androidHttpTransport.call(NAMESPACE + method, envelope);
        // A fault reply is thrown so that the caller's catch turns its message into the dialog
        // text.
        if (envelope.bodyIn instanceof SoapFault) {
            throw (SoapFault) envelope.bodyIn;
        }
        // The reply carries the table as an XML string in the property named after the method plus
        // "Result", and that string is parsed separately below.
        String result = ((SoapObject) envelope.bodyIn).getPropertyAsString(method + "Result");
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(result));
        String code = null, name = null;
        // Code and name are gathered until each Table element closes. The row is kept only if both
        // were found and the code is new. Both are reset at every Table end so that one row's
        // value never fills a gap in the next. For example, of two rows with the same SP_Code,
        // only the first is kept.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals(codeTag)) {
                code = parser.nextText();
            } else if (event == XmlPullParser.START_TAG && parser.getName().equals(nameTag)) {
                name = parser.nextText();
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("Table")) {
                if (code != null && name != null && !codes.contains(code)) {
                    codes.add(code);
                    names.add(name);
                }
                code = null;
                name = null;
            }
        }
    }

    public void showDialog2(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_DeviceDefault_Dialog));
        // Not cancelable, so only the Ok button closes it.
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setIcon(R.drawable.logodlg);
        alert.show();
    }

    private class WSTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myPd_ring = new ProgressDialog(new ContextThemeWrapper(LoanMenuActivity2.this,
                    android.R.style.Theme_DeviceDefault_Dialog));
            myPd_ring.setTitle("Please wait");
            myPd_ring.setMessage("Loading Data...");
            myPd_ring.setIcon(R.drawable.logodlg);
            myPd_ring.setCancelable(true);
            myPd_ring.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Supervisors are fetched on every run; the other two lists come from the service
                // only when no saved copy was read.
                spCode = new ArrayList<>();
                spName = new ArrayList<>();
                readList("getAllSuperwisers", "SP_Code", "SP_Name", spCode, spName);
                if (onlineData == null) {
                    OnlineData data = new OnlineData();
                    data.setVillCode(new ArrayList<String>());
                    data.setVillName(new ArrayList<String>());
                    data.setLoanCode(new ArrayList<String>());
                    data.setLoanName(new ArrayList<String>());
                    readList("getAllVillages", "v_code", "v_name", data.getVillCode(), data.getVillName());
                    readList("getLoanHeadWiseSummary", "LoanCode", "LoanName", data.getLoanCode(), data.getLoanName());
                    // Assigned only after both lists have been read, so a failure part way through
                    // leaves onlineData null and nothing is written.
                    onlineData = data;
                    new OnlineDataWriter(onlineData).writeData();
                }
            } catch (Exception e) {
                // Any failure, including a SoapFault thrown by readList, ends the work here. Lists
                // already read stay as they are, and onPostExecute shows the message.
                Log.e("Exception", String.valueOf(e.getMessage()));
                message = String.valueOf(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myPd_ring.dismiss();
            // The spinners are filled even after a failure, so each one offers at least "All".
            fill(spnVillage, lists().getVillName());
            fill(spnLoan, lists().getLoanName());
            fill(spnSuperviser, spName);
            // message is set only by a failure, so the dialog appears only then.
            if (message != null) {
                showDialog2(message);
            }
        }
    }
}
