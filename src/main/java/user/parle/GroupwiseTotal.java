/*
 * Fetches a society-wise loan summary for one year from a SOAP web service and shows it as a table
 * with a closing totals row. onCreate reads the year from the launching intent, shows a progress
 * dialog and starts WSTask. The task's background step stores the service's reply string in the
 * shared message field. onPostExecute then parses that XML with XmlParser, which fills five
 * parallel column lists, and calls showSummary. showSummary turns each list index into a table
 * row, summing the amounts into the running-total fields, and then adds the totals row; failures
 * go to showDialog2, which closes the activity.
 */
package user.parle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

public class GroupwiseTotal extends Activity {
	private TableLayout table;
	private String message;
	private WSTask wsTask;
	private String year;
	/**
	 * Groups thousands and always shows two decimals, so a total of 1234567.5 prints as
	 * "1,234,567.50".
	 */
	private DecimalFormat format = new DecimalFormat("###,###,##0.00");
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "https://android.mill.example/sugarusers.asmx";
	private static final String method = "getSocietyWiseSummary";

	/**
	 * Equals NAMESPACE followed by the operation name in method, and the reply is read from the
	 * property named after that operation plus "Result".
	 */
	private static final String SOAP_ACTION = "http://tempuri.org/getSocietyWiseSummary";
	private ProgressDialog myPd_ring;
	private ArrayList<String[]> list1, list2;
	/**
	 * Parallel columns: index i across all five lists is one society row. XmlParser appends to
	 * them, addRow reads them, and showSummary sets them to null once the rows are built.
	 */
	private ArrayList<String> loanCode, loanName, loanAmount, loanRecovery,
			balance;
	private TableRow.LayoutParams lp;
	private ViewGroup.LayoutParams lpRow;
	private String id;
	/**
	 * Running totals that addRow adds to for each row and addSummaryRow prints; they start at
	 * zero.
	 */
	private double loanAmt = 0.00f, loanRecoveryAmt = 0.00f,
			loanBalanceAmt = 0.00f;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_groupwise_total);

		loanCode = new ArrayList<String>();
		loanName = new ArrayList<String>();
		loanAmount = new ArrayList<String>();
		loanRecovery = new ArrayList<String>();
		balance = new ArrayList<String>();
		// The intent must carry a bundle extra named "bundle"; if it is absent, getBundleExtra
		// returns null and the next line throws.
		Bundle b = getIntent().getBundleExtra("bundle");

		year = b.getString("year");
		table = (TableLayout) findViewById(R.id.table);
		lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
		lp.setMargins(1, 1, 1, 1);

		lpRow = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		Runtime rt = Runtime.getRuntime();

		@SuppressWarnings("unused")
		long maxMemory = rt.maxMemory();

		myPd_ring = new ProgressDialog(new ContextThemeWrapper(
				GroupwiseTotal.this, android.R.style.Theme_DeviceDefault_Dialog));
		myPd_ring.setTitle("Please wait");
		myPd_ring.setMessage("Loading Data...");
		myPd_ring.setIcon(R.drawable.logodlg);
		// Back can dismiss the dialog, but the task keeps running and later calls dismiss again.
		myPd_ring.setCancelable(true);
		myPd_ring.setInverseBackgroundForced(true);
		myPd_ring.show();

		// The task is started only after the dialog is shown, because both the success and failure
		// paths dismiss myPd_ring.
		wsTask = new WSTask();
		wsTask.execute();

	}

	/**
	 * Posts the table build to the main thread one second later; the lists are then released, so a
	 * second call would fail on the null loanCode.
	 */
	private void showSummary() {

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Bundle b = getIntent().getBundleExtra("bundle");
				// The loop is sized by loanCode; readEntry pads the other columns to at least that
				// length, so get(i) is in range for every list.
				int size = loanCode.size();
				if (loanCode.size() > 0) {

					for (int i = 0; i < size; i++) {

						addRow(i);
						// Requests a collection on rows 0, 50, 100 and so on while many views are
						// being created.
						if (i % 50 == 0) {
							System.gc();
						}
					}
					// Must follow the loop, since the totals it prints are summed by addRow.
					addSummaryRow(loanCode.size());
				}
				loanCode = null;
				loanName = null;
				loanAmount = null;
				loanRecovery = null;
				balance = null;
				myPd_ring.dismiss();
			}
		}, 1000);

	}

	/**
	 * Builds the row for index i with cells in the order code, name, amount, recovery, balance.
	 * Even rows get the gradient background and odd rows white, so rows 0, 2, 4 are shaded.
	 * Amounts are shown as the service sent them; only the totals are formatted.
	 */
	private void addRow(int i) {
		int fontSize = 18;
		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
		lp.setMargins(1, 1, 1, 1);

		MyTableRow tr = new MyTableRow(this);
		ViewGroup.LayoutParams lpRow = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		tr.setLayoutParams(lpRow);

		TextView tvLoanRecovery = new TextView(this);
		TextView tvBalance = new TextView(this);
		TextView tvLoanCode = new TextView(this);
		TextView tvLoanName = new TextView(this);
		TextView tvLoanAmount = new TextView(this);

		tvLoanRecovery.setTextSize(fontSize);
		tvBalance.setTextSize(fontSize);
		tvLoanCode.setTextSize(fontSize);
		tvLoanName.setTextSize(fontSize);
		tvLoanAmount.setTextSize(fontSize);

		tvLoanRecovery.setGravity(Gravity.RIGHT);
		tvBalance.setGravity(Gravity.RIGHT);
		tvLoanCode.setGravity(Gravity.LEFT);
		tvLoanName.setGravity(Gravity.LEFT);
		tvLoanAmount.setGravity(Gravity.RIGHT);

		tvLoanRecovery.setPadding(5, 1, 5, 1);
		tvBalance.setPadding(5, 1, 5, 1);
		tvLoanCode.setPadding(5, 1, 5, 1);
		tvLoanName.setPadding(5, 1, 5, 1);
		tvLoanAmount.setPadding(5, 1, 5, 1);

		if (i % 2 == 0) {
			tvLoanRecovery.setBackgroundResource(R.drawable.gradient);
			tvBalance.setBackgroundResource(R.drawable.gradient);
			tvLoanCode.setBackgroundResource(R.drawable.gradient);
			tvLoanName.setBackgroundResource(R.drawable.gradient);
			tvLoanAmount.setBackgroundResource(R.drawable.gradient);

		} else {
			tvLoanRecovery.setBackgroundColor(Color.WHITE);
			tvBalance.setBackgroundColor(Color.WHITE);
			tvLoanCode.setBackgroundColor(Color.WHITE);
			tvLoanName.setBackgroundColor(Color.WHITE);
			tvLoanAmount.setBackgroundColor(Color.WHITE);
		}

		tvLoanCode.setText(loanCode.get(i));
		tvLoanName.setText(loanName.get(i));
		tvLoanAmount.setText(loanAmount.get(i));
		tvLoanRecovery.setText(loanRecovery.get(i));
		tvBalance.setText(balance.get(i));

		// An empty cell, including one padded by readEntry, counts as 0. Any other non-numeric
		// text makes Double.parseDouble throw NumberFormatException. For example, amounts "1000"
		// and "" add 1000 and 0 to loanAmt.
		double la = loanAmount.get(i).isEmpty() ? 0 : Double.parseDouble(loanAmount.get(i));
		double lra = loanRecovery.get(i).isEmpty() ? 0 : Double.parseDouble(loanRecovery.get(i));
		double lba = balance.get(i).isEmpty() ? 0 : Double.parseDouble(balance.get(i));

		loanAmt = loanAmt + la;
		loanRecoveryAmt = loanRecoveryAmt + lra;
		loanBalanceAmt = loanBalanceAmt + lba;

		// Every cell gets the same height, one text line plus 20 pixels, so the five cells line
		// up.
		int height_in_pixels = tvLoanRecovery.getLineHeight() + 20;

		tvLoanRecovery.setHeight(height_in_pixels);
		tvBalance.setHeight(height_in_pixels);
		tvLoanCode.setHeight(height_in_pixels);
		tvLoanName.setHeight(height_in_pixels);
		tvLoanAmount.setHeight(height_in_pixels);

		tr.addView(tvLoanCode, lp);
		tr.addView(tvLoanName, lp);
		tr.addView(tvLoanAmount, lp);
		tr.addView(tvLoanRecovery, lp);
		tr.addView(tvBalance, lp);

		// The 1-pixel margins in lp leave gaps between cells, and the row's black background shows
		// through them as grid lines.
		tr.setBackgroundColor(Color.BLACK);
		table.addView(tr, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT));

	}

	/**
	 * Builds the totals row from the sums gathered by addRow, in larger type on an orange
	 * background. Its five added cells match the data columns: a label, an arrow filler, then loan
	 * amount, recovery and balance, each formatted, for example 1500.5 as "1,500.50".
	 */
	private void addSummaryRow(int i) {

		int fontSize = 22;
		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
		lp.setMargins(1, 1, 1, 1);

		MyTableRow tr = new MyTableRow(this);
		ViewGroup.LayoutParams lpRow = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		tr.setLayoutParams(lpRow);

		TextView tvLoanRecovery = new TextView(this);
		TextView tvBalance = new TextView(this);
		TextView tvLoanCode = new TextView(this);
		TextView tvLoanName = new TextView(this);
		TextView tvLoanAmount = new TextView(this);
		TextView tvSP_Code = new TextView(this);
		TextView tvSP_Name = new TextView(this);

		// Ten pixels of left padding, against five in data rows, offset the totals text slightly.
		tvLoanRecovery.setPadding(10, 1, 5, 1);
		tvBalance.setPadding(10, 1, 5, 1);
		tvLoanCode.setPadding(10, 1, 5, 1);
		tvLoanName.setPadding(10, 1, 5, 1);
		tvLoanAmount.setPadding(10, 1, 5, 1);

		tvLoanRecovery.setTextSize(fontSize);
		tvBalance.setTextSize(fontSize);
		tvLoanCode.setTextSize(fontSize);
		tvLoanName.setTextSize(fontSize);
		tvLoanAmount.setTextSize(fontSize);
		tvSP_Code.setTextSize(fontSize);
		tvSP_Name.setTextSize(fontSize);

		tvLoanRecovery.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvBalance.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvLoanCode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvLoanName.setGravity(Gravity.CENTER);
		tvLoanAmount.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvSP_Code.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tvSP_Name.setGravity(Gravity.CENTER);

		tvLoanRecovery.setBackgroundColor(getResources().getColor(
				R.color.orange));
		tvBalance.setBackgroundColor(getResources().getColor(R.color.orange));
		tvLoanCode.setBackgroundColor(getResources().getColor(R.color.orange));
		tvLoanName.setBackgroundColor(getResources().getColor(R.color.orange));
		tvLoanAmount.setBackgroundColor(getResources().getColor(R.color.orange));
		tvSP_Code.setBackgroundColor(getResources().getColor(R.color.orange));
		tvSP_Name.setBackgroundColor(getResources().getColor(R.color.orange));

		tvLoanCode.setText(" Factory Total");
		tvLoanName.setText("------------->");
		tvLoanAmount.setText(String.valueOf(format.format(loanAmt)));
		tvLoanRecovery.setText(String.valueOf(format.format(loanRecoveryAmt)));
		tvBalance.setText(String.valueOf(format.format(loanBalanceAmt)));

		// Thirty extra pixels make the totals row taller than the data rows, which add 20.
		int height_in_pixels = tvLoanRecovery.getLineHeight() + 30;

		tvLoanRecovery.setHeight(height_in_pixels);
		tvBalance.setHeight(height_in_pixels);
		tvLoanCode.setHeight(height_in_pixels);
		tvLoanName.setHeight(height_in_pixels);
		tvLoanAmount.setHeight(height_in_pixels);
		tvSP_Code.setHeight(height_in_pixels);
		tvSP_Name.setHeight(height_in_pixels);

		tr.addView(tvLoanCode, lp);
		tr.addView(tvLoanName, lp);
		tr.addView(tvLoanAmount, lp);
		tr.addView(tvLoanRecovery, lp);
		tr.addView(tvBalance, lp);
		tr.setBackgroundColor(Color.BLACK);
		table.addView(tr, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT));

	}

	/**
	 * Closes the progress dialog and shows a non-cancelable alert whose Ok button finishes the
	 * activity, so every error message ends the screen. When parsing fails, msg is the service's
	 * raw reply.
	 */
	public void showDialog2(String msg) {
		myPd_ring.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(GroupwiseTotal.this,
						android.R.style.Theme_DeviceDefault_Dialog));
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.setTitle(this.getResources().getString(R.string.app_name));
		alert.show();
	}

	/**
	 * Table row that also holds a grower_id string through a getter and setter.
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
			return this.grower_id;
		}
	}

	public class XmlParser {

		// We don't use namespaces
		private final String ns = null;

		/**
		 * Namespace processing is off, and a null encoding lets the parser pick one from the
		 * stream. nextTag moves to the root element, and the finally block closes the stream
		 * whether or not parsing succeeds.
		 */
		public void parse(InputStream in) throws XmlPullParserException,
				IOException {
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(
						XmlPullParser.FEATURE_PROCESS_NAMESPACES,
						false);
				parser.setInput(in, null);
				parser.nextTag();
				readFeed(parser);
			} finally {
				in.close();
			}
		}

		private void readFeed(XmlPullParser parser)
				throws XmlPullParserException, IOException {

			// The root must be NewDataSet, or require throws XmlPullParserException and
			// onPostExecute shows the reply in a dialog. Each Table child is read by readEntry,
			// and the loop ends at the root's end tag.
			parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
			while (parser.next() != XmlPullParser.END_TAG) {

				if (parser.getEventType() == XmlPullParser.START_TAG) {

					String name = parser.getName();
					if (name.equals("Table")) {
						readEntry(parser);
					}

				}

			}
		}

		/**
		 * Appends the text of each known child of one Table to its column. Both readText paths
		 * leave the parser on the child's end tag, so this loop stops only at the Table's own end
		 * tag. A Table with no SocietyCode adds no code, so the padding below does not add a row
		 * for it.
		 */
		private void readEntry(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, ns, "Table");
			while (parser.next() != XmlPullParser.END_TAG) {

				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();

					if (name.equals("SocietyCode")) {

						parser.require(XmlPullParser.START_TAG, ns,
								"SocietyCode");

						loanCode.add(readText(parser));

					} else if (name.equals("SocietyName")) {

						parser.require(XmlPullParser.START_TAG, ns,
								"SocietyName");

						loanName.add(readText(parser));

					}

					else if (name.equals("LoanAmount")) {

						parser.require(XmlPullParser.START_TAG, ns,
								"LoanAmount");

						loanAmount.add(readText(parser));
					}

					else if (name.equals("LoanRecovery")) {

						parser.require(XmlPullParser.START_TAG, ns,
								"LoanRecovery");
						loanRecovery.add(readText(parser));
					}

					else if (name.equals("Balance")) {

						parser.require(XmlPullParser.START_TAG, ns, "Balance");
						balance.add(readText(parser));
					}

				}
			}
			// A data set leaves out a row's empty columns; an empty cell keeps the lists in step.
			for (ArrayList<String> column : Arrays.asList(loanName, loanAmount, loanRecovery, balance)) {
				while (column.size() < loanCode.size()) {
					column.add("");
				}
			}
		}

		/**
		 * For <Balance>250</Balance>, next reaches TEXT, so the result is "250" and nextTag stops
		 * on the closing tag. For an empty <Balance/>, next returns END_TAG at once and the result
		 * is "".
		 */
		private String readText(XmlPullParser parser) throws IOException,
				XmlPullParserException {

			String result = "";
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				parser.nextTag();
			}
			return result;
		}
	}

	// ***********************************************************************************
	// -------------------------------------------WEBSERVICE----------------------------------------------------------
	// ***********************************************************************************
	private class WSTask extends AsyncTask<Void, Void, Void> {
		String line = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Sends one "year" property in a SOAP 1.1 envelope with .NET-style encoding and a 200000
		 * ms timeout. The outcome is handed to onPostExecute only through the message field.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {

				SoapObject request = new SoapObject(NAMESPACE, method);
				request.addProperty("year", year);

				// ***********************************************************************************
				// -------------------------------------------PACKING
				// THE
				// REQUEST--------------------------------------------------------
				// ***********************************************************************************
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.implicitTypes = true;
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,
						200000);
				androidHttpTransport.debug = true;
				// ***********************************************************************************
				// -------------------------------------------MAKING
				// THE
				// REQUEST--------------------------------------------------------
				// ***********************************************************************************
				androidHttpTransport.call(SOAP_ACTION, envelope);

				// A fault's text is stored like a result and later handed to the parser in the
				// same way.
				if (envelope.bodyIn instanceof SoapFault) {

					SoapFault sf = (SoapFault) envelope.bodyIn;
					message = sf.getMessage();
				} else {
					SoapObject result = (SoapObject) envelope.bodyIn;
					message = result
							.getPropertyAsString("getSocietyWiseSummaryResult")
							.toString();
				}

			} catch (Exception e) {
				// Any failure, including a timeout or a reply of an unexpected type, leaves
				// message null, and onPostExecute turns that into the "Network Problem." dialog.
				Log.e("Exception", String.valueOf(e.getMessage()));
				message = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the parsing and the table build triggered from here can
			// touch the views.
			if (message != null) {

				try {
					// The reply is XML held as a string; it is turned back into UTF-8 bytes so the
					// pull parser can read it as a stream.
					InputStream inputStream = new ByteArrayInputStream(
							message.getBytes("UTF-8"));

					XmlParser parser = new XmlParser();
					parser.parse(inputStream);

					// Runs only if parsing did not throw, so the column lists are complete when
					// rows are built.
					showSummary();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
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
