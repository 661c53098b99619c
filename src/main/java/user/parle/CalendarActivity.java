/*
 * Fetches one grower's yearly calendar of counts from a SOAP web service and draws it as a table
 * of fortnights, varieties and fifteen numbered columns. onCreate reads the village, grower and
 * year codes from the launching intent, shows a progress dialog and starts WSTask, which makes the
 * call off the main thread and stores the reply string in message. onPostExecute parses that XML
 * through XmlParser into the nested calData map. showSummary then draws three rows per fortnight
 * with addRow and ends with addSummaryRow, which prints the totalCount that addRow accumulates. A
 * null reply, an XML or IO parse error or an empty result goes to showDialog2, which closes the
 * activity once dismissed.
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
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.graphics.Typeface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Work moves from the main thread to WSTask's background thread and back: message is written in
 * doInBackground and read in onPostExecute, while calData, the parse-state fields and totalCount
 * are only touched on the main thread, during parsing and in the delayed drawing Runnable.
 */
public class CalendarActivity extends AppCompatActivity {

    /**
     * Table that addRow and addSummaryRow append to, in call order, so showSummary's loop order is
     * the on-screen row order.
     */
    private TableLayout table;
    private String year;
    private String vcode,gCode, uCode ;

    private ViewGroup.LayoutParams lpRow;
    /**
     * Parse state for readEntry: variety, column and fort collect one Table element's fields until
     * is_count arrives, and are set back to null after each stored count; count keeps the last
     * is_count text.
     */
    private String variety = null,column=null,fort=null,id=null,count;


    /**
     * Running sum of every row total drawn by addRow; showSummary resets it to 0 before drawing
     * and addSummaryRow prints it, so it is complete only after all data rows are added.
     */
    private int totalCount = 0;

    /**
     * Spinner shown from onCreate until the table is drawn in showSummary, or until showDialog2
     * replaces it with an alert.
     */
    private ProgressDialog myPd_ring=null;


    private ArrayList<String> isftn,iscol,md_name,isisdt,isdsdt,mnumber,payDate,amount,netweight,mamount,weightstatus,mvariety;

    /**
     * SOAP settings: NAMESPACE and method name the request element, SOAP_ACTION is sent with the
     * HTTP call and URL is the endpoint.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "https://sugar-service.example/sugarusers.asmx";
    private static final String SOAP_ACTION = "http://tempuri.org/Calendar";
    private static final String method = "Calendar";
    /**
     * Reply text from the service, the text of a SOAP fault, or null after any exception during
     * the call.
     */
    private String message;

    private WSTask wsTask;
    /**
     * Parsed data keyed fortnight text, then variety text, then column number text, ending in
     * count text; e.g. calData.get("3").get("EARLY").get("7") is the count for column 7 of EARLY
     * in fortnight 3.
     */
    private Map<String, Map<String, Map<String, String>>> calData;
    private TableRow.LayoutParams lp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // Themed through a ContextThemeWrapper; it is cancelable, but nothing here stops WSTask
        // when the user dismisses it.
        myPd_ring = new ProgressDialog(new ContextThemeWrapper(CalendarActivity.this, android.R.style.Theme_DeviceDefault_Dialog));
        myPd_ring.setTitle("Please wait");
        myPd_ring.setMessage("Loading Data...");
        myPd_ring.setIcon(R.drawable.logodlg);
        myPd_ring.setCancelable(true);
        myPd_ring.setInverseBackgroundForced(true);
        myPd_ring.show();

        // The intent must carry a Bundle extra named "bundle" holding year, vill, grower and unit
        // strings; it is dereferenced without a null check.
        Bundle bundel = getIntent().getBundleExtra("bundle");
        year = bundel.getString("year");

        //extract the village, grower and unit codes
        vcode = bundel.getString("vill");
        gCode = bundel.getString("grower");
        uCode = bundel.getString("unit");

