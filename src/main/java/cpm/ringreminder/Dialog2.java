/*
 * Shows a yes/no dialog that cannot be cancelled, asking whether the ring has been inserted, and
 * turns the answer into new stored cycle dates and a scheduled notification. onCreate builds the
 * dialog with infoDialog, then creates and binds a ScheduleClient, which the button handlers use
 * to set alarms. In infoDialog each answer first clears the shown notification. It then writes the
 * "RingReminder" preferences that MainActivity reads back: the cycle start under cfg* and the next
 * alarm under cfg*_BR. Finally it finishes the activity. infoDialog2 is a second dialog keyed to a
 * time window around the stored cfg*_BR alarm, and the service is unbound in onStop.
 */
package cpm.ringreminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class Dialog2 extends Activity {
	/**
	 * Created and bound in onCreate after the dialog is shown. The handlers read it only when a
	 * button is pressed, which is after it has been set.
	 */
	private ScheduleClient scheduleClient; 
	public NotificationManager mNM;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.dialog_main2);
          JodaTimeAndroid.init(this);
          
          // The message promises a reminder in an hour after a "No", which the negative handler
          // below does by scheduling an alarm for now plus one hour.
          infoDialog(this,"¿Te has puesto en anillo?", "En el caso que hagas clíc en que NO, te lo recordaremos de nuevo en una hora");      
          scheduleClient = new ScheduleClient(this);
		  scheduleClient.doBindService();
    }
	
      


    /**
     * "Me lo he puesto" may move the stored cycle start forward and sets a removal alarm 21 days
     * after it. "No" sets an insertion alarm one hour from now. setCancelable(false) stops the
     * back key and outside taps from closing the dialog without an answer.
     */
    public void infoDialog(Activity activity, String title, String message){

	 	    AlertDialog.Builder b = new AlertDialog.Builder(activity);
     	    b.setMessage(message);
     	    b.setCancelable(false);
     	    b.setPositiveButton("Me lo he puesto", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog,int which) {
            	 
            	 // Removes notification 345 before anything else. Cancelling an id that is not
            	 // showing does nothing.
            	 cancelNotification(activity,345); 
            	 
     		    SharedPreferences sharedPref = getSharedPreferences( "RingReminder", Context.MODE_PRIVATE );
     		    
     		    // Months are stored zero-based, as Calendar uses them, hence the +1 for Joda
     		    // below. A missing key reads as 0.
     		    int day = sharedPref.getInt("cfgDay", 0);
     		    int month = sharedPref.getInt("cfgMonth", 0);
     		    int year = sharedPref.getInt("cfgYear", 0);
     		    int hour = sharedPref.getInt("cfgHour", 0);
     		    int minute = sharedPref.getInt("cfgMinute", 0);
     		    
     		    // Next insertion is 28 days after the last one, removal 21 days after that. A start
     		    // picked ahead in DateSelector, whose 21 days have not passed, is this insertion itself.
     		    DateTime end_BR = new DateTime(year, (month+1), day, 0, 0);
     		    if (!end_BR.plusDays(21).isAfterNow()) end_BR = end_BR.plusDays(28);
     		    // For example, day 5 of stored month 0 becomes day 2 of Joda month 2 (saved as 1),
     		    // and 21 days later it is day 23.
     		    DateTime end_BR2 = end_BR.plusDays(21);
     		    
     		    // The int cast keeps only the low 32 bits of the millisecond clock, so the id can
     		    // be negative. Here it is only stored as cfgID.
     		    int _id = (int)System.currentTimeMillis();
     		    
     		    // cfgHour and cfgMinute are not rewritten, so the reminder time carries over to
     		    // the new start date.
     		    SharedPreferences.Editor editor = sharedPref.edit();
     		    editor.putInt("cfgDay",end_BR.getDayOfMonth());
     		    editor.putInt("cfgMonth",end_BR.getMonthOfYear()-1 );
     		    editor.putInt("cfgYear",end_BR.getYear());
     		    editor.putInt("cfgID", _id);
     		    
     		    // The removal alarm rings at the reminder time.
     		    Calendar c = Calendar.getInstance();
     		    // Calendar months are zero-based, hence the -1. Seconds and milliseconds stay as
     		    // they were at getInstance.
     		    c.set(end_BR2.getYear(), end_BR2.getMonthOfYear()-1,end_BR2.getDayOfMonth());
     		    c.set(Calendar.HOUR_OF_DAY, hour);
     		    c.set(Calendar.MINUTE, minute);
     		    
     		    editor.putInt("cfgDay_BR",end_BR2.getDayOfMonth());
     		    editor.putInt("cfgMonth_BR",end_BR2.getMonthOfYear()-1 );
     		    editor.putInt("cfgYear_BR",end_BR2.getYear());
     		    // cfgID_BR 0 matches the 0 passed to setAlarmForNotification below, and
     		    // MainActivity reads 0 to label its button "Me lo he quitado". flgInOut_BR 1 makes
     		    // MainActivity hide that button on the alarm day.
     		    editor.putInt("cfgID_BR",0);
     		    editor.putInt("cfgHour_BR", hour);
     		    editor.putInt("cfgMinute_BR", minute);
     		    editor.putInt("flgInOut_BR", 1);
     		    // commit writes synchronously, so the values are saved before the alarm is set and
     		    // the activity finishes.
     		    editor.commit();
     		    
     		    scheduleClient.setAlarmForNotification(c,0);
     		    
     		    dialog.dismiss();
     		    activity.finish();
          		 
     		} 
     	   
	      });
	        
	        b.setNegativeButton("No", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog,int which) {
	        	 
	        		
	        	 // "No" leaves the cycle dates alone and only moves the insertion reminder one
	        	 // hour ahead.
	        	 cancelNotification(activity,345); 
	        	  	
	        	  	Calendar c = Calendar.getInstance();
	        	  	
	        	  	DateTime end2 = new DateTime();	
	        		c.set(end2.getYear(), end2.getMonthOfYear()-1, end2.getDayOfMonth());
	        		// At 14:37 this gives 15:37 today. Calendar is lenient by default, so at 23:10
	        		// an hour of 24 becomes 00:10 of the next day.
	        		c.set(Calendar.HOUR_OF_DAY, end2.getHourOfDay()+1);
	        		c.set(Calendar.MINUTE, end2.getMinuteOfHour());
	        		
	        		 SharedPreferences sharedPref = getSharedPreferences( "RingReminder", Context.MODE_PRIVATE );
	     		    
	        		 SharedPreferences.Editor editor = sharedPref.edit();		
	     			 editor.putInt("cfgDay_BR", end2.getDayOfMonth());
	     			 editor.putInt("cfgMonth_BR", end2.getMonthOfYear()-1);
	     		     editor.putInt("cfgYear_BR", end2.getYear());
	     		     // cfgID_BR 1 pairs with the 1 passed to setAlarmForNotification, which
	     		     // MainActivity shows as "Me lo he puesto". flgInOut_BR is left as it was.
	     		     editor.putInt("cfgID_BR", 1);
	     		     editor.putInt("cfgHour_BR", end2.getHourOfDay()+1);
	     		     editor.putInt("cfgMinute_BR", end2.getMinuteOfHour());
	     		     editor.commit();
	        		
	        		scheduleClient.setAlarmForNotification(c,1);
	        		
	        		
	        		dialog.dismiss();
           		 	activity.finish();
	           }
	        });
	        b.setTitle(title);
	        AlertDialog ad = b.create();
	        ad.show();
 	} 
    
    /**
     * "Si" reschedules only when today is the stored cfg*_BR day and fewer than 180 minutes have
     * passed since that alarm time. "No" sets an alarm of type 0 one hour from now.
     */
    public void infoDialog2(Activity activity, String title, String message){

	 	    AlertDialog.Builder b = new AlertDialog.Builder(activity);
     	    b.setMessage("Han pasado más de 24 horas desde que te deberías haber puesto el anillo. Te lo has puesto el día que corresponde: ");
     	    b.setCancelable(false);
     	    b.setPositiveButton("Si", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog,int which) {
            	 
            	 // Clears notification 123 whatever the outcome below.
            	 cancelNotification(activity,123); 
            	 
            	 	SharedPreferences sharedPref = getSharedPreferences( "RingReminder", Context.MODE_PRIVATE );
          		  
          		   	
 					int day = sharedPref.getInt("cfgDay_BR", 0);
 					int month = sharedPref.getInt("cfgMonth_BR", 0);
 					int year = sharedPref.getInt("cfgYear_BR", 0);
 					int hour = sharedPref.getInt("cfgHour_BR", 0);
 					int minute = sharedPref.getInt("cfgMinute_BR", 0);
 					int not_id = sharedPref.getInt("cfgID_BR", 0);
 					
 					Log.d("Dialog1", "Received start id "+day+": "+month+": "+year+": "+hour+": "+minute+": "); 
 					 
 					Calendar c = Calendar.getInstance();
     			    DateTime end2 = new DateTime();
     			   // Now, truncated to the whole minute, so seconds do not affect the minute
     			   // count.
     			   DateTime end = new DateTime(end2.getYear(), end2.getMonthOfYear(), end2.getDayOfMonth(), end2.getHourOfDay(), end2.getMinuteOfHour(), 0, 0);
     			   
     			  
     			  Log.d("Dialog1", "Received start id "+end2.getDayOfMonth()+": "+end2.getMonthOfYear()+": "+end2.getYear()+": "+end2.hourOfDay()+": "+end2.minuteOfHour()+": "); 
     			   
     			   DateTime end_BR = new DateTime(year, (month+1), day, hour, minute);
     			  
     			   
     			  	// Positive when the stored alarm time has passed: an alarm at 10:00 and now
     			  	// 12:30 give 150.
     			  	Minutes diff = Minutes.minutesBetween(end_BR, end);
     				
     				int minutes = diff.getMinutes();
     			
     				Log.i("Minutes", String.valueOf(minutes));
     				// The next alarm date is exactly one week from today. The time of day comes
     				// from the stored hour and minute, not from now.
     				DateTime end_BR2 = end.plusDays(7);
     				
     				// A stored time later today gives a negative count and also passes. For a
     				// 10:00 alarm, at 13:00 the count is 180 and nothing is done. Outside the
     				// window nothing is stored or scheduled and the activity is not finished here.
     				if (end2.getYear()==year && (end2.getMonthOfYear()-1)==month && end2.getDayOfMonth()==day && minutes<180)	
            		{
            			 
            			c.set(end_BR2.getYear(), end_BR2.getMonthOfYear()-1,end_BR2.getDayOfMonth());
        				c.set(Calendar.HOUR_OF_DAY,hour);
        			  	c.set(Calendar.MINUTE, minute);
                		 scheduleClient.setAlarmForNotification(c,1);
                		 
         			SharedPreferences.Editor editor = sharedPref.edit();
         			editor.putInt("cfgDay_BR",end_BR2.getDayOfMonth());
         			editor.putInt("cfgMonth_BR",end_BR2.getMonthOfYear()-1 ); 							
         			editor.putInt("cfgYear_BR",end_BR2.getYear());	
         			// cfgHour_BR and cfgMinute_BR are kept, so the weekly alarm keeps the same
         			// time.
         			editor.putInt("cfgID_BR",1); 
         							 	
         			editor.commit(); 
         			 
            			dialog.dismiss();
             		 	activity.finish();
            			
            		}
     				
          			 
            
     		} 
     	   
	      });
	     
	        b.setNegativeButton("No", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog,int which) {
	        	
	        		
	        	 // Mirrors the "No" in infoDialog with the type swapped: 0 is stored and
	        	 // scheduled, one hour from now.
	        	 cancelNotification(activity,123);
	        	  	
	        	  	Calendar c = Calendar.getInstance();
	        	  	
	        	  	DateTime end2 = new DateTime();	
	        		c.set(end2.getYear(), end2.getMonthOfYear()-1, end2.getDayOfMonth());
	        		c.set(Calendar.HOUR_OF_DAY, end2.getHourOfDay()+1);
	        		c.set(Calendar.MINUTE, end2.getMinuteOfHour());
	        					
	        		
	        		SharedPreferences sharedPref = getSharedPreferences( "RingReminder", Context.MODE_PRIVATE );
	        		
	        		SharedPreferences.Editor editor = sharedPref.edit();		
	        		editor.putInt("cfgDay_BR", end2.getDayOfMonth());
	     			editor.putInt("cfgMonth_BR", end2.getMonthOfYear()-1);
	     		    editor.putInt("cfgYear_BR", end2.getYear());
	     		    editor.putInt("cfgID_BR", 0);
	     		    editor.putInt("cfgHour_BR", end2.getHourOfDay()+1);
	     		    editor.putInt("cfgMinute_BR", end2.getMinuteOfHour());
	     		    editor.commit();
	        		
	        		scheduleClient.setAlarmForNotification(c,0);
	        		
	        		dialog.dismiss();
           		 	activity.finish();
	           }
	        });
	        b.setTitle(title);	        
	        AlertDialog ad = b.create();
	        ad.show();
 	} 
    
    /**
     * Removes the notification with that id through the system NotificationManager. It is static,
     * so it needs only a Context, not this activity.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }
    @Override
	protected void onStop() {
		if (scheduleClient != null) {
			scheduleClient.doUnbindService();
			
		}
		super.onStop();
	}
    
}
