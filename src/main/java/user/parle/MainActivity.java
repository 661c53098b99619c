/*
 * Runs the home screen, a grid of labelled tiles. Each tap passes through checkForNetwork, which
 * matches the tile label to start another screen. Each screen gets the chosen season's start year
 * and, for several tiles, the codes held in the static vc and gc fields. Those codes come from a
 * dialog whose Done button stores them and starts WSTask. WSTask calls a SOAP web method off the
 * main thread and hands the returned XML string to XmlParser. The parser writes the G_Name, F_Name
 * and V_Name values into static fields, and onPostExecute reads the V_Name result to decide
 * whether any data was found.
 */
package user.parle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends AppCompatActivity {
    /**
     * Label of the last tapped tile. checkForNetwork compares it with equals against the exact
     * strings added in prepareList, so the two places must stay spelled alike.
     */
    private String selectedItem;
    /**
     * Filled from the dialog's village field. Being static, it lasts for the whole process rather
     * than one activity instance. It stays null until Done is first pressed, and the tiles handled
     * after Route Finder need both it and gc to be non-null.
     */
    public static String vc;
    public static String gc;
    private GridView gridView;
    public static String totalCrushing;
    /**
     * Season start year cached by getYear. doInBackground reads it from a worker thread, where the
     * spinner must not be touched.
     */
    public static String year;
    public static String projectedCrushing;
    /**
     * Set by XmlParser. WSTask resets both to null before each lookup, so vName still being null
     * afterwards means the response held no V_Name column.
     */
    public static String gName, vName;
    private static String gFName;
    private String app_status;
    private static final String URL = "https://mobile.canemill.example/sugarusers.asmx";
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * The response value is read from the property named this plus "Result", here
     * getGrowerDetailsEnquiryResult. Renaming the method therefore changes the expected key, and
     * SOAP_ACTION must be kept in step.
     */
    private static final String method = "getGrowerDetailsEnquiry";
    private static final String SOAP_ACTION = "http://tempuri.org/getGrowerDetailsEnquiry";

    /**
     * Kept in a field so that onPostExecute and onDestroy can both dismiss it.
     */
    private ProgressDialog myPd_ring;
    private WSTask wsTask;
    private ArrayList<String> listMenu;
    private ArrayList<Integer> listIcon;
    private GridviewAdapter mAdapter;
    /**
     * Written on the worker thread and read in onPostExecute. A null value marks a call that
     * threw.
     */
    private String message;
    private AlertDialog.Builder alertDialogBuilder;

    /**
     * Opens the code entry dialog with both fields prefilled from the current static codes, so an
     * edit starts from the last values.
     */
    private void openDialog() {
        final Dialog dialog = new Dialog(new ContextThemeWrapper(this,
                android.R.style.Theme_DeviceDefault_Dialog));
        dialog.setContentView(R.layout.change_grower);
        dialog.setTitle(getResources().getString(R.string.app_name));
        final TextView tvVill = (TextView) dialog.findViewById(R.id.edvillagecode);
        final TextView tvGrower = (TextView) dialog.findViewById(R.id.edgrowercode);

        tvVill.setText(vc);
        tvGrower.setText(gc);
        Button btnDone = (Button) dialog.findViewById(R.id.btnDone);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        // Starts MainActivity2 for a result with request code 1, passing only the season year,
        // then closes the code dialog.
        Button btnLBS=(Button)dialog.findViewById(R.id.btnLbs);
        btnLBS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(getBaseContext(),MainActivity2.class);
                Bundle bundle=new Bundle();
                bundle.putString("year",getYear());
                in.putExtra("bundle",bundle);
                startActivityForResult(in,1);
                dialog.dismiss();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The codes are stored before the task starts because doInBackground reads the
                // static fields. An empty field stores "" rather than null, so the code check in
                // checkForNetwork passes afterwards even when the lookup found nothing.
                gc=tvGrower.getText().toString();
                vc=tvVill.getText().toString();
                // A new task is created on each press because an AsyncTask instance can be
                // executed only once.
                wsTask=new WSTask();
                wsTask.execute();


                dialog.dismiss();

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Takes the first four characters of the selected season; for example "2023-2024" gives
     * "2023". It also caches the result in the static year field. It reads a view, so it must run
     * on the main thread.
     */
    private String getYear() {
        Spinner spnYear = (Spinner) findViewById(R.id.spnYear);
        String yr = spnYear.getSelectedItem().toString().substring(0, 4);
        year = yr;
        return yr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grid_tracker);

        prepareList();
        Spinner spnYear = (Spinner) findViewById(R.id.spnYear);
        Calendar cal = GregorianCalendar.getInstance();
        int yr = cal.get(Calendar.YEAR);
        // If the current year is 2024, the entries are "2024-2025", "2023-2024" and "2022-2023".
        // In yr - 1 + "-" + yr the subtraction happens first, before the string is joined.
        String[] year = new String[]{
                yr + "-" + (yr + 1),
                yr - 1 + "-" + yr,
                yr - 2 + "-" + (yr - 1)
        };
        ArrayAdapter<String> adapterSociety =
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                        android.R.id.text1, year);
        spnYear.setAdapter(adapterSociety);
        // Index 1 preselects the season that began last year, which is "2023-2024" in 2024.
        spnYear.setSelection(1);
        Button btncGrower = (Button) findViewById(R.id.btnCGrower);
        btncGrower.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDialog();

            }
        });
        // prepareList must already have filled both lists, or the adapter gets null lists.
        mAdapter = new GridviewAdapter(this, listMenu, listIcon);

        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is stored before routing, so "Try Again" in the offline dialog can
                // repeat the same tile.
                selectedItem = mAdapter.getItem(position);
                checkForNetwork();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public void onBackPressed() {
        // Pressing back asks for logout confirmation instead of closing the screen at once.
        openQuitDialog();
    }

    /**
     * Routes the stored label only while a network is up. Tiles up to Route Finder open without
     * codes. The rest need vc and gc both non-null; otherwise the code dialog opens instead, and
     * the user must tap the tile again after Done.
     */
    private void checkForNetwork() {
        if (isConnected(getApplicationContext())) {

            if (selectedItem.equals("Synchronize Mill Data")) {
                Intent in = new Intent(getBaseContext(), SynchronizeActivity.class);
                startActivity(in);
            } else if (selectedItem.equals("Yard Position")) {
                Intent in = new Intent(getBaseContext(), YardPosition.class);
                Bundle bundle = new Bundle();
                bundle.putString("year", getYear());
                in.putExtra("bundle", bundle);
                startActivity(in);

            } else if (selectedItem.equals("Hourly Crushing")) {
                Intent in = new Intent(getBaseContext(), HourlyCrushing.class);
                Bundle bundle = new Bundle();
                bundle.putString("year", getYear());
                in.putExtra("bundle", bundle);
                startActivity(in);

            } else if(selectedItem.equals("Loan Enquiry")) {
                Intent in=new Intent(getBaseContext(),LoanMenuActivity2.class);
                Bundle bundle=new Bundle();
                bundle.putString("year",getYear());
                in.putExtra("bundle",bundle);
                startActivity(in);

            }else if(selectedItem.equals("Grower Finder")) {
                Intent in=new Intent(getBaseContext(),MainActivity2.class);
                Bundle bundle=new Bundle();
                // The page address carries the current codes as the g_vill and g_code query
                // values, while "link" holds the same address without them.
                bundle.putString("url","https://mobile.canemill.example/weightmentdetail.aspx?g_vill="+vc+"&g_code="+gc);
                bundle.putString("link","https://mobile.canemill.example/weightmentdetail.aspx?");
                bundle.putString("vill",vc);
                bundle.putString("grower",gc);
                bundle.putString("year",getYear());
                in.putExtra("bundle",bundle);
                startActivity(in);

            }else if(selectedItem.equals("Route Finder")) {
                Intent in=new Intent(getBaseContext(),FirstActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("url","https://mobile.canemill.example/weightmentdetail.aspx?g_vill="+vc+"&g_code="+gc);
                bundle.putString("link","https://mobile.canemill.example/weightmentdetail.aspx?");
                bundle.putString("vill",vc);
                bundle.putString("grower",gc);
                bundle.putString("year",getYear());
                in.putExtra("bundle",bundle);
                startActivity(in);

                Toast.makeText(getApplicationContext(), "Route Finder", Toast.LENGTH_SHORT).show();
            } else

            {
                // This check also covers Logout: with no codes set, tapping Logout opens the code
                // dialog rather than the quit prompt.
                if (vc != null && gc != null) {


                    if (selectedItem.equals("Grower Enquiry")) {

                        Intent in = new Intent(getBaseContext(), GrowerEnquiryActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("vill", vc);
                        bundle.putString("grower", gc);
                        bundle.putString("year", getYear());
                        in.putExtra("bundle", bundle);
                        startActivity(in);

                    } else if (selectedItem.equals("Account Detail")) {


                        Intent in = new Intent(getBaseContext(), GrowerAccountDetail.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("vill", vc);
                        bundle.putString("grower", gc);
                        bundle.putString("year", getYear());
                        in.putExtra("bundle", bundle);
                        startActivity(in);

                    } else if (selectedItem.equals("Survey")) {


                        Intent in = new Intent(getBaseContext(), SurveyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("vill", vc);
                        bundle.putString("grower", gc);
                        bundle.putString("year", getYear());
                        in.putExtra("bundle", bundle);
                        startActivity(in);
                    } else if(selectedItem.equals("Calendar")) {

                        Intent in = new Intent(getBaseContext(), CalendarActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("vill", vc);
                        bundle.putString("grower", gc);
                        bundle.putString("year", getYear());
                        in.putExtra("bundle", bundle);
                        startActivity(in);
                    } else if(selectedItem.equals("Purchi")) {

                        Intent in = new Intent(getBaseContext(), PurchyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("vill", vc);
                        bundle.putString("grower", gc);
                        bundle.putString("year", getYear());
                        in.putExtra("bundle", bundle);
                        startActivity(in);
                    } else if(selectedItem.equals("Payment")) {

                        Intent in = new Intent(getBaseContext(), PaymentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("vill", vc);
                        bundle.putString("grower", gc);
                        bundle.putString("year", getYear());
                        in.putExtra("bundle", bundle);
                        startActivity(in);
                    } else if(selectedItem.equals("Cane Supply")) {

                        Intent in = new Intent(getBaseContext(), CaneSupply.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("vill", vc);
                        bundle.putString("grower", gc);
                        bundle.putString("year", getYear());
                        in.putExtra("bundle", bundle);
                        startActivity(in);
                    } else if(selectedItem.equals("Logout")) {
                        openQuitDialog();
                    }
                } else {
                    // Any gated tile tapped before codes exist leads here. The tap itself is not
                    // resumed after the dialog closes.
                    openDialog();
                }
            }
        } else {
            showDialog("You cannot be connect to Server at this Time. Please check your mobie network settings and try again.");
        }
    }

    /**
     * Returns true as soon as Wi-Fi, then mobile, then the active network reports connected or
     * connecting. Because "connecting" counts, true does not mean the service is reachable yet.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getNetworkInfo can return null for a network type the device lacks, hence the null
        // checks before each call.
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        }

        return false;
    }

    /**
     * Offline prompt. Its cancelable flag lets back or an outside tap dismiss it without acting.
     */
    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Network Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                        // The screen is closed after opening settings, so coming back from
                        // settings does not resume it.
                        finish();
                        dialog.cancel();

                    }
                })
                .setNegativeButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reruns the routing with the same stored label. If the device is still
                        // offline, this same dialog appears again.
                        checkForNetwork();
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }

    private AlertDialog.Builder builder;

    /**
     * Logout confirmation. With setCancelable(false), only Yes or No closes it.
     */
    private void openQuitDialog() {
        builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this,
                        android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage("Are you sure you want to logout?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes only requests a garbage collection and closes this activity; the
                        // static codes stay set for the life of the process.
                        System.gc();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setIcon(R.drawable.logodlg);
        alert.show();
    }


    /**
     * Builds two parallel lists in which position i of listMenu goes with position i of listIcon.
     * Adding, removing or reordering a tile means changing both lists. Renaming a label also means
     * changing its match in checkForNetwork.
     */
    public void prepareList() {
        listMenu = new ArrayList<>();
        // preparing list data

        listMenu.add("Loan Enquiry");
        listMenu.add("Grower Enquiry");
        listMenu.add("Account Detail");
        listMenu.add("Survey");
        listMenu.add("Calendar");
        listMenu.add("Purchi");
        listMenu.add("Payment");
        listMenu.add("Cane Supply");
        listMenu.add("Yard Position");
        listMenu.add("Hourly Crushing");

        listMenu.add("Grower Finder");
        listMenu.add("Route Finder");
        listMenu.add("Synchronize Mill Data");
        listMenu.add("Logout");

        // Fourteen icons, matching the fourteen labels above one for one.
        listIcon = new ArrayList<>();
        listIcon.add(R.drawable.ln);
        listIcon.add(R.drawable.man);
        listIcon.add(R.drawable.account);
        listIcon.add(R.drawable.cane_sarve);
        listIcon.add(R.drawable.calander);
        listIcon.add(R.drawable.policy_status);
        listIcon.add(R.drawable.cane_payment);
        listIcon.add(R.drawable.balance);
        listIcon.add(R.drawable.yard_position);
        listIcon.add(R.drawable.crush);
        listIcon.add(R.drawable.grower);
        listIcon.add(R.drawable.route_finder);
        listIcon.add(R.drawable.sync);
        listIcon.add(R.drawable.logout);

    }

    /**
     * Plain message with a single Ok button. Back does not dismiss it because it is not
     * cancelable.
     */
    public void showDialog2(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(message)
                .setCancelable(false)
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

    @Override
    protected void onDestroy() {
        // A lookup still running when the screen goes must not leave its dialog on a closed window.
        if (myPd_ring != null) {
            myPd_ring.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Looks up the grower for the current codes and year. onPreExecute and onPostExecute run on
     * the main thread, and doInBackground runs on a worker thread.
     */
    private class WSTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myPd_ring = new ProgressDialog(new ContextThemeWrapper(MainActivity.this,
                    android.R.style.Theme_DeviceDefault_Dialog));
            myPd_ring.setTitle("Please wait");
            myPd_ring.setMessage("Loading Grower Information...");
            myPd_ring.setIcon(R.drawable.logodlg);
            // Cancelable only hides the ring; the task itself keeps running and onPostExecute
            // still reports its result.
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);

            myPd_ring.show();
            // Both names are cleared so that a stale value from an earlier lookup cannot hide a
            // response that lacks them.
            gName = null;
            vName = null;
            // Refreshes the static year from the spinner here, on the main thread, because
            // doInBackground cannot read the view.
            getYear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SoapObject request1 = new SoapObject(NAMESPACE, method);

                // The property names villcode, growcode and year are the parameter names the web
                // method expects.
                request1.addProperty("villcode", vc);
                request1.addProperty("growcode", gc);
                request1.addProperty("year", year);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 format the request for a .NET ASMX service, and
                // implicitTypes leaves out the xsi type attributes.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request1);
                envelope.implicitTypes = true;
                // The timeout is 200000 ms, so a stalled call can keep the ring up for over three
                // minutes.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 200000);
                androidHttpTransport.debug = true;
                /**
                 * Web method call
                 */
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // A SOAP fault stores its message text, which onPostExecute then tries to parse as
                // XML like any other response.
                if (envelope.bodyIn instanceof SoapFault) {
                    SoapFault sf = (SoapFault) envelope.bodyIn;
                    message = sf.getMessage();
                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // The web method's result arrives as a single string property holding a whole
                    // XML document.
                    message = result.getPropertyAsString(method + "Result").toString();
                }
            } catch (Exception e) {
                // Any failure, such as a timeout, an I/O error or an unexpected body type, is
                // logged and becomes null, which is shown as "Network Problem."
                Log.e("Exception", "Web service call failed", e);
                message = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed first so that any following message dialog is not hidden behind it.
            myPd_ring.dismiss();
            if (message != null) {
                try {
                    // The response string is turned back into bytes so the pull parser can read it
                    // as a stream.
                    InputStream stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
                    XmlParser parser = new XmlParser();
                    parser.parse(stream);
                    // Only vName decides success. An empty V_Name element sets it to "" and so
                    // counts as found.
                    if (vName == null) {
                        showDialog2("No Data Found.");
                    }
                } catch (UnsupportedEncodingException e) {
                    // Java always supports UTF-8, so this branch only logs.
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    // If the text is not parseable XML, for example plain fault text, the raw
                    // response itself is shown to the user.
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

    /**
     * Expects a NewDataSet root holding Table rows whose columns each contain only text. It copies
     * three columns into the activity's static fields and skips the rest.
     */
    public class XmlParser {

        /**
         * A null namespace in require matches an element in any namespace.
         */
        private final String ns = null;

        public void parse(InputStream in)
                throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                // With namespace processing off, element names are compared exactly as written.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect it from the XML declaration or the bytes.
                parser.setInput(in, null);
                // Moves past the declaration and any whitespace to the root start tag; other
                // leading text makes it throw.
                parser.nextTag();
                readFeed(parser);
            } finally {
                // The stream is closed even when parsing throws.
                in.close();
            }
        }

        private void readFeed(XmlPullParser parser)
                throws XmlPullParserException, IOException {

            // Throws XmlPullParserException if the root is not NewDataSet, which onPostExecute
            // reports by showing the raw text.
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");

            // The loop ends at the root's end tag; whitespace text events between rows are skipped
            // by the continue.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                // When there are several Table rows, each one overwrites the fields, so the last
                // row's values win.
                if (name.equals("Table")) {
                    readEntry(parser);
                }
            }
        }

        private void readEntry(XmlPullParser parser)

                throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "Table");
            // Runs until the Table end tag. Each column handler leaves the parser on that column's
            // end tag, so the next call moves on to the following column.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if (name.equals("G_Name")) {
                    parser.require(XmlPullParser.START_TAG, ns, "G_Name");
                    gName = readText(parser);
                } else if (name.equals("F_Name")) {
                    parser.require(XmlPullParser.START_TAG, ns, "F_Name");
                    // The stored value is not read anywhere in this activity's code.
                    gFName = readText(parser);
                } else if (name.equals("V_Name")) {
                    parser.require(XmlPullParser.START_TAG, ns, "V_Name");
                    vName = readText(parser);
                } else {
                    // skip any other column
                    parser.require(XmlPullParser.START_TAG, ns, name);
                    // Reads and discards the text, advancing past the column so the loop stays
                    // aligned.
                    readText(parser);
                }
            }
        }

        /**
         * Returns the text of a text-only element and leaves the parser on its end tag. For
         * <V_Name/>, next() hits the end tag at once and "" is returned.
         */
        private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
            String result = "";
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                // Steps onto the column's end tag. Without this, the caller's next() would land on
                // that end tag and end the row loop early.
                parser.nextTag();
            }
            return result;
        }

    }
}
