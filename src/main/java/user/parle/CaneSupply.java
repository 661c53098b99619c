/*
 * Fetches a list of records for one village code, grower code and year from a SOAP web service,
 * and shows them as a scrollable grid of text cells. onCreate reads the three codes from the
 * launching intent's "bundle" extra, shows a progress dialog and starts WSTask, which makes the
 * Raseed call off the UI thread and keeps the returned string in message. Back on the UI thread,
 * XmlParser reads that string and appends each Table element's fields to a set of parallel lists
 * that share one index per record. If any records arrive, showSummary adds one row per index
 * through addRow; on no data or any failure, showDialog2 shows a message and closes the activity
 * once it is acknowledged.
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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CaneSupply extends AppCompatActivity
{
	/**
	 * Shown in onCreate and dismissed only by showSummary's delayed runnable or by showDialog2, so
	 * every path out of onPostExecute must reach one of those to take it down.
	 */
	private ProgressDialog myPd_ring;
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "https://android.sugarmill.example/sugarusers.asmx";
	private static final String SOAP_ACTION = "http://tempuri.org/Raseed";
	private static final String method = "Raseed";

	private WSTask wsTask;
	/**
	 * message is written by WSTask on its background thread and read in onPostExecute; AsyncTask
	 * runs those two steps in order, so no extra locking is used.
	 */
	private String vcode,gCode,message,id,year;

	private TableLayout table;

	/**
	 * Parallel columns: index i of every list belongs to the same record, and m_number's size is
	 * the record count that showSummary and the padding in readEntry go by.
	 */
	private ArrayList<String> m_number;
	private ArrayList<String> mDate;
	private ArrayList<String> centre;
	private ArrayList<String> mode;
	private ArrayList<String> mGross;
	private ArrayList<String> mTare;
	private ArrayList<String> mJoona;
	private ArrayList<String> totalWeight;
	private ArrayList<String> mAmount;
	private ArrayList<String> mShift;
	private ArrayList<String> mIndent;
	private ArrayList<String> variety;
	private ArrayList<String> weightstatus;


	private ViewGroup.LayoutParams lpRow;
	private TableRow.LayoutParams lp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weighment);
		myPd_ring = new ProgressDialog(new ContextThemeWrapper(
				this,android.R.style.Theme_DeviceDefault_Dialog));
		myPd_ring.setTitle("Please wait");
		myPd_ring.setMessage("Loading Data...");
		myPd_ring.setIcon(R.drawable.logodlg);
		// The dialog can be cancelled with Back, which only hides it; the request and the later
		// row building still go on.
		myPd_ring.setCancelable(true);
		myPd_ring.setInverseBackgroundForced(true);
		myPd_ring.show();
		// All three codes come from the same "bundle" extra; if that extra is missing,
		// getBundleExtra returns null and onCreate stops here with a NullPointerException.
		year=getIntent().getBundleExtra("bundle").getString("year");
		vcode=getIntent().getBundleExtra("bundle").getString("vill");
		gCode=getIntent().getBundleExtra("bundle").getString("grower");

		TextView tvSname=(TextView)findViewById(R.id.tv_gcode);
		TextView tvScode=(TextView)findViewById(R.id.tv_vcode);
		tvSname.setText(gCode+"/"+MainActivity.gName);
		tvScode.setText(vcode+"/"+MainActivity.vName);

		table = (TableLayout) this.findViewById(R.id.table);


		m_number = new ArrayList<String>();
		mDate = new ArrayList<String>();
		centre = new ArrayList<String>();
		mode = new ArrayList<String>();
		mGross = new ArrayList<String>();
		mTare = new ArrayList<String>();
		mJoona = new ArrayList<String>();
		totalWeight = new ArrayList<String>();
		mShift = new ArrayList<String>();
		mIndent = new ArrayList<String>();
		variety = new ArrayList<String>();
		weightstatus=new ArrayList<String>();
		mAmount=new ArrayList<String>();

		// The lists above must exist before this call, since onPostExecute appends to them and
		// reads m_number.size().
		wsTask = new WSTask();
		wsTask.execute();

	}

	/**
	 * Runs only on the UI thread (called from onPostExecute), so the Handler binds to the main
	 * looper and the rows are added there after a 1000 ms delay.
	 */
	private void showSummary()
	{
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				Bundle bundle = getIntent().getBundleExtra("bundle");
				int size=m_number.size();
				if(m_number.size()>0)
				{
					for (int i = 0; i < size; i++) {
						addRow(i);
						// i % 50 == 0 holds for i = 0, 50, 100 and so on, so a garbage collection
						// is requested before the first row and then after every 50 rows.
						if (i%50==0)
						{
							System.gc();
						}
					}
				}
				// These lists are released only after every row has been built; a later addRow
				// call would find null lists, and its catch blocks would leave those cells blank.
				m_number=null;
				mDate=null;
				centre=null;
				mode=null;
				mGross=null;
				mTare=null;
				mJoona=null;
				myPd_ring.dismiss ();
			}
		}, 1000);
	}

	/**
	 * Builds the row for record i from the parallel lists, giving each field its own TextView with
	 * a size of 18 (scaled pixels, by setTextSize's default unit), left alignment and the same
	 * padding and height.
	 */
	private void addRow(int i) {
		int v = 18;

		final TableRow.LayoutParams lp = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, // width
				ViewGroup.LayoutParams.MATCH_PARENT // height
		);
		// The 1-pixel margins leave gaps around each cell, and the row's black background set
		// below shows through them as grid lines.
		lp.setMargins(1, 1, 1, 1);

		final MyTableRow tr = new MyTableRow(this);
		tr.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, // width
				ViewGroup.LayoutParams.MATCH_PARENT // height
		));

		final TextView tvMode = new TextView(this);
		final TextView tvM_Gross = new TextView(this);
		final TextView tvM_number = new TextView(this);
		final TextView tvM_date = new TextView(this);
		final TextView tvCentre = new TextView(this);
		final TextView tvM_Tare = new TextView(this);
		final TextView tvM_Joona = new TextView(this);
		final TextView tvTotalWeight = new TextView(this);
		final TextView tcM_Amount = new TextView(this);
		final TextView tvM_Shift = new TextView(this);
		final TextView tvM_Indent = new TextView(this);
		final TextView tvVariety = new TextView(this);

		tvMode.setTextSize(v);
		tvM_Gross.setTextSize(v);
		tvM_number.setTextSize(v);
		tvM_date.setTextSize(v);
		tvCentre.setTextSize(v);
		tvM_Tare.setTextSize(v);
		tvM_Joona.setTextSize(v);
		tvTotalWeight.setTextSize(v);
		tcM_Amount.setTextSize(v);
		tvM_Shift.setTextSize(v);
		tvM_Indent.setTextSize(v);
		tvVariety.setTextSize(v);

		tvMode.setGravity(Gravity.LEFT);
		tvM_Gross.setGravity(Gravity.LEFT);
		tvM_number.setGravity(Gravity.LEFT);
		tvM_date.setGravity(Gravity.LEFT);
		tvCentre.setGravity(Gravity.LEFT);
		tvM_Tare.setGravity(Gravity.LEFT);
		tvM_Joona.setGravity(Gravity.LEFT);
		tvTotalWeight.setGravity(Gravity.LEFT);
		tcM_Amount.setGravity(Gravity.LEFT);
		tvM_Shift.setGravity(Gravity.LEFT);
		tvM_Indent.setGravity(Gravity.LEFT);
		tvVariety.setGravity(Gravity.LEFT);

		// Even rows (0, 2, 4 …) get the gradient drawable and odd rows plain white, which gives
		// alternate banding.
		if (i % 2 == 0) {
			tvMode.setBackgroundResource(R.drawable.gradient);
			tvM_Gross.setBackgroundResource(R.drawable.gradient);
			tvM_number.setBackgroundResource(R.drawable.gradient);
			tvM_date.setBackgroundResource(R.drawable.gradient);
			tvCentre.setBackgroundResource(R.drawable.gradient);
			tvM_Tare.setBackgroundResource(R.drawable.gradient);
			tvM_Joona.setBackgroundResource(R.drawable.gradient);
			tvTotalWeight.setBackgroundResource(R.drawable.gradient);
			tcM_Amount.setBackgroundResource(R.drawable.gradient);
			tvM_Shift.setBackgroundResource(R.drawable.gradient);
			tvM_Indent.setBackgroundResource(R.drawable.gradient);
			tvVariety.setBackgroundResource(R.drawable.gradient);

		} else {
			tvMode.setBackgroundColor(Color.WHITE);
			tvM_Gross.setBackgroundColor(Color.WHITE);
			tvM_number.setBackgroundColor(Color.WHITE);
			tvM_date.setBackgroundColor(Color.WHITE);
			tvCentre.setBackgroundColor(Color.WHITE);
			tvM_Tare.setBackgroundColor(Color.WHITE);
			tvM_Joona.setBackgroundColor(Color.WHITE);
			tvTotalWeight.setBackgroundColor(Color.WHITE);
			tcM_Amount.setBackgroundColor(Color.WHITE);
			tvM_Shift.setBackgroundColor(Color.WHITE);
			tvM_Indent.setBackgroundColor(Color.WHITE);
			tvVariety.setBackgroundColor(Color.WHITE);
		}

		// Each lookup is guarded on its own, so an index past a list's end or a nulled list gives
		// an empty cell instead of stopping the row.
		try {
			tvM_number.setText(m_number.get(i));
		}
		catch (Exception e){
			tvM_number.setText("");
		}

		try {
			tvM_date.setText(mDate.get(i));
		}
		catch (Exception e){
			tvM_date.setText("");
		}

		try {
			tvCentre.setText(centre.get(i));
		}
		catch (Exception e){
			tvCentre.setText("");
		}

		try {
			tvMode.setText(mode.get(i));
		}
		catch (Exception e){
			tvMode.setText("");
		}

		try {
			tvM_Gross.setText(mGross.get(i));
		}
		catch (Exception e){
			tvM_Gross.setText("");
		}

		try {
			tvM_Tare.setText(mTare.get(i));
		}
		catch (Exception e){
			tvM_Tare.setText("");
		}

		try {
			tvM_Joona.setText(mJoona.get(i));
		}
		catch (Exception e){
			tvM_Joona.setText("");
		}

		try {
			tvTotalWeight.setText(totalWeight.get(i));
		}
		catch (Exception e){
			tvTotalWeight.setText("");
		}

		try {
			tcM_Amount.setText(mAmount.get(i));
		}
		catch (Exception e){
			tcM_Amount.setText("");
		}

		try {
			tvM_Shift.setText(mShift.get(i));
		}
		catch (Exception e){
			tvM_Shift.setText("");
		}

		try {
			tvM_Indent.setText(mIndent.get(i));
		}
		catch (Exception e){
			tvM_Indent.setText("");
		}

		try {
			tvVariety.setText(variety.get(i));
		}
		catch (Exception e){
			tvVariety.setText("");
		}

		tvM_number.setPadding(3, 2, 3, 2);
		tvM_date.setPadding(3, 2, 3, 2);
		tvCentre.setPadding(3, 2, 3, 2);
		tvMode.setPadding(3, 2, 3, 2);
		tvM_Gross.setPadding(3, 2, 3, 2);
		tvM_Tare.setPadding(3, 2, 3, 2);
		tvM_Joona.setPadding(3, 2, 3, 2);
		tvTotalWeight.setPadding(3, 2, 3, 2);
		tcM_Amount.setPadding(3, 2, 3, 2);
		tvM_Shift.setPadding(3, 2, 3, 2);
		tvVariety.setPadding(3, 2, 3, 2);
		tvM_Indent.setPadding(3, 2, 3, 2);

		// All cells share one text size, so the first cell's line height plus 20 pixels works as a
		// common height for every cell, keeping the row even.
		int height_in_pixels = tvMode.getLineHeight();
		height_in_pixels = height_in_pixels + 20;

		tvMode.setHeight(height_in_pixels);
		tvM_Gross.setHeight(height_in_pixels);
		tvM_number.setHeight(height_in_pixels);
		tvM_date.setHeight(height_in_pixels);
		tvCentre.setHeight(height_in_pixels);
		tvM_Tare.setHeight(height_in_pixels);
		tvM_Joona.setHeight(height_in_pixels);
		tvTotalWeight.setHeight(height_in_pixels);
		tcM_Amount.setHeight(height_in_pixels);
		tvM_Shift.setHeight(height_in_pixels);
		tvM_Indent.setHeight(height_in_pixels);
		tvVariety.setHeight(height_in_pixels);



		// The order of these addView calls sets the column order on screen; variety comes before
		// shift and indent here, which differs from the order the texts were set above.
		tr.addView(tvM_number, lp);
		tr.addView(tvM_date, lp);
		tr.addView(tvCentre, lp);
		tr.addView(tvMode, lp);
		tr.addView(tvM_Gross, lp);
		tr.addView(tvM_Tare, lp);
		tr.addView(tvM_Joona, lp);
		tr.addView(tvTotalWeight, lp);
		tr.addView(tcM_Amount, lp);
		tr.addView(tvVariety, lp);
		tr.addView(tvM_Shift, lp);
		tr.addView(tvM_Indent, lp);

		tr.setBackgroundColor(Color.BLACK);

		table.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}



	/**
	 * A TableRow that also carries a grower id string through a plain getter and setter; addRow
	 * creates these rows without setting it.
	 */
	class MyTableRow extends TableRow
	{

		String grower_id;
		public MyTableRow(Context context)
		{

			super(context);
		}

		public void setGrower_id(String getgId)
		{
			this.grower_id = getgId;
		}

		public String getGrower_id()
		{
			return grower_id;
		}
	}

	/**
	 * Ends both the error and the empty-result paths: dismisses the progress dialog and shows a
	 * non-cancellable alert whose Ok button closes this activity.
	 */
	public void showDialog2(String msg) {
		myPd_ring.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				this,android.R.style.Theme_DeviceDefault_Dialog));
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						CaneSupply.this.finish();
					}
				});

		AlertDialog alert = builder.create();
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.show();
	}

	/**
	 * Inner class, so it writes straight into the activity's column lists; each parse call adds to
	 * them and does not clear them first.
	 */
	public class XmlParser {
		/**
		 * A null namespace in require matches an element in any namespace, so only the local names
		 * are checked.
		 */
		private final String ns = null;

		public void parse(InputStream in) throws XmlPullParserException, IOException {
			try {
				XmlPullParser parser = Xml.newPullParser();
				// With namespace processing off, getName returns the tag exactly as written, so
				// the equals checks below must match the service's spelling and case.
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
				// Moves to the first start tag, skipping any XML declaration or leading
				// whitespace, so readFeed can require the root element.
				parser.nextTag();
				readFeed(parser);
			} finally {
				// Closes the stream even when parsing throws, before the exception reaches
				// onPostExecute.
				in.close();
			}
		}

		/**
		 * Needs the parser on the NewDataSet start tag; it reads each Table child through
		 * readEntry and skips other events until the root's end tag.
		 */
		private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {

			parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {

					if (parser.getName().equals("Table")) {
						readEntry(parser);
					}
				}
			}
		}

		/**
		 * Reads one Table element, sending each known child's text to its column list and
		 * consuming unknown children; it returns positioned on the Table's end tag, which
		 * readFeed's next call steps past.
		 */
		private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {

			parser.require(XmlPullParser.START_TAG, ns, "Table");

			// A whitespace TEXT event between children is neither a start nor an end tag, so the
			// loop passes over it.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();

					if (name.equals("m_number")) {
						parser.require(XmlPullParser.START_TAG, ns, "m_number");
						m_number.add(readText(parser));
					} else if (name.equals("M_DATE")) {
						parser.require(XmlPullParser.START_TAG, ns, "M_DATE");
						mDate.add(readText(parser));
					} else if (name.equals("Centre")) {
						parser.require(XmlPullParser.START_TAG, ns, "Centre");
						centre.add(readText(parser));
					} else if (name.equals("Mode")) {
						parser.require(XmlPullParser.START_TAG, ns, "Mode");
						mode.add(readText(parser));
					} else if (name.equals("m_gross")) {
						parser.require(XmlPullParser.START_TAG, ns, "m_gross");
						mGross.add(readText(parser));
					} else if (name.equals("m_tare")) {
						parser.require(XmlPullParser.START_TAG, ns, "m_tare");
						mTare.add(readText(parser));
					} else if (name.equals("m_joona")) {
						parser.require(XmlPullParser.START_TAG, ns, "m_joona");
						mJoona.add(readText(parser));
					} else if (name.equals("TotalWeight")) {
						parser.require(XmlPullParser.START_TAG, ns, "TotalWeight");
						totalWeight.add(readText(parser));
					} else if (name.equals("m_amount")) {
						parser.require(XmlPullParser.START_TAG, ns, "m_amount");
						mAmount.add(readText(parser));
					} else if (name.equals("m_shift")) {
						parser.require(XmlPullParser.START_TAG, ns, "m_shift");
						mShift.add(readText(parser));
					} else if (name.equals("m_indent")) {
						parser.require(XmlPullParser.START_TAG, ns, "m_indent");
						mIndent.add(readText(parser));
					} else if (name.equals("Variety")) {
						parser.require(XmlPullParser.START_TAG, ns, "Variety");
						variety.add(readText(parser));
					} else {
						// Unknown fields are still read through readText so the parser moves past
						// their end tag and stays in step with the loop.
						parser.require(XmlPullParser.START_TAG, ns, name);
						readText(parser);
					}
				}
			}
			// A data set leaves out a row's empty columns; an empty cell keeps the lists in step.
			for (ArrayList<String> column : Arrays.asList(mDate, centre, mode, mGross, mTare, mJoona,
					totalWeight, mAmount, mShift, mIndent, variety)) {
				// Example: if the first Table has m_number but no Variety, m_number has size 1 and
				// variety size 0, so one "" is added and the second Table's variety lands at index
				// 1.
				while (column.size() < m_number.size()) {
					column.add("");
				}
			}
		}

		/**
		 * Expects the parser on a start tag; for a text-only element it returns the text and
		 * leaves the parser on that element's end tag.
		 */
		private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
			String result = "";
			// An empty element such as <m_tare/> gives END_TAG right away, so the result stays ""
			// and the parser is already on the end tag.
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				parser.nextTag();
			}
			return result;
		}
	}

	/**
	 * Does the network call in doInBackground and all view and dialog work in onPostExecute,
	 * because views can only be touched on the UI thread.
	 */
	private class WSTask extends AsyncTask<Void, Void, Void> {
		String line = null;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		/**
		 * Sends villcode, growcode and year as a SOAP 1.1 request and leaves the service's reply
		 * string, or a SOAP fault's message, in message; any exception sets message to null.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			try {
				SoapObject request = new SoapObject(NAMESPACE, method);
				request.addProperty("villcode", vcode);
				request.addProperty("growcode", gCode);
				request.addProperty("year", year);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11);
				// dotNet makes ksoap2 encode the request in the form ASP.NET web services expect,
				// and implicitTypes leaves out xsi:type attributes on the properties.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.implicitTypes = true;

				// The second argument is the transport timeout in milliseconds, here 200 seconds.
				HttpTransportSE androidHttpTransport = new HttpTransportSE( URL, 200000);
				androidHttpTransport.debug = true;
				androidHttpTransport.call(SOAP_ACTION, envelope);
				Object result = envelope.bodyIn;
				// A fault's text is also kept in message, so onPostExecute tries to parse it,
				// fails as XML, and shows that text through showDialog2.
				if (envelope.bodyIn instanceof SoapFault)
				{
					SoapFault sf = (SoapFault) envelope.bodyIn;
					message = sf.getMessage();
				}
				else
				{
					// The reply carries the data set as one string property named RaseedResult,
					// which XmlParser later reads as XML.
					SoapObject returncode = (SoapObject) result;
					message = returncode.getPropertyAsString("RaseedResult").toString();
				}
			} catch (Exception ex)
			{
				Log.e("Exception", String.valueOf(ex.getMessage()));
				message = null;
			}

			return null;
		}

		/**
		 * Chooses the outcome: null message gives "Network Problem.", parsed records go to
		 * showSummary, no records give a "No Data Found" dialog, and a parse or read failure shows
		 * the raw message.
		 */
		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			if (message != null)
			{
				InputStream stream = null;
				try {
						// UTF-8 encoding is supported by every Java runtime, so the
						// UnsupportedEncodingException branch, which neither shows a dialog nor
						// dismisses the progress dialog, is never reached in practice.
						stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
						XmlParser parser = new XmlParser();
						parser.parse(stream);

					    // The record count comes only from m_number, so Tables without an m_number
					    // field add no rows.
					    if (m_number.size() != 0)
						{
							showSummary();
						}
						else
						{
							showDialog2("No Data Found For "+gCode);
						}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					// Records parsed before the error stay in the lists, but no rows are built,
					// because the dialog's Ok closes the activity.
					showDialog2(message);
				} catch (IOException e) {
					e.printStackTrace();
					showDialog2(message);
				}

			} else
				showDialog2("Network Problem.");

		}

	}

}
