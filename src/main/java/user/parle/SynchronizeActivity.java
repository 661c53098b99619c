/*
 * Screen where the user picks a year and refreshes one of five local data sets from the server for
 * that year. onCreate fills the year spinner and gives each of the five buttons its own listener.
 * Each listener builds a fresh Synchronizer with the app's database folder and calls that data
 * set's update method with the year selected at the moment of the click.
 */
package user.parle;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SynchronizeActivity extends AppCompatActivity {
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.synchronize);
		final Spinner spnYear=(Spinner) findViewById(R.id.spnYear);
		// If the current year is Y, the spinner offers Y-1, Y and Y+1; a Spinner starts on
		// position 0, so Y-1 stays selected until the user changes it.
		int yr=GregorianCalendar.getInstance().get(Calendar.YEAR);
		String[] yrs=new String[]{ ""+(yr-1),""+yr, ""+(yr+1) };		
		ArrayAdapter<String> adapteryrs= new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, yrs);
		spnYear.setAdapter(adapteryrs);	
		Button btnVillage = (Button) findViewById(R.id.btnVillage);
		Button btnGrower = (Button) findViewById(R.id.btnGrower);
		Button btnSuperwiser = (Button) findViewById(R.id.btnSuperwiser);
		Button btnSociety = (Button) findViewById(R.id.btnSociety);
		Button btnCenter = (Button) findViewById(R.id.btnCenter);
		// Standard folder where Android keeps an app's SQLite databases; built once and captured
		// by every listener below.
		final String  dbPath= (getApplicationInfo().dataDir + "/databases/");
		btnVillage.setOnClickListener(new View.OnClickListener() {			
			   
			public void onClick(View v) {
			            
			    // A new Synchronizer per click means no state carries over between presses;
			    // SynchronizeActivity.this is passed because the dialogs need an Activity, not the
			    // application context.
			    Synchronizer synchronizer = new Synchronizer(getApplicationContext(),dbPath,SynchronizeActivity.this);
			    synchronizer.UpdateVillage(spnYear.getSelectedItem().toString());
			}
		});
		
		/*=============================Grower==========================*/
		
		btnGrower.setOnClickListener(new View.OnClickListener() {			
			   
			public void onClick(View v) {
			            
			    Synchronizer synchronizer = new Synchronizer(getApplicationContext(),dbPath,SynchronizeActivity.this);
			    synchronizer.UpdateGrower(spnYear.getSelectedItem().toString());
			}
		});
		
		/*=============================Superwiser==========================*/
		
		btnSuperwiser.setOnClickListener(new View.OnClickListener() {			
			   
			public void onClick(View v) {
			            
			    Synchronizer synchronizer = new Synchronizer(getApplicationContext(),dbPath,SynchronizeActivity.this);
			    // Starts the Superwiser refresh, which deletes that year's stored rows before the
			    // new ones are downloaded.
			    synchronizer.UpdateSuprwiser(spnYear.getSelectedItem().toString());
			}
		});
		
		/*=============================Society==========================*/
		
		btnSociety.setOnClickListener(new View.OnClickListener() {			
			   
			public void onClick(View v) {
			            
			    Synchronizer synchronizer = new Synchronizer(getApplicationContext(),dbPath,SynchronizeActivity.this);
			    synchronizer.UpdateSociety(spnYear.getSelectedItem().toString());
			}
		});
		
		/*=============================Center==========================*/
		btnCenter.setOnClickListener(new View.OnClickListener() {			
			   
			public void onClick(View v) {
			            
			    Synchronizer synchronizer = new Synchronizer(getApplicationContext(),dbPath,SynchronizeActivity.this);
			    synchronizer.UpdateCenter(spnYear.getSelectedItem().toString());
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Adds no items; returning true still tells the framework that the menu may be shown.
		return true;
	}

	

}
