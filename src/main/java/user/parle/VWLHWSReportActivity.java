/*
 * Fetches a village-wise, loan-head-wise loan summary from a SOAP web service and shows it as a
 * table with a totals row at the bottom. onCreate reads codes and names from the launching
 * intent's "bundle" extra, hides header sections whose name is empty, shows a progress dialog and
 * starts WSTask. The task calls the service off the UI thread, and its onPostExecute passes the
 * returned XML string to XmlParser, which fills seven parallel lists of strings. If any loan code
 * was read, showSummary adds one row per index and then the totals row. Otherwise, or on a
 * failure, showDialog2 shows a message and closes the screen. addRow accumulates the totals that
 * addSummaryRow prints, so every data row must be added before the totals row.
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
import android.view.View;
import android.view.ViewGroup;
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

public class VWLHWSReportActivity extends Activity {

	/**
	 * The codes are sent to the service as its parameters. The names are only shown in the header,
	 * and an empty name hides its section.
	 */
	private String sName,scode,vName,vCode,lName,lCode;
	private TableLayout table;
	private ViewGroup.LayoutParams lpRow;
	private TableRow.LayoutParams lp;
	private ProgressDialog myPd_ring;
	/**
	 * Running totals. addRow adds each row's parsed values to them and addSummaryRow formats them.
	 * As fields, all three start at zero.
	 */
	private double loanRecoveryAmt,loanBalanceAmt,loanAmt = 0;
	/**
	 * Groups the integer part in threes and keeps two decimals: 1234567.5 becomes "1,234,567.50",
	 * and 0 becomes "0.00".
	 */
	private DecimalFormat format = new DecimalFormat("###,###,##0.00");
	/**
	 * message holds the service's result string or a fault's text. Null means the call threw, and
	 * onPostExecute treats that as a network problem.
	 */
	private String message, id,year;
	private static final String URL = "https://service.example/sugarusers.asmx";
	private static final String method = "getVillageWiseLoanHeadWiseSummary";
	private static final String NAMESPACE = "http://tempuri.org/"; 
	/**
	 * The SOAP action is the namespace followed by the method name, and it must match what the
	 * service expects for this operation.
	 */
	private static final String SOAP_ACTION = NAMESPACE + method;
	private WSTask wsTask;
	/**
	 * Parallel lists: index i in each list is one result row. XmlParser fills them, addRow reads
	 * them, and showSummary sets them to null when it is done.
	 */
	private ArrayList<String> loanCode,loanName,loanAmount,balance,loanRecovery,spCode,spName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vwlhwsreport);		

		// The dialog is dismissed either in showSummary's delayed runnable or in showDialog2, so
		// every outcome of the task closes it.
		myPd_ring =new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		myPd_ring.setTitle("Please wait");
		myPd_ring.setMessage("Loading Data...");
		myPd_ring.setIcon(R.drawable.logodlg);
		myPd_ring.setCancelable(true);
		myPd_ring.setInverseBackgroundForced(true);
		myPd_ring.show();

		// Each value is read from the same "bundle" extra under a lowercase key.
		year=getIntent().getBundleExtra("bundle").getString("year");
		scode=getIntent().getBundleExtra("bundle").getString("scode");
		sName=getIntent().getBundleExtra("bundle").getString("sname");
		vCode=getIntent().getBundleExtra("bundle").getString("vcode");
		vName=getIntent().getBundleExtra("bundle").getString("vname");
		lCode=getIntent().getBundleExtra("bundle").getString("lcode");
		lName=getIntent().getBundleExtra("bundle").getString("lname");	

		LinearLayout llV=(LinearLayout) findViewById(R.id.llVillage);		
		LinearLayout llS=(LinearLayout) findViewById(R.id.llSuperwiser);
		LinearLayout llL=(LinearLayout) findViewById(R.id.llLoan);

		// An empty name means no filter was chosen for that field, so its header section is
		// removed from the layout rather than left blank.
		if(vName.equals("")){
			llV.setVisibility(View.GONE);
		}
		if(lName.equals("")){
			llL.setVisibility(View.GONE);
		}
		if(sName.equals("")){
			llS.setVisibility(View.GONE);
		}

		TextView tvSname=(TextView) findViewById(R.id.tv_sname);
		TextView tvVname=(TextView) findViewById(R.id.tv_vname);
		TextView tvLname=(TextView) findViewById(R.id.tv_lname);

		tvVname.setText(vName);
		tvSname.setText(sName);
		tvLname.setText(lName);

		table = (TableLayout) findViewById(R.id.table);

		// The lists must exist before the task starts, because the parser appends to them in
		// onPostExecute.
		loanCode=new ArrayList<String>();
		loanName=new ArrayList<String>();
		loanAmount=new ArrayList<String>();
		loanRecovery=new ArrayList<String>();
		balance=new ArrayList<String>();
		spCode=new ArrayList<String>();
		spName=new ArrayList<String>();


		// doInBackground runs on a worker thread, and onPostExecute runs back on the UI thread,
		// where the views and lists are touched.
		wsTask = new WSTask();
		wsTask.execute();
	}

	/**
	 * Builds the table one second later through a Handler made on the UI thread, so run executes
	 * there. It adds a row for every index and then the totals row. After that it drops the lists
	 * and closes the progress dialog. With no loan codes, neither kind of row is added.
	 */
	private void showSummary() {

		new Handler().postDelayed(new Runnable() {

			public void run() {
				getIntent().getBundleExtra("bundle");
				int size=loanCode.size();
				if(loanCode.size()>0){
					for(int i=0;i<size;i++){
						addRow(i);
						// This is true at i = 0, 50, 100 and so on, so a garbage collection is
						// requested about once every fifty rows.
						if(i%50==0)
							System.gc();
					}
					addSummaryRow(0);
				}

				// From here on the lists are gone, so addRow and the parser must not run again on
				// this instance, because both dereference them.
				loanCode=null;
				loanName=null;
				loanAmount=null;
				loanRecovery=null;
				balance=null;
				spCode=null;
				spName=null;

				myPd_ring.dismiss();
			}
		}, 1000);
	}

	/**
	 * Builds the table row for one index. Cells have 1-pixel margins over a black row background,
	 * which makes black grid lines between them. Only five cells go into the row, in the order
	 * code, name, amount, recovery, balance.
	 */
	private void addRow(int index){
		int textSize=18;

		TableRow.LayoutParams lp=new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		lp.setMargins(1, 1, 1, 1);
		MyTableRow tr = new MyTableRow(this);
		ViewGroup.LayoutParams lpRow=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		tr.setLayoutParams(lpRow);

		TextView tvLoanRecovery=new TextView(this);
		TextView tvBalance=new TextView(this);
		TextView tvLoanCode=new TextView(this);
		TextView tvLoanName=new TextView(this);
		TextView tvLoanAmount=new TextView(this);
		TextView tvSP_Code=new TextView(this);
		TextView tvSP_Name=new TextView(this);

		tvLoanRecovery.setTextSize(textSize);
		tvBalance.setTextSize(textSize);
		tvLoanCode.setTextSize(textSize);
		tvLoanName.setTextSize(textSize);
		tvLoanAmount.setTextSize(textSize);
		tvSP_Code.setTextSize(textSize);
		tvSP_Name.setTextSize(textSize);

		tvLoanRecovery.setPadding(5,1, 5, 1);				
		tvBalance.setPadding(5,1, 5, 1);				
		tvLoanCode.setPadding(5,1, 5, 1);				
		tvLoanName.setPadding(5,1, 5, 1);				
		tvLoanAmount.setPadding(5,1, 5, 1);				
		tvSP_Code.setPadding(5,1, 5, 1);				
		tvSP_Name.setPadding(5,1, 5, 1);

		tvLoanRecovery.setGravity(Gravity.RIGHT);				
		tvBalance.setGravity(Gravity.RIGHT);				
		tvLoanCode.setGravity(Gravity.LEFT);				
		tvLoanName.setGravity(Gravity.LEFT);				
		tvLoanAmount.setGravity(Gravity.RIGHT);				
		tvSP_Code.setGravity(Gravity.LEFT);				
		tvSP_Name.setGravity(Gravity.LEFT);

		// Rows alternate: index 0 gets the gradient drawable, index 1 white, index 2 the gradient,
		// and so on.
		if(index%2==0){
			tvLoanRecovery.setBackgroundResource(R.drawable.gradient);				
			tvBalance.setBackgroundResource(R.drawable.gradient);				
			tvLoanCode.setBackgroundResource(R.drawable.gradient);				
			tvLoanName.setBackgroundResource(R.drawable.gradient);				
			tvLoanAmount.setBackgroundResource(R.drawable.gradient);				
			tvSP_Code.setBackgroundResource(R.drawable.gradient);				
			tvSP_Name.setBackgroundResource(R.drawable.gradient);

		}
		else{
			tvLoanRecovery.setBackgroundColor(Color.WHITE);				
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
		tvBalance.setText(balance.get(index));

		// An empty cell counts as zero, and readEntry pads missing columns with empty strings for
		// that reason. Text that is not a number makes parseDouble throw. For example, "1500.50"
		// adds 1500.5 to loanAmt.
		double la=loanAmount.get(index).isEmpty() ? 0 : Double.parseDouble(loanAmount.get(index));
		double lra=loanRecovery.get(index).isEmpty() ? 0 : Double.parseDouble(loanRecovery.get(index));
		double lba=balance.get(index).isEmpty() ? 0 : Double.parseDouble(balance.get(index));

		loanAmt=loanAmt+la;
		loanRecoveryAmt=loanRecoveryAmt+lra;
		loanBalanceAmt=loanBalanceAmt+lba;

		// Every cell in the row gets the same fixed height, the first cell's line height plus 20
		// pixels, so the cells line up.
		int height_in_pixels = tvLoanRecovery.getLineHeight() + 20;

		tvLoanRecovery.setHeight(height_in_pixels);
		tvBalance.setHeight(height_in_pixels);
		tvLoanCode.setHeight(height_in_pixels);
		tvLoanName.setHeight(height_in_pixels);
		tvLoanAmount.setHeight(height_in_pixels);
		tvSP_Code.setHeight(height_in_pixels);
		tvSP_Name.setHeight(height_in_pixels);

		// The order of these calls sets the column order of the row.
		tr.addView(tvLoanCode, lp);						
		tr.addView(tvLoanName, lp);						
		tr.addView(tvLoanAmount, lp);						
		tr.addView(tvLoanRecovery, lp);						
		tr.addView(tvBalance, lp);

		// The black shows only through the 1-pixel cell margins, which gives the cells visible
		// borders.
		tr.setBackgroundColor(Color.BLACK);
		
		table.addView(tr, new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));	
	}

	/**
	 * Builds the totals row from the running sums, with larger text, an orange background and
	 * taller cells. The index argument plays no part in the result. For example, amounts of 1000
	 * and 250.5 are shown as "1,250.50".
	 */
	private void addSummaryRow(int index){
		int textSize=22;

		TableRow.LayoutParams lp=new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		lp.setMargins(1, 1, 1, 1);
		MyTableRow tr = new MyTableRow(this);
		ViewGroup.LayoutParams lpRow=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		tr.setLayoutParams(lpRow);

		TextView tvLoanRecovery=new TextView(this);
		TextView tvBalance=new TextView(this);
		TextView tvLoanCode=new TextView(this);
		TextView tvLoanName=new TextView(this);
		TextView tvLoanAmount=new TextView(this);
		TextView tvSP_Code=new TextView(this);
		TextView tvSP_Name=new TextView(this);

		tvLoanRecovery.setTextSize(textSize);
		tvBalance.setTextSize(textSize);
		tvLoanCode.setTextSize(textSize);
		tvLoanName.setTextSize(textSize);
		tvLoanAmount.setTextSize(textSize);
		tvSP_Code.setTextSize(textSize);
		tvSP_Name.setTextSize(textSize);

		tvLoanRecovery.setPadding(5,1, 5, 1);				
		tvBalance.setPadding(5,1, 5, 1);				
		tvLoanCode.setPadding(5,1, 5, 1);				
		tvLoanName.setPadding(5,1, 5, 1);				
		tvLoanAmount.setPadding(5,1, 5, 1);				
		tvSP_Code.setPadding(5,1, 5, 1);				
		tvSP_Name.setPadding(5,1, 5, 1);

		tvLoanRecovery.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);				
		tvBalance.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);				
		tvLoanCode.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);				
		tvLoanName.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);				
		tvLoanAmount.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);				
		tvSP_Code.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);				
		tvSP_Name.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

		tvLoanRecovery.setBackgroundColor(getResources().getColor(R.color.orange));				
		tvBalance.setBackgroundColor(getResources().getColor(R.color.orange));				
		tvLoanCode.setBackgroundColor(getResources().getColor(R.color.orange));				
		tvLoanName.setBackgroundColor(getResources().getColor(R.color.orange));				
		tvLoanAmount.setBackgroundColor(getResources().getColor(R.color.orange));				
		tvSP_Code.setBackgroundColor(getResources().getColor(R.color.orange));				
		tvSP_Name.setBackgroundColor(getResources().getColor(R.color.orange));
		
		
		tvLoanCode.setText("Total");				
		tvLoanName.setText("------------->");				
		tvLoanAmount.setText(String.valueOf(format.format(loanAmt)));				
		tvLoanRecovery.setText(String.valueOf(format.format(loanRecoveryAmt)));				
		tvBalance.setText(String.valueOf(format.format(loanBalanceAmt)));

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
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));	
	}

	/**
	 * A TableRow that can carry one extra string value through its setter and getter.
	 */
	class MyTableRow extends TableRow
	{
		String grower_id;
		public MyTableRow(Context context) 
		{
			super(context);
		}

		public void setGrower_id(String grower_id) 
		{
			this.grower_id=grower_id;			
		}

		public String getGrower_id() 
		{			
			return grower_id;
		}
	}

	/**
	 * Closes the progress dialog and shows a dialog that cannot be cancelled. Its Ok button also
	 * finishes the activity, so every message shown here ends the screen.
	 */
	public void showDialog2(String message) {
		myPd_ring.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		builder.setMessage(message).setCancelable(false)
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
	 * Runs the SOAP call in the background and passes its result to the UI thread through the
	 * message field.
	 */
	private class WSTask extends AsyncTask<Void, Void, Void> {
		String line = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{

				// The property names are the parameter names the web method is called with. Their
				// order follows the order of these calls.
				SoapObject request1 = new SoapObject(NAMESPACE, method);
				request1.addProperty("villCode",vCode);
				request1.addProperty("loanCode", lCode);
				request1.addProperty("supCode", scode);
				request1.addProperty("year", year);

				// Builds a SOAP 1.1 envelope. dotNet formats it for an ASP.NET-style service, and
				// implicitTypes leaves type attributes off the parameters.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request1);
				envelope.implicitTypes = true;

				// The timeout is 200000 ms, about 200 seconds, to allow for a slow report query.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,200000);		
				androidHttpTransport.debug = true;

				androidHttpTransport.call(SOAP_ACTION, envelope);

				// A fault's text ends up in message as well. Because it is not the expected XML,
				// parsing it will typically fail, and showDialog2 then shows that text.
				if (envelope.bodyIn instanceof SoapFault) {
					SoapFault sf=(SoapFault) envelope.bodyIn;
					message=sf.getMessage();

				} else {

					SoapObject result=(SoapObject)envelope.bodyIn;
					// The result property is an XML document as a string, whose root element
					// XmlParser requires to be NewDataSet.
					message = result.getPropertyAsString("getVillageWiseLoanHeadWiseSummaryResult").toString();
				}
			}catch(Exception e){
				// Any exception, including a timeout or a bad cast, leaves message null, so the
				// user sees "Network Problem."
				Log.e("Exception", String.valueOf(e.getMessage()));
				message = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Parsing runs here on the UI thread, so the lists are only changed from one thread.
			if(message!=null){
				try {

					InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"));				
					XmlParser parser = new XmlParser();		
					parser.parse(is);
					// A response that parses but contains no LoanCode elements counts as no data.
					if(loanCode.size()!=0){
						showSummary();						
					}
					else{						
						showDialog2("No Data Found.");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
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

	/**
	 * Walks NewDataSet and its Table elements, appending the text of each known column element to
	 * the list of the same name.
	 */
	public class XmlParser {

		// We don't use namespaces
		private final String ns = null;

		/**
		 * Namespace processing is off, so tags are matched by their plain names. A null encoding
		 * lets the parser detect it from the input. nextTag moves to the root element, and the
		 * finally block closes the stream even when parsing throws.
		 */
		public void parse(InputStream in) throws XmlPullParserException, IOException {
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
				parser.nextTag();
				readFeed(parser);
			} finally {
				in.close();
			}
		}

		private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
			// Throws XmlPullParserException if the root is not NewDataSet, so onPostExecute then
			// shows the raw message.
			parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
			// readEntry consumes each Table through its closing tag, so the next end tag at this
			// level is the root's own closing tag, and that ends the loop.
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

		// Parses the contents of an entry.
		private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {

			// Each child element's text is appended to its list, so one Table adds at most one
			// value to each list. The loop ends at the Table's closing tag.
			parser.require(XmlPullParser.START_TAG, ns, "Table");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();

				if (name.equals("LoanCode")) {
					parser.require(XmlPullParser.START_TAG, ns, "LoanCode");
					loanCode.add(readText(parser));				
				}
				else if (name.equals("LoanName")) {
					parser.require(XmlPullParser.START_TAG, ns, "LoanName");
					loanName.add(readText(parser));				
				}
				else if (name.equals("LoanAmount")) {
					parser.require(XmlPullParser.START_TAG, ns, "LoanAmount");
					loanAmount.add(readText(parser));				
				}
				else if (name.equals("LoanRecovery")) {
					parser.require(XmlPullParser.START_TAG, ns, "LoanRecovery");
					loanRecovery.add(readText(parser));				
				}
				else if (name.equals("Balance")) {
					parser.require(XmlPullParser.START_TAG, ns, "Balance");
					balance.add(readText(parser));				
				}
				else if (name.equals("sp_code")) {
					parser.require(XmlPullParser.START_TAG, ns, "sp_code");
					spCode.add(readText(parser));				
				}
				else if (name.equals("SP_Name")) {
					parser.require(XmlPullParser.START_TAG, ns, "SP_Name");
					spName.add(readText(parser));				
				}
				else{
					// An unknown column is still read through its end tag, so the loop keeps in
					// step with the siblings that follow.
					parser.require(XmlPullParser.START_TAG, ns, name);
					readText(parser);
				}
			}  
			// A data set leaves out a row's empty columns; an empty cell keeps the lists in step.
			for (ArrayList<String> column : Arrays.asList(loanName, loanAmount, loanRecovery, balance, spCode, spName)) {
				while (column.size() < loanCode.size()) {
					column.add("");
				}
			}
		}

		// Extracts the text value of the current tag.
		private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
			// An empty element makes next() return END_TAG, so "" is returned with the parser
			// already on the closing tag.
			String result = "";
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				// This moves to the element's closing tag, so the caller's next() starts on the
				// following sibling.
				parser.nextTag();
			}
			return result;
		}
	}
}
