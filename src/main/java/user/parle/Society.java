/*
 * Downloads the society list for one year from the getSociety SOAP operation and stores each
 * society through the DataAdapter given to importData. importData takes the adapter's current
 * society ID and starts WSTaskCenter. WSTaskCenter shows a progress dialog, calls the service and
 * parses the XML in the background, then reports one result message in an alert. XmlParserSociety
 * passes each Table's code, name and year to updateSociety, with IDs counting up from that
 * starting value.
 */
package user.parle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.ContextThemeWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("deprecation")
public class Society implements DataSynchronizer {

	private ProgressDialog myPd_ring;
	private WSTaskCenter wsTaskCenter;
	/**
	 * Last ID used; readEntry pre-increments it, so if getSocietyID returns 5 the first stored
	 * society gets 6 and the next 7.
	 */
	private int id;
	private String message;
	private DataAdapter adapterDataUpdater;
	private Activity mainActivity;
	private static final String NAMESPACE = "http://tempuri.org/";

	private static final String URL = "https://ws.canemill.example/sugarusers.asmx";
	private static final String methodSociety = "getSociety";
	private static final String SOAP_ACTION_Society = "http://tempuri.org/getSociety";
	private String year;

	public Society(Activity mainActivity,String year) {
		this.mainActivity = mainActivity;
		this.year = year;
	}

	@Override
	public void importData(DataAdapter dataAdapter) {
		this.adapterDataUpdater = dataAdapter;
		id = this.adapterDataUpdater.getSocietyID();
		updateSociety();
	}

	private void updateSociety() {
		wsTaskCenter = new WSTaskCenter();
		wsTaskCenter.execute();
	}

	/**
	 * Only closes the alert; mainActivity stays open.
	 */
	public void showDialog2(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(mainActivity, android.R.style.Theme_DeviceDefault_Dialog));
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.setTitle(mainActivity.getResources().getString(R.string.app_name));
		alert.show();
	}

	/**
	 * Appends " 00:00" and parses with the MM/dd/yyyy HH:mm pattern in the default time zone, so a
	 * date string becomes milliseconds at local midnight; a string that doesn't parse gives 0.
	 */
	private long convertStringToLongDate(String strDate) {
		long longDate = 0;
		String s = strDate + " 00:00";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		try {
			Date date = simpleDateFormat.parse(s);
			longDate = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return longDate;
	}

	private class WSTaskCenter extends AsyncTask<Void, Void, Void> {
		String line = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myPd_ring = new ProgressDialog(
					new ContextThemeWrapper(mainActivity, android.R.style.Theme_DeviceDefault_Dialog));
			myPd_ring.setTitle("Please wait");
			myPd_ring.setMessage("Loading Society Data...");
			myPd_ring.setIcon(R.drawable.logodlg);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
			myPd_ring.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				SoapObject request = new SoapObject(NAMESPACE, methodSociety);
				request.addProperty("year",year);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.implicitTypes = true;
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 200000);
				androidHttpTransport.debug = true;
				androidHttpTransport.call(SOAP_ACTION_Society, envelope);
				if (envelope.bodyIn instanceof SoapFault) {
					SoapFault sf = (SoapFault) envelope.bodyIn;
					message = sf.getMessage();
				} else {
					SoapObject result = (SoapObject) envelope.bodyIn;
					message = result.getPropertyAsString(methodSociety + "Result").toString();

					if (message != null) {
						try {
							InputStream stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
							XmlParserSociety parser = new XmlParserSociety();
							parser.parse(stream);
							message = "Society Data For Year " + year + " Updated Successfuly.";
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							message = e.getMessage();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
							message = e.getMessage();
						} catch (IOException e) {
							e.printStackTrace();
							message = e.getMessage();
						}
					} else {
						message = "Network Problem.";
					}

				}
			} catch (Exception e) {
				Log.e("Exception", String.valueOf(e.getMessage()));
				if (e.getMessage() != null)
					message = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses the progress dialog before the result alert, so each run ends with one
			// alert; a null message shows "Network Problem.".
			myPd_ring.dismiss();
			if (message != null) {
				showDialog2(message);
			} else {
				showDialog2("Network Problem.");
			}
		}
	}

	public class XmlParserSociety {
		private final String ns = null;

		public void parse(InputStream in) throws XmlPullParserException, IOException {
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
				parser.setInput(in, null);
				parser.nextTag();
				readFeed(parser);
			} finally {
				in.close();
			}
		}

		private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
			// A root other than NewDataSet throws XmlPullParserException, whose message becomes
			// the text shown to the user.
			parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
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

		private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
			// cCode and cName come from the So_Code and so_Name elements, matched
			// case-sensitively.
			String cCode = null, cName = null;
			parser.require(XmlPullParser.START_TAG, ns, "Table");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("So_Code")) {
					parser.require(XmlPullParser.START_TAG, ns, "So_Code");
					cCode = readText(parser);
				} else if (name.equals("so_Name")) {
					parser.require(XmlPullParser.START_TAG, ns, "so_Name");
					cName = readText(parser);
				}
			}
			// A Table missing either field is not stored and does not use up an ID.
			if (cCode != null && cName != null) {
				String items[] = new String[] { cCode, cName, year};
				adapterDataUpdater.updateSociety(items, ++id);
			}
		}

		// Reads the text content of the current element.
		private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
			// Returns "" for an empty element and leaves the parser on its end tag; with text,
			// nextTag moves onto the end tag.
			String result = "";
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				parser.nextTag();
			}
			return result;
		}
	}

}