        TextView tvSname = (TextView)findViewById(R.id.tv_gcode);
        TextView tvScode = (TextView)findViewById(R.id.tv_vcode);
        // The header shows each code and its name joined by a slash, the names coming from the
        // static fields gName and vName of MainActivity.
        tvSname.setText(gCode+"/"+ MainActivity.gName);
        tvScode.setText(vcode+"/"+MainActivity.vName);

        table = (TableLayout)findViewById(R.id.table);


        isftn = new ArrayList<String>();
        iscol = new ArrayList<String>();
        md_name = new ArrayList<String>();
        isisdt = new ArrayList<String>();
        isdsdt = new ArrayList<String>();
        mnumber = new ArrayList<String>();
        payDate = new ArrayList<String>();
        amount = new ArrayList<String>();
        netweight = new ArrayList<String>();
        mamount = new ArrayList<String>();
        weightstatus = new ArrayList<String>();
        mvariety = new ArrayList<String>();

        // An AsyncTask object can only be executed once, so a new WSTask is made for this activity
        // instance.
        wsTask = new WSTask();
        wsTask.execute();
    }

    /**
     * Draws the table one second after being called, through a Handler bound to the calling
     * thread; onPostExecute calls it, so the Runnable runs on the main thread where views may be
     * changed. calData must already be filled, and the spinner stays up until the rows exist.
     */
    private void showSummary(){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                getIntent().getBundleExtra("bundle");

                calData.size();
                // Reset so the summary figure counts only the rows drawn in this pass.
                totalCount = 0;

                // Only these three variety keys are drawn, matched case-sensitively against the
                // Variety text; any other variety in calData never appears.
                final String[] varietyArray = { "EARLY", "GENERAL", "REJECT" };

                if(calData.size()>0){
                    // Fortnights are looked up as the strings "1" to "12"; is_ftn text is stored
                    // exactly as received, so keys such as "01" or "13" never match and are not
                    // shown.
                    for (int k = 0; k < 12; k++) {
                        // Only the first of a fortnight's three rows gets the label; it is blanked
                        // after the first addRow, so fortnight 2 gives rows labelled "2", "", "".
                        String or = String.valueOf(k + 1 );
                        for (int j = 0; j < 3; j++) {
                            Map<String, Map<String, String>> fortMap = calData.get(String.valueOf(k + 1));
                            // A fortnight or variety with no data gives a null map and addRow
                            // draws an empty row for it, so a drawn table has 36 data rows.
                            Map<String, String> map = fortMap != null ? fortMap.get(varietyArray[j]) : null;
                            addRow(map, k, varietyArray[j],or);
                            or = "";
                            // With k below 12 this holds only at k = 0, so gc is requested for the
                            // three rows of the first fortnight.
                            if(k%50==0){
                                System.gc();
                            }
                        }
                    }

                    // Added last because it prints totalCount, which is complete only after all 36
                    // addRow calls.
                    addSummaryRow();
                }

                fort = null;
                isftn = null;
                iscol = null;
                md_name = null;
                isisdt = null;
                isdsdt = null;
                mnumber = null;
                // Dismissed here on the success path, after the rows exist; error paths dismiss it
                // in showDialog2.
                myPd_ring.dismiss();
            }
        }, 1000);
    }
    /**
     * Appends the closing red row: blank cells, "Total ->" in the last column cell and totalCount
     * in the total cell, both bold. Its cell count and order match addRow, so the grand total sits
     * under the row totals.
     */
    private void addSummaryRow(){
        TableRow.LayoutParams lp = new TableRow.LayoutParams(MyTableRow.LayoutParams.MATCH_PARENT, MyTableRow.LayoutParams.MATCH_PARENT);
        // Zero margins, unlike the 1-pixel margins in addRow, so no black grid lines show between
        // the red cells.
        lp.setMargins(0, 0, 0, 0);

        final MyTableRow tr = new MyTableRow(this);
        final ViewGroup.LayoutParams lpRow = new ViewGroup.LayoutParams(MyTableRow.LayoutParams.MATCH_PARENT, MyTableRow.LayoutParams.MATCH_PARENT) ;
        tr.setLayoutParams(lpRow);

        TextView tvFort = new TextView(this);
        TextView tvVariety = new TextView(this);
        TextView tv4 = new TextView(this);
        TextView tv5 = new TextView(this);
        TextView tvTotal = new TextView(this);

        TextView tv2= new TextView(this);
        TextView tv3= new TextView(this);
        TextView tv6= new TextView(this);
        TextView tv7= new TextView(this);
        TextView tv8= new TextView(this);
        TextView tv9= new TextView(this);
        TextView tv10= new TextView(this);
        TextView tv11= new TextView(this);
        TextView tv12= new TextView(this);
        TextView tv13= new TextView(this);
        TextView tv14= new TextView(this);
        TextView tv15= new TextView(this);
        TextView tv16= new TextView(this);

        int size = 18;
        tvFort.setTextSize(size);
        tvVariety.setTextSize(size);
        tv4.setTextSize(size);
        tv5.setTextSize(size);
        tvTotal.setTextSize(size);

        tv2.setTextSize(size);
        tv3.setTextSize(size);
        tv6.setTextSize(size);
        tv7.setTextSize(size);
        tv8.setTextSize(size);
        tv9.setTextSize(size);
        tv10.setTextSize(size);
        tv11.setTextSize(size);
        tv12.setTextSize(size);
        tv13.setTextSize(size);
        tv14.setTextSize(size);
        tv15.setTextSize(size);
        tv16.setTextSize(size);

        tvFort.setGravity(Gravity.CENTER);
        tvVariety.setGravity(Gravity.CENTER);
        tv4.setGravity(Gravity.CENTER);
        tv5.setGravity(Gravity.CENTER);
        tvTotal.setGravity(Gravity.CENTER);
        tv2.setGravity(Gravity.CENTER);
        tv3.setGravity(Gravity.CENTER);
        tv6.setGravity(Gravity.CENTER);
        tv7.setGravity(Gravity.CENTER);
        tv8.setGravity(Gravity.CENTER);
        tv9.setGravity(Gravity.CENTER);
        tv10.setGravity(Gravity.CENTER);
        tv11.setGravity(Gravity.CENTER);
        tv12.setGravity(Gravity.CENTER);
        tv13.setGravity(Gravity.CENTER);
        tv14.setGravity(Gravity.CENTER);
        tv15.setGravity(Gravity.CENTER);
        tv16.setGravity(Gravity.CENTER);
        tvFort.setBackgroundColor(Color.RED);
        tvVariety.setBackgroundColor(Color.RED);
        tv4.setBackgroundColor(Color.RED);
        tv5.setBackgroundColor(Color.RED);
        tvTotal.setBackgroundColor(Color.RED);
        tv2.setBackgroundColor(Color.RED);
        tv3.setBackgroundColor(Color.RED);
        tv6.setBackgroundColor(Color.RED);
        tv7.setBackgroundColor(Color.RED);
        tv8.setBackgroundColor(Color.RED);
        tv9.setBackgroundColor(Color.RED);
        tv10.setBackgroundColor(Color.RED);
        tv11.setBackgroundColor(Color.RED);
        tv12.setBackgroundColor(Color.RED);
        tv13.setBackgroundColor(Color.RED);
        tv14.setBackgroundColor(Color.RED);
        tv15.setBackgroundColor(Color.RED);
        tv16.setBackgroundColor(Color.RED);
        tvFort.setPadding(3, 2, 2, 3);
        tvVariety.setPadding(3, 2, 2, 3);
        tvTotal.setPadding(3, 2, 2, 3);
        tv2.setPadding(3, 2, 2, 3);
        tv3.setPadding(3, 2, 2, 3);
        tv4.setPadding(3, 2, 2, 3);
        tv5.setPadding(3, 2, 2, 3);
        tv6.setPadding(3, 2, 2, 3);
        tv7.setPadding(3, 2, 2, 3);
        tv8.setPadding(3, 2, 2, 3);
        tv9.setPadding(3, 2, 2, 3);
        tv10.setPadding(3, 2, 2, 3);
        tv11.setPadding(3, 2, 2, 3);
        tv12.setPadding(3, 2, 2, 3);
        tv13.setPadding(3, 2, 2, 3);
        tv14.setPadding(3, 2, 2, 3);
        tv15.setPadding(3, 2, 2, 3);
        tv16.setPadding(3, 2, 2, 3);
        tv2.setText("");tv3.setText("");tv4.setText("");tv5.setText("");
        tv6.setText("");tv7.setText("");tv8.setText("");
        tv9.setText("");tv10.setText("");tv11.setText("");tv12.setText("");
        tv13.setText("");tv14.setText("");tv15.setText("");tv16.setText("Total ->");

        tvTotal.setText("" + totalCount);
        // Height is the line height at the 18 size set above plus 20 pixels; the fortnight and
        // variety cells get 5 more.
        int height_in_pixels = tv4.getLineHeight()+20;

        tvFort.setHeight(height_in_pixels+5);
        tvVariety.setHeight(height_in_pixels+5);
        tv4.setHeight(height_in_pixels);
        tv5.setHeight(height_in_pixels);
        tvTotal.setHeight(height_in_pixels);
        tv2.setHeight(height_in_pixels);
        tv3.setHeight(height_in_pixels);
        tv6.setHeight(height_in_pixels);
        tv7.setHeight(height_in_pixels);
        tv8.setHeight(height_in_pixels);
        tv9.setHeight(height_in_pixels);
        tv10.setHeight(height_in_pixels);
        tv11.setHeight(height_in_pixels);
        tv12.setHeight(height_in_pixels);
        tv13.setHeight(height_in_pixels);
        tv14.setHeight(height_in_pixels);
        tv15.setHeight(height_in_pixels);
        tv16.setHeight(height_in_pixels);

        tvTotal.setTypeface(null, Typeface.BOLD);
        tv16.setTypeface(null, Typeface.BOLD);

        // Cell order is fortnight, variety, the fifteen column cells tv2 to tv16, then the total,
        // the same as in addRow.
        tr.addView(tvFort, lp);
        tr.addView(tvVariety, lp);
        tr.addView(tv2, lp);
        tr.addView(tv3, lp);
        tr.addView(tv4, lp);
        tr.addView(tv5, lp);
        tr.addView(tv6, lp);
        tr.addView(tv7, lp);
        tr.addView(tv8, lp);
        tr.addView(tv9, lp);
        tr.addView(tv10, lp);
        tr.addView(tv11, lp);
        tr.addView(tv12, lp);
        tr.addView(tv13, lp);
        tr.addView(tv14, lp);
        tr.addView(tv15, lp);
        tr.addView(tv16, lp);
        tr.addView(tvTotal, lp);
        tr.setBackgroundColor(Color.BLACK);
        table.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

    }

    /**
     * Appends one data row for fortnight index k and one variety. map holds count text keyed "1"
     * to "15" or is null; forCode is the fortnight label, possibly empty. The row total is added
     * to totalCount.
     */
    private void addRow(final Map<String,String> map, final int k, String varietyValue, String forCode){
        TableRow.LayoutParams lp = new TableRow.LayoutParams(MyTableRow.LayoutParams.MATCH_PARENT, MyTableRow.LayoutParams.MATCH_PARENT);
        // 1-pixel margins let the row's black background show through as grid lines between cells.
        lp.setMargins(1, 1, 1, 1);

        final MyTableRow tr = new MyTableRow(this);
        final ViewGroup.LayoutParams lprow = new ViewGroup.LayoutParams(MyTableRow.LayoutParams.MATCH_PARENT, MyTableRow.LayoutParams.MATCH_PARENT) ;
        tr.setLayoutParams(lprow);

        TextView tvFort = new TextView(this);
        TextView tvVariety = new TextView(this);
        TextView tv4 = new TextView(this);
        TextView tv5 = new TextView(this);
        TextView tvTotal = new TextView(this);

        TextView tv2= new TextView(this);
        TextView tv3= new TextView(this);
        TextView tv6= new TextView(this);
        TextView tv7= new TextView(this);
        TextView tv8= new TextView(this);
        TextView tv9= new TextView(this);
        TextView tv10= new TextView(this);
        TextView tv11= new TextView(this);
        TextView tv12= new TextView(this);
        TextView tv13= new TextView(this);
        TextView tv14= new TextView(this);
        TextView tv15= new TextView(this);
        TextView tv16= new TextView(this);

        int size = 18;
        tvFort.setTextSize(size);
        tvVariety.setTextSize(size);
        tv4.setTextSize(size);
        tv5.setTextSize(size);
        tvTotal.setTextSize(size);

        tv2.setTextSize(size);
        tv3.setTextSize(size);
        tv6.setTextSize(size);
        tv7.setTextSize(size);
        tv8.setTextSize(size);
        tv9.setTextSize(size);
        tv10.setTextSize(size);
        tv11.setTextSize(size);
        tv12.setTextSize(size);
        tv13.setTextSize(size);
        tv14.setTextSize(size);
        tv15.setTextSize(size);
        tv16.setTextSize(size);



        tvFort.setGravity(Gravity.CENTER);
        tvVariety.setGravity(Gravity.CENTER);
        tv4.setGravity(Gravity.CENTER);
        tv5.setGravity(Gravity.CENTER);
        tvTotal.setGravity(Gravity.CENTER);
        tv2.setGravity(Gravity.CENTER);
        tv3.setGravity(Gravity.CENTER);
        tv6.setGravity(Gravity.CENTER);
        tv7.setGravity(Gravity.CENTER);
        tv8.setGravity(Gravity.CENTER);
        tv9.setGravity(Gravity.CENTER);
        tv10.setGravity(Gravity.CENTER);
        tv11.setGravity(Gravity.CENTER);
        tv12.setGravity(Gravity.CENTER);
        tv13.setGravity(Gravity.CENTER);
        tv14.setGravity(Gravity.CENTER);
        tv15.setGravity(Gravity.CENTER);
        tv16.setGravity(Gravity.CENTER);

        // Shading alternates by fortnight, not by row: k is the fortnight index, so all three rows
        // of fortnight 1 (k = 0) use the gradient and all three of fortnight 2 are white.
        if(k%2==0) {
            tvFort.setBackgroundResource(R.drawable.gradient);
            tvVariety.setBackgroundResource(R.drawable.gradient);
            tv4.setBackgroundResource(R.drawable.gradient);
            tv5.setBackgroundResource(R.drawable.gradient);
            tvTotal.setBackgroundResource(R.drawable.gradient);
            tv2.setBackgroundResource(R.drawable.gradient);
            tv3.setBackgroundResource(R.drawable.gradient);
            tv6.setBackgroundResource(R.drawable.gradient);
            tv7.setBackgroundResource(R.drawable.gradient);
            tv8.setBackgroundResource(R.drawable.gradient);
            tv9.setBackgroundResource(R.drawable.gradient);
            tv10.setBackgroundResource(R.drawable.gradient);
            tv11.setBackgroundResource(R.drawable.gradient);
            tv12.setBackgroundResource(R.drawable.gradient);
            tv13.setBackgroundResource(R.drawable.gradient);
            tv14.setBackgroundResource(R.drawable.gradient);
            tv15.setBackgroundResource(R.drawable.gradient);
            tv16.setBackgroundResource(R.drawable.gradient);
        }
        else {
            tvFort.setBackgroundColor(Color.WHITE);
            tvVariety.setBackgroundColor(Color.WHITE);
            tv4.setBackgroundColor(Color.WHITE);
            tv5.setBackgroundColor(Color.WHITE);
            tvTotal.setBackgroundColor(Color.WHITE);
            tv2.setBackgroundColor(Color.WHITE);
            tv3.setBackgroundColor(Color.WHITE);
            tv6.setBackgroundColor(Color.WHITE);
            tv7.setBackgroundColor(Color.WHITE);
            tv8.setBackgroundColor(Color.WHITE);
            tv9.setBackgroundColor(Color.WHITE);
            tv10.setBackgroundColor(Color.WHITE);
            tv11.setBackgroundColor(Color.WHITE);
            tv12.setBackgroundColor(Color.WHITE);
            tv13.setBackgroundColor(Color.WHITE);
            tv14.setBackgroundColor(Color.WHITE);
            tv15.setBackgroundColor(Color.WHITE);
            tv16.setBackgroundColor(Color.WHITE);
        }
        tvFort.setPadding(3, 2, 2, 3);
        tvVariety.setPadding(3, 2, 2, 3);
        tvTotal.setPadding(3, 2, 2, 3);
        tv2.setPadding(3, 2, 2, 3);
        tv3.setPadding(3, 2, 2, 3);
        tv4.setPadding(3, 2, 2, 3);
        tv5.setPadding(3, 2, 2, 3);
        tv6.setPadding(3, 2, 2, 3);
        tv7.setPadding(3, 2, 2, 3);
        tv8.setPadding(3, 2, 2, 3);
        tv9.setPadding(3, 2, 2, 3);
        tv10.setPadding(3, 2, 2, 3);
        tv11.setPadding(3, 2, 2, 3);
        tv12.setPadding(3, 2, 2, 3);
        tv13.setPadding(3, 2, 2, 3);
        tv14.setPadding(3, 2, 2, 3);
        tv15.setPadding(3, 2, 2, 3);
        tv16.setPadding(3, 2, 2, 3);
        tvFort.setText(forCode);
        tvVariety.setText(varietyValue);

        if (map != null) {
            int total = 0;
            // Sums columns 1 to 15, treating missing or empty counts as 0; e.g. {"1":"4","3":"6"}
            // gives 10. Keys above 15 are neither summed nor shown, and a count that is not an
            // integer makes parseInt throw NumberFormatException.
            for (int c = 1; c <= 15; c++) {
                String count = map.get(String.valueOf(c));
                total += count == null || count.isEmpty() ? 0 : Integer.parseInt(count);
            }
            totalCount += total;

            // tv2 to tv16 show columns "1" to "15" in that order, so tv4 holds column 3 and tv5
            // column 4.
            tv2.setText(map.get("1") != null ? map.get("1") : "");
            tv3.setText(map.get("2") != null ? map.get("2") : "");
            tv4.setText(map.get("3") != null ? map.get("3") : "");
            tv5.setText(map.get("4") != null ? map.get("4") : "");
            tv6.setText(map.get("5") != null ? map.get("5") : "");
            tv7.setText(map.get("6") != null ? map.get("6") : "");
            tv8.setText(map.get("7") != null ? map.get("7") : "");
            tv9.setText(map.get("8") != null ? map.get("8") : "");
            tv10.setText(map.get("9") != null ? map.get("9") : "");
            tv11.setText(map.get("10") != null ? map.get("10") : "");
            tv12.setText(map.get("11") != null ? map.get("11") : "");
            tv13.setText(map.get("12") != null ? map.get("12") : "");
            tv14.setText(map.get("13") != null ? map.get("13") : "");
            tv15.setText(map.get("14") != null ? map.get("14") : "");
            tv16.setText(map.get("15") != null ? map.get("15") : "");
            tvTotal.setText(total + "");

        } else {
            // No data for this fortnight and variety: every column cell is blank, the total cell
            // is left empty and totalCount is unchanged.
            tv2.setText("");tv3.setText("");tv4.setText("");tv5.setText("");
            tv6.setText("");tv7.setText("");tv8.setText("");
            tv9.setText("");tv10.setText("");tv11.setText("");tv12.setText("");
            tv13.setText("");tv14.setText("");tv15.setText("");
            tv16.setText("");
        }

        // Read after setTextSize so the line height reflects the 18 size.
        int height_in_pixels = tv4.getLineHeight()+20;

        tvFort.setHeight(height_in_pixels+5);
        tvVariety.setHeight(height_in_pixels+5);
        tv4.setHeight(height_in_pixels);
        tv5.setHeight(height_in_pixels);
        tvTotal.setHeight(height_in_pixels);
        tv2.setHeight(height_in_pixels);
        tv3.setHeight(height_in_pixels);
        tv6.setHeight(height_in_pixels);
        tv7.setHeight(height_in_pixels);
        tv8.setHeight(height_in_pixels);
        tv9.setHeight(height_in_pixels);
        tv10.setHeight(height_in_pixels);
        tv11.setHeight(height_in_pixels);
        tv12.setHeight(height_in_pixels);
        tv13.setHeight(height_in_pixels);
        tv14.setHeight(height_in_pixels);
        tv15.setHeight(height_in_pixels);
        tv16.setHeight(height_in_pixels);

        tvTotal.setTypeface(null, Typeface.BOLD);

        tr.addView(tvFort, lp);
        tr.addView(tvVariety, lp);
        tr.addView(tv2, lp);
        tr.addView(tv3, lp);
        tr.addView(tv4, lp);
        tr.addView(tv5, lp);
        tr.addView(tv6, lp);
        tr.addView(tv7, lp);
        tr.addView(tv8, lp);
        tr.addView(tv9, lp);
        tr.addView(tv10, lp);
        tr.addView(tv11, lp);
        tr.addView(tv12, lp);
        tr.addView(tv13, lp);
        tr.addView(tv14, lp);
        tr.addView(tv15, lp);
        tr.addView(tv16, lp);
        tr.addView(tvTotal, lp);
        tr.setBackgroundColor(Color.BLACK);

        table.addView(tr, new TableLayout.LayoutParams(MyTableRow.LayoutParams.WRAP_CONTENT, MyTableRow.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces the spinner with a non-cancelable alert titled with the app name; pressing Ok
     * closes the alert and finishes the activity, so each path that calls this leaves the screen.
     */
    public void showDialog2(String msg) {
        myPd_ring.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CalendarActivity.this, android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }


    // Custom table row that can hold a grower id alongside its row data
    class MyTableRow extends TableRow {

        String grower_id;



        public MyTableRow(Context context) {
            super(context);
        }

        public void setGrower_id(String id) {
            grower_id = id;
        }

        public String getGrower_id() {
            return grower_id;
        }
    }

    /**
     * Reads the dataset XML into the activity's calData and its parse-state fields, so calData
     * must be created before parse is called.
     */
    public class XmlParser {
        /**
         * A null namespace passed to require matches an element in any namespace.
         */
        private final String ns = null;
        /**
         * The finally block closes the stream whether parsing succeeds or throws.
         */
        public void parse(InputStream in) throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser pick the input encoding itself.
                parser.setInput(in, null);
                // Moves to the root start tag, past the XML declaration and leading whitespace.
                parser.nextTag();
                readFeed(parser);
            } finally {
                in.close();
            }
        }
        private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
            // The root must be NewDataSet or require throws XmlPullParserException, which
            // onPostExecute turns into an alert showing the raw reply.
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
            // Runs until the root's end tag; only children named Table are read, each by
            // readEntry, which leaves the parser on that Table's end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                String name = parser.getName();

                // Starts by looking for the entry tag
                if (name.equals("Table"))
                    readEntry(parser);
            }
        }
        // Groups each count by fortnight, variety and column
        private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {

            // Fields may come in any order inside a Table, except that is_count must follow
            // Variety, is_ftn and is_col for its count to be stored.
            parser.require(XmlPullParser.START_TAG, ns, "Table");

            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                String name = parser.getName();
                if (name.equals("Variety")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Variety");
                    variety = readText(parser);
                }else if (name.equals("is_ftn")) {
                    parser.require(XmlPullParser.START_TAG, ns, "is_ftn");
                    fort = readText(parser);
                }else if (name.equals("is_col")) {
                    parser.require(XmlPullParser.START_TAG, ns, "is_col");
                    column = readText(parser);
                    // Normalises the column to a non-negative decimal string, e.g. "-7" becomes
                    // "7" and "07" becomes "7", so it matches the "1" to "15" keys addRow reads;
                    // the text must be an integer or parseInt throws NumberFormatException.
                    column = ""+ Math.abs(Integer.parseInt(column));
                }else if (name.equals("is_count")) {
                    parser.require(XmlPullParser.START_TAG, ns, "is_count");
                    count = readText(parser);

                    // A count is stored only when the other three fields were read earlier; an
                    // is_count that comes before them is dropped.
                    if (fort != null && column != null  && variety != null) {
                        final Map<String, Map<String, String>> subMap = new HashMap<>();
                        Map<String, String> nestedMap = new HashMap<>();
                        nestedMap.put(column, count);

                        // Both branches that create a fortnight entry build it the same way: a new
                        // variety map holding just this one column.
                        if (calData.size() == 0) {
                            nestedMap.put(column, count);
                            subMap.put(variety, nestedMap);
                            calData.put(fort, subMap);
                        } else {
                            Map<String, Map<String, String>> priceMap = calData.get(fort);
                            if (priceMap != null) {
                                Map<String, String> uniqueMap = priceMap.get(variety);
                                if (uniqueMap != null) {
                                    // A repeated fortnight, variety and column overwrites the
                                    // earlier count rather than adding to it.
                                    uniqueMap.put(column, count);
                                } else {
                                    priceMap.put(variety, nestedMap);
                                }

                            } else {
                                nestedMap.put(column, count);
                                subMap.put(variety, nestedMap);
                                calData.put(fort, subMap);
                            }
                        }
                        // Clearing here keeps one Table's fields from being paired with a later
                        // count.
                        fort = null;
                        column= null;
                        variety= null;
                    }

                }else{
                    // Any other element is read and its text discarded.
                    parser.require(XmlPullParser.START_TAG, ns, name);
                    readText(parser);
                }

            }
        }
        /**
         * Returns the element's text and leaves the parser on its end tag; for an empty element
         * next() already lands on the end tag and "" is returned.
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
     * Runs the SOAP request off the main thread; doInBackground only sets message and touches no
     * views, while onPostExecute parses and draws on the main thread.
     */
    private class WSTask extends AsyncTask<Void, Void, Void> {
        String line = null;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... paramas) {
            try {
                // Request parameters are the village code, grower code and year as strings; the
                // unit code is not sent.
                SoapObject request = new SoapObject(NAMESPACE, method);

                request.addProperty("villcode", vcode);
                request.addProperty("growcode", gCode);
                request.addProperty("year", year);

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet switches ksoap2 to the encoding .NET ASMX services expect, and
                // implicitTypes leaves type attributes off the parameters.
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(request);
                soapEnvelope.implicitTypes = true;
                // Timeout is 200000 ms, i.e. 200 seconds; debug keeps request and response dumps
                // on the transport.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,200000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
                // A SOAP fault still yields a message, the fault text, which onPostExecute then
                // tries to parse as the dataset; if that throws an XML or IO exception, the fault
                // text is shown in the alert.
                if(soapEnvelope.bodyIn instanceof SoapFault){
                    SoapFault sf = (SoapFault) soapEnvelope.bodyIn;
                    message = sf.getMessage();
                }else{
                    SoapObject sop = (SoapObject) soapEnvelope.bodyIn;
                    // CalendarResult carries the dataset XML as one string, parsed later by
                    // XmlParser.
                    message = sop.getPropertyAsString("CalendarResult").toString();
                }

            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null", so the log
                // call always gets a string.
                Log.e("Exception", String.valueOf(e.getMessage()));
                // A null message makes onPostExecute show "Network Problem.".
                message = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(message!=null){
                try {
                    // A fresh map for each reply; readEntry writes into calData, so it must exist
                    // before parse runs.
                    calData = new HashMap<String,Map<String,Map<String,String>>>();
                    InputStream xml = new ByteArrayInputStream(message.getBytes("UTF-8"));
                    XmlParser parser = new XmlParser();
                    parser.parse(xml);
                    // Any stored count counts as data here, even one in a fortnight or variety
                    // that showSummary does not draw.
                    if(calData.size()!= 0){
                        showSummary();
                    }else{
                        showDialog2("No Data Found For "+gCode);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    // When parsing fails, the alert shows the raw reply text.
                    showDialog2(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    showDialog2(message);
                }

            }else{
                showDialog2("Network Problem.");
            }

        }
    }
}
