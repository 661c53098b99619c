/*
 * Downloads the Superwiser records for one year from a SOAP web service and writes each returned
 * row through a DataAdapter. importData records the adapter and the starting row id, then starts
 * WSTaskSuperwiser. That task shows a progress dialog, calls the service off the UI thread, parses
 * the returned XML string with XmlParserSuperwiser and reports the outcome in an alert. The
 * message field carries the outcome from the background step to onPostExecute. The id field is
 * advanced once per stored row, so importData must run before the task starts.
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

public class Superwiser implements DataSynchronizer{
	
	 /**
	  * Sent as the request's "year" property and stored as the last column of every row.
	  */
	 private String year;
	 private ProgressDialog myPd_ring;
	 /**
	  * Last id handed out; each stored row takes the next value, so the rows of one import get
	  * consecutive ids after the value read in importData.
	  */
	 private int id;
	 private DataAdapter adapterDataUpdater;

	 /**
	  * Hosts the progress dialog and the alerts, and supplies the app name used as the alert
	  * title.
	  */
	 private Activity mainActivity;
	 private WSTaskSuperwiser wsTaskSuperwiser;
	 /**
	  * Outcome text shown when the task finishes: a fault message, an exception message or the
	  * success text.
	  */
	 private String message;

	public Superwiser(Activity mainActivity,String year) {
	    this.mainActivity = mainActivity;
		this.year = year;		
	}

	
	
	/**
	 * Reads the starting id once per import, before the download starts; e.g. if getSuperwiserID
	 * returns 40, the parsed rows get ids 41, 42 and so on.
	 */
	public void importData(DataAdapter adapterDataUpdater) {
		this.adapterDataUpdater = adapterDataUpdater;
		this.id=adapterDataUpdater.getSuperwiserID();
		updateSuperwiser();
	}
	
	private void updateSuperwiser(){
		// A new task is built on each call because an AsyncTask instance can be executed only
		// once.
		wsTaskSuperwiser=new WSTaskSuperwiser();
		wsTaskSuperwiser.execute();
	}
	private static final String SOAP_ACTION_Superwiser = "http://tempuri.org/getAllSuperwisers";
	private static final String methodSuperwiser = "getAllSuperwisers";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "https://api.canesync.example/sugarusers.asmx";
	
	    private class WSTaskSuperwiser extends AsyncTask<Void, Void, Void>
        {
        	String line = null;
        	@Override
            protected void onPreExecute() {
                  super.onPreExecute();
                  // Created on the UI thread before the background work and dismissed in
                  // onPostExecute; because it is cancelable, back closes the dialog without
                  // stopping the request.
                  myPd_ring=new ProgressDialog(new ContextThemeWrapper(mainActivity, android.R.style.Theme_DeviceDefault_Dialog));
                  myPd_ring.setTitle("Please wait");
                  myPd_ring.setMessage("Loading Superwiser Data...");
                  myPd_ring.setIcon(R.drawable.logodlg);
                  myPd_ring.setCancelable(true);
                  myPd_ring.setInverseBackgroundForced(true);
                  myPd_ring.show();
            }
        	 @Override
             protected Void doInBackground(Void... params) {
                          try{
                          
                          // Builds a SOAP 1.1 request for getAllSuperwisers with the year as its
                          // only parameter; dotNet mode makes ksoap2 format it the way an ASP.NET
                          // web service expects.
                          SoapObject request1 = new SoapObject(NAMESPACE, methodSuperwiser);
        	              request1.addProperty("year",year);
        	              SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        	              envelope.dotNet = true;
        	              envelope.setOutputSoapObject(request1);
        	              envelope.implicitTypes = true;
        	              // The second argument is the timeout in milliseconds, here 200 seconds.
        	              HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 200000);
        	              androidHttpTransport.debug = true;
        				  androidHttpTransport.call(SOAP_ACTION_Superwiser, envelope);
        				  // A server-side fault arrives as the body in place of a normal result,
        				  // so its message is shown instead of data.
        				  if (envelope.bodyIn instanceof SoapFault) {
        				      SoapFault sf = (SoapFault) envelope.bodyIn;
        				      message = sf.getMessage();
        				  } 
        				  else {
        				     SoapObject result = (SoapObject) envelope.bodyIn;       				     
        				     // The whole data set comes back as one XML string in this property
        				     // and is parsed below.
        				     message = result.getPropertyAsString("getAllSuperwisersResult").toString();
        				     if(message!=null){
        				    	 try {
        				    			InputStream in;												
        				    			in = new ByteArrayInputStream(message.getBytes("UTF-8"));
        				    			XmlParserSuperwiser parser = new XmlParserSuperwiser();
        				    		    parser.parse(in);
        				    		    // Set only after parse returns without throwing, so the
        				    		    // success text means the whole document was read.
        				    		    message="Superwiser Data For Year "+ year+" Updated Successfuly.";
        				    			
        				    		}catch (UnsupportedEncodingException e) {
        				    			e.printStackTrace();
        				    			// Each parse-stage failure replaces message with the
        				    			// exception text, so the alert shows that text instead of
        				    			// the success text.
        				    			message = e.getMessage();
        				    		} 
        				    		catch (XmlPullParserException e) {
        				    			e.printStackTrace();
        				    			message = e.getMessage();
        				    		} catch (IOException e) {
        				    			e.printStackTrace();
        				    			message = e.getMessage();
        				    		}
            				     }
        				     else{
        				    	 message="Network Problem.";
        				     }
        				  }
        				  
    		             }
    		             catch(Exception e){
    		             	 // Also catches transport and cast failures; String.valueOf turns a
    		             	 // null message into the text "null" for the log, and message keeps
    		             	 // its earlier value in that case.
    		             	 Log.e("Exception",String.valueOf(e.getMessage()));
    		    				if(e.getMessage()!=null){
        	    				message = e.getMessage();
        				    }
    		             }		                      
    		         return null;
             }
        	@Override
            protected void onPostExecute(Void result) {
                  super.onPostExecute(result);
                  myPd_ring.dismiss();
                  // message stays null only when no branch above assigned it, and then the generic
                  // network text is shown.
                  if(message!=null)
              	  {
              		  showDialog2(message);
              	  }
                  else{
                		showDialog2("Network Problem.");
                  }    
            }
        }
    
	    /**
	     * Shows message in a dialog that only its Ok button closes; it builds UI from
	     * mainActivity, so it has to be called on the UI thread.
	     */
	    public void showDialog2(String message){
			AlertDialog.Builder builder = new AlertDialog.Builder(new 
	   				ContextThemeWrapper(mainActivity, android.R.style.Theme_DeviceDefault_Dialog));
			builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.setTitle(mainActivity.getResources().getString(R.string.app_name));
			alert.show();	
		}
	    
	    private long convertStringToLongDate(String strDate){
			long longDate=0;
			strDate+=" 00:00";
			SimpleDateFormat simpleDateFormat=
		     new SimpleDateFormat("MM/dd/yyyy HH:mm");
			try {
				  Date date = simpleDateFormat.parse(strDate);
				  longDate=date.getTime();
				}
			catch (ParseException e) {
				  e.printStackTrace();
				}
			return longDate;
		}
	    
	    /**
	     * Reads the service's XML, a NewDataSet root holding Table elements, and turns each
	     * complete Table into one adapter row.
	     */
	    public class XmlParserSuperwiser {
	        /**
	         * A null namespace makes require match on the element name alone.
	         */
	        private final String ns=null;
	        public void parse(InputStream in) 
	        throws XmlPullParserException, IOException {
	            try {
	                XmlPullParser parser = Xml.newPullParser();
	                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	                // A null encoding lets the parser detect the encoding from the document.
	                parser.setInput(in, null);
	                // Moves to the root start tag, skipping leading whitespace, so readFeed can
	                // check it.
	                parser.nextTag();
	                readFeed(parser);
	            } finally {
	                // Closed in finally so the stream is released even when parsing throws.
	                in.close();
	            }
	        }
	        
	        private void readFeed(XmlPullParser parser)
	        throws XmlPullParserException, IOException{
	        	// Throws if the root is not NewDataSet; that exception's message then becomes the
	        	// alert text.
	        	parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
	        	// readEntry consumes each Table through its own end tag, so the first end tag this
	        	// loop sees is the one closing the root.
	        	while (parser.next() != XmlPullParser.END_TAG) {
	                // Starts by looking for the entry tag
	                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Table")) {
	                	readEntry(parser);
		                } 
	        }
	        }
	        
	        
	        private void readEntry(XmlPullParser parser) 
	        throws XmlPullParserException, IOException{
	        	 // All three values start as null for each Table, so nothing carries over from the
	        	 // previous row.
	        	 String sp_code = null;
	        	 String sp_name=null;
	        	 String villege_code=null;
	        	 String[] row = null;	        	
	                parser.require(XmlPullParser.START_TAG, ns, "Table");
	                // readText leaves the parser on each child's end tag, so the loop stops at the
	                // closing Table tag.
	                while (parser.next() != XmlPullParser.END_TAG) {
	                	if (parser.getEventType() == XmlPullParser.START_TAG) {
		                    String name = parser.getName();			                   
			                    if (name.equals("SP_Code")) {
			                    	parser.require(XmlPullParser.START_TAG, ns, "SP_Code");
			                        sp_code = readText(parser);
			                    } else if(name.equals("SP_Name")) {
			                    	parser.require(XmlPullParser.START_TAG, ns, "SP_Name");
			                    	sp_name = readText(parser);
			                    }
			                    else if(name.equals("v_code")){
			                    	parser.require(XmlPullParser.START_TAG, ns, "v_code");
			                    	villege_code = readText(parser);
			                    }			                   
		                }
	                }
	                // A row is stored only if all three elements appeared; an element with no text
	                // still counts, because readText returns an empty string for it.
	                if(sp_code!=null&&sp_name!=null&&villege_code!=null){
	                	
	                	// Column order is name, code, v_code value, then year, which differs from
	                	// the order of the XML elements.
	                	row = new String[] { sp_name, sp_code,villege_code,year };
	                	// Pre-increment: the first row gets one more than the starting value, and
	                	// id keeps the last value used.
	                	adapterDataUpdater.updateSuperwiser(row,++id);
	                }
	        }
	        
	        /**
	         * Returns the element's text and leaves the parser on its end tag; for an empty
	         * element next already lands on the end tag, so "" is returned with the parser in the
	         * same place.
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
}
