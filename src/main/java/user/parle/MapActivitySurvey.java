/*
 * Shows a plot boundary on a hybrid Google map. onCreate reads the PlotLatLng passed under the
 * "data" key of the "bundle" intent extra, parses its four corner strings into LatLng points and
 * stores them as one polygon in polygonList. Only after that does it call setUpMap, which draws
 * every stored polygon and moves the camera to the first corner of the first polygon. The Done
 * button and the back key both close the activity. Map clicks and long clicks are routed to this
 * activity but do nothing.
 */
package user.parle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;

public class MapActivitySurvey extends FragmentActivity 
implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, LocationSource.OnLocationChangedListener {

	private GoogleMap googleMap;
	private double latitude, longitude;
	private Marker marker;
	String Season, Grower_Code, Crop_type, Variety_grp_code, Variety, nursery_type, cane_area, plot_no, plot_village,
	planting_method, crop_condition, share_perc, unit, survey_date;
	ArrayList<String[]> GrowerList = new ArrayList<String[]>();
	ArrayList<LatLng[]> polygonList = new ArrayList<LatLng[]>();
	private LatLng lg1, lg2, lg3, lg4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_activity2);

		Bundle b = getIntent().getBundleExtra("bundle");
		// The caller must put a PlotLatLng under "data" inside a "bundle" extra; if either is
		// absent, b or obj is null and the corner parsing below throws.
		PlotLatLng obj = (PlotLatLng) b.getSerializable("data");

		GrowerList = new ArrayList<String[]>();
		polygonList = new ArrayList<LatLng[]>();
		
		
			// Each coordinate arrives as a string, and Double.parseDouble throws on a null or
			// non-numeric value, which ends onCreate before the map is set up.
			lg1 = new LatLng(Double.parseDouble(obj.getNe_lat()),Double.parseDouble(obj.getNe_lng()));
			lg2 = new LatLng(Double.parseDouble(obj.getNw_lat()),Double.parseDouble(obj.getNw_lng()));
			lg3 = new LatLng(Double.parseDouble(obj.getSe_lat()),Double.parseDouble(obj.getSe_lng()));
			lg4 = new LatLng(Double.parseDouble(obj.getSw_lat()),Double.parseDouble(obj.getSw_lng()));
			// corners in drawing order: NE, SE, SW, NW
			polygonList.add( new LatLng[] {lg1, lg3,lg4, lg2} );

		// Must run after polygonList is filled, because setUpMap reads polygonList.get(0) to place
		// the camera and would throw on an empty list.
		setUpMap();

		final Button btnDone = (Button)findViewById(R.id.btnDone);

		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shows an alert titled with the app name that cannot be dismissed by touching outside it or
	 * pressing back; the Ok button is the only way to close it.
	 */
	public void showDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MapActivitySurvey.this, 
				android.R.style.Theme_DeviceDefault_Dialog));
		builder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void setUpMap() {        
		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();         

		// Zoom in to level 15, animating the camera.
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));

		googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

		googleMap.setMyLocationEnabled(true);
		googleMap.setOnMapLongClickListener(this);
		googleMap.setOnMapClickListener(this);
		googleMap.setOnMarkerClickListener(this);

		// Stroke colours repeat every four polygons: polygon i uses clr[i % 4], so polygon 0 is
		// red, polygon 1 blue, and polygon 4 red again.
		int[] clr = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};

		for(int i=0; i<polygonList.size(); i++)
		{
			LatLng[] latLng = polygonList.get(i);
			
			// Only the first four points of each array are used, so every entry in polygonList
			// must hold at least four corners; the map closes the outline from the last point back
			// to the first.
			PolygonOptions rectOptions = new PolygonOptions().add(latLng[0], latLng[1], latLng[2], latLng[3]);
			
			rectOptions.strokeColor(clr[i % clr.length]);
			rectOptions.strokeWidth(3);
			googleMap.addPolygon(rectOptions);
		}

		// get a map's UiSettings
		UiSettings uiSettings = googleMap.getUiSettings();
		// add the location button to the map
		uiSettings.setMyLocationButtonEnabled(true);
		// enable all gestures
		uiSettings.setAllGesturesEnabled(true);
		// set the map type
		googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

		double latitude = this.latitude, longitude = this.longitude;

		// The camera goes to the first point of the first polygon, which is the NE corner set in
		// onCreate, not the polygon's centre.
		LatLng latLng = polygonList.get(0)[0];
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
	}

	@Override
	public void onMapLongClick(LatLng point) {
	}
	public void onMapClick(LatLng point) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only the marker held in this.marker has its info window opened here; returning false
		// lets the map also run its default marker handling.
		if (marker.equals(this.marker ))
			this.marker.showInfoWindow();

		return false;
	}
	@Override
	public void onLocationChanged(Location location) {
		// Moves the camera to the new fix at zoom 12, a wider view than the zoom 15 used when the
		// plot is first shown.
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(location.getLatitude(), location.getLongitude()), 12));


	}
}
