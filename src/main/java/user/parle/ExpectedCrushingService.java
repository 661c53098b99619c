/*
 * Fetches hourly crushing readings for the year in MainActivity.year from a SOAP web service and
 * turns them into an expected crushing total for a full day. getexpectedcrushing sends the request
 * and takes the result string. It hands that string as UTF-8 bytes to the inner XmlParser, which
 * walks the NewDataSet/Table rows. The parser writes running totals, an hour count, a minute value
 * and a closed flag straight into fields of the enclosing instance. After parsing, the method
 * reads those fields, computes an hourly average and multiplies it by 24. It returns null when
 * there is no response text or no counted hour, an empty string when parsing or number conversion
 * fails, and otherwise the rounded whole number as text.
 */
package user.parle;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Instances hold the parser's results in their own fields, so two threads running
 * getexpectedcrushing on one instance would mix their totals.
 */
public class ExpectedCrushingService {
	  //NAMESPACE used by webservice to know the method that we r using
	    private static final String NAMESPACE = "http://tempuri.org/";
	    /**
	     * Service endpoint; the transport below posts each request here.
	     */
	    private static final String URL = "https://android.service.example/sugarusers.asmx";
	    /**
	     * Sent as the SOAPAction header; it joins NAMESPACE and the operation name held in method.
	     */
	    private static final String SOAP_ACTION = "http://tempuri.org/HourlyCrushing";
	    private static final String method = "HourlyCrushing";
	    /**
	     * Result of the current call, returned at the end; stays null unless a day total is
	     * computed.
	     */
	    String exc = null;
	    /**
	     * Raw response text: the HourlyCrushingResult string, a SOAP fault message, or null after
	     * a failed call.
	     */
	    private String message;
	    /**
	     * Running sums of the hourly readings split into three bands (T6_7A to T1_2P, T2_3P to
	     * T9_10P, T10_11P to T5_6A); the calculation adds all three, so the split does not change
	     * the result.
	     */
	    private double total02P10P,total06A02P,total10P06A;
	    /**
	     * Minute of the current clock hour, captured at the first qualifying zero reading; added
	     * to the counted hours when crushing time is turned into minutes.
	     */
	    private int minuts;
	    private Calendar cal;
	    private String year;
	    /**
	     * Number of non-zero hourly readings, lowered by one when a zero reading closes the run;
	     * together with minuts it forms the divisor of the average.
	     */
	    private int totalCrushingHour;
	    /**
	     * Set by the first zero reading; after that, further zero readings no longer capture the
	     * minute or lower the hour count.
	     */
	    private boolean crushingClosed;
	  

