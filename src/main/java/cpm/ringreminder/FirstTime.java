/*
 * First-run setup screen that shows the stored cycle start date and reminder time from the
 * "RingReminder" preferences. It lets the user open DateSelector to change either one. The
 * continue button is enabled only once both values exist. Each edit button passes DateSelector a
 * "StartFrom" extra naming the value to edit, then finishes this activity. onResume checks a
 * "firstRun" flag in a separate "prefs" file, which MainActivity sets to false when it is created,
 * and forwards straight to MainActivity once that flag is false.
 */
package cpm.ringreminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class FirstTime extends Activity {
	
	SharedPreferences prefs = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView; it is then hidden at
		// once.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		prefs = getSharedPreferences("RingReminder", MODE_PRIVATE);
		setContentView(R.layout.first_time);
		
		Typeface font = Typeface.createFromAsset(this.getAssets(), "Roboto-Light.ttf");
		Typeface font_Medium = Typeface.createFromAsset(this.getAssets(), "Roboto-Medium.ttf");
		Typeface font_Regular = Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf");
		
		final SharedPreferences sharedPref = getSharedPreferences( "RingReminder", Context.MODE_PRIVATE );
		
		Button button2 = (Button) findViewById(R.id.button2);
	  	Button button3 = (Button) findViewById(R.id.button3);
	  	Button button =  (Button) findViewById(R.id.button);	 
	  	
	  	TextView textView =  (TextView) findViewById(R.id.textView);	 
	  	TextView textView1 =  (TextView) findViewById(R.id.textView1);	 
	  	TextView textView2 =  (TextView) findViewById(R.id.textView2);	 
	  	
	  	textView.setTypeface(font);
	  	textView1.setTypeface(font_Regular);
	  	textView2.setTypeface(font_Regular);
	  	
	  	button2.setTypeface(font_Medium);
	  	
	  	Integer Day = sharedPref.getInt("cfgDay", 0);
		// Months are stored zero-based, so the +1 gives the 1-12 value shown.
		Integer Month = sharedPref.getInt("cfgMonth", 0)+1;
		Integer Year = sharedPref.getInt("cfgYear", 0);
		Integer hour = sharedPref.getInt("cfgHour", 0);
		Integer minute = sharedPref.getInt("cfgMinute", 0);
		// Pads single-digit minutes, so 8 and 9 display as 8:09 rather than 8:9. The hour is not
		// padded.
		String sMinute;
		if (minute<10)
		{
			sMinute= "0"+minute.toString();
		}
		else
		{
			sMinute=minute.toString();
		}
		
		// Without the key the button keeps its layout text instead of showing 0/1/0 built from the
		// defaults.
		if (sharedPref.contains("cfgDay")) {
			
			button.setText(Day + "/" + Month + "/" + Year);							


		}
		
		if (sharedPref.contains("cfgHour")) {
			
			
			button2.setText( String.valueOf(hour) + ":" + sMinute);	


		}
		
	  	
	  	button3.setTypeface(font_Medium);
	  	
	  	
	  	button.setOnClickListener(new View.OnClickListener() {
	  	    public void onClick(View v) {
	  	    
	  				Intent testIntent = new Intent(getApplicationContext(), DateSelector.class);
	  				testIntent.putExtra("StartFrom", "FirstDate");
	  				startActivity(testIntent);
	  				finish();
	  				
	  				// finish() and startActivity do not stop this handler, so these lines still
	  				// run and read the preferences as they are at this moment.
	  				Integer Day = sharedPref.getInt("cfgDay", 0);
	  				Integer Month = sharedPref.getInt("cfgMonth", 0)+1;
	  				Integer Year = sharedPref.getInt("cfgYear", 0);
	  				
	  				button.setText(Day + "/" + Month + "/" + Year);	  				
	  	    }
	  	});
	  	
	  	button2.setOnClickListener(new View.OnClickListener() {
	  	    public void onClick(View v) {

	  	    
	  				Intent testIntent = new Intent(getApplicationContext(), DateSelector.class);
	  				testIntent.putExtra("StartFrom", "FirstTime");
	  				startActivity(testIntent);
	  				finish();
	  				
	  	    }
	  	});
	  
	  	
	  	// Either missing key is enough to leave continue disabled.
	  	if (!sharedPref.contains("cfgDay")) {
	  		 
		     button3.setEnabled(false);
		} 
	  
	  	if (!sharedPref.contains("cfgHour")) {
	  		 
		     button3.setEnabled(false);
		} 
	  	
	  	button3.setOnClickListener(new View.OnClickListener() {
	  	    public void onClick(View v) {

	  	    
	  				Intent testIntent = new Intent(getApplicationContext(), MainActivity.class);
	  				startActivity(testIntent);	  				
	  				finish();
	  				
	  	    }
	  	});
		
		      
    }
    
    @Override
    public void onResume() {
    	super.onResume();
		// This is a different file from "RingReminder". A missing flag reads as true, so a fresh
		// install stays on this screen.
		SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
		boolean firstRun = settings.getBoolean("firstRun", true);
		if ( firstRun == false ) // setup already done, go straight to the main screen
		{
			 Intent intent = new Intent(this, MainActivity.class);
			 startActivity(intent);
			 finish();
			 Log.d("TAG1" , "firstRun(false): " + Boolean.valueOf(firstRun).toString());
		}else
		{
			Log.d("TAG1" , "firstRun(true): " + Boolean.valueOf(firstRun).toString());
			
		}
    }
   
}
