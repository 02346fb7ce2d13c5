/*
 * Main screen that reads the stored cycle start and next alarm from the "RingReminder"
 * preferences. It works out the day of a 28-day cycle, 21 days with the ring and 7 without, and
 * shows it in a circular progress bar with the removal and next insertion dates. On the stored
 * alarm day a button confirms removal or insertion; it cancels both alarm types and stores new
 * dates and a new alarm through the ScheduleClient bound at the end of onCreate. Everything is
 * computed in onCreate only, so onResume recreates the activity after a stop or a visit to the
 * settings screen.
 */
package cpm.ringreminder;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class MainActivity extends FragmentActivity {
	
	/**
	 * Cleared in onStop and when settings are opened. While it is false, onResume recreates the
	 * activity so the dates are computed again from the preferences.
	 */
	private boolean active=true;
	
	private ScheduleClient scheduleClient;

	SharedPreferences prefs = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		 super.onCreate(savedInstanceState);
		 
 
         // Written before anything else, so from now on FirstTime.onResume sees false and forwards
         // here. The read-back below therefore logs false.
         SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
 		 SharedPreferences.Editor editor = settings.edit();
 		 editor.putBoolean("firstRun", false);
 		 editor.commit();
        
 		 boolean firstRun = settings.getBoolean("firstRun", true);
 		 Log.d("TAG1" , "firstRun: " + Boolean.valueOf(firstRun).toString());
 		
		
		final SharedPreferences sharedPref = getSharedPreferences( "RingReminder", Context.MODE_PRIVATE );
		prefs = getSharedPreferences("RingReminder", MODE_PRIVATE);
			
		setContentView(R.layout.activity_main);
		AdView adView = (AdView) findViewById(R.id.adView);
		// Only the emulator is registered as a test device for ads.
		final AdRequest adRequest = new AdRequest.Builder()
		    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        
		    .build();
		
		adView.loadAd(adRequest);
		  
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		
		
		JodaTimeAndroid.init(this);
		CircularProgressBar c4 = (CircularProgressBar) findViewById(R.id.circularprogressbar4);
		Button button3 = (Button) findViewById(R.id.button3);
		
		// Cycle start (cfg*) and next alarm (cfg*_BR), with months stored zero-based. Missing keys
		// read 0.
		int day = sharedPref.getInt("cfgDay", 0);
		int month = sharedPref.getInt("cfgMonth", 0);
		int year = sharedPref.getInt("cfgYear", 0);
		int hour = sharedPref.getInt("cfgHour", 0);
		int minute = sharedPref.getInt("cfgMinute", 0);
		
		int day_BR = sharedPref.getInt("cfgDay_BR", 0);
		int month_BR = sharedPref.getInt("cfgMonth_BR", 0);
		int year_BR = sharedPref.getInt("cfgYear_BR", 0);
		int flgInOut = sharedPref.getInt("flgInOut_BR", 0);
		int hour_BR = sharedPref.getInt("cfgHour_BR", 0);
		int minute_BR = sharedPref.getInt("cfgMinute_BR", 0);
		int not_id = sharedPref.getInt("cfgID_BR", 0);
		
		Log.d("MainActivity", "Received start id "+day+": "+month+": "+year); 
		
		DateTime start = new DateTime(year, (month+1), day, hour, minute, 0, 0);  
		DateTime end2 = new DateTime();  
		// Now, truncated to the minute; this is the end point for the day count below.
		DateTime end = new DateTime(end2.getYear(), end2.getMonthOfYear(), end2.getDayOfMonth(), end2.getHourOfDay(), end2.getMinuteOfHour(),0, 0);  
		// The button shows only on the stored alarm day and only while flgInOut_BR is 0. The
		// confirmation handlers in this class and in Dialog2 set it to 1.
		if (end2.getYear()==year_BR && (end2.getMonthOfYear()-1)==month_BR && end2.getDayOfMonth()==day_BR)
		{
			if (flgInOut==0)
			{
				// cfgID_BR 0 is stored along with the removal alarm set after an insertion, and 1
				// along with an insertion alarm. The label follows that value.
				if (not_id==0)
				{
					button3.setText("Me lo he quitado");
				}
				if (not_id==1)
				{
					button3.setText("Me lo he puesto");
				}
				button3.setVisibility(View.VISIBLE);
			}
			else
			{
				button3.setVisibility(View.INVISIBLE);
			}
			
		}
		else
		{
			// On any other day the flag goes back to 0, so the button can appear again on the next
			// alarm day.
			button3.setVisibility(View.INVISIBLE);
			SharedPreferences.Editor editor1 = sharedPref.edit();	
			editor1.putInt("flgInOut_BR", 0);
			editor1.commit();	
			Log.i("INOUT", String.valueOf(flgInOut));
		}
		
		
		
		
		
		// not_id, hour and minute are captured from onCreate, so the branch is fixed when the
		// screen is built. scheduleClient is assigned at the end of onCreate, before any click can
		// arrive.
		button3.setOnClickListener(new View.OnClickListener() {
			
			 public void onClick(View v) {
			
				 Calendar cr = Calendar.getInstance();
				 // Cancels the alarms of both types before one new alarm is set below.
				 scheduleClient.cancelAlarm(cr,0);
				 scheduleClient.cancelAlarm(cr,1);
				 
				
				if (not_id==0)
				{		
					Calendar c = Calendar.getInstance();
			    	 
					DateTime end2 = new DateTime();
					Log.d("Dialog1", "Received start id "+end2.getDayOfMonth()+": "+end2.getMonthOfYear()+": "+end2.getYear()+": "+end2.hourOfDay()+": "+end2.minuteOfHour()+": "); 
							
					SharedPreferences sharedPref = getSharedPreferences( "RingReminder", Context.MODE_PRIVATE );
				    
				    int day = sharedPref.getInt("cfgDay", 0);
					int month = sharedPref.getInt("cfgMonth", 0);
					int year = sharedPref.getInt("cfgYear", 0);
			    	// The next insertion is 28 days after the stored start, at the reminder time
			    	// (not hour_BR, which a "No" in Dialog has moved an hour on).
			    	DateTime end = new DateTime(year, (month+1), day, 0, 0);
					// A start of 5 January gives an insertion alarm on 2 February at the reminder
					// time.
					DateTime end_BR2 = end.plusDays(28); 
						
					c.set(end_BR2.getYear(), end_BR2.getMonthOfYear()-1,end_BR2.getDayOfMonth());
					c.set(Calendar.HOUR_OF_DAY,hour);
					c.set(Calendar.MINUTE, minute);
					scheduleClient.setAlarmForNotification(c,1);
					
					
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putInt("cfgDay_BR",end_BR2.getDayOfMonth());
					editor.putInt("cfgMonth_BR",end_BR2.getMonthOfYear()-1 ); 							
					editor.putInt("cfgYear_BR",end_BR2.getYear());	
					// Stores the insertion type (1) for the new alarm, and flgInOut_BR 1 marks
					// this confirmation as done.
					editor.putInt("cfgID_BR",1); 
					editor.putInt("cfgHour_BR", hour);
					editor.putInt("cfgMinute_BR", minute);
					editor.putInt("flgInOut_BR", 1);
					editor.commit(); 
				}
				// Same steps as "Me lo he puesto" in Dialog2: the start may move 28 days ahead,
				// and a removal alarm is set 21 days after it.
				if (not_id==1)
				{
					SharedPreferences sharedPref = getSharedPreferences( "RingReminder", Context.MODE_PRIVATE );
				    
				    int day = sharedPref.getInt("cfgDay", 0);
					int month = sharedPref.getInt("cfgMonth", 0);
					int year = sharedPref.getInt("cfgYear", 0);
			    	DateTime end = new DateTime(year, (month+1), day, 0, 0);
			    	DateTime end_BR = end;
					// After an insertion is confirmed, the cycle start moves 28 days ahead and
					// removal falls 21 days after that. A start picked ahead, whose 21 days have
					// not passed, is this insertion itself.
					if (!end_BR.plusDays(21).isAfterNow()) end_BR = end_BR.plusDays(28);
					
					DateTime end_BR2 = end_BR.plusDays(21);
					
					  // Low 32 bits of the clock, stored only as cfgID.
					  final int _id = (int)System.currentTimeMillis();  
				 	
					   Calendar c = Calendar.getInstance();					
						
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putInt("cfgDay",end_BR.getDayOfMonth());
						editor.putInt("cfgMonth",end_BR.getMonthOfYear()-1 ); 							
						editor.putInt("cfgYear",end_BR.getYear());	
						editor.putInt("cfgID", _id); 
						 
						c.set(end_BR2.getYear(), end_BR2.getMonthOfYear()-1,end_BR2.getDayOfMonth());
						c.set(Calendar.HOUR_OF_DAY,hour);
						c.set(Calendar.MINUTE, minute);
						
						editor.putInt("cfgDay_BR",end_BR2.getDayOfMonth());
						editor.putInt("cfgMonth_BR",end_BR2.getMonthOfYear()-1 ); 							
						editor.putInt("cfgYear_BR",end_BR2.getYear());	
						editor.putInt("cfgID_BR",0); 
						editor.putInt("cfgHour_BR", hour);
						editor.putInt("cfgMinute_BR", minute);
						editor.putInt("flgInOut_BR", 1);		
						editor.commit(); 
						
						
						
						scheduleClient.setAlarmForNotification(c,0);
						
				}
				
			    }

			});
		
		
		// Whole days from start to now, and the +1 makes the start day day 1. With a start
		// yesterday at 20:00 and now 21:00 there is 1 whole day, so this is day 2. Java's % keeps
		// the sign, so a start ahead of now can give a negative valueA.
		Days days = Days.daysBetween(start, end);
		int numPerRevi = days.getDays()+1;
		
		int valueA;
		int valueB;
		// Day within the 28-day cycle: 1-21 ring in, 22-27 and 0 resting
		valueA = (numPerRevi % 28);		
		valueB = 21;
		
		DateTime Probando = end;
		
		float a = 21;
		
		// Probando lands on day 22 of the cycle. On day 5 that is 17 days ahead; on day 0 it is
		// six days back, the day 22 just passed.
		if (valueA==0)
		{
			Probando = Probando.minusDays(6);
		}
		else
		{
			Probando = Probando.plusDays(22-valueA);
		}
				
		
		Log.d("Valor A", String.valueOf(valueA));		
            		
		// Ring-in progress as a percentage of 21, rounded up: day 7 gives ceil(33.3) = 34.
		double result=  Math.ceil((valueA/a)*100);
		valueB = (int)result;
		
		// Resting days override this with a percentage of 7 drawn in green: day 24 gives
		// ceil(3/7*100) = 43. Day 0, the last resting day, is a full 100.
		if (valueA>21)
		{
			result=(Math.ceil(((valueA-21)/7.0f)*100));
			valueB = (int)result;
			c4.setProgressColor(Color.GREEN);
		}
		if (valueA==0)
		{
			result=(Math.ceil(7.0f/7.0f)*100);
			valueB = (int)result;
			c4.setProgressColor(Color.GREEN);
		}
	
		c4.animateProgressTo(0,  valueB, new CircularProgressBar.ProgressAnimationListener() {
			   @Override
			   public void onAnimationStart() {}

			   @Override
			   public void onAnimationProgress(int progress) {}

			   @Override
			   public void onAnimationFinish() {}
			  });
    	
    	
    	// Month as shown, 1-12.
    	int month2 = month +1;
    	if (valueA>0)
    	{
    		c4.setSubTitle("Ciclo con anillo puesto");
    	}
    	// This check comes after valueA>0, so resting days replace the ring-in subtitle. The
    	// titles below are overridden in the same order.
    	if (valueA>21 || valueA==0)
    	{
    		c4.setSubTitle("Ciclo de descanso (sin anillo)");
    	}
    	if (valueA<0)
    	{
    		c4.setSubTitle("Te lo pondrás el día " + day + "/" + month2 + "/" + year);
    	}
    	
    	if (valueA<0)
    	{
    		c4.setTitle("Sin anillo");
    	}
    	if (valueA>0)
    	{
    		c4.setTitle("Día "+ String.valueOf(valueA) +" (de 21)");
    	}
    	if (valueA>21)
    	{
    		c4.setTitle("Día "+ String.valueOf(valueA-21) +" (de 7)");
    	}	
    	if (valueA==0)
    	{
    		c4.setTitle("Día  7 (de 7)");
    	}
  	
    	
    	
    	
    	// The start date at midnight. DATE2 is the removal date 21 days later and DATE4 the next
    	// insertion 28 days later.
    	DateTime DATE = new DateTime(year,month2,day,0,0,0);
		DateTime DATE2 = DATE.plusDays(21);  
		
		TextView displayTextView = (TextView) this.findViewById(R.id.insertar);
		displayTextView.setText("Quitar:\n " + DATE2.getDayOfMonth() + "/" + DATE2.getMonthOfYear() + "/" + DATE2.getYear() );
    	  
    	TextView displayTextView2 = (TextView) this.findViewById(R.id.sacar);
    	
		DateTime DATE4 = DATE.plusDays(28);  
    	
		// While the ring is in, the insertion date shown is the current start; on resting days it
		// is the next one. A negative valueA sets neither, so the layout text stays.
		if (valueA>0)
		{
			displayTextView2.setText("Insertar: \n" + day + "/" + month2 + "/" + year );		
		}
		if (valueA>21 || valueA==0)
		{
			displayTextView2.setText("Insertar: \n" + DATE4.getDayOfMonth() + "/" + DATE4.getMonthOfYear() + "/" + DATE4.getYear());
		}
    	
    	// Unbound again in onStop.
    	scheduleClient = new ScheduleClient(this);
		scheduleClient.doBindService();
		
		
		
		
    }
	
	/**
	 * Creating menu items
	 *  */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}


	/**
	 * On selecting action bar icons
	 *  */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean consider = true;
		// Clearing active makes onResume recreate this activity on return from the settings
		// screen.
		if (item.getItemId() == R.id.action_refresh) {
			startActivity(new Intent(this, AppPreferences.class));
				
			active = false;
		} else {
			consider = super.onOptionsItemSelected(item);
		}
		return consider;
	}
	   
	
		
		@Override
		protected void onStop() {
			if (scheduleClient != null) {
				scheduleClient.doUnbindService();
				
			}
			active = false;
			super.onStop();
		}
		
	  @Override
		protected void onResume() {
		// recreate() runs onCreate again with the current preferences. active is set back so this
		// happens once per stop.
		if (!active) {
			recreate();
			active = true;
		}
		super.onResume();
	  } 
	
	  @Override
		protected void onPause() {
			super.onPause();
		}
}
