/*
 * Shows one grower's survey plots for one village and year as a table, with the data fetched from
 * a SOAP web service. onCreate either restores a SurveyData saved by onSaveInstanceState or starts
 * WSTask. WSTask calls the Survey method off the UI thread, passes the returned XML string to
 * XmlParser to fill a set of parallel lists, copies those lists into surveyData and then calls
 * showSummary. showSummary adds one row per plot through addRow, which also sums the areas, and
 * then a total row through addSummaryRow. Tapping a row's last cell opens MapActivitySurvey with
 * that plot's four corner coordinates; a reply with no rows, an unparsable reply or a failed call
 * instead shows a dialog whose button closes the activity.
 */
package user.parle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SurveyActivity extends AppCompatActivity {
    /**
     * Holds the task started by onCreate on the fetch path. Being static, the reference belongs to
     * the class rather than to one activity instance.
     */
    private static WSTask wsTask;

    // Namespace of the Webservice - can be found in WSDL
    private static final String NAMESPACE = "http://tempuri.org/";
    // Webservice URL - WSDL File location
    private static final String URL = "https://survey-host.example/sugarusers.asmx";
    // SOAP Action URI again Namespace + Web method name
    private static final String SOAP_ACTION = "http://tempuri.org/Survey";

    /**
     * Used as the SoapObject name in doInBackground; the reply's payload is then read from the
     * property named SurveyResult.
     */
    private static final String method = "Survey";
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread.
     * Null means the call threw; otherwise it holds either the dataset XML or the text of a SOAP
     * fault.
     */
    private String message;
    private TableLayout table;
    /**
     * Read from the launching Intent in onCreate and sent as the request properties villcode,
     * growcode and year.
     */
    private String vcode, gCode, year;
    private ViewGroup.LayoutParams lpRow;
    private TableRow.LayoutParams lp;
    /**
     * The progress dialog shown by WSTask, closed by showSummary or showDialog2.
     */
    private ProgressDialog myPd_ring = null;
    /**
     * The grouping interval comes from the last separator, so digits group in pairs with two fixed
     * decimals: 12345.678 formats as "1,23,45.68".
     */
    private DecimalFormat format = new DecimalFormat("###,###,#0.00");

    /**
     * Parallel lists: each recognised tag in a Table element appends to its own list, so index i
     * across the lists describes the i-th plot only while every Table carries each tag that addRow
     * reads.
     */
    private ArrayList<String>
            vtype,
            village,
            vr_name,
            vc_name,
            east,
            west,
            north,
            south,
            srno,
            nelat,
            nelong,
            selat,
            selong,
            nwlat,
            nwlong,
            swlat,
            swlong,
            pedi,
            plant,
            area,
            plotSerial,
            gpsSurvey
            ;
    /**
     * Only this object survives recreation, through onSaveInstanceState. It receives the lists
     * only after a fetch that returned at least one row.
     */
    private SurveyData surveyData;
    /**
     * Starts at zero for each activity instance and is summed by addRow, so a restored activity
     * recomputes it while rebuilding the table.
     */
    private double areaTotal;


    /**
     * Stores surveyData under "data", the same key onCreate reads. putSerializable requires
     * SurveyData to be Serializable.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("data", surveyData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        // The launching Intent must carry a Bundle extra named "bundle" holding "year", "vill" and
        // "grower"; without it getBundleExtra returns null and these calls throw.
        year = getIntent().getBundleExtra("bundle").getString("year");
        vcode = getIntent().getBundleExtra("bundle").getString("vill");
        gCode = getIntent().getBundleExtra("bundle").getString("grower");

        TextView tvSname = (TextView) findViewById(R.id.tv_gcode);
        TextView tvScode = (TextView) findViewById(R.id.tv_vcode);
        // Header text pairs each code with a name read from static fields of MainActivity, for
        // example "G12/name".
        tvSname.setText(gCode + "/" + MainActivity.gName);
        tvScode.setText(vcode + "/" + MainActivity.vName);
        table = (TableLayout) findViewById(R.id.table);
        // A non-null state means the activity is being recreated, so the earlier SurveyData is
        // reused instead of a new one.
        if(savedInstanceState != null){
            surveyData = (SurveyData)savedInstanceState.getSerializable("data");
        }else {
            surveyData = new SurveyData();
        }

        // The fields are pointed at the SurveyData lists so that the rest of the class works on
        // the fields alone; the null test below on village picks the fetch path or the restore
        // path.
        vtype = surveyData.getVtype();
        village = surveyData.getVillage();
        vr_name = surveyData.getVr_name();
        vc_name = surveyData.getVc_name();
        east = surveyData.getEast();
        west = surveyData.getWest();
        north = surveyData.getNorth();
        south = surveyData.getSouth();
        srno = surveyData.getSrno();
        nelat = surveyData.getNelat();
        nelong = surveyData.getNelong();
        selat = surveyData.getSelat();
        selong = surveyData.getSelong();
        nwlat = surveyData.getNwlat();
        nwlong = surveyData.getNwlong();
        swlat = surveyData.getSwlat();
        swlong = surveyData.getSwlong();
        pedi = surveyData.getPedi();
        plant = surveyData.getPlant();
        area = surveyData.getArea();
        plotSerial = surveyData.getPlotSerial();
        gpsSurvey = surveyData.getGpsSurvey();

        // No saved data yet: fetch it from the web service
        if (village == null) {
            // The fetch path needs fresh empty lists, because XmlParser only appends to them.
            vtype = new ArrayList<>();
            village = new ArrayList<>();
            vr_name = new ArrayList<>();
            vc_name = new ArrayList<>();
            east = new ArrayList<>();
            west = new ArrayList<>();
            north = new ArrayList<>();
            south = new ArrayList<>();
            srno = new ArrayList<>();
            nelat = new ArrayList<>();
            nelong = new ArrayList<>();
            selat = new ArrayList<>();
            selong = new ArrayList<>();
            nwlat = new ArrayList<>();
            nwlong = new ArrayList<>();
            swlat = new ArrayList<>();
            swlong = new ArrayList<>();
            pedi = new ArrayList<>();
            plant = new ArrayList<>();
            area = new ArrayList<>();
            plotSerial = new ArrayList<>();
            gpsSurvey = new ArrayList<>();
            // onPreExecute shows the progress dialog before the call starts; onPostExecute later
            // stores the lists and builds the table.
            wsTask = new WSTask();
            wsTask.execute();
        } else {
            // With restored data the table is rebuilt from the saved lists without a network call.
            showSummary();
        }
    }

    private void showSummary(){
        // The Handler is created on the UI thread, so the runnable runs there as well; posting it
        // defers the table building until after the caller has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = getIntent().getBundleExtra("bundle");
                // village sets the row count, and addRow reads index i from every other list, so
                // each list must be at least this long.
                int size = village.size();

                if(village.size() > 0) {
                    for (int i = 0; i < size; i++) {
                        addRow(i);
                        // Requests a collection at i = 0, 50, 100 and so on while many views are
                        // being created.
                        if(i % 50 == 0){
                            System.gc();
                        }
                    }
                    // Must come after the loop, because the total row shows areaTotal as addRow
                    // left it. The argument is not read.
                    addSummaryRow(0);
                }

                // Drops these references once the views exist; onSaveInstanceState writes
                // surveyData, not these fields.
                vtype = null;
                village = null;
                vr_name = null;
                vc_name = null;
                east = null;
                west = null;
                north = null;
                gpsSurvey = null;
                pedi = null;
                plant = null;
                // On the restore path no WSTask ran in this instance, so the dialog field is still
                // null.
                if (myPd_ring != null) {
                    myPd_ring.dismiss();
                }
            }
        }, 10);
    }

    /**
     * Builds one table row for plot idx from the parallel lists and adds its area to areaTotal.
     * Every list must have an element at idx, or get throws IndexOutOfBoundsException.
     */
    private void addRow(int idx) {
        int textSize = 18;
        // The one-pixel margins leave gaps between the cells, and the row's black background shows
        // through them as grid lines.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
        lp.setMargins(1, 1, 1, 1);
        MyTableRow tr = new MyTableRow(this);
        // Final so that the click listener below can capture it; the same corner object is
        // attached both to the row and to the map cell.
        final PlotLatLng plotLatLng = new PlotLatLng();
        plotLatLng.setNe_lat(nelat.get(idx));
        plotLatLng.setNe_lng(nelong.get(idx));
        plotLatLng.setNw_lat(nwlat.get(idx));
        plotLatLng.setNw_lng(nwlong.get(idx));
        plotLatLng.setSe_lat(selat.get(idx));
        plotLatLng.setSe_lng(selong.get(idx));
        plotLatLng.setSw_lat(swlat.get(idx));
        plotLatLng.setSw_lng(swlong.get(idx));

        tr.setPlotLatLng(plotLatLng);
        tr.setLayoutParams(new ViewGroup.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
        TextView tvVillage = new TextView(this);
        TextView tvPlotSerial = new TextView(this);
        TextView tvVr_name = new TextView(this);
        TextView tvPedi = new TextView(this);
        TextView tvPaudha = new TextView(this);
        TextView tvEast = new TextView(this);
        TextView tvWest = new TextView(this);
        TextView tvNorth = new TextView(this);
        TextView tvSouth = new TextView(this);
        TextView tvArea = new TextView(this);
        MyTextView tvGPSSurvey = new MyTextView(this);
        tvGPSSurvey.setPlotLatLng(plotLatLng);
        // Opens the plot on the map
        tvGPSSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the corners under "data" inside a Bundle extra named "bundle", the same
                // layout this activity reads its own input from.
                Intent intent = new Intent(SurveyActivity.this, MapActivitySurvey.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", plotLatLng);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
        tvVillage.setTextSize(textSize);
        tvPlotSerial.setTextSize(textSize);
        tvVr_name.setTextSize(textSize);
        tvPedi.setTextSize(textSize);
        tvPaudha.setTextSize(textSize);
        tvEast.setTextSize(textSize);
        tvWest.setTextSize(textSize);
        tvNorth.setTextSize(textSize);
        tvSouth.setTextSize(textSize);
        tvArea.setTextSize(textSize);
        tvGPSSurvey.setTextSize(textSize);

        tvVillage.setPadding(3, 2, 3, 2);
        tvPlotSerial.setPadding(3, 2, 3, 2);
        tvVr_name.setPadding(3, 2, 3, 2);
        tvPedi.setPadding(3, 2, 3, 2);
        tvPaudha.setPadding(3, 2, 3, 2);
        tvEast.setPadding(3, 2, 3, 2);
        tvWest.setPadding(3, 2, 3, 2);
        tvNorth.setPadding(3, 2, 3, 2);
        tvSouth.setPadding(3, 2, 3, 2);
        tvArea.setPadding(3, 2, 3, 2);
        tvGPSSurvey.setPadding(3, 2, 3, 2);
        tvGPSSurvey.setClickable(true);

        tvPedi.setGravity(Gravity.LEFT);
        tvPaudha.setGravity(Gravity.LEFT);
        tvPlotSerial.setGravity(Gravity.LEFT);
        tvVillage.setGravity(Gravity.LEFT);
        tvVr_name.setGravity(Gravity.LEFT);
        tvEast.setGravity(Gravity.LEFT);
        tvWest.setGravity(Gravity.LEFT);
        tvNorth.setGravity(Gravity.LEFT);
        tvSouth.setGravity(Gravity.LEFT);
        tvArea.setGravity(Gravity.LEFT);
        tvGPSSurvey.setGravity(Gravity.LEFT);

        // Even rows get the gradient drawable and odd rows plain white, so indexes 0, 2, 4 look
        // the same and alternate with 1, 3, 5.
        if (idx % 2 == 0) {
            tvPedi.setBackgroundResource(R.drawable.gradient);
            tvPaudha.setBackgroundResource(R.drawable.gradient);
            tvPlotSerial.setBackgroundResource(R.drawable.gradient);
            tvVillage.setBackgroundResource(R.drawable.gradient);
            tvVr_name.setBackgroundResource(R.drawable.gradient);
            tvEast.setBackgroundResource(R.drawable.gradient);
            tvWest.setBackgroundResource(R.drawable.gradient);
            tvNorth.setBackgroundResource(R.drawable.gradient);
            tvSouth.setBackgroundResource(R.drawable.gradient);
            tvArea.setBackgroundResource(R.drawable.gradient);
            tvGPSSurvey.setBackgroundResource(R.drawable.gradient);
        } else {
            tvPedi.setBackgroundColor(Color.WHITE);
            tvPaudha.setBackgroundColor(Color.WHITE);
            tvPlotSerial.setBackgroundColor(Color.WHITE);
            tvVillage.setBackgroundColor(Color.WHITE);
            tvVr_name.setBackgroundColor(Color.WHITE);
            tvEast.setBackgroundColor(Color.WHITE);
            tvWest.setBackgroundColor(Color.WHITE);
            tvNorth.setBackgroundColor(Color.WHITE);
            tvSouth.setBackgroundColor(Color.WHITE);
            tvArea.setBackgroundColor(Color.WHITE);
            tvGPSSurvey.setBackgroundColor(Color.WHITE);
        }

        // The cells show the server's strings unchanged; only the area is also parsed as a number
        // below.
        tvPlotSerial.setText(plotSerial.get(idx));
        tvVillage.setText(village.get(idx));
        tvVr_name.setText(vr_name.get(idx));
        tvPedi.setText(pedi.get(idx));
        tvPaudha.setText(plant.get(idx));
        tvEast.setText(east.get(idx));
        tvWest.setText(west.get(idx));
        tvNorth.setText(north.get(idx));
        tvSouth.setText(south.get(idx));
        tvArea.setText(area.get(idx));
        tvGPSSurvey.setText(gpsSurvey.get(idx));
        tvGPSSurvey.setTextColor(Color.BLUE);
        // An empty area, as readText returns for an empty GH_Area, counts as none. The running
        // total feeds the summary row, so addRow must run for every index before addSummaryRow.
        double Ta = area.get(idx).isEmpty() ? 0 : Double.parseDouble(area.get(idx));
        // Example: areas "1.5", "" and "2.25" give a total of 0 + 1.5 + 0 + 2.25 = 3.75. A
        // non-empty area must be valid text for Double.parseDouble.
        areaTotal = areaTotal + Ta;
        // All cells share one height taken from the first cell's line height plus 20 pixels, so
        // the row lines up even when texts differ.
        int height = tvPedi.getLineHeight() + 20;
        tvPedi.setHeight(height);
        tvPaudha.setHeight(height);
        tvPlotSerial.setHeight(height);
        tvVillage.setHeight(height);
        tvVr_name.setHeight(height);
        tvEast.setHeight(height);
        tvWest.setHeight(height);
        tvNorth.setHeight(height);
        tvSouth.setHeight(height);
        tvArea.setHeight(height);
        tvGPSSurvey.setHeight(height);

        // This order sets the column order; addSummaryRow adds its cells in the same order, so the
        // total lands under the area column.
        tr.addView(tvVillage, lp);
        tr.addView(tvPlotSerial, lp);
        tr.addView(tvVr_name, lp);
        tr.addView(tvPedi, lp);
        tr.addView(tvPaudha, lp);
        tr.addView(tvEast, lp);
        tr.addView(tvWest, lp);
        tr.addView(tvNorth, lp);
        tr.addView(tvSouth, lp);
        tr.addView(tvArea, lp);
        tr.addView(tvGPSSurvey, lp);
        tr.setBackgroundColor(Color.BLACK);

        // The row is appended to the end of the table, so rows appear in reply order.
        table.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds the final orange row labelled Total, with the formatted areaTotal in the area column
     * and every other cell blank. The parameter is not read.
     */
    private void addSummaryRow(int idx) {
        int textSize = 18;
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
        lp.setMargins(1, 1, 1, 1);
        // No PlotLatLng and no click listener here, so tapping this row's last cell does nothing.
        MyTableRow tr = new MyTableRow(this);
        tr.setLayoutParams(new ViewGroup.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));

        TextView tvVillage = new TextView(this);
        TextView tvPlotSerial = new TextView(this);
        TextView tvVr_name = new TextView(this);
        TextView tvPedi = new TextView(this);
        TextView tvPaudha = new TextView(this);
        TextView tvEast = new TextView(this);
        TextView tvWest = new TextView(this);
        TextView tvNorth = new TextView(this);
        TextView tvSouth = new TextView(this);
        TextView tvArea = new TextView(this);
        MyTextView tvGPSSurvey = new MyTextView(this);


        tvVillage.setTextSize(textSize);
        tvPlotSerial.setTextSize(textSize);
        tvVr_name.setTextSize(textSize);
        tvPedi.setTextSize(textSize);
        tvPaudha.setTextSize(textSize);
        tvEast.setTextSize(textSize);
        tvWest.setTextSize(textSize);
        tvNorth.setTextSize(textSize);
        tvSouth.setTextSize(textSize);
        tvArea.setTextSize(textSize);
        tvGPSSurvey.setTextSize(textSize);


        tvVillage.setPadding(3, 2, 3, 2);
        tvPlotSerial.setPadding(3, 2, 3, 2);
        tvVr_name.setPadding(3, 2, 3, 2);
        tvPedi.setPadding(3, 2, 3, 2);
        tvPaudha.setPadding(3, 2, 3, 2);
        tvEast.setPadding(3, 2, 3, 2);
        tvWest.setPadding(3, 2, 3, 2);
        tvNorth.setPadding(3, 2, 3, 2);
        tvSouth.setPadding(3, 2, 3, 2);
        tvArea.setPadding(3, 2, 3, 2);
        tvGPSSurvey.setPadding(3, 2, 3, 2);
        tvPedi.setGravity(Gravity.LEFT);
        tvPaudha.setGravity(Gravity.LEFT);
        tvPlotSerial.setGravity(Gravity.LEFT);
        tvVillage.setGravity(Gravity.LEFT);
        tvVr_name.setGravity(Gravity.LEFT);
        tvEast.setGravity(Gravity.LEFT);
        tvWest.setGravity(Gravity.LEFT);
        tvNorth.setGravity(Gravity.LEFT);
        tvSouth.setGravity(Gravity.LEFT);
        tvArea.setGravity(Gravity.LEFT);
        tvGPSSurvey.setGravity(Gravity.LEFT);

        // One shared orange colour sets this row apart from the alternating data rows.
        tvPedi.setBackgroundColor(getResources().getColor(R.color.orange));
        tvPaudha.setBackgroundColor(getResources().getColor(R.color.orange));
        tvPlotSerial.setBackgroundColor(getResources().getColor(R.color.orange));
        tvVillage.setBackgroundColor(getResources().getColor(R.color.orange));
        tvVr_name.setBackgroundColor(getResources().getColor(R.color.orange));
        tvEast.setBackgroundColor(getResources().getColor(R.color.orange));
        tvWest.setBackgroundColor(getResources().getColor(R.color.orange));
        tvNorth.setBackgroundColor(getResources().getColor(R.color.orange));
        tvSouth.setBackgroundColor(getResources().getColor(R.color.orange));
        tvArea.setBackgroundColor(getResources().getColor(R.color.orange));
        tvGPSSurvey.setBackgroundColor(getResources().getColor(R.color.orange));

        tvPlotSerial.setText("------------------------->");
        tvVillage.setText("Total");
        tvVr_name.setText("");
        tvPedi.setText("");
        tvPaudha.setText("");
        tvEast.setText("");
        tvWest.setText("");
        tvNorth.setText("");
        tvSouth.setText("");
        // Example: an areaTotal of 12345.678 shows as "1,23,45.68" through the pair-grouped
        // pattern in format.
        tvArea.setText(String.valueOf(format.format(areaTotal)));
        tvGPSSurvey.setText("");

        int height = tvPedi.getLineHeight() + 20;
        tvPedi.setHeight(height);
        tvPaudha.setHeight(height);
        tvPlotSerial.setHeight(height);
        tvVillage.setHeight(height);
        tvVr_name.setHeight(height);
        tvEast.setHeight(height);
        tvWest.setHeight(height);
        tvNorth.setHeight(height);
        tvSouth.setHeight(height);
        tvArea.setHeight(height);
        tvGPSSurvey.setHeight(height);

        tr.addView(tvVillage, lp);
        tr.addView(tvPlotSerial, lp);
        tr.addView(tvVr_name, lp);
        tr.addView(tvPedi, lp);
        tr.addView(tvPaudha, lp);
        tr.addView(tvEast, lp);
        tr.addView(tvWest, lp);
        tr.addView(tvNorth, lp);
        tr.addView(tvSouth, lp);
        tr.addView(tvArea, lp);
        tr.addView(tvGPSSurvey, lp);
        tr.setBackgroundColor(Color.BLACK);

        table.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    /**
     * Shows message in a dialog with a single OK button; pressing it closes the dialog and
     * finishes the activity.
     */
    public void showDialog2(String message) {
        // Called only from onPostExecute, after onPreExecute has created the dialog, so myPd_ring
        // is set here.
        myPd_ring.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        // Not cancelable, so the user can leave only through the button, which also ends the
        // activity.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }
    /**
     * A table row that also carries the plot corners it was built from; addRow sets them and
     * addSummaryRow does not.
     */
    class MyTableRow extends TableRow {
        private PlotLatLng plotLatLng;

        public MyTableRow(Context context){
            super(context);
        }

        public PlotLatLng getPlotLatLng() {
            return plotLatLng;
        }

        public void setPlotLatLng(PlotLatLng plotLatLng) {
            this.plotLatLng = plotLatLng;
        }
    }

    /**
     * A text view that carries the plot corners; addRow uses it for the clickable last cell that
     * opens the map.
     */
    class MyTextView extends AppCompatTextView {
        private PlotLatLng plotLatLng;

        public MyTextView(Context context){
            super(context);
        }

        public PlotLatLng getPlotLatLng() {
            return plotLatLng;
        }

        public void setPlotLatLng(PlotLatLng plotLatLng) {
            this.plotLatLng = plotLatLng;
        }
    }
    /**
     * Inner class, so it appends straight into the enclosing activity's list fields, which must be
     * non-null when parse runs.
     */
    public class XmlParser {
        /**
         * A null namespace makes require skip the namespace check and compare only the event type
         * and tag name.
         */
        private final String ns = null;
        public void parse(InputStream in) throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                // With namespace processing off, tag names are matched exactly as written,
                // including any prefix.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser work the encoding out from the stream;
                // onPostExecute supplies UTF-8 bytes.
                parser.setInput(in, null);
                // Skips the XML declaration and any whitespace so that the parser stands on the
                // root start tag that readFeed requires.
                parser.nextTag();
                readFeed(parser);
            } finally {
                // Closes the stream whether parsing succeeds or throws, before any exception
                // reaches onPostExecute.
                in.close();
            }
        }

        /**
         * Requires the root to be NewDataSet, else throws XmlPullParserException, and reads each
         * Table child through readEntry.
         */
        private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
            // readEntry leaves the parser on its Table end tag, so the next end tag this loop
            // stops at is the closing tag of the root.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {

                    // Starts by looking for the entry tag
                    if (parser.getName().equals("Table")) {
                        readEntry(parser);
                    }
                }
            }
        }

        /**
         * Reads one Table element and appends the text of each known child tag to its list. Each
         * branch adds exactly one value, so a missing tag leaves that list one shorter.
         */
        private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "Table");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();

                    // Names are compared case-sensitively and match the server's mixed spelling,
                    // such as GH_East beside Gh_West.
                    if (name.equals("isSurvey")) {
                        parser.require(XmlPullParser.START_TAG, ns, "isSurvey");
                        gpsSurvey.add(readText(parser));

                    } else if (name.equals("PL_Serial1")) {
                        parser.require(XmlPullParser.START_TAG, ns, "PL_Serial1");
                        plotSerial.add(readText(parser));

                    } else if (name.equals("Plant")) {
                        parser.require(XmlPullParser.START_TAG, ns, "Plant");
                        plant.add(readText(parser));

                    } else if (name.equals("Pedi")) {
                        parser.require(XmlPullParser.START_TAG, ns, "Pedi");
                        pedi.add(readText(parser));

                    } else if (name.equals("VName")) {
                        parser.require(XmlPullParser.START_TAG, ns, "VName");
                        village.add(readText(parser));

                    } else if (name.equals("vrname")) {
                        parser.require(XmlPullParser.START_TAG, ns, "vrname");
                        vr_name.add(readText(parser));

                    } else if (name.equals("GH_East")) {
                        parser.require(XmlPullParser.START_TAG, ns, "GH_East");
                        east.add(readText(parser));

                    } else if (name.equals("Gh_West")) {
                        parser.require(XmlPullParser.START_TAG, ns, "Gh_West");
                        west.add(readText(parser));

                    } else if (name.equals("GH_North")) {
                        parser.require(XmlPullParser.START_TAG, ns, "GH_North");
                        north.add(readText(parser));

                    } else if (name.equals("Gh_South")) {
                        parser.require(XmlPullParser.START_TAG, ns, "Gh_South");
                        south.add(readText(parser));

                    } else if (name.equals("GH_Area")) {
                        parser.require(XmlPullParser.START_TAG, ns, "GH_Area");
                        area.add(readText(parser));

                    } else if (name.equals("gh_ne_lat")) {
                        parser.require(XmlPullParser.START_TAG, ns, "gh_ne_lat");
                        nelat.add(readText(parser));

                    } else if (name.equals("gh_ne_lng")) {
                        parser.require(XmlPullParser.START_TAG, ns, "gh_ne_lng");
                        nelong.add(readText(parser));

                    } else if (name.equals("gh_nw_lat")) {
                        parser.require(XmlPullParser.START_TAG, ns, "gh_nw_lat");
                        nwlat.add(readText(parser));
                    } else if (name.equals("gh_nw_lng")) {
                        parser.require(XmlPullParser.START_TAG, ns, "gh_nw_lng");
                        nwlong.add(readText(parser));
                    } else if (name.equals("gh_se_lat")) {
                        parser.require(XmlPullParser.START_TAG, ns, "gh_se_lat");
                        selat.add(readText(parser));
                    } else if (name.equals("gh_se_lng")) {
                        parser.require(XmlPullParser.START_TAG, ns, "gh_se_lng");
                        selong.add(readText(parser));
                    } else if (name.equals("gh_sw_lat")) {
                        parser.require(XmlPullParser.START_TAG, ns, "gh_sw_lat");
                        swlat.add(readText(parser));
                    } else if (name.equals("gh_sw_lng")) {
                        parser.require(XmlPullParser.START_TAG, ns, "gh_sw_lng");
                        swlong.add(readText(parser));
                    } else {
                        parser.require(XmlPullParser.START_TAG, ns, name);
                        readText(parser);
                    }
                }
            }
        }
        // For the tags, extracts their text values.
        private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
            // Stays empty when the element has no text, so an empty element such as an empty
            // GH_Area adds "" to its list.
            String result = "";
            // For an empty element, next() returns its end tag directly; in both branches the
            // parser finishes on the element's end tag, which readEntry's loop then moves past.
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                // Moves from the text to the element's end tag; any whitespace around the text is
                // kept in result.
                parser.nextTag();
            }
            return result;
        }
    }

    /**
     * Runs the Survey call off the UI thread, then parses the reply and fills the table back on
     * the UI thread. The progress dialog it shows is closed by showSummary, or by showDialog2 when
     * the reply holds no rows or fails to parse.
     */
    private class WSTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread before doInBackground and creates the dialog that showSummary or
         * showDialog2 closes later. Cancelable, so the back key can dismiss the dialog.
         */
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            myPd_ring=new ProgressDialog(new ContextThemeWrapper(SurveyActivity.this, android.R.style.Theme_DeviceDefault_Dialog));
            myPd_ring.setTitle("Please wait");
            myPd_ring.setMessage("Loading Data...");
            myPd_ring.setIcon(R.drawable.logodlg);
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);
            myPd_ring.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The property names villcode, growcode and year are the parameter names the web
                // method receives.
                SoapObject request1 = new SoapObject(NAMESPACE, method);
                request1.addProperty("villcode", vcode);
                request1.addProperty("growcode", gCode);
                request1.addProperty("year", year);

                // SOAP 1.1 envelope; dotNet sets the encoding style ksoap2 uses for .NET services,
                // and implicitTypes leaves out the type attributes on the request properties.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request1);
                envelope.implicitTypes = true;
                // The timeout is in milliseconds, so 200000 waits up to 200 seconds.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 200000);
                // With debug on, the transport keeps the raw request and response text.
                androidHttpTransport.debug = true;

                androidHttpTransport.call(SOAP_ACTION, envelope);
                // A fault's message is put in message as well; it is not dataset XML, so parsing
                // it fails and onPostExecute shows it in the dialog.
                if(envelope.bodyIn instanceof SoapFault){
                    SoapFault sf = (SoapFault)envelope.bodyIn;
                    message = sf.getMessage();
                }else {
                    SoapObject result = (SoapObject)envelope.bodyIn;
                    // SurveyResult holds the dataset as one XML string, which XmlParser reads
                    // later.
                    message = result.getPropertyAsString("SurveyResult").toString();
                }


            } catch (Exception e) {
                Log.e("Exception", "Survey request failed", e);
                message = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            // A non-null message that is not the expected XML makes parse throw; the reply's text
            // is then shown.
            if (message != null) {
                try {
                    // UTF-8 encodes the reply string to bytes for the parser.
                    InputStream stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
                    XmlParser parser = new XmlParser();
                    parser.parse(stream);

                    // A reply with no Table elements leaves village empty; that counts as no data
                    // for this grower.
                    if(village.size() != 0) {
                        // Storing the filled lists in surveyData lets onSaveInstanceState keep
                        // them, so recreation skips the call.
                        surveyData.setVtype(vtype);
                        surveyData.setVillage(village);
                        surveyData.setVr_name(vr_name);
                        surveyData.setVc_name(vc_name);
                        surveyData.setEast(east);
                        surveyData.setWest(west);
                        surveyData.setNorth(north);
                        surveyData.setSouth(south);
                        surveyData.setSrno(srno);
                        surveyData.setNelat(nelat);
                        surveyData.setNelong(nelong);
                        surveyData.setSelat(selat);
                        surveyData.setSelong(selong);
                        surveyData.setNwlat(nwlat);
                        surveyData.setNwlong(nwlong);
                        surveyData.setSwlat(swlat);
                        surveyData.setSwlong(swlong);
                        surveyData.setPedi(pedi);
                        surveyData.setPlant(plant);
                        surveyData.setArea(area);
                        surveyData.setPlotSerial(plotSerial);
                        surveyData.setGpsSurvey(gpsSurvey);

                        // showSummary later dismisses the progress dialog that onPreExecute
                        // opened.
                        showSummary();
                    }else{
                        showDialog2("No Data Found For " + gCode);
                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    // A reply that is not the expected XML ends up here, and the dialog shows the
                    // raw reply text.
                    e.printStackTrace();
                    showDialog2(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    showDialog2(message);
                }
            } else {
                // message is null only when doInBackground caught an exception.
                showDialog2("Network Problem.");
            }
        }
    }
}
