/*
 * Shows a hybrid map centred on the device's position with one marker that the user can place with
 * a long press. Tapping that marker writes its coordinates to a text file on external storage and
 * sends them, with the year from the launching intent, to a SOAP service in a background task. The
 * reply is a string of rows. DisplayPlotInfo splits it into grower records, outlines each record's
 * four corner points as a polygon and shows one record's fields in the marker's info window. Each
 * click on that window moves on to the next record. The map is set up only once GPS is on, either
 * in onCreate or on return from the location settings screen.
 */
package user.parle;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MainActivity2 extends FragmentActivity implements
		GoogleMap.OnMapClickListener,GoogleMap.OnMapLongClickListener,GoogleMap.OnMarkerClickListener,LocationSource.OnLocationChangedListener,LocationListener {
		
	/**
	 * Assigned only in setUpMap; the listeners and the reply handling all draw on it, and location
	 * updates are requested only after it is set.
	 */
	private GoogleMap googleMap;
	/**
	 * The activity's single marker, created by the first location fix, by a restored position or
	 * by a long press. Its position is what onMarkerClick sends and what onSaveInstanceState
	 * keeps.
	 */
	private Marker marker;
	private FileOutputStream fos;
	
	private WSTask wsTask;
	/**
	 * Corner points of the row being parsed; each row overwrites all four.
	 */
	private LatLng lg1,lg2,lg3,lg4;
	/**
	 * Step trail written to logFile only from the catch block in onCreate.
	 */
	private ArrayList<String> log;
	/**
	 * Kept so that setUpMap, which may run later from onActivityResult, can still restore the
	 * "lat"/"long" strings stored by onSaveInstanceState.
	 */
	private Bundle savedBundle;
	private File logFile;
	/**
	 * Filled from the last known location and again from a marker click; these are the values sent
	 * in the SOAP request.
	 */
	private double longitude,latitude;
	private ProgressDialog myPd_ring=null;
	/**
	 * result is copied from message on each parse and used as the title of a marker created by
	 * long press, so that title is null before the first reply.
	 */
	private String result,name,villCode,GrowerCode;   
	/**
	 * Records that have at least 25 fields and parseable corners, rebuilt on each reply; index i
	 * matches polygonList index i.
	 */
	ArrayList<String[]> GrowerList=new ArrayList<String[]>();
	private static final String NAMESPACE = "http://tempuri.org/";
	private int gleVer;
	private static final String URL = "https://android.sugar.example/sugarusers.asmx";
	private static final String method = "GetGrowerDetails";
	/**
	 * SOAP action is the namespace followed by the method name.
	 */
	private static final String SOAP_ACTION1= "http://tempuri.org/GetGrowerDetails";
	/**
	 * Written by doInBackground and read in onPostExecute: the reply text, a fault message, or an
	 * exception message with " Exception" appended.
	 */
	private String message;
	ArrayList<LatLng[]> polygonList=new ArrayList<LatLng[]>();

	private boolean isGPSEnabled;
	/**
	 * Held so onDestroy can unregister the same listener instance.
	 */
	private GpsStatus.Listener gpsListener;
	private String year;
	/**
	 * Index of the record shown on the next info window click. It starts at 1 because record 0 is
	 * shown first by DisplayPlotInfo.
	 */
	int currentIndex=1;
	/**
	 * Reads the year, builds the view and the log file, then either sets up the map or asks the
	 * user to enable GPS; any exception in these steps falls into the catch, which dumps the log
	 * to logFile.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path;
		try{
			
			year=getIntent().getBundleExtra("bundle").getString("year");
			setContentView(R.layout.activity_map);
			log=new ArrayList<String>();
			log.add("Content View Executed.");
			path=Environment.getExternalStorageDirectory()+"/logAcme.txt";
			logFile=new File(path);
			// Creates an empty file if none exists; lines are written to it only on failure.
			logFile.createNewFile();
			savedBundle=savedInstanceState;
			LocationManager locationManager = (LocationManager) this
					.getSystemService(LOCATION_SERVICE);
			log.add("locationManager Executed.");

			try
			{
                 log.add("Check for gps enabled.");
				// If this check throws, isGPSEnabled stays false and the enable-GPS prompt below
				// is shown after the error dialog.
				isGPSEnabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			}
			catch(Exception ex)
			{
				showDialog("GPS Disabled."+ex.getMessage());
			}
			if(isGPSEnabled){
				log.add("is GPS Enabled Executed.");
				log.add("setUpMap() called");
				setUpMap();
				log.add("setUpMap() done");
			}
			else{
				 // Non-cancelable prompt. "Yes" opens the location settings with request code 0
				 // and the result arrives in onActivityResult; "No" leaves the map without setup.
				 final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			        builder.setMessage("Your GPS module is disabled. Would you like to enable it ?")
			               .setCancelable(false)
			               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			                   public void onClick(final DialogInterface dialog, final int id) {

			                       startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),0);
			                       dialog.dismiss();


			                   }
			               })
			               .setNegativeButton("No", new DialogInterface.OnClickListener() {
			                   public void onClick(final DialogInterface dialog, final int id) {
			                        dialog.cancel();
			                   }
			               });
			        final AlertDialog alert = builder.create();
			        alert.show();
			}

		}
		catch(Exception e){
			try{
				// FileOutputStream on a File truncates it, so each write replaces the file. If
				// this first write fails the activity is finished.
				PrintWriter logWriter=new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile),"utf-8"));
				logWriter.println("From Exception Block.");
				for(int i=0;i<log.size();i++){
					logWriter.println(log.get(i));
				}
				logWriter.close();	
			}
			catch(Exception ex){
				finish();
			}
			
			try{
				// Writes the same lines again without the header, replacing what the block above
				// wrote.
				PrintWriter logWritter=new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile),"utf-8"));
				for(int i=0;i<log.size();i++){
					logWritter.println(log.get(i));
				}
				logWritter.close();
			}
			catch(Exception ex){
				
			}
		}
		
	}
	
	/**
	 * Stores the marker position as strings under "lat" and "long" for setUpMap to restore;
	 * nothing is stored when there is no marker.
	 */
	@Override
	protected void onSaveInstanceState(Bundle SavedInstanceState){
		super.onSaveInstanceState(SavedInstanceState);
		if(marker!=null){
		SavedInstanceState.putString("lat", marker.getPosition().latitude+"");
		SavedInstanceState.putString("long", marker.getPosition().longitude+"");
		}
		
	}

	/**
	 * The request code and result code are not checked; only the current state of the GPS provider
	 * decides.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the location settings: the map is set up once GPS is on.
		isGPSEnabled=((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(isGPSEnabled){
			setUpMap();
		}
	}

	/**
	 * Unregisters the location listener and the GPS status listener added in setUpMap, so the
	 * location manager stops calling back into a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		locationManager.removeUpdates(this);
		if(gpsListener!=null){
			locationManager.removeGpsStatusListener(gpsListener);
		}
	}

	@Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

	/**
	 * Returns true without adding any items, so the options menu is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Only the map fetch and the map type are unconditional. Listeners, location updates, the
	 * camera and the marker are set up only when a location permission is already granted; this
	 * method never requests one.
	 */
	private void setUpMap() {

		googleMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		log.add("Google Map Instantiated.");

		googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		log.add("Map Type Hybrid Executed.");

		// Either permission is enough here, although the updates below come from the GPS provider.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				 || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED )
				  {
			googleMap.setMyLocationEnabled(true);
			googleMap.setOnMapLongClickListener(this);
			googleMap.setOnMapClickListener(this);
			googleMap.setOnMarkerClickListener(this);
			log.add("googleMap Listeners Added.");



			UiSettings uiSettings = googleMap.getUiSettings();
			log.add("UI Setting Instantiated.");
			// enable my location button

			uiSettings.setMyLocationButtonEnabled(true);
			log.add("my location enabled");
			// enable all gestures

			uiSettings.setAllGesturesEnabled(true);
			log.add("All gestures enabled.");
			// get current LatLng
			LocationManager locationManager = (LocationManager) this
					.getSystemService(LOCATION_SERVICE);
			log.add("Location Manager Instiated..");
			// GPS fixes at least 200 ms apart with no minimum distance, each delivered to
			// onLocationChanged.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 200, 0, this);
			log.add("Location Manager request Location updates.");

			locationManager.addGpsStatusListener(gpsListener = new GpsStatus.Listener() {
				@Override
				public void onGpsStatusChanged(int event) {
				}
			});

			Criteria criteria = new Criteria();
			// The chosen provider is not used; the last known fix is taken from GPS, then from the
			// network provider.
			locationManager.getBestProvider(criteria, true);
			log.add("Provider instiated.");
			Location myLocation = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			log.add("Location instiated.");
			if (myLocation == null) {

				myLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			}
			LatLng latLng=null;

			if (myLocation != null) {
				log.add("Location Found.");
				// getting latitude & longitude
				onLocationChanged(myLocation);
				 latitude = myLocation.getLatitude();
				longitude = myLocation.getLongitude();
				log.add("LatLong Found.");
					double lat = myLocation.getLatitude();
					double lng = myLocation.getLongitude();
				latLng = new LatLng(lat, lng);
				googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
				log.add("googleMap Camera Moved");

			}
			// The zoom to level 15 is applied whether or not a last known location was found.
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(15f));
			log.add("googleMap Camera Animate");
			if(marker==null && latLng!=null){
			if(savedBundle!=null && savedBundle.getString("lat")!=null)
			{
				double lat=Double.parseDouble(savedBundle.getString("lat"));
				double longi=Double.parseDouble(savedBundle.getString("long"));
				latLng=new LatLng(lat,longi);
			}
			marker = googleMap.addMarker(new MarkerOptions().position(latLng).title("You are Here!"));
			}
			// A saved position overrides the current fix. The marker is created there if it is
			// still missing, then moved to it. "long" is parsed alongside "lat" because both are
			// saved together.
			if(savedBundle!=null && savedBundle.getString("lat")!=null)
			{
				double lat=Double.parseDouble(savedBundle.getString("lat"));
				double longi=Double.parseDouble(savedBundle.getString("long"));
				LatLng latLng2=new LatLng(lat,longi);
				if(marker==null){
					marker = googleMap.addMarker(new MarkerOptions().position(latLng2).title("You are Here!"));
				}
				marker.setPosition(latLng2);
			}
			log.add("SetUpMap() method Executed Successfully.");
		}
	}

	/**
	 * Clearing the adapter returns to the default info window, which shows the marker title. The
	 * first long press creates a draggable marker with a 500 ms vibration. Later presses move the
	 * marker with a 300 ms vibration and reset currentIndex so that record 1 is shown next.
	 */
	@Override
	public void onMapLongClick(LatLng point) {
		googleMap.setInfoWindowAdapter(null);
		if (marker == null) {
			Vibrator vibe = (Vibrator) getApplicationContext().getSystemService(
					Context.VIBRATOR_SERVICE);
			vibe.vibrate(500);
			marker = googleMap.addMarker(new MarkerOptions()
					.position(point)
					.draggable(true)
					.title(result));
		} else {

			if (marker != null) {
				Vibrator vibe = (Vibrator) getApplicationContext()
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibe.vibrate(300);
				marker.setPosition(point);
			}
			marker.showInfoWindow();
			currentIndex=1;
		}
	}

	@Override
	public void onMapClick(LatLng point) {
	}

	/**
	 * Only the activity's own marker reacts. Returning false lets the map also run its default
	 * marker handling.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		if (marker.equals(this.marker)) {
			Vibrator vibe = (Vibrator) getApplicationContext().getSystemService(
					Context.VIBRATOR_SERVICE);
			vibe.vibrate(300);
			longitude = marker.getPosition().longitude;
			latitude = marker.getPosition().latitude;
			try{
				// Overwrites the file with the tapped coordinates; a write failure is printed and
				// the request still goes ahead.
				String path=Environment.getExternalStorageDirectory()+"/Acme_latLong.txt";
				File logFile=new File(path);
				logFile.createNewFile();
				PrintWriter pw=new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile),"utf-8"));
				pw.println("Latitude  :"+latitude);
				pw.println("Longitude :"+longitude);
				pw.close();			
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			 // A longitude of exactly 0 is treated as no position, and no request is sent.
			 if(longitude!=0){
				 WSTask wstTask=new WSTask();
				 wstTask.execute();
			 }
		}
		return false;
	}

	

	/**
	 * Each fix recentres the camera at the current zoom. Only the first fix, when no marker
	 * exists, zooms to 15 and creates the marker, so the marker does not follow later fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		LatLng latLng = new LatLng(lat, lng);
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		if (marker == null) {
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(15f));

			marker = googleMap.addMarker(new MarkerOptions().position(
					new LatLng(lat, lng)).title("you are here!"));
			marker.showInfoWindow();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
	/**
	 * Rows are separated by "#@@#" and fields by "#@#". A row is skipped if it has fewer than 25
	 * fields or if any of fields 17 to 24 is not a number. Those eight fields are four
	 * latitude/longitude pairs.
	 */
	private void DisplayPlotInfo() {
		result=message;
		String[] rows;
		GrowerList = new ArrayList<String[]>();
		polygonList=new ArrayList<LatLng[]>();
		rows = result.split("#@@#");
		for (int i = 0; i < rows.length; i++) {
			String[] data = rows[i].split("#@#");
			if (data.length < 25) {
				continue;
			}
			try {
				lg1 = new LatLng(Double.parseDouble(data[17]),
						Double.parseDouble(data[18]));
				lg2 = new LatLng(Double.parseDouble(data[19]),
						Double.parseDouble(data[20]));
				lg3 = new LatLng(Double.parseDouble(data[21]),
						Double.parseDouble(data[22]));
				lg4 = new LatLng(Double.parseDouble(data[23]),
						Double.parseDouble(data[24]));
			} catch (NumberFormatException e) {
				continue;
			}
			// Vertices are added in the order corner 1, 2, 4, 3.
			polygonList.add(new LatLng[]{lg1, lg2, lg4,lg3});

			GrowerList.add(data);

			// This loop sits inside the row loop and draws every polygon collected so far. After n
			// valid rows, polygon k has been added n-k times. Its stroke colour cycles red, red,
			// green, yellow; for example k=5 gives 5%4=1, which is red.
			int[] clr={Color.RED,Color.RED, Color.GREEN, Color.YELLOW}; 
			for (int k = 0; k < polygonList.size(); k++) {
			LatLng[] latLng=polygonList.get(k);
				
			PolygonOptions rectOptions = new PolygonOptions()
					.add(latLng[0], latLng[1], latLng[2], latLng[3]);
			
			rectOptions.strokeColor(clr[k%4]);
			rectOptions.strokeWidth(3);
			googleMap.addPolygon(rectOptions);
			}	
		}
		
		
		// Each click installs an adapter for record currentIndex, reopens the window, then
		// advances the index with wrap-around. With 3 records and currentIndex 1, the clicks show
		// 1, 2, then 0.
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker clickedMarker) {
				if(GrowerList.isEmpty()){
					return;
				}
				// wrap around when the index runs past the grower list
				if(currentIndex>=GrowerList.size()){
					currentIndex=0;
				}
				final String[] list=GrowerList.get(currentIndex);
				googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					@Override
					public View getInfoWindow(Marker clickedMarker) {
						// InfoWindow contents
				View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);

				LatLng latLng = clickedMarker.getPosition();

				TextView tvLat = (TextView) v.findViewById(R.id.tv_lat);
				TextView tvLng = (TextView) v.findViewById(R.id.tv_lng);
				TextView tvgrower = (TextView) v.findViewById(R.id.tvgrower);
				TextView tvtype = (TextView) v.findViewById(R.id.tv_type);
				TextView tvvariety = (TextView) v.findViewById(R.id.tv_variety);
				TextView tvcanearea = (TextView) v.findViewById(R.id.tv_canearea);
				TextView tvplotno = (TextView) v.findViewById(R.id.tv_plotno);
				TextView tvmobileno = (TextView) v.findViewById(R.id.tv_mobno);
				// All field indexes shown, 4 to 15, are below 25, which the length check during
				// parsing guarantees.
				tvLat.setText(" Village : "+list[9]);
				tvLng.setText(" Grower code : "+list[5]);
				tvgrower.setText(" Grower : "+list[6]);
				tvtype.setText(" Type : "+list[11]);
				tvvariety.setText(" Vareity : "+list[14]);
				tvcanearea.setText(" Cane Area  : "+list[15]);
				tvplotno.setText(" Plot No : "+list[4]);
				tvmobileno.setText(" Mobile No : "+list[8]);
						return v;
					}

					@Override
					public View getInfoContents(Marker clickedMarker) {
						return null;
					}
				});
				clickedMarker.showInfoWindow();
				currentIndex++;
				if(currentIndex==GrowerList.size()){
					currentIndex=0;
				}
			}
		});
		
		// The loop runs once and shows record 0 on the activity's marker. An empty result only
		// shows "No Record Found".
		if (GrowerList.size() > 0) {
			for (int i = 0; i < 1; i++) {
				
				final String[] list=GrowerList.get(i);
				googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					@Override
					public View getInfoWindow(Marker clickedMarker) {
						// InfoWindow contents
						View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);

						LatLng latLng = clickedMarker.getPosition();


						TextView tvLat = (TextView) v.findViewById(R.id.tv_lat);
						TextView tvLng = (TextView) v.findViewById(R.id.tv_lng);
						TextView tvgrower = (TextView) v.findViewById(R.id.tvgrower);
						TextView tvtype = (TextView) v.findViewById(R.id.tv_type);
						TextView tvvariety = (TextView) v.findViewById(R.id.tv_variety);
						TextView tvcanearea = (TextView) v.findViewById(R.id.tv_canearea);
						TextView tvplotno = (TextView) v.findViewById(R.id.tv_plotno);
						TextView tvmobileno = (TextView) v.findViewById(R.id.tv_mobno);
						tvLat.setText(" Village : "+list[9]);
						tvLng.setText(" Grower code : "+list[5]);
						tvgrower.setText(" Grower : "+list[6]);
						tvtype.setText(" Type : "+list[11]);
						tvvariety.setText(" Vareity : "+list[14]);
						tvcanearea.setText(" Cane Area  : "+list[15]);
						tvplotno.setText(" Plot No : "+list[4]);
						tvmobileno.setText(" Mobile No : "+list[8]);
						return v;
					}

					@Override
					public View getInfoContents(Marker clickedMarker) {
						return null;
					}
				});
				marker.showInfoWindow();
			}
			
		}else{
			showDialog("No Record Found");
		}
	
		
	}
	
	/**
	 * Non-cancelable dialog with a single Ok button, the app icon and the app name as title.
	 */
	public void showDialog(String message){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		alertDialog
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				});

		AlertDialog alert = alertDialog.create();
		alert.setIcon(R.drawable.logodlg);
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.show();
	}
	/**
	 * Runs the grower lookup: a progress dialog is shown before, the SOAP call runs off the UI
	 * thread, and the reply is handled on the UI thread in onPostExecute.
	 */
	private class WSTask extends AsyncTask<Void,Void,Void>{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myPd_ring = new ProgressDialog(new ContextThemeWrapper(MainActivity2.this,android.R.style.Theme_DeviceDefault_Dialog));    
			 myPd_ring.setTitle(getResources().getString(R.string.app_name));
			myPd_ring.setIcon(R.drawable.logodlg);
			((ProgressDialog) myPd_ring).setMessage("Loading Grower Information Please wait...");
	        myPd_ring.show();  
	        myPd_ring.setCancelable(true);
	        myPd_ring.setInverseBackgroundForced(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try
			{

				String IMEI="";
				TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

				try{
					IMEI=tm.getDeviceId().toString();
					if(!tm.getSimSerialNumber().equals(""))
					{
					     
						
					}
					else
					{
						StringBuilder result = new StringBuilder(IMEI);
						result.reverse().toString();
						
					}
				}
				catch(Exception es){

					StringBuilder result = new StringBuilder(IMEI);
					result.reverse().toString();
					
				}
				
				// All three values are sent as text; a null year is sent as "null".
				SoapObject Request = new SoapObject(NAMESPACE, method);
				Request.addProperty("lat",""+latitude );
				Request.addProperty("lng", ""+longitude);
				Request.addProperty("year", ""+year);
					SoapSerializationEnvelope sev=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
				// .NET-style envelope, as expected by an ASMX service.
				sev.dotNet=true;
				sev.setOutputSoapObject(Request);

				sev.implicitTypes=true;

				// Timeout of 200000 ms.
				HttpTransportSE androidHttpTransport= new HttpTransportSE(URL,200000);
				androidHttpTransport.debug = true;
				androidHttpTransport.call(SOAP_ACTION1, sev);




				// A SOAP fault's message goes into message and is handled like a reply unless it
				// ends with "Exception".
				if (sev.bodyIn instanceof SoapFault) {
					SoapFault sf = (SoapFault) sev.bodyIn;
					message = sf.getMessage();

				} else {
					
						SoapObject sj=(SoapObject)sev.bodyIn;
					
					// The whole reply string comes back in the GetGrowerDetailsResult property.
					message=sj.getPropertyAsString("GetGrowerDetailsResult").toString();

				}

			}
			catch(Exception e)
			{
				Log.e("Exception",String.valueOf(e.getMessage()));
				// The appended suffix is how onPostExecute recognises a failure; a null exception
				// message becomes "null Exception".
				message=e.getMessage()+" Exception";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			 myPd_ring.dismiss();
			// Anything ending in "Exception" shows a network error, including reply text that
			// happens to end with that word. "No Data Exists.", in any case, only retitles the
			// marker. Everything else is parsed as plot rows.
			if(message.endsWith("Exception")){
				showDialog("Network Communication Error!!!");
			}
			else if(message.equalsIgnoreCase("No Data Exists.")){
				 marker.setTitle("No Data Exists.");
				 marker.showInfoWindow();
			}else{
				DisplayPlotInfo();
			}
		}
	}


}
