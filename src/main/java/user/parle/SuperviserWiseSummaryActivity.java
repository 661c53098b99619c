/*
 * Fetches one supervisor's loan-head summary for a year from a SOAP service and shows it as a
 * table with a totals row. onCreate reads the year, supervisor code and name from the launching
 * intent, shows a progress dialog and starts WSTask, which calls the service off the main thread
 * and stores the returned string in message. Back on the main thread, XmlParser turns that string
 * into seven parallel lists, one entry per Table element. showSummary then adds one row per entry
 * through addRow, which also adds up amount, recovery and balance, and finally addSummaryRow
 * prints those sums. Failed calls, unparseable replies and empty results end in showDialog2, whose
 * OK button closes the activity.
 */
package user.parle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SuperviserWiseSummaryActivity extends AppCompatActivity {
    /**
     * The namespace, action and method name must match the service operation exactly; SOAP_ACTION
     * is the namespace followed by the method name.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "https://android.service.example/sugarusers.asmx";
    private static final String SOAP_ACTION = "http://tempuri.org/getSuperviserWiseLoanHeadWiseSummary";
    private static final String method = "getSuperviserWiseLoanHeadWiseSummary";
    /**
     * Raw reply of the service call, written by WSTask in the background and read in onPostExecute
     * on the main thread; null means the call threw.
     */
    private String message;
    /**
     * Shown from onCreate until either the table is built or an error dialog appears; both of
     * those paths dismiss it.
     */
    private ProgressDialog myPd_ring;
    private WSTask wsTask;
    private String year;
    private String scode;
    private String sName;
    private String id;
    /**
     * Parallel columns: index i in each of the seven lists belongs to the same Table element.
     * XmlParser appends to them, addRow reads them by index, and showSummary sets them to null
     * once every row exists, so nothing may read them afterwards.
     */
    private ArrayList<String> loanCode;
    private ArrayList<String> loanName;
    private ArrayList<String> loanAmount;
    private ArrayList<String> loanRecovery;
    private ArrayList<String> balance;
    private ArrayList<String> spCode;
    private ArrayList<String> spName;
    private TableLayout table;
    private TableRow.LayoutParams lp;
    private ViewGroup.LayoutParams lpRow;
    /**
     * Always two decimals and at least one integer digit, e.g. 1234.5 becomes 1234.50 and 0.5
     * becomes 0.50.
     */
    private DecimalFormat format = new DecimalFormat("#################0.00");
    /**
     * Running totals, zero when the activity is created and increased by every addRow call;
     * addSummaryRow prints them, so it must run after the last data row.
     */
    private double loanAmt;
    private double loanRecoveryAmt;
    private double loanBalanceAmt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_superviser_wise_summary);

        // Cancelable, so the user can dismiss the spinner with back while the request is still
        // running.
        myPd_ring = new ProgressDialog(new android.view.ContextThemeWrapper(this,android.R.style.Theme_DeviceDefault_Dialog));
        myPd_ring.setTitle("Please wait");
        myPd_ring.setMessage("Loading Data...");
        myPd_ring.setIcon(R.drawable.logodlg);
        myPd_ring.setCancelable(true);
        myPd_ring.setInverseBackgroundForced(true);
        myPd_ring.show();

        // The launching intent must carry a bundle under the key bundle; without it getBundleExtra
        // returns null and these lines throw. A missing key leaves its string null, which the
        // header line would show as the text null.
        year = getIntent().getBundleExtra("bundle").getString("year");
        scode = getIntent().getBundleExtra("bundle").getString("scode");
        sName = getIntent().getBundleExtra("bundle").getString("sname");

        TextView tvSname = (TextView)findViewById(R.id.tv_sname);

        tvSname.setText(sName + " /" + scode);

        table = (TableLayout)findViewById(R.id.table);

        // Created before the task starts because the parser appends to these lists directly.
        loanCode = new ArrayList<>();
        loanName = new ArrayList<>();
        loanAmount = new ArrayList<>();
        loanRecovery = new ArrayList<>();
        balance = new ArrayList<>();
        spCode = new ArrayList<>();
        spName = new ArrayList<>();

        // The reply is handled in WSTask.onPostExecute, which chooses between showSummary and an
        // error dialog.
        wsTask = new WSTask();
        wsTask.execute();

    }

    /**
     * Builds the table one second after being called, on the thread whose Handler is created here,
     * which is the main thread when called from onPostExecute.
     */
    private void showSummary(){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final Bundle bundle = getIntent().getBundleExtra("bundle");

                int size = loanCode.size();

                if(loanCode.size()>0){
                    //Add Data Rows.
                    for(int i=0; i< size; i++){

                        addRow(i);

                        // Runs at i = 0, 50, 100 and so on, so 120 rows give three collection
                        // requests.
                        if(i%50 == 0){
                            System.gc();
                        }
                    }

                    //Add Summary Row.
                    addSummaryRow(loanCode.size());
                }

                // Released once the rows exist; from here on only the TextViews in the table hold
                // the values.
                loanCode = null;
                loanName = null;
                loanAmount = null;
                loanRecovery = null;
                balance = null;
                spCode = null;
                spName = null;
                // Dismissed last, so the spinner stays up until the whole table, totals row
                // included, has been added.
                myPd_ring.dismiss();
            }
        }, 1000);
    }

    /**
     * Builds one data row from the values at index in the parallel lists, appends it to the table
     * and adds its three numbers to the running totals.
     */
    private void addRow(int index){

        final int textSize = 18;

        //----------------------------------------------------------------------------

        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        // The one-pixel margins leave gaps around every cell, through which the row's black
        // background shows as grid lines.
        lp.setMargins(1, 1, 1, 1);
        MyTableRow tr = new MyTableRow(this);
        tr.setLayoutParams(new ViewGroup.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

        //----------------------------------------------------------------------------

        final TextView tvLoanRecovery = new TextView(this);
        final TextView tvBalance = new TextView(this);
        final TextView tvLoanCode = new TextView(this);
        final TextView tvLoanName = new TextView(this);
        final TextView tvLoanAmount = new TextView(this);
        final TextView tvSP_Code = new TextView(this);
        final TextView tvSP_Name = new TextView(this);

        //----------------------------------------------------------------------------

        tvLoanRecovery.setTextSize(textSize);
        tvBalance.setTextSize(textSize);
        tvLoanCode.setTextSize(textSize);
        tvLoanName.setTextSize(textSize);
        tvLoanAmount.setTextSize(textSize);
        tvSP_Code.setTextSize(textSize);
        tvSP_Name.setTextSize(textSize);

        //----------------------------------------------------------------------------

        tvLoanRecovery.setPadding(5, 1, 5, 1);
        tvBalance.setPadding(5, 1, 5, 1);
        tvLoanCode.setPadding(5, 1, 5, 1);
        tvLoanName.setPadding(5, 1, 5, 1);
        tvLoanAmount.setPadding(5, 1, 5, 1);
        tvSP_Code.setPadding(5, 1, 5, 1);
        tvSP_Name.setPadding(5, 1, 5, 1);

        //----------------------------------------------------------------------------

        tvLoanRecovery.setGravity(Gravity.RIGHT);
        tvBalance.setGravity(Gravity.RIGHT);
        tvLoanCode.setGravity(Gravity.LEFT);
        tvLoanName.setGravity(Gravity.LEFT);
        tvLoanAmount.setGravity(Gravity.RIGHT);
        tvSP_Code.setGravity(Gravity.LEFT);
        tvSP_Name.setGravity(Gravity.LEFT);

        //----------------------------------------------------------------------------

        if (index % 2 == 0) {
            tvLoanRecovery.setBackgroundResource(R.drawable.gradient);
            tvBalance.setBackgroundResource(R.drawable.gradient);
            tvLoanCode.setBackgroundResource(R.drawable.gradient);
            tvLoanName.setBackgroundResource(R.drawable.gradient);
            tvLoanAmount.setBackgroundResource(R.drawable.gradient);
            tvSP_Code.setBackgroundResource(R.drawable.gradient);
            tvSP_Name.setBackgroundResource(R.drawable.gradient);
        } else {
            tvLoanRecovery.setBackgroundColor(Color.WHITE);
            tvBalance.setBackgroundColor(Color.WHITE);
            tvLoanCode.setBackgroundColor(Color.WHITE);
            tvLoanName.setBackgroundColor(Color.WHITE);
            tvLoanAmount.setBackgroundColor(Color.WHITE);
            tvSP_Code.setBackgroundColor(Color.WHITE);
            tvSP_Name.setBackgroundColor(Color.WHITE);
        }


        //----------------------------------------------------------------------------

        tvLoanCode.setText(loanCode.get(index));
        tvLoanName.setText(loanName.get(index));
        tvLoanAmount.setText(loanAmount.get(index));
        tvLoanRecovery.setText(loanRecovery.get(index));
        tvBalance.setText(balance.get(index));
        tvSP_Code.setText(spCode.get(index));
        tvSP_Name.setText(spName.get(index));

        //----------------------------------------------------------------------------
        double la = loanAmount.get(index).isEmpty() ? 0 : Double.parseDouble(loanAmount.get(index));
        double lra = loanRecovery.get(index).isEmpty() ? 0 : Double.parseDouble(loanRecovery.get(index));
        double lba = balance.get(index).isEmpty() ? 0 : Double.parseDouble(balance.get(index));
        loanAmt = loanAmt + la;
        loanRecoveryAmt = loanRecoveryAmt + lra;
        loanBalanceAmt = loanBalanceAmt + lba;
        //---------change this modulus value to scale the row height--------------
        int mod = 20;
        if(mod != 0){
            int height_in_pixels = tvLoanRecovery.getLineHeight() + mod;
            tvLoanRecovery.setHeight(height_in_pixels);
            tvBalance.setHeight(height_in_pixels);
            tvLoanCode.setHeight(height_in_pixels);
            tvLoanName.setHeight(height_in_pixels);
            tvLoanAmount.setHeight(height_in_pixels);
            tvSP_Code.setHeight(height_in_pixels);
            tvSP_Name.setHeight(height_in_pixels);
        }
        //----------------------------------------------------------------------------

        tr.addView(tvLoanCode, lp);
        tr.addView(tvLoanName, lp);
        tr.addView(tvLoanAmount, lp);
        tr.addView(tvLoanRecovery, lp);
        tr.addView(tvBalance, lp);

        tr.setBackgroundColor(Color.BLACK);
        table.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

    }

    /**
     * Builds the totals row in the same five-column layout as addRow, with larger text and an
     * orange background, from the sums addRow collected.
     */
    private void addSummaryRow(int index){

        final int textSize = 22;

        //----------------------------------------------------------------------------

        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        lp.setMargins(1, 1, 1, 1);
        MyTableRow tr = new MyTableRow(this);
        tr.setLayoutParams(new ViewGroup.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

        //----------------------------------------------------------------------------

        final TextView tvLoanRecovery = new TextView(this);
        final TextView tvBalance = new TextView(this);
        final TextView tvLoanCode = new TextView(this);
        final TextView tvLoanName = new TextView(this);
        final TextView tvLoanAmount = new TextView(this);
        final TextView tvSP_Code = new TextView(this);
        final TextView tvSP_Name = new TextView(this);

        //----------------------------------------------------------------------------

        tvLoanRecovery.setTextSize(textSize);
        tvBalance.setTextSize(textSize);
        tvLoanCode.setTextSize(textSize);
        tvLoanName.setTextSize(textSize);
        tvLoanAmount.setTextSize(textSize);
        tvSP_Code.setTextSize(textSize);
        tvSP_Name.setTextSize(textSize);

        //----------------------------------------------------------------------------

        tvLoanRecovery.setPadding(5, 1, 5, 1);
        tvBalance.setPadding(5, 1, 5, 1);
        tvLoanCode.setPadding(5, 1, 5, 1);
        tvLoanName.setPadding(5, 1, 5, 1);
        tvLoanAmount.setPadding(5, 1, 5, 1);
        tvSP_Code.setPadding(5, 1, 5, 1);
        tvSP_Name.setPadding(5, 1, 5, 1);

        //----------------------------------------------------------------------------

        tvLoanRecovery.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        tvBalance.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        tvLoanCode.setGravity(Gravity.LEFT| Gravity.CENTER);
        tvLoanName.setGravity(Gravity.CENTER);
        tvLoanAmount.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        tvSP_Code.setGravity(Gravity.LEFT| Gravity.CENTER);
        tvSP_Name.setGravity(Gravity.CENTER);

        //----------------------------------------------------------------------------

        tvLoanRecovery.setBackgroundColor(getResources().getColor(R.color.orange));
        tvBalance.setBackgroundColor(getResources().getColor(R.color.orange));
        tvLoanCode.setBackgroundColor(getResources().getColor(R.color.orange));
        tvLoanName.setBackgroundColor(getResources().getColor(R.color.orange));
        tvLoanAmount.setBackgroundColor(getResources().getColor(R.color.orange));
        tvSP_Code.setBackgroundColor(getResources().getColor(R.color.orange));
        tvSP_Name.setBackgroundColor(getResources().getColor(R.color.orange));

        //----------------------------------------------------------------------------

        tvLoanCode.setText("Total");
        tvLoanName.setText("------------->");
        // Formatted with format, so a total of 1500 shows as 1500.00.
        tvLoanAmount.setText(String.valueOf(format.format(loanAmt)));
        tvLoanRecovery.setText(String.valueOf(format.format(loanRecoveryAmt)));
        tvBalance.setText(String.valueOf(format.format(loanBalanceAmt)));

        //----------------------------------------------------------------------------
        //---------change this modulus value to scale the row height--------------
        int mod = 30;
        if(mod != 0){
            int height_in_pixels = tvLoanRecovery.getLineHeight() + mod;
            tvLoanRecovery.setHeight(height_in_pixels);
            tvBalance.setHeight(height_in_pixels);
            tvLoanCode.setHeight(height_in_pixels);
            tvLoanName.setHeight(height_in_pixels);
            tvLoanAmount.setHeight(height_in_pixels);
            tvSP_Code.setHeight(height_in_pixels);
            tvSP_Name.setHeight(height_in_pixels);
        }
        //----------------------------------------------------------------------------

        tr.addView(tvLoanCode, lp);
        tr.addView(tvLoanName, lp);
        tr.addView(tvLoanAmount, lp);
        tr.addView(tvLoanRecovery, lp);
        tr.addView(tvBalance, lp);

        tr.setBackgroundColor(Color.BLACK);
        table.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

    }

    /**
     * Dismisses the progress spinner and shows a message that back or an outside tap cannot
     * dismiss; OK closes the dialog and finishes the activity.
     */
    public void showDialog2(String message) {
        myPd_ring.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(new android.view.ContextThemeWrapper(this,android.R.style.Theme_DeviceDefault_Dialog));

        builder.setMessage(message).setCancelable(
                false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }

    /**
     * Reads the service's data set, a NewDataSet root holding Table elements, and appends each
     * Table's child values to the activity's lists.
     */
    public class XmlParser{
        // We don't use namespaces
        private final String ns = null;

        public void parse(InputStream in) throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser determine the encoding from the input itself.
                parser.setInput(in, null);
                // Moves past the prolog and whitespace to the root start tag, which readFeed then
                // checks.
                parser.nextTag();
                readFeed(parser);
            } finally {
                // The stream is closed whether or not parsing throws.
                in.close();
            }
        }

        private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
            // Throws XmlPullParserException unless the root is NewDataSet, and onPostExecute then
            // shows the raw reply text instead. With ns null the namespace is not checked.
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
            // Stops at the closing NewDataSet tag, because readEntry consumes each Table through
            // its own end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Starts by looking for the entry tag
                if (name.equals("Table")) {
                    readEntry(parser);
                }
            }
        }

        /**
         * Reads one Table element, matching child names case-sensitively, so sp_code must be lower
         * case and SP_Name mixed case as written.
         */
        private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "Table");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("LoanCode")) {
                    parser.require(XmlPullParser.START_TAG, ns, "LoanCode");
                    loanCode.add(readText(parser));
                } else if(name.equals("LoanName")){
                    parser.require(XmlPullParser.START_TAG, ns, "LoanName");
                    loanName.add(readText(parser));
                } else if(name.equals("LoanAmount")){
                    parser.require(XmlPullParser.START_TAG, ns, "LoanAmount");
                    loanAmount.add(readText(parser));
                } else if(name.equals("LoanRecovery")){
                    parser.require(XmlPullParser.START_TAG, ns, "LoanRecovery");
                    loanRecovery.add(readText(parser));
                } else if(name.equals("Balance")){
                    parser.require(XmlPullParser.START_TAG, ns, "Balance");
                    balance.add(readText(parser));
                }else if(name.equals("sp_code")){
                    parser.require(XmlPullParser.START_TAG, ns, "sp_code");
                    spCode.add(readText(parser));
                }else if(name.equals("SP_Name")){
                    parser.require(XmlPullParser.START_TAG, ns, "SP_Name");
                    spName.add(readText(parser));
                }
            }
            // A data set leaves out a row's empty columns; an empty cell keeps the lists in step.
            for (ArrayList<String> column : Arrays.asList(loanName, loanAmount, loanRecovery, balance, spCode, spName)) {
                // E.g. a Table with LoanCode and LoanAmount but no Balance leaves balance one
                // short, so one empty string is added, which addRow later reads as 0.
                while (column.size() < loanCode.size()) {
                    column.add("");
                }
            }
        }

        /**
         * Returns the element's text and leaves the parser on its end tag; for an empty element
         * next() already returns the end tag, so the result is an empty string. Either way
         * readEntry's next call to next() continues after this element.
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

    /**
     * TableRow that can carry one extra string alongside its cells.
     */
    class MyTableRow extends TableRow {
        String grower_id;

        public MyTableRow(Context context) {
            super(context);
        }

        public void setGrower_id(String grower_id) {
            this.grower_id = grower_id;
        }

        public String getGrower_id() {
            return grower_id;
        }
    }

    /**
     * Runs the SOAP call in doInBackground off the main thread and reacts in onPostExecute on the
     * main thread; the two steps share only the message field.
     */
    private class WSTask extends AsyncTask<Void, Void, Void> {
        String line = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SoapObject request = new SoapObject(NAMESPACE, method);

                // Property names supCode and year must match the service's parameter names; both
                // values come from the intent and may be null.
                request.addProperty("supCode", scode);
                request.addProperty("year", year);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 write the request the way ASP.NET services expect, and
                // implicitTypes leaves xsi:type attributes off the parameters.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                envelope.implicitTypes = true;
                // The second argument is the timeout in milliseconds, 200 seconds here.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 200000);
                androidHttpTransport.debug = true;

                androidHttpTransport.call(SOAP_ACTION, envelope);

                // A fault's text is stored like a normal reply; when onPostExecute parses it and
                // it is not a NewDataSet document, the parser throws and the fault text is shown
                // in the dialog.
                if(envelope.bodyIn instanceof SoapFault){
                    SoapFault sf = (SoapFault) envelope.bodyIn;
                    message = sf.getMessage();
                } else {
                    SoapObject result=(SoapObject)envelope.bodyIn;
                    // The result property holds the whole data set as one XML string, parsed later
                    // on the main thread.
                    message = result.getPropertyAsString("getSuperviserWiseLoanHeadWiseSummaryResult").toString();
                }

            } catch (Exception e) {
                // Any failure, including a timeout or a body that is not a SoapObject, leaves
                // message null, which onPostExecute reports as a network problem.
                Log.e("Exception", String.valueOf(e.getMessage()));
                message = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(message != null){

                try {
                    // Parsing runs here on the main thread and fills the lists before showSummary
                    // reads them.
                    InputStream stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
                    XmlParser parser = new XmlParser();
                    parser.parse(stream);

                    // A well-formed data set without any LoanCode gives no rows and is reported as
                    // no data for the supervisor name.
                    if(loanCode.size() != 0){
                        showSummary();
                    } else {
                        showDialog2("No Data Found For " + sName);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    // A malformed reply, or one whose root is not NewDataSet, is shown word for
                    // word, and its OK button then closes the activity.
                    e.printStackTrace();
                    showDialog2(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    showDialog2(message);
                }

            } else {
                showDialog2("Network Problem.");
            }
        }
    }
}
