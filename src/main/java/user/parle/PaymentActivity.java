/*
 * Shows a grower's payment history for one season as a table. onCreate reads the village code,
 * grower code and year from the launching intent, shows a progress dialog and starts a background
 * SOAP call. The reply text is an XML data set, which the inner pull parser spreads into parallel
 * per-column lists with one entry per row. If any rows came back, a delayed UI task turns each
 * index into a table row, adds up three money totals along the way and then appends a totals row.
 * If no rows came back, or anything fails, a modal message is shown and closing it finishes the
 * activity.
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

public class PaymentActivity extends AppCompatActivity
{
	
	/**
	 * Shown from onCreate until showSummary's delayed task or showDialog2 dismisses it.
	 */
	private ProgressDialog myPd_ring = null;
	
	/**
	 * Formats the summary totals with grouping separators and exactly two decimal digits; a total
	 * of 0 prints as "0.00".
	 */
	private DecimalFormat format = new DecimalFormat("###,###,#0.00");
	
	/**
	 * Web method name; doInBackground also appends "Result" to it to read the reply property,
	 * giving "PaymentResult".
	 */
	private static final String method="Payment";
	private static final String NAMESPACE= "http://tempuri.org/";
	private static final String URL = "https://android.sugarmill.example/sugarusers.asmx";
	/**
	 * SOAPAction header value; equals NAMESPACE followed by the method name.
	 */
	private static final String SOAP_ACTION = "http://tempuri.org/Payment";
	
	/**
	 * Written on the background thread and read in onPostExecute: the reply XML text, a SOAP
	 * fault's message, or null when the call threw.
	 */
	private String message;
	/**
	 * Request inputs taken from the intent bundle; gCode is also shown in the header and in the
	 * no-data message.
	 */
	private String vcode;
	private String gCode;
	private String year;
	
	private TableLayout table;
	
	private WSTask wsTask;
	
	/**
	 * Parallel columns filled by XmlParser, one entry per "Table" record. mNumber's size is the
	 * row count, and readEntry pads the other parsed columns up to it, so addRow can index them
	 * all by the same row number.
	 */
	private ArrayList<String> mDate;
	private ArrayList<String> mNumber;
	private ArrayList<String> m_date;
	private ArrayList<String> m_amount;
	private ArrayList<String> m_loan;
	private ArrayList<String> totalAmount;
	private ArrayList<String> mpay_date;
	private ArrayList<String> mAccount;
	private ArrayList<String> netWeight;
	/**
	 * Running sums that start at zero, grow with each addRow call and are printed by
	 * addSummaryRow, so the summary row has to be built after every data row.
	 */
	private double m_amt;
	private double loanAmt;
	private double totalAmt;
	private ArrayList<String> variety;
	private ArrayList<String> bName;
	private ArrayList<String> payStatus;
	private TableRow.LayoutParams lp;
	private ViewGroup.LayoutParams lpRow;
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		
		myPd_ring = new ProgressDialog(new ContextThemeWrapper(PaymentActivity.this, android.R.style.Theme_DeviceDefault_Dialog));
		myPd_ring.setTitle("Please wait");
		myPd_ring.setMessage("Loading Data...");
		myPd_ring.setIcon(R.drawable.logodlg);
		// Cancelable, so the user can dismiss the spinner with back while the request keeps
		// running.
		myPd_ring.setCancelable(true);
		myPd_ring.setInverseBackgroundForced(true);
		myPd_ring.show();
		// The launching intent must carry a Bundle extra named "bundle" holding "year", "vill" and
		// "grower"; getBundleExtra returns null when it is missing, and these calls then throw.
		year = getIntent().getBundleExtra("bundle").getString("year");
		
		vcode = getIntent().getBundleExtra("bundle").getString("vill");
		gCode = getIntent().getBundleExtra("bundle").getString("grower");
		
		TextView tvSname= (TextView) findViewById(R.id.tv_gcode);
		TextView tvScode= (TextView) findViewById(R.id.tv_vcode);
		// Header labels pair each code with a name from MainActivity's static fields, written as
		// code/name.
		tvSname.setText(gCode+"/"+MainActivity.gName);
		tvScode.setText(vcode+"/"+MainActivity.vName);
		
		table= (TableLayout) findViewById(R.id.table);
		// The lists must exist before the task starts, because the parser appends to them in
		// onPostExecute.
		mNumber = new ArrayList<>();
		mDate = new ArrayList<>();
		m_date = new ArrayList<>();
		netWeight = new ArrayList<>();
		m_amount = new ArrayList<>();
		m_loan = new ArrayList<>();
		totalAmount = new ArrayList<>();
		mpay_date = new ArrayList<>();
		mAccount = new ArrayList<>();
		payStatus = new ArrayList<>();
		variety = new ArrayList<>();
		bName = new ArrayList<>();
		
		wsTask= new WSTask();
		// Runs the network call off the UI thread; everything after it happens in onPostExecute.
		wsTask.execute();
	}
	/**
	 * Calls the Payment web method in doInBackground, then in onPostExecute, on the UI thread,
	 * parses the reply and chooses between building the table and showing a message dialog.
	 */
	private  class WSTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... avoid)
		{
			try
			{
				SoapObject request = new SoapObject(NAMESPACE,method);
				request.addProperty("villcode",vcode);
				request.addProperty("growcode",gCode);
				request.addProperty("year",year);
				// SOAP 1.1 envelope in .NET style with implicit types, so the three parameters are
				// sent without xsi:type attributes.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet=true;
				envelope.setOutputSoapObject(request);
				envelope.implicitTypes=true;
				// Timeout is 200000 ms, that is 200 seconds; debug keeps the raw request and
				// response text on the transport.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,200000);
				androidHttpTransport.debug = true;
				androidHttpTransport.call(SOAP_ACTION, envelope);

				// A fault's message is stored in message, so it reaches onPostExecute the same way
				// a normal reply does.
				if (envelope.bodyIn instanceof org.ksoap2.SoapFault)
				{
					SoapFault sf=(SoapFault)envelope.bodyIn;
					message=sf.getMessage();
				}
				else
				{
					SoapObject response = (SoapObject)envelope.bodyIn;
					// The PaymentResult property is a string of XML text that is parsed later on
					// the UI thread.
					message= response.getPropertyAsString(method+"Result").toString();
				}

			}
			catch (Exception e)
			{
				Log.e("Exception", String.valueOf(e.getMessage()));
				// Any failure in the call or the casts leaves message null, and onPostExecute
				// reports that as "Network Problem.".
				message = null;
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(message!=null)
			{
				try
				{
					// Parsing runs here on the UI thread and fills the shared lists before the row
					// check.
					InputStream stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
					XmlParser parser = new XmlParser();
					parser.parse(stream);
					// mNumber stays empty when the XML has no Table records, or none of them has
					// an m_number element.
					if(mNumber.size()!=0)
					{
						showSummary();
					}
					else
					{
						showDialog2("No Data Found For "+gCode);
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				catch (XmlPullParserException e)
				{
					e.printStackTrace();
					// A reply that does not parse as the expected XML is shown to the user as the
					// raw text.
					showDialog2(message);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					showDialog2(message);
				}
			}
			else
			{
				showDialog2("Network Problem.");
			}
		}
	}
	/**
	 * Reads a NewDataSet document whose Table children each hold one row. readText leaves the
	 * parser on each element's end tag, which is what lets the loops step from one sibling to the
	 * next.
	 */
	public class XmlParser
	{
		/**
		 * A null namespace makes require() check tag names only.
		 */
		private final String ns = null; // namespace is null

		public void parse(InputStream in) throws XmlPullParserException,IOException
		{
			try
			{
				XmlPullParser parser = Xml.newPullParser();
				// With namespace processing off, names are compared exactly as written, including
				// any prefix.
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				// A null encoding lets the parser work out the encoding from the stream itself.
				parser.setInput(in, null);
				// nextTag skips leading whitespace and stops on the root start tag, which readFeed
				// requires to be NewDataSet.
				parser.nextTag();
				readFeed(parser);
			}
			finally
			{
				// The stream is closed even when parsing throws.
				in.close();
			}
		}
		private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException
		{

			// Any other root element throws XmlPullParserException, and onPostExecute then shows
			// the raw reply in a dialog.
			parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
			// Stops at the root's end tag; only start tags are examined, and text or whitespace
			// events are passed over.
			while (parser.next() != XmlPullParser.END_TAG)
			{
				if (parser.getEventType() != XmlPullParser.START_TAG)
				{
					continue;
				}
				String name = parser.getName();
				// Starts by looking for the entry tag
				if (name.equals("Table"))
				{
					readEntry(parser);
				}
			}
		}

		// Parses one "Table" entry and appends each known column to its list; unknown tags are skipped.
		private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException
		{

			parser.require(XmlPullParser.START_TAG, ns, "Table");
			// Each child is read through readText, which stops on that child's end tag, so the
			// next call to next() moves to the following sibling and the loop ends at Table's end
			// tag.
			while (parser.next() != XmlPullParser.END_TAG)
			{
				if (parser.getEventType() != XmlPullParser.START_TAG)
				{
					continue;
				}
				String name = parser.getName();
				if (name.equals("m_number"))
				{
					parser.require(XmlPullParser.START_TAG, ns, "m_number");
					mNumber.add(readText(parser));
				}
				else if (name.equals("m_dt"))
				{
					parser.require(XmlPullParser.START_TAG, ns, "m_dt");
					mDate.add(readText(parser));
				}
				else if (name.equals("NetWeight"))
				{
					parser.require(XmlPullParser.START_TAG, ns, "NetWeight");
					netWeight.add(readText(parser));
				}
				else if (name.equals("m_amount"))
				{
					parser.require(XmlPullParser.START_TAG, ns, "m_amount");
					m_amount.add(readText(parser));
				}
				else if (name.equals("Dedn"))
				{
					// Dedn values go into m_loan and are later summed as loanAmt.
					parser.require(XmlPullParser.START_TAG, ns, "Dedn");
					m_loan.add(readText(parser));//Dedn
				}
				else if (name.equals("m_payamt"))
				{
					// m_payamt values fill totalAmount, which is summed into totalAmt.
					parser.require(XmlPullParser.START_TAG, ns, "m_payamt");
					totalAmount.add(readText(parser));
				}
				else if (name.equals("m_advdtt"))
				{
					parser.require(XmlPullParser.START_TAG, ns, "m_advdtt");
					mpay_date.add(readText(parser));
				}
				else if (name.equals("m_accnt"))
				{
					parser.require(XmlPullParser.START_TAG, ns, "m_accnt");
					mAccount.add(readText(parser));
				}
				else if (name.equals("BankName"))
				{
					parser.require(XmlPullParser.START_TAG, ns,"BankName");
					bName.add(readText(parser));
				}
				else if (name.equals("Variety"))
				{
					parser.require(XmlPullParser.START_TAG, ns, "Variety");
					variety.add(readText(parser));
				}
				else
				{
					// Other columns are still consumed so the loop stays on sibling elements;
					// their text is discarded.
					parser.require(XmlPullParser.START_TAG, ns, name);
					readText(parser);
				}
			}
			// A data set leaves out a row's empty columns; an empty cell keeps the lists in step.
			for (ArrayList<String> column : Arrays.asList(mDate, netWeight, m_amount, m_loan, totalAmount, mpay_date, mAccount, bName, variety)) {
				// For example, if the second Table has m_number but no Dedn, m_loan holds one
				// entry against mNumber's two, so "" is appended, and addRow later reads that as a
				// deduction of 0.
				while (column.size() < mNumber.size()) {
					column.add("");
				}
			}
		}
		// Extracts the text value of the current tag.
		private String readText(XmlPullParser parser) throws IOException,XmlPullParserException
		{
			String result = "";
			// An empty element such as <Dedn/> returns END_TAG here, so the result stays "" and
			// the parser is already on the end tag; otherwise nextTag moves past the text to the
			// end tag.
			if (parser.next() == XmlPullParser.TEXT)
			{
				result = parser.getText();
				parser.nextTag();
			}
			return result;
		}
	}

	/**
	 * Builds the table one second later on the calling thread's looper, which is the UI thread
	 * when called from onPostExecute. Rows are added in index order and the summary row comes
	 * last, because it reads the totals that addRow accumulates.
	 */
	private void showSummary()
	{
		new Handler().postDelayed(new Runnable()
		{

			public void run()
			{
				Bundle bundle = getIntent().getBundleExtra("bundle");
				int size=mNumber.size();
				if(mNumber.size()>0)
				{
					for (int i = 0; i < (size); i++)
					{
						addRow(i);
						// Requests a garbage collection at rows 0, 50, 100 and so on while many
						// views are being created.
						if(i % 50 == 0) System.gc();
					}
					addSummaryRow(0);
				}
				// These lists are released once the table is built, so showSummary must not run
				// again on this activity.
				mNumber = null;
				mDate = null;
				m_date = null;
				netWeight = null;
				m_amount = null;
				m_loan = null;
				totalAmount = null;
				// The progress dialog closes only after every row, including the summary row, has
				// been added.
				myPd_ring.dismiss();
			}
		}, 1000);
	}
	/**
	 * Appends the data row for index: ten cells in a fixed column order, striped by index parity,
	 * while adding this row's amount, deduction and pay amount to the running totals.
	 */
	private void addRow(int index)
	{
		int textSize=18;
		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
		// One-pixel margins around each cell let the row's black background show through as grid
		// lines.
		lp.setMargins(1, 1, 1, 1);

		MyTableRow tr = new MyTableRow(PaymentActivity.this);
		tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		TextView tvNetWeight = new TextView(PaymentActivity.this);
		TextView tvAmount = new TextView(PaymentActivity.this);
		TextView tvIndent = new TextView(PaymentActivity.this);
		TextView tvDate= new TextView(PaymentActivity.this);
		TextView tvLOan = new TextView(PaymentActivity.this);
		TextView tvTotalAmount = new TextView(PaymentActivity.this);
		TextView tvPayDt = new TextView(PaymentActivity.this);
		TextView tvBName = new TextView(PaymentActivity.this);
		TextView tvAccount = new TextView(PaymentActivity.this);
		TextView tvVariety= new TextView(PaymentActivity.this);

		tvNetWeight.setTextSize(textSize);
		tvAmount.setTextSize(textSize);
		tvIndent.setTextSize(textSize);
		tvDate.setTextSize(textSize);
		tvLOan.setTextSize(textSize);
		tvTotalAmount.setTextSize(textSize);
		tvPayDt.setTextSize(textSize);
		tvBName.setTextSize(textSize);
		tvAccount.setTextSize(textSize);
		tvVariety.setTextSize(textSize);

		tvNetWeight.setPadding(5, 1, 5, 1);
		tvAmount.setPadding(5, 1, 5, 1);
		tvIndent.setPadding(5, 1, 5, 1);
		tvDate.setPadding(5, 1, 5, 1);
		tvLOan.setPadding(5, 1, 5, 1);
		tvTotalAmount.setPadding(5, 1, 5, 1);
		tvPayDt.setPadding(5, 1, 5, 1);
		tvBName.setPadding(5, 1, 5, 1);
		tvAccount.setPadding(5, 1, 5, 1);
		tvVariety.setPadding(5, 1, 5, 1);

		tvNetWeight.setGravity(Gravity.LEFT);
		tvAmount.setGravity(Gravity.LEFT);
		tvIndent.setGravity(Gravity.LEFT);
		tvDate.setGravity(Gravity.LEFT);
		tvLOan.setGravity(Gravity.LEFT);
		tvTotalAmount.setGravity(Gravity.LEFT);
		tvPayDt.setGravity(Gravity.LEFT);
		tvBName.setGravity(Gravity.LEFT);
		tvAccount.setGravity(Gravity.LEFT);
		tvVariety.setGravity(Gravity.LEFT);

		// Even indexes get the gradient drawable and odd ones plain white, so index 0 is gradient
		// and index 1 is white.
		if (index % 2 == 0)
		{
			tvNetWeight.setBackgroundResource(R.drawable.gradient);
			tvAmount.setBackgroundResource(R.drawable.gradient);
			tvIndent.setBackgroundResource(R.drawable.gradient);
			tvDate.setBackgroundResource(R.drawable.gradient);
			tvLOan.setBackgroundResource(R.drawable.gradient);
			tvTotalAmount.setBackgroundResource(R.drawable.gradient);
			tvPayDt.setBackgroundResource(R.drawable.gradient);
			tvBName.setBackgroundResource(R.drawable.gradient);
			tvAccount.setBackgroundResource(R.drawable.gradient);
			tvVariety.setBackgroundResource(R.drawable.gradient);
		}
		else
		{
			tvNetWeight.setBackgroundColor(Color.WHITE);
			tvAmount.setBackgroundColor(Color.WHITE);
			tvIndent.setBackgroundColor(Color.WHITE);
			tvDate.setBackgroundColor(Color.WHITE);
			tvLOan.setBackgroundColor(Color.WHITE);
			tvTotalAmount.setBackgroundColor(Color.WHITE);
			tvPayDt.setBackgroundColor(Color.WHITE);
			tvBName.setBackgroundColor(Color.WHITE);
			tvAccount.setBackgroundColor(Color.WHITE);
			tvVariety.setBackgroundColor(Color.WHITE);
		}
		try
		{
			// Each lookup falls back to an empty cell if get throws.
			tvIndent.setText(mNumber.get(index));
		}
		catch (Exception e)
		{
			tvIndent.setText("");
		}
		try
		{
			tvDate.setText(mDate.get(index));
		}
		catch (Exception e)
		{
			tvDate.setText("");
		}
		try
		{
			tvNetWeight.setText(netWeight.get(index));
		}
		catch (Exception e)
		{
			tvNetWeight.setText("");
		}
		try
		{
			tvAmount.setText(m_amount.get(index));
		}
		catch (Exception e)
		{
			tvAmount.setText("");
		}
		try
		{
			tvLOan.setText(m_loan.get(index));
		}
		catch (Exception e)
		{
			tvLOan.setText("");
		}
		try
		{
			tvTotalAmount.setText(totalAmount.get(index));
		}
		catch (Exception e)
		{
			tvTotalAmount.setText("");
		}
		try
		{
			tvPayDt.setText(mpay_date.get(index));
		}
		catch (Exception e)
		{
			tvPayDt.setText("");
		}
		try
		{
			tvBName.setText(bName.get(index));
		}
		catch (Exception e)
		{
			tvBName.setText("");
		}
		try
		{
			tvAccount.setText(mAccount.get(index));
		}
		catch (Exception e)
		{
			tvAccount.setText("");
		}
		try
		{
			tvVariety.setText(variety.get(index));
		}
		catch (Exception e)
		{
			tvVariety.setText("");
		}

		// These lookups have no fallback: each list needs an entry at index, and a non-empty value
		// must parse as a double or Double.parseDouble throws. For example, m_payamt "1500.00"
		// with Dedn "" adds 1500.0 to totalAmt and 0 to loanAmt.
		double tamt = totalAmount.get(index).isEmpty() ? 0 : Double.parseDouble(totalAmount.get(index));
		double loan = m_loan.get(index).isEmpty() ? 0 : Double.parseDouble(m_loan.get(index));

		m_amt = m_amt + (m_amount.get(index).isEmpty() ? 0 : Double.parseDouble(m_amount.get(index)));
		totalAmt = totalAmt + tamt;
		loanAmt = loanAmt + loan;
		
		// Every cell gets the same height, one text line plus 20 pixels, so the row stays even.
		int height_in_pixels = tvNetWeight.getLineHeight()+20;
		tvNetWeight.setHeight(height_in_pixels);
		tvAmount.setHeight(height_in_pixels);
		tvIndent.setHeight(height_in_pixels);
		tvDate.setHeight(height_in_pixels);
		tvLOan.setHeight(height_in_pixels);
		tvTotalAmount.setHeight(height_in_pixels);
		tvPayDt.setHeight(height_in_pixels);
		tvBName.setHeight(height_in_pixels);
		tvAccount.setHeight(height_in_pixels);
		tvVariety.setHeight(height_in_pixels);

		// Column order is number, date, net weight, variety, amount, deduction, pay amount, pay
		// date, bank, account; addSummaryRow uses the same order so the totals line up under their
		// columns.
		tr.addView(tvIndent, lp);
		tr.addView(tvDate, lp);
		tr.addView(tvNetWeight, lp);
		tr.addView(tvVariety, lp);
		tr.addView(tvAmount, lp);
		tr.addView(tvLOan, lp);
		tr.addView(tvTotalAmount, lp);
		tr.addView(tvPayDt, lp);
		tr.addView(tvBName, lp);
		tr.addView(tvAccount, lp);
		
		tr.setBackgroundColor(Color.BLACK);
		table.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Appends the orange totals row in addRow's column order, labelled Total, showing the three
	 * running totals through format and leaving the remaining columns blank. It must follow every
	 * addRow call.
	 */
	private void addSummaryRow(int index)
	{
		int textSize=18;
		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
		lp.setMargins(1, 1, 1, 1);

		MyTableRow tr = new MyTableRow(PaymentActivity.this);
		tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		TextView tvNetWeight = new TextView(PaymentActivity.this);
		TextView tvAmount = new TextView(PaymentActivity.this);
		TextView tvIndent = new TextView(PaymentActivity.this);
		TextView tvDate= new TextView(PaymentActivity.this);
		TextView tvLOan = new TextView(PaymentActivity.this);
		TextView tvTotalAmount = new TextView(PaymentActivity.this);
		TextView tvPayDt = new TextView(PaymentActivity.this);
		TextView tvBName = new TextView(PaymentActivity.this);
		TextView tvAccount = new TextView(PaymentActivity.this);
		TextView tvVariety= new TextView(PaymentActivity.this);

		tvNetWeight.setTextSize(textSize);
		tvAmount.setTextSize(textSize);
		tvIndent.setTextSize(textSize);
		tvDate.setTextSize(textSize);
		tvLOan.setTextSize(textSize);
		tvTotalAmount.setTextSize(textSize);
		tvPayDt.setTextSize(textSize);
		tvBName.setTextSize(textSize);
		tvAccount.setTextSize(textSize);
		tvVariety.setTextSize(textSize);

		tvNetWeight.setPadding(5, 1, 5, 1);
		tvAmount.setPadding(5, 1, 5, 1);
		tvIndent.setPadding(5, 1, 5, 1);
		tvDate.setPadding(5, 1, 5, 1);
		tvLOan.setPadding(5, 1, 5, 1);
		tvTotalAmount.setPadding(5, 1, 5, 1);
		tvPayDt.setPadding(5, 1, 5, 1);
		tvBName.setPadding(5, 1, 5, 1);
		tvAccount.setPadding(5, 1, 5, 1);
		tvVariety.setPadding(5, 1, 5, 1);

		tvNetWeight.setGravity(Gravity.LEFT);
		tvAmount.setGravity(Gravity.LEFT);
		tvIndent.setGravity(Gravity.LEFT);
		tvDate.setGravity(Gravity.LEFT);
		tvLOan.setGravity(Gravity.LEFT);
		tvTotalAmount.setGravity(Gravity.LEFT);
		tvPayDt.setGravity(Gravity.LEFT);
		tvBName.setGravity(Gravity.LEFT);
		tvAccount.setGravity(Gravity.LEFT);
		tvVariety.setGravity(Gravity.LEFT);

		tvNetWeight.setBackgroundColor(getResources().getColor(R.color.orange));
		tvAmount.setBackgroundColor(getResources().getColor(R.color.orange));
		tvIndent.setBackgroundColor(getResources().getColor(R.color.orange));
		tvDate.setBackgroundColor(getResources().getColor(R.color.orange));
		tvLOan.setBackgroundColor(getResources().getColor(R.color.orange));
		tvTotalAmount.setBackgroundColor(getResources().getColor(R.color.orange));
		tvPayDt.setBackgroundColor(getResources().getColor(R.color.orange));
		tvBName.setBackgroundColor(getResources().getColor(R.color.orange));
		tvAccount.setBackgroundColor(getResources().getColor(R.color.orange));
		tvVariety.setBackgroundColor(getResources().getColor(R.color.orange));

		tvIndent.setText("Total");
		tvDate.setText("-------------------------->");
		tvNetWeight.setText("");

		try
		{
			tvAmount.setText(String.valueOf(format.format(m_amt)));
		}
		catch (Exception e)
		{
			tvAmount.setText("");
		}
		try
		{
			tvLOan.setText(String.valueOf(format.format(loanAmt)));
		}
		catch (Exception e)
		{
			tvLOan.setText("");
		}
		try
		{
			tvTotalAmount.setText(String.valueOf(format.format(totalAmt)));
		}
		catch (Exception e)
		{
			tvTotalAmount.setText("");
		}
		tvPayDt.setText("");
		tvBName.setText("");
		tvAccount.setText("");
		tvVariety.setText("");
		
		int height_in_pixels = tvNetWeight.getLineHeight()+20;
		tvNetWeight.setHeight(height_in_pixels);
		tvAmount.setHeight(height_in_pixels);
		tvIndent.setHeight(height_in_pixels);
		tvDate.setHeight(height_in_pixels);
		tvLOan.setHeight(height_in_pixels);
		tvTotalAmount.setHeight(height_in_pixels);
		tvPayDt.setHeight(height_in_pixels);
		tvBName.setHeight(height_in_pixels);
		tvAccount.setHeight(height_in_pixels);
		tvVariety.setHeight(height_in_pixels);

		tr.addView(tvIndent, lp);
		tr.addView(tvDate, lp);
		tr.addView(tvNetWeight, lp);
		tr.addView(tvVariety, lp);
		tr.addView(tvAmount, lp);
		tr.addView(tvLOan, lp);
		tr.addView(tvTotalAmount, lp);
		tr.addView(tvPayDt, lp);
		tr.addView(tvBName, lp);
		tr.addView(tvAccount, lp);
		
		tr.setBackgroundColor(Color.BLACK);
		table.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	/**
	 * TableRow that can carry a grower id string through setGrower_id and getGrower_id; the rows
	 * built in this class never set it.
	 */
	class MyTableRow extends TableRow
	{
		public MyTableRow(Context context)
		{
			super(context);
		}

		String grower_id;
		public void setGrower_id(String id)
		{
			this.grower_id=id;
		}
		public String getGrower_id()
		{
			return this.grower_id;
		}

	}
	/**
	 * Stops the progress dialog and shows a non-cancelable message. Its Ok button is the only way
	 * to close it and finishes the activity, so each path that calls this ends the screen.
	 */
	public void showDialog2(String msg)
	{
		myPd_ring.dismiss();
		AlertDialog.Builder builder= new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.show();
	}
}
