/*
 * Shows a grower's records for one village, grower and year as a table. onCreate shows a progress
 * dialog, reads the three keys from the launching intent and starts WSTask, which calls the Purchy
 * SOAP operation off the UI thread. onPostExecute passes the returned XML string to XmlParser,
 * which appends each Table element's fields to parallel lists held by the activity. showSummary
 * then builds one MyTableRow per entry in isno through addRow and dismisses the dialog. A failure
 * or an empty result goes to showDialog2 instead, which closes the activity once the user
 * acknowledges it.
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("deprecation")
public class PurchyActivity extends AppCompatActivity {
	/**
	 * Shown from onCreate until showSummary's delayed task or showDialog2 dismisses it; it is
	 * cancelable, and cancelling it does not stop wsTask, since no cancel listener is set.
	 */
	private ProgressDialog myPd_ring;
	private WSTask wsTask;
	private String message, gCode, id, vcode, year;
	private TableLayout table;
	private TableRow.LayoutParams lp;
	private ViewGroup.LayoutParams lpRow;
	/**
	 * Parallel lists filled by XmlParser, one entry per matching element in document order; the
	 * size of isno sets how many rows are drawn, and row i reads index i of each list.
	 */
	private ArrayList<String> isno, isftn, iscol, md_name, isisdt, isdsdt, condition,
			mdate,macvar,netweight,mamount,weightstatus,variety;
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "https://ws.canemill.example/sugarusers.asmx";
	private static final String method = "Purchy";
	private static final String SOAP_ACTION = "http://tempuri.org/Purchy";

	/**
	 * The lists must exist before wsTask.execute, because the parser run from onPostExecute
	 * appends to them; the intent must carry a "bundle" extra or the getString calls throw.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchy);
		myPd_ring = new ProgressDialog(new ContextThemeWrapper(
				PurchyActivity.this,
				android.R.style.Theme_DeviceDefault_Dialog));
		myPd_ring.setTitle("Please wait");
		myPd_ring.setMessage("Loading Data...");
		myPd_ring.setIcon(R.drawable.logodlg);
		myPd_ring.setCancelable(true);
		myPd_ring.setInverseBackgroundForced(true);
		myPd_ring.show();
		year = getIntent().getBundleExtra("bundle").getString("year");
		vcode = getIntent().getBundleExtra("bundle").getString("vill");
		gCode = getIntent().getBundleExtra("bundle").getString("grower");
		TextView tvSname = (TextView) findViewById(R.id.tv_gcode), tvScode = (TextView) findViewById(R.id.tv_vcode);
		// The header labels combine the codes from the intent with names held statically by
		// MainActivity.
		tvSname.setText(gCode + "/" + MainActivity.gName);
		tvScode.setText(vcode + "/" + MainActivity.vName);
		table = (TableLayout) findViewById(R.id.table);
		isno = new ArrayList<String>();
		isftn = new ArrayList<String>();
		iscol = new ArrayList<String>();
		md_name = new ArrayList<String>();
		isisdt = new ArrayList<String>();
		isdsdt = new ArrayList<String>();
		condition = new ArrayList<String>();
		mdate = new ArrayList<String>();
		macvar = new ArrayList<String>();
		netweight = new ArrayList<String>();
		mamount = new ArrayList<String>();
		weightstatus = new ArrayList<String>();
		variety = new ArrayList<String>();
		wsTask = new WSTask();
		wsTask.execute();
	}

	/**
	 * Posts the table build one second later on the thread whose Handler this is, the UI thread
	 * when called from onPostExecute, so rows are added only after onPostExecute returns.
	 */
	private void showSummary() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				getIntent().getBundleExtra("bundle");
				int isize = isno.size();
				if (isno.size() > 0) {
					for (int i = 0; i < isize; i++) {
						addRow(i);
						// System.gc is requested at i = 0, 50, 100 and so on, so 120 rows trigger
						// three requests.
						if (i % 50 == 0) {
							System.gc();
						}
					}
				}
				// Drops the lists that addRow reads once every row exists; mdate, macvar,
				// netweight, mamount, weightstatus and variety stay referenced.
				isno = null;
				isftn = null;
				iscol = null;
				md_name = null;
				isisdt = null;
				isdsdt = null;
				condition = null;
				myPd_ring.dismiss();
			}
		}, 1000);
	}

	/**
	 * Builds row i from index i of the lists, in column order isno, condition, isftn/iscol,
	 * md_name, isisdt, weightstatus.
	 */
	private void addRow(int i) {
		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.FILL_PARENT);
		// Each cell sits 1 px inside the row, and the row background is set black below, so the
		// black shows through as grid lines between cells.
		lp.setMargins(1, 1, 1, 1);
		MyTableRow tr = new MyTableRow(this);
		tr.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		TextView tvMedium = new TextView(this);
		TextView tvisdt = new TextView(this);
		TextView tvisno = new TextView(this);
		TextView tvStatus = new TextView(this);
		TextView tvColumn = new TextView(this);
		TextView tvWeightStatus = new TextView(this);
		int textSize = 18;
		tvMedium.setTextSize(textSize);
		tvisdt.setTextSize(textSize);
		tvisno.setTextSize(textSize);
		tvStatus.setTextSize(textSize);
		tvColumn.setTextSize(textSize);
		tvWeightStatus.setTextSize(textSize);
		tvMedium.setGravity(Gravity.LEFT);
		tvisdt.setGravity(Gravity.LEFT);
		tvisno.setGravity(Gravity.LEFT);
		tvStatus.setGravity(Gravity.LEFT);
		tvColumn.setGravity(Gravity.LEFT);
		tvWeightStatus.setGravity(Gravity.LEFT);
		tvMedium.setPadding(3, 2, 3, 2);
		tvisdt.setPadding(3, 2, 3, 2);
		tvisno.setPadding(3, 2, 3, 2);
		tvStatus.setPadding(3, 2, 3, 2);
		tvColumn.setPadding(3, 2, 3, 2);
		tvWeightStatus.setPadding(3, 2, 3, 2);

		// set background, alternate color
		if (i % 2 == 0) {
			// Even rows (0, 2, 4 and so on) use the gradient drawable and odd rows plain white,
			// striping the table.
			tvMedium.setBackgroundResource(R.drawable.gradient);
			tvisdt.setBackgroundResource(R.drawable.gradient);
			tvisno.setBackgroundResource(R.drawable.gradient);
			tvStatus.setBackgroundResource(R.drawable.gradient);
			tvColumn.setBackgroundResource(R.drawable.gradient);
			tvWeightStatus.setBackgroundResource(R.drawable.gradient);
		} else {
			tvMedium.setBackgroundColor(Color.WHITE);
			tvisdt.setBackgroundColor(Color.WHITE);
			tvisno.setBackgroundColor(Color.WHITE);
			tvStatus.setBackgroundColor(Color.WHITE);
			tvColumn.setBackgroundColor(Color.WHITE);
			tvWeightStatus.setBackgroundColor(Color.WHITE);
		}
		// A list shorter than isno makes get(i) throw IndexOutOfBoundsException; each catch
		// empties only that cell, and a null entry also shows as empty text.
		try {
			tvisno.setText(isno.get(i) != null ? isno.get(i) : "");
		} catch (Exception e) {
			tvisno.setText("");
		}

		try {
			tvStatus.setText(condition.get(i) != null ? condition.get(i) : "");
		} catch (Exception e) {
			tvStatus.setText("");
		}
		try {
			// Joins two fields with a slash, so isftn "3" and iscol "12" give "3/12"; a null side
			// becomes empty, giving "3/" or "/12".
			tvColumn.setText((isftn.get(i) != null ? isftn.get(i) : "")
					+ "/"
					+ (iscol.get(i) != null ? iscol.get(i) : ""));
		} catch (Exception e) {
			tvColumn.setText("");
		}
		try {
			tvMedium.setText(md_name.get(i) != null ? md_name.get(i) : "");
		} catch (Exception e) {
			tvMedium.setText("");
		}
		try {
			tvisdt.setText(isisdt.get(i) != null ? isisdt.get(i) : "");
		} catch (Exception e) {
			tvisdt.setText("");
		}
		try {
			tvWeightStatus.setText(weightstatus.get(i) != null ? weightstatus.get(i) : "");
		} catch (Exception e) {
			tvWeightStatus.setText("");
		}

		// Every cell gets the same height, the first cell's line height plus 20 px, so a 24 px
		// line gives 44 px cells.
		int textHeight = tvMedium.getLineHeight();
		int height_in_pixels = textHeight + 20;
		tvMedium.setHeight(height_in_pixels);
		tvisdt.setHeight(height_in_pixels);
		tvisno.setHeight(height_in_pixels);
		tvStatus.setHeight(height_in_pixels);
		tvColumn.setHeight(height_in_pixels);
		tvWeightStatus.setHeight(height_in_pixels);
		// add views to tablerow.
		tr.addView(tvisno, lp);
		tr.addView(tvStatus, lp);
		tr.addView(tvColumn, lp);
		tr.addView(tvMedium, lp);
		tr.addView(tvisdt, lp);
		tr.addView(tvWeightStatus, lp);
		tr.setBackgroundColor(Color.BLACK);
		table.addView(tr, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * TableRow subclass that can carry a grower_id string; addRow builds each row through it.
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
	 * Dismisses the progress dialog first; the alert cannot be dismissed by back or outside
	 * touches, and its Ok button finishes the activity, so every message shown here ends this
	 * screen.
	 */
	public void showDialog2(String message) {
		myPd_ring.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(PurchyActivity.this,
						android.R.style.Theme_DeviceDefault_Dialog));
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
		alert.show();
	}

	/**
	 * Walks a NewDataSet > Table > field document; with namespace processing off and ns null,
	 * require matches plain tag names in any namespace.
	 */
	public class XmlParser {
		private final String ns = null;

		public void parse(InputStream in) throws XmlPullParserException,
				IOException {
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(
						"http://xmlpull.org/v1/doc/features.html#process-namespaces",
						false);
				parser.setInput(in, null);
				// Moves past leading whitespace to the root start tag, which readFeed then
				// requires to be NewDataSet, otherwise XmlPullParserException is thrown.
				parser.nextTag();
				readFeed(parser);
			} finally {
				in.close();
			}
		}

		private void readFeed(XmlPullParser parser) throws XmlPullParserException,
				IOException {
			parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
			// The loop ends at the first end tag at this level; readEntry consumes each Table
			// through its own end tag, so the tag that ends the loop is normally the closing
			// NewDataSet.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("Table")) {
					readEntry(parser);
				}
			}
		}

		private void readEntry(XmlPullParser parser) throws XmlPullParserException,
				IOException {
			// Each recognized field is appended to its own list, and a Table that lacks a field
			// adds nothing to that list.
			parser.require(XmlPullParser.START_TAG, ns, "Table");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("is_no")) {
					parser.require(XmlPullParser.START_TAG, ns, "is_no");
					String is_no = readText(parser);
					isno.add(is_no);
				} else if (name.equals("is_ftn")) {
					parser.require(XmlPullParser.START_TAG, ns, "is_ftn");
					String is_ftn = readText(parser);
					isftn.add(is_ftn);
				} else if (name.equals("is_col")) {
					parser.require(XmlPullParser.START_TAG, ns, "is_col");
					String is_col = readText(parser);
					iscol.add(is_col);
				} else if (name.equals("md_Name")) {
					parser.require(XmlPullParser.START_TAG, ns, "md_Name");
					String md_Name = readText(parser);
					md_name.add(md_Name);
				} else if (name.equals("is_is_dt")) {
					parser.require(XmlPullParser.START_TAG, ns, "is_is_dt");
					String is_is_dt = readText(parser);
					isisdt.add(is_is_dt);
				} else if (name.equals("is_ds_dt")) {
					parser.require(XmlPullParser.START_TAG, ns, "is_ds_dt");
					String is_ds_dt = readText(parser);
					isdsdt.add(is_ds_dt);
				} else if (name.equals("contition")) {
					parser.require(XmlPullParser.START_TAG, ns, "contition");
					String contition = readText(parser);
					condition.add(contition);
				} else if (name.equals("Variety")) {
					parser.require(XmlPullParser.START_TAG, ns, "Variety");
					String variety = readText(parser);
					PurchyActivity.this.variety.add(variety);
				} else if (name.equals("status")) {
					parser.require(XmlPullParser.START_TAG, ns, "status");
					String wsw = readText(parser);
					weightstatus.add(wsw);
				} else {
					// Unlisted fields are read and dropped so the parser moves past their text to
					// their end tag.
					parser.require(XmlPullParser.START_TAG, ns, name);
					readText(parser);
				}
			}
		}

		// Reads the text content of the current element.
		private String readText(XmlPullParser parser) throws IOException,
				XmlPullParserException {
			// An empty element such as <is_no/> yields "" and leaves the parser on its end tag;
			// with text, nextTag moves to the end tag so the caller's loop then sees the next
			// sibling.
			String result = "";
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				parser.nextTag();
			}
			return result;
		}
	}

	/**
	 * Runs the SOAP call in the background and hands the result to the parser and UI on the main
	 * thread.
	 */
	private class WSTask extends AsyncTask<Void, Void, Void> {
		String line = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				SoapObject request = new SoapObject(NAMESPACE, method);
				request.addProperty("villcode", vcode);
				request.addProperty("growcode", gCode);
				request.addProperty("year", year);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.implicitTypes = true;
				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						URL, 200000);
				androidHttpTransport.debug = true;
				androidHttpTransport.call(SOAP_ACTION, envelope);
				if (envelope.bodyIn instanceof SoapFault) {
					SoapFault sf = (SoapFault) envelope.bodyIn;
					message = sf.getMessage();
				} else {
					SoapObject result = (SoapObject) envelope.bodyIn;
					message = result.getPropertyAsString(method + "Result")
							.toString();
				}
			} catch (Exception e) {
				Log.e("Exception", String.valueOf(e.getMessage()));
				message = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (message != null) {
				try {
					InputStream stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
					XmlParser parser = new XmlParser();
					parser.parse(stream);
					if (isno.size() != 0) {
						showSummary();
					} else {
						showDialog2("No Data Found For " + gCode);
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
			} else {
				showDialog2("Network Problem.");
			}
		}
	}
}