	    /**
	     * Blocks on a network call with a long timeout, so on Android it has to run off the main
	     * thread.
	     */
	    public String getexpectedcrushing() {
	    	// Cleared first so that a failed call or a response with no counted hour returns null
	    	// rather than an earlier result.
	    	exc = null;
	    	try {
	    		
	    		SoapObject request1 = new SoapObject(NAMESPACE, method);
	    		// The year is read from a static field of MainActivity at call time and sent as
	    		// the only request parameter.
	    		year = MainActivity.year;
	    		request1.addProperty("year",year);
	    
	    	
	    		  // SOAP 1.1 envelope whose body is the request object built above.
	    		  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		            // dotNet switches ksoap2 to the encoding style .NET services expect, and
		            // implicitTypes leaves xsi:type attributes off the parameters.
		            envelope.dotNet=true;
		            envelope.setOutputSoapObject(request1);
		            envelope.implicitTypes = true;

		            // The timeout is in milliseconds, so a slow server can hold this thread for up
		            // to 200 seconds.
		            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 200000);
		            // debug makes the transport keep the request and response text for inspection.
		            androidHttpTransport.debug = true;
		         

		            // Transport or HTTP failures throw here and land in the catch below, which
		            // leaves message null.
		            androidHttpTransport.call(SOAP_ACTION, envelope);
		            SoapObject response = null;
		            // A fault body is not treated as an error: its message is passed to the parser
		            // like a normal result. If that message is not a NewDataSet document, the
		            // parse throws and the method returns an empty string.
		            if(envelope.bodyIn instanceof SoapFault) {
		                SoapFault sf= (SoapFault) envelope.bodyIn;
		                message = sf.getMessage();
		            }
		            else { 
		                // The cast assumes any non-fault body is a SoapObject; if it is not, the
		                // ClassCastException is caught below.
		                response =  (SoapObject) envelope.bodyIn;
		                // The result property carries an XML document as a string; it is parsed in
		                // the block below.
		                message = response.getPropertyAsString("HourlyCrushingResult").toString();
		            }
		        } catch (Exception e) {
		            // String.valueOf turns a null exception message into the text "null" for the
		            // log.
		            Log.e("Exception", String.valueOf(e.getMessage()));
		            // A null message skips parsing, so null is returned.
		            message=null;
		        }
	    	  // Only a non-null response reaches parsing; otherwise exc keeps the null set at the
	    	  // start.
	    	  if(message!=null)
	          {
	            try{
	        
	        // Cleared before each parse so the first qualifying zero reading in this response can
	        // capture the minute.
	        crushingClosed = false;
	        // The pull parser reads bytes, so the string is encoded as UTF-8 here and the parser
	        // is left to detect the encoding.
	        InputStream input = new ByteArrayInputStream(message.getBytes("UTF-8"));
	        XmlParser parser=new XmlParser();
	        // parse returns only after the whole document has been read, and the fields it fills
	        // are used right after.
	        parser.parse(input);
	             
	              
	                    
	                    // Guards the division below. With no counted hour the method returns null.
	                    if(totalCrushingHour>0)
	                    {

	                    	// average hourly rate over the crushing time, then scaled to a full day
	                     String totalaverage = String.valueOf(Math.round((total02P10P+total06A02P+total10P06A)/(totalCrushingHour*60+minuts)*60));
	                     // The hourly figure is rounded first, then scaled by 24 and rounded
	                     // again. Example: 1200 summed over 10 hours and 0 minutes gives
	                     // 1200/600*60 = 120 per hour and 2880 for the day. With 9 hours and 30
	                     // minutes it gives 1200/570*60 = 126.3, rounded to 126, then 3024.
	                     exc = String.valueOf(Math.round(Double.parseDouble(totalaverage)*24));
	                    }
	               
	            } catch(Exception e) {
	                Log.e("Exception", String.valueOf(e.getMessage()));
	             // Any parse or number error ends here with an empty string, which callers can
	             // tell apart from the null returned when there is nothing to compute. This
	             // includes an empty reading passed to Double.parseDouble.
	             return "";
	            } 
	          }
	        
