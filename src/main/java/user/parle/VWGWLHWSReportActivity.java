/*
 * Shows a loan-head summary table for the village, grower, loan and supervisor values passed in
 * the launching intent's "bundle" extra. onCreate reads those values, hides header sections whose
 * value is empty and starts WSTask. WSTask calls a SOAP service in the background and hands the
 * returned XML string to XmlParser, which appends each record's fields to parallel column lists.
 * showSummary then turns every list index into a table row and appends a total row. addRow
 * accumulates the totals that addSummaryRow prints, so the total row must be added after all data
 * rows. The progress dialog opened in onPreExecute is closed by showSummary or showDialog2.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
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

public class VWGWLHWSReportActivity extends Activity {

	/**
	 * Filter values copied from the intent bundle; they are sent to the service as request
	 * parameters and shown in the header.
	 */
	private String year, scode, sName, vCode, vName, lCode;
	private String lName, growCode;
	private static final String SOAP_ACTION = "http://tempuri.org/getVillageWiseGrowerWiseLoanHeadWiseSummary";
	private static final String method = "getVillageWiseGrowerWiseLoanHeadWiseSummary";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "https://android.company.example/sugarusers.asmx";
	/**
	 * Parallel column lists: index i in every list belongs to the same Table record, which
	 * readEntry enforces by padding the shorter lists.
	 */
	private ArrayList<String> spCode,loanCode,loanName,loanAmount,loanRecovery,transferRecovery,balance,spName;
	private TableLayout table;
	private TableRow.LayoutParams lp;
	private ViewGroup.LayoutParams lpRow;
	/**
	 * Running totals that start at 0, are increased by each addRow call and are printed by
	 * addSummaryRow.
	 */
	private double loanAmt,loanRecoveryAmt,loanBalanceAmt,transferRecoveryAmt;
	/**
	 * DecimalFormat applies the interval after the last grouping comma, here two digits,
	 * throughout, so 1234567.5 prints as "1,23,45,67.50" with locale separators.
	 */
	private DecimalFormat format = new DecimalFormat("###,###,#0.00");
	/**
	 * Holds the service's result string or fault text, or null after an exception; written in
	 * doInBackground and read in onPostExecute.
	 */
	private String id,message;
	private ProgressDialog myPd_ring;
	private WSTask wsTask;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vwgwlhwsreport);

		// The caller must supply the "bundle" extra. vc, vName, lName and sName must be non-null
		// because equals is called on them below.
		year = getIntent().getBundleExtra("bundle").getString("year");
		scode = getIntent().getBundleExtra("bundle").getString("scode");
		sName = getIntent().getBundleExtra("bundle").getString("sname");
		vCode = getIntent().getBundleExtra("bundle").getString("vcode");

		vName = getIntent().getBundleExtra("bundle").getString("vname");
		lCode = getIntent().getBundleExtra("bundle").getString("lcode");
		lName = getIntent().getBundleExtra("bundle").getString("lname");
		// vc only decides whether the grower section is shown; the grower text itself displays
		// growCode.
		String vc = getIntent().getBundleExtra("bundle").getString("vc");
		growCode = getIntent().getBundleExtra("bundle").getString("gc");
		
		LinearLayout llV=(LinearLayout)findViewById(R.id.llVillage);
		LinearLayout llS=(LinearLayout)findViewById(R.id.llSuperwiser);
		LinearLayout llL=(LinearLayout)findViewById(R.id.llLoan);
		LinearLayout llG=(LinearLayout)findViewById(R.id.llGrower);
		
		// An empty value hides the matching header section.
		if(vc.equals("")){
			llG.setVisibility(LinearLayout.GONE);
		}
		if(vName.equals("")){
			llV.setVisibility(LinearLayout.GONE);
		}
		if(lName.equals("")){
			llL.setVisibility(LinearLayout.GONE);
		}
		if(sName.equals("")){
			llS.setVisibility(LinearLayout.GONE);
		}
		
		TextView tvSname=(TextView)findViewById(R.id.tv_sname);
		TextView tvVname=(TextView)findViewById(R.id.tv_vname);
		TextView tvLname=(TextView)findViewById(R.id.tv_lname);
		TextView tvGname=(TextView)findViewById(R.id.tv_gname);
		
		tvGname.setText(growCode);
		tvVname.setText(vName);
		tvSname.setText(sName);
		tvLname.setText(lName);
		
		// The lists must exist before the task runs because XmlParser appends to them in
		// onPostExecute.
		table = (TableLayout) findViewById(R.id.table);
		loanCode=new ArrayList<String>();

		loanName=new ArrayList<String>();
		loanAmount=new ArrayList<String>();
		loanRecovery=new ArrayList<String>();
		transferRecovery=new ArrayList<String>();
		balance=new ArrayList<String>();
		spCode=new ArrayList<String>();
		spName=new ArrayList<String>();
		wsTask = new WSTask();
		wsTask.execute();
		
	}

	/**
	 * Called on the UI thread from onPostExecute, so the Handler posts to the main looper. The
	 * rows are built there after a one-second delay while the progress dialog stays up.
	 */
	private void showSummary() {
	    new Handler().postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	    	

	    final Bundle b =  getIntent().getBundleExtra("bundle"); 
		int size = loanCode.size();
		
		// Data rows and the total row are added only when at least one record was parsed.
		if(loanCode.size() > 0) {
			for (int i = 0; i < size; i++) {
				addRow(i);

				// Requests a garbage collection at i = 0, 50, 100 and so on while many views are
				// created.
				if(i%50==0)
					System.gc();

			}
			// Runs after the loop because the totals are complete only once every row has been
			// added.
			addSummaryRow(0);
		}
		

		// Once the lists are nulled, addRow or XmlParser would throw NullPointerException, so the
		// table is built only once per activity.
		loanCode = null;
		loanName = null;
		loanAmount = null;
		loanRecovery = null;
		balance = null;
		spCode = null;
		spName = null;

	    	 // Closes the dialog shown in onPreExecute once the table is filled.
	    	 myPd_ring.dismiss();
	                	} }, 1000);
		
	}

	/**
	 * Builds one table row from the column values at index, alternates row styling and adds the
	 * row's amounts to the running totals.
	 */
	private void addRow(int index) {

		  
		int fnt_size=18;
		// These local layout params hide the fields of the same name. The 1 px margins let the
		// black row background show between cells as grid lines.
		TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp.setMargins(1, 1, 1, 1);

		MyTableRow tr = new MyTableRow(this);
		ViewGroup.LayoutParams lpRow = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		tr.setLayoutParams(lpRow);

		TextView tvLoanRecovery = new TextView(this);
		TextView tvtransferRecovery = new TextView(this);
		TextView tvBalance = new TextView(this);
		TextView tvLoanCode = new TextView(this);
		TextView tvLoanName = new TextView(this);
		TextView tvLoanAmount = new TextView(this);
		TextView tvSP_Code = new TextView(this);
		TextView tvSP_Name = new TextView(this);
		
		tvLoanRecovery.setTextSize(fnt_size);
		tvtransferRecovery.setTextSize(fnt_size);
		tvBalance.setTextSize(fnt_size);
		tvLoanCode.setTextSize(fnt_size);
		tvLoanName.setTextSize(fnt_size);
		tvLoanAmount.setTextSize(fnt_size);
		tvSP_Code.setTextSize(fnt_size);
		tvSP_Name.setTextSize(fnt_size);

		
		
		
		tvLoanRecovery.setPadding(5, 1, 5, 1);
		tvtransferRecovery.setPadding(5, 1, 5, 1);
		tvBalance.setPadding(5, 1, 5, 1);
		tvLoanCode.setPadding(5, 1, 5, 1);
		tvLoanName.setPadding(5, 1, 5, 1);
		tvLoanAmount.setPadding(5, 1, 5, 1);
		tvSP_Code.setPadding(5, 1, 5, 1);
		tvSP_Name.setPadding(5, 1, 5, 1);
		
		tvLoanRecovery.setGravity(Gravity.RIGHT);
		tvtransferRecovery.setGravity(Gravity.RIGHT);
		tvBalance.setGravity(Gravity.RIGHT);
		tvLoanCode.setGravity(Gravity.LEFT);
		tvLoanName.setGravity(Gravity.LEFT);
		tvLoanAmount.setGravity(Gravity.RIGHT);
		tvSP_Code.setGravity(Gravity.LEFT);
		tvSP_Name.setGravity(Gravity.LEFT);
		
		// Even indexes (0, 2, 4, …) get the gradient on every cell except transfer recovery, which
		// stays white. Odd rows are all white.
		if (index % 2 == 0) {
			tvLoanRecovery.setBackgroundResource(R.drawable.gradient);
			tvtransferRecovery.setBackgroundColor(Color.WHITE);
			tvBalance.setBackgroundResource(R.drawable.gradient);
			tvLoanCode.setBackgroundResource(R.drawable.gradient);
			tvLoanName.setBackgroundResource(R.drawable.gradient);
			tvLoanAmount.setBackgroundResource(R.drawable.gradient);
			tvSP_Code.setBackgroundResource(R.drawable.gradient);
			tvSP_Name.setBackgroundResource(R.drawable.gradient);
		} else {
			tvLoanRecovery.setBackgroundColor(Color.WHITE);
			tvtransferRecovery.setBackgroundColor(Color.WHITE);
			tvBalance.setBackgroundColor(Color.WHITE);
			tvLoanCode.setBackgroundColor(Color.WHITE);
			tvLoanName.setBackgroundColor(Color.WHITE);
			tvLoanAmount.setBackgroundColor(Color.WHITE);
			tvSP_Code.setBackgroundColor(Color.WHITE);
			tvSP_Name.setBackgroundColor(Color.WHITE);
			
		}
		 
		tvLoanCode.setText(loanCode.get(index));
		tvLoanName.setText(loanName.get(index));
		tvLoanAmount.setText(loanAmount.get(index));
		tvLoanRecovery.setText(loanRecovery.get(index));
		tvtransferRecovery.setText(transferRecovery.get(index));
		tvBalance.setText(balance.get(index));

		

		// An empty cell, such as one padded in by readEntry, counts as 0. Text that is not a
		// number makes parseDouble throw NumberFormatException.
		double la = loanAmount.get(index).isEmpty() ? 0 : Double.parseDouble(loanAmount.get(index));
		double lra = loanRecovery.get(index).isEmpty() ? 0 : Double.parseDouble(loanRecovery.get(index));
		double lba = balance.get(index).isEmpty() ? 0 : Double.parseDouble(balance.get(index));
		double tra = transferRecovery.get(index).isEmpty() ? 0 : Double.parseDouble(transferRecovery.get(index));

		loanAmt += la;
		loanRecoveryAmt += lra;
		loanBalanceAmt += lba;
		transferRecoveryAmt += tra;

		// The height in pixels is 20 plus the font's line height, so a 25 px line gives 45 px.
		int height_in_pixels=20;
		height_in_pixels+=tvLoanRecovery.getLineHeight();
		
		tvLoanRecovery.setHeight(height_in_pixels);
		tvBalance.setHeight(height_in_pixels);
		tvLoanCode.setHeight(height_in_pixels);
		tvLoanName.setHeight(height_in_pixels);
		tvLoanAmount.setHeight(height_in_pixels);
		tvSP_Code.setHeight(height_in_pixels);
		tvSP_Name.setHeight(height_in_pixels);
		// Column order is code, name, amount, recovery, transfer recovery, balance. addSummaryRow
		// adds its cells in the same order so the totals line up.
		tr.addView(tvLoanCode, lp);
		tr.addView(tvLoanName, lp);
		tr.addView(tvLoanAmount, lp);
		tr.addView(tvLoanRecovery, lp);
		tr.addView(tvtransferRecovery, lp);
		tr.addView(tvBalance, lp);
		
		
		
		// The black background shows through the 1 px cell margins as borders.
		tr.setBackgroundColor(Color.BLACK);
		
		table.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

	}

	
	/**
	 * Builds the orange total row with a larger font from the accumulated totals.
	 */
	private void addSummaryRow(int index) {

		int fnt_size=22;
		TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp.setMargins(1, 1, 1, 1);

		MyTableRow tr = new MyTableRow(this);
		ViewGroup.LayoutParams lpRow = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		tr.setLayoutParams(lpRow);

		TextView tvLoanRecovery = new TextView(this);
		TextView tvtransferRecovery = new TextView(this);
		TextView tvBalance = new TextView(this);
		TextView tvLoanCode = new TextView(this);
		TextView tvLoanName = new TextView(this);
		TextView tvLoanAmount = new TextView(this);
		TextView tvSP_Code = new TextView(this);
		TextView tvSP_Name = new TextView(this);
		
		tvLoanRecovery.setTextSize(fnt_size);
		tvtransferRecovery.setTextSize(fnt_size);
		tvBalance.setTextSize(fnt_size);
		tvLoanCode.setTextSize(fnt_size);
		tvLoanName.setTextSize(fnt_size);
		tvLoanAmount.setTextSize(fnt_size);
		tvSP_Code.setTextSize(fnt_size);
		tvSP_Name.setTextSize(fnt_size);

		
		tvLoanRecovery.setPadding(5, 1, 5, 1);
		tvtransferRecovery.setPadding(5, 1, 5, 1);
		tvBalance.setPadding(5, 1, 5, 1);
		tvLoanCode.setPadding(5, 1, 5, 1);
		tvLoanName.setPadding(5, 1, 5, 1);
		tvLoanAmount.setPadding(5, 1, 5, 1);
		tvSP_Code.setPadding(5, 1, 5, 1);
		tvSP_Name.setPadding(5, 1, 5, 1);
		
		tvLoanRecovery.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tvtransferRecovery.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tvBalance.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tvLoanCode.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		tvLoanName.setGravity(Gravity.CENTER);
		tvLoanAmount.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tvSP_Code.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		tvSP_Name.setGravity(Gravity.CENTER);
		
		tvLoanRecovery.setBackgroundColor(getResources().getColor(R.color.orange));
		tvtransferRecovery.setBackgroundColor(getResources().getColor(R.color.orange));
		tvBalance.setBackgroundColor(getResources().getColor(R.color.orange));
		tvLoanCode.setBackgroundColor(getResources().getColor(R.color.orange));
		tvLoanName.setBackgroundColor(getResources().getColor(R.color.orange));
		tvLoanAmount.setBackgroundColor(getResources().getColor(R.color.orange));
		tvSP_Code.setBackgroundColor(getResources().getColor(R.color.orange));
		tvSP_Name.setBackgroundColor(getResources().getColor(R.color.orange));
		
		tvLoanCode.setText("Total");
		tvLoanName.setText("------------->");
		// For example, loanAmt 1234567.5 is shown as "1,23,45,67.50" using the pattern on the
		// format field.
		tvLoanAmount.setText(String.valueOf(format.format(loanAmt)));
		tvLoanRecovery.setText(String.valueOf(format.format(loanRecoveryAmt)));
		tvtransferRecovery.setText(String.valueOf(format.format(transferRecoveryAmt)));
		tvBalance.setText(String.valueOf(format.format(loanBalanceAmt)));
		
		// The base height is 30 instead of 20 to fit the larger font.
		int height_in_pixels=30;
		height_in_pixels+=tvLoanRecovery.getLineHeight();
		
		tvLoanRecovery.setHeight(height_in_pixels);
		tvtransferRecovery.setHeight(height_in_pixels);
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
		tr.addView(tvtransferRecovery, lp);
		tr.addView(tvBalance, lp);
		
		
		
		tr.setBackgroundColor(Color.BLACK);
		table.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

	}
	
	/**
	 * Closes the progress dialog and shows a non-cancelable alert. Pressing Ok calls finish, so an
	 * empty result or an error ends this screen.
	 */
	public void showDialog2(String message) {
		myPd_ring.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(VWGWLHWSReportActivity.this,android.R.style.Theme_DeviceDefault_Dialog));
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						});
		AlertDialog alert = builder.create();

		alert.setTitle(getResources().getString(R.string.app_name));
		alert.setIcon(R.drawable.logodlg);
		alert.show();

	}

	/**
	 * Reads a NewDataSet document of Table records and appends each known child element's text to
	 * the matching column list of the activity.
	 */
	public class XmlParser {

		// We don't use namespaces
		private final String ns = null;
		/**
		 * The stream is closed in the finally block even when parsing throws. nextTag moves to the
		 * root start tag before readFeed checks it.
		 */
		public void parse(InputStream in) throws XmlPullParserException,IOException {
			
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);
				parser.setInput(in, null);
				parser.nextTag();
				readFeed(parser);
			} finally {
				in.close();
			}
		}

		private void readFeed(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			// require throws XmlPullParserException when the root is not NewDataSet. onPostExecute
			// catches it and shows the raw message. readEntry leaves the parser on each Table's
			// end tag, so the loop's next END_TAG is the root's.
			parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
			while (parser.next() != XmlPullParser.END_TAG) {
				if ((parser.getEventType() == XmlPullParser.START_TAG)&&((parser.getName()).equals("Table")))
					readEntry(parser);
			}
		}

		/**
		 * Each known child is appended to its list. Any other child is read and discarded so the
		 * parser stays on that child's end tag.
		 */
		private void readEntry(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, ns, "Table");
			
			while (parser.next() != XmlPullParser.END_TAG) {
				if(parser.getEventType() ==XmlPullParser.START_TAG){
				String name = parser.getName();
				if (name.equals("LoanCode")) {
					parser.require(XmlPullParser.START_TAG, ns, "LoanCode");
					loanCode.add(readText(parser));

				} else if (name.equals("LoanName")) {
					parser.require(XmlPullParser.START_TAG, ns, "LoanName");
					loanName.add(readText(parser));

				} else if (name.equals("LoanAmount")) {
					parser.require(XmlPullParser.START_TAG, ns, "LoanAmount");
					loanAmount.add(readText(parser));

				} else if (name.equals("LoanRecovery")) {
					parser.require(XmlPullParser.START_TAG, ns, "LoanRecovery");
					loanRecovery.add(readText(parser));

				} else if (name.equals("TransferRecovery")) {
					parser.require(XmlPullParser.START_TAG, ns, "TransferRecovery");
					transferRecovery.add(readText(parser));

				} else if (name.equals("Balance")) {
					parser.require(XmlPullParser.START_TAG, ns, "Balance");
					balance.add(readText(parser));

				} else if (name.equals("sp_code")) {
					parser.require(XmlPullParser.START_TAG, ns, "sp_code");
					spCode.add(readText(parser));

				} else if (name.equals("SP_Name")) {
					parser.require(XmlPullParser.START_TAG, ns, "SP_Name");
					spName.add(readText(parser));

					} 
				else {
					// Unknown elements are consumed by readText so the loop continues at the next
					// sibling.
					parser.require(XmlPullParser.START_TAG, ns, name);
					readText(parser);
				}
				
				} 
			}
			// A data set leaves out a row's empty columns; an empty cell keeps the lists in step.
			for (ArrayList<String> column : Arrays.asList(loanName, loanAmount, loanRecovery, transferRecovery, balance, spCode, spName)) {
				// Example: if a record has LoanCode but no Balance, loanCode holds 3 entries and
				// balance holds 2, so "" is appended. Lists are only lengthened, never cut back.
				while (column.size() < loanCode.size()) {
					column.add("");
				}
			}
		}

		// Reads the text content of the current element.
		private String readText(XmlPullParser parser) throws IOException,
				XmlPullParserException {
			// For an empty element such as <Balance/>, next() returns END_TAG directly, so "" is
			// returned and the parser already sits on the end tag. Otherwise nextTag moves past
			// the text to the end tag.
			String result = "";
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				parser.nextTag();
			}
			return result;
		}

	}

	
	/**
	 * TableRow that can carry a grower id string through its setter and getter.
	 */
	class MyTableRow extends TableRow{
		String grower_id;
		
		public MyTableRow(Context context) {
			super(context);
		}

		public void setGrower_id(String grower_id){
			this.grower_id = grower_id;
		}

		public String getGrower_id(){
			return grower_id;
		}
	}


	private class WSTask extends AsyncTask<Void, Void, Void> {

		String line = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Created on the UI thread before the background work starts. It can be cancelled with
			// back without stopping the task.
			myPd_ring = new ProgressDialog(new ContextThemeWrapper(VWGWLHWSReportActivity.this,android.R.style.Theme_DeviceDefault_Dialog));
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
				// Property names must match the service's parameter names. supCode is always sent
				// as an empty string.
				SoapObject request1 = new SoapObject(NAMESPACE, method);
				request1.addProperty("villCode", vCode);
				request1.addProperty("growerCode", growCode);
				request1.addProperty("loanCode", lCode);
				request1.addProperty("supCode", "");
				request1.addProperty("year", year);
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// ksoap2's dotNet flag shapes the request for a .NET asmx service. implicitTypes
				// leaves out xsi:type attributes on the parameters.
				envelope.dotNet = true;

				envelope.setOutputSoapObject(request1);
				envelope.implicitTypes = true;
				// The transport timeout is 200000 ms, which is 200 seconds.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,200000);
				androidHttpTransport.debug = true;
				
				androidHttpTransport.call(SOAP_ACTION, envelope);

				// Fault text is stored as the message. It is not XML, so parsing it in
				// onPostExecute fails and showDialog2 displays the fault.
				if (envelope.bodyIn instanceof SoapFault) {
					SoapFault sf = (SoapFault) envelope.bodyIn;
					message = sf.getMessage();

				} else {
					SoapObject result = (SoapObject) envelope.bodyIn;
					// The result property is named after the method plus "Result" and holds the
					// NewDataSet XML as a string.
					message = result.getPropertyAsString(method+ "Result").toString();
				}

			} catch (Exception e) {
				// String.valueOf keeps Log.e working when the exception message is null. A null
				// message then makes onPostExecute show "Network Problem."
				Log.e("Exception", String.valueOf(e.getMessage()));
				message = null;
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Parsing runs here on the UI thread, after doInBackground has returned.
			if(message != null) {
				try {
					InputStream stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
					XmlParser parser=new XmlParser();
					parser.parse(stream);
					// A well-formed response with no Table records leads to "No Data Found." and
					// then finish via showDialog2.
					if(loanCode.size() != 0)
						showSummary();
					else
						showDialog2("No Data Found.");
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					// Non-XML text, such as a service error string, is shown as it stands.
					showDialog2(message);
				} catch (IOException e) {
					e.printStackTrace();
					showDialog2(message);
				}
				
			}else {
				showDialog2("Network Problem.");
			}
			
		}

	}

}