	        // Null when the call failed or no hour was counted, otherwise the day estimate as a
	        // whole number in text.
	        return exc;

	        
	    }
	    /**
	     * An inner, non-static class, so it can write the enclosing instance's totals, count,
	     * minute and flag directly; its only own field is ns.
	     */
	    public class XmlParser {
			
			
	        //We don't use namespaces
			private final String ns = null;
			
			
			/**
			 * Closes the stream in finally whether parsing succeeds or throws; exceptions
			 * propagate to getexpectedcrushing, which turns them into an empty result.
			 */
			public void parse(InputStream in) throws XmlPullParserException, IOException {
		        try {
		            XmlPullParser parser = Xml.newPullParser();
		            // With namespace processing off, getName returns tag names as written, and the
		            // null ns passed to require means the namespace is not checked.
		            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		            // A null encoding lets the parser work out the encoding from the bytes.
		            parser.setInput(in, null);
		            // Moves to the root start tag; any content other than whitespace before it
		            // makes nextTag throw.
		            parser.nextTag();
		            //Now only opened tag is 'NewDataSet'
		            readFeed(parser);
		        } finally {        	
		            in.close();
		        }
		    }
			
			/**
			 * Walks the children of the root and hands each Table element to readEntry; several
			 * Table rows all add into the same totals and hour count.
			 */
			private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {

		        // Throws unless the root is NewDataSet, so any other response body fails the whole
		        // parse.
		        parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
		        // readEntry returns positioned on the row's closing tag, and this loop steps past
		        // it. The first END_TAG this loop sees is therefore the root's closing tag.
		        while (parser.next() != XmlPullParser.END_TAG) {
		            // Other events, such as whitespace text between rows, are passed over.
		            if (parser.getEventType() == XmlPullParser.START_TAG){
		            	String name = parser.getName();
		                if(name.equals("Table")){
		                	readEntry(parser);
		                }
		            }
		        }
		    }	

			/**
			 * Reads one Table row. Each known hourly tag adds its reading to a band total, and
			 * unknown children are read and dropped. The method returns positioned on the row's
			 * END_TAG.
			 */
			private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
				
		        parser.require(XmlPullParser.START_TAG, ns, "Table");
		       
		        // readText leaves the parser on each child's END_TAG. The next END_TAG returned by
		        // next() is therefore the row's own closing tag, which ends the loop.
		        while (parser.next() != XmlPullParser.END_TAG) {
		        	 if (parser.getEventType() == XmlPullParser.START_TAG) {
		        		 String name = parser.getName();
		        		 
		        		
		                   
		                    // A zero in T6_7A is handled differently from any later hour: it only
		                    // sets the closed flag, without capturing the minute or lowering the
		                    // count. Because the flag is then set, later zeros in the response
		                    // change nothing.
		                    if (name.equals("T6_7A")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T6_7A");
				        	    String val = readText(parser);
		                    	
		                    	 // The test is on the text itself, so only exactly "0" counts as a
		                    	 // zero reading. A value written as 0.0 is parsed, adds nothing
		                    	 // and still counts as an hour.
		                    	 if (!val.equals("0")) {
		                    	  total06A02P = total06A02P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              				crushingClosed = true;
		              			}
		                    }
		                    else if (name.equals("T7_8A")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T7_8A");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total06A02P = total06A02P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			// Only the first zero after crushing has started acts. Example:
		              			// readings 100, 120, 0 for the first three hours give 2 counted
		              			// hours, lowered to 1. At 20 minutes past the hour the divisor is
		              			// 60 + 20 = 80 minutes, so 220/80*60 = 165 per hour.
		              			if(crushingClosed == false)
		              			{ 
		              			  crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       // The minute comes from the device clock when parsing runs, not
		                       // from the response.
		                       minuts = cal.get(Calendar.MINUTE);
		                      // The divisor becomes (hours - 1) * 60 + minute, so the last counted
		                      // reading is weighed as covering only the minutes elapsed in the
		                      // current hour.
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T8_9A")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T8_9A");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total06A02P = total06A02P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T9_10A")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T9_10A");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total06A02P = total06A02P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T10_11A")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T10_11A");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total06A02P = total06A02P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T11_12P")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T11_12P");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total06A02P = total06A02P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T12_1P")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T12_1P");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total06A02P = total06A02P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T1_2P")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T1_2P");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total06A02P = total06A02P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T2_3P")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T2_3P");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  // From T2_3P through T9_10P the readings go into the second band
		                    	  // total; the zero handling matches the earlier hours.
		                    	  total02P10P = total02P10P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T3_4P")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T3_4P");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total02P10P = total02P10P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T4_5P")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T4_5P");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total02P10P = total02P10P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T5_6P")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T5_6P");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total02P10P = total02P10P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T6_7P")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T6_7P");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total02P10P = total02P10P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T7_8P")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T7_8P");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total02P10P = total02P10P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T8_9P")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T8_9P");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total02P10P = total02P10P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T9_10P")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T9_10P");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total02P10P = total02P10P+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T10_11P")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T10_11P");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  // From T10_11P through T5_6A the readings go into the third band
		                    	  // total; the zero handling is unchanged.
		                    	  total10P06A = total10P06A+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T11_12A")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T11_12A");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total10P06A = total10P06A+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T12_1A")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T12_1A");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total10P06A = total10P06A+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T1_2A")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T1_2A");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total10P06A = total10P06A+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T2_3A")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T2_3A");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total10P06A = total10P06A+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T3_4A")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T3_4A");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total10P06A = total10P06A+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T4_5A")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T4_5A");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total10P06A = total10P06A+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else if (name.equals("T5_6A")) {
		                    	parser.require(XmlPullParser.START_TAG, ns, "T5_6A");
				        	    String val = readText(parser);
		                    	
		                    	 if (!val.equals("0")) {
		                    	  total10P06A = total10P06A+Double.parseDouble(val);
		                    	 totalCrushingHour = totalCrushingHour+1;
		                    	 }
		                    	 else
		              			{
		              			if(crushingClosed == false)
		              			{
		              			crushingClosed = true;
		              			  cal = GregorianCalendar.getInstance();
		                       minuts = cal.get(Calendar.MINUTE);
		                      totalCrushingHour = totalCrushingHour-1;
		              			}
		              			}
		                    }
		                    else {
		        	            // Unknown child tags are consumed with readText so the loop stays
		        	            // in step with the row's children; this relies on them holding
		        	            // only text.
		        	            parser.require(XmlPullParser.START_TAG, ns, name);
		        	            readText(parser);
		        	            
		        	        }

		            }
		        	               
		        }
		            
		    }
			
			/**
			 * Returns the element's text, or an empty string when it has none. In both cases the
			 * parser is left on the element's END_TAG.
			 */
			private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		        String result = "";
		        if (parser.next() == XmlPullParser.TEXT) {
		            result = parser.getText();
		            // Steps from the text to the closing tag, matching the no-text case, where
		            // next() has already landed on END_TAG.
		            parser.nextTag();
		        }
		        // An empty result reaching Double.parseDouble in readEntry throws, which makes
		        // getexpectedcrushing return an empty string.
		        return result;
		    }			
		}
}
