/*
 * Shows a yes/no dialog when the activity starts and reschedules the reminder from the answer.
 * Each button cancels notification 123, writes the next alarm to the cfg*_BR preferences, passes
 * it to ScheduleClient and closes the activity. The positive answer sets alarm id 1 for 28 days
 * after the stored cfgDay date. No sets alarm id 0 for one hour from now. ScheduleClient is bound
 * in onCreate and unbound in onStop.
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

public class Dialog extends Activity{
	public NotificationManager mNM;
	private ScheduleClient scheduleClient;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_main);
		JodaTimeAndroid.init(this);
		infoDialog(this,"¿Te has quitado el anillo","En el caso que hagas clíc en que NO, te lo recordaremos de nuevo en una hora");
		scheduleClient = new ScheduleClient(this);
		scheduleClient.doBindService();
	}

	public void infoDialog(final Activity activity, String title, String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);

		b.setMessage(message);
		// Back presses and outside taps are ignored, so only one of the two buttons ends the
		// activity.
		b.setCancelable(false);
		b.setPositiveButton("Me lo he quitado", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelNotification(activity,123);

				SharedPreferences sharedPref = getSharedPreferences(
						"RingReminder", Context.MODE_PRIVATE);
				// These _BR values are only logged, and the new alarm date comes from cfgDay
				// below.
				int mDay_BR = sharedPref.getInt("cfgDay_BR",0);
				int mMonth_BR = sharedPref.getInt("cfgMonth_BR",0);
				int mYear_BR = sharedPref.getInt("cfgYear_BR",0);
				// The reminder time, not cfgHour_BR, which a "No" has moved an hour on.
				int mHour = sharedPref.getInt("cfgHour",0);
				int mMinute = sharedPref.getInt("cfgMinute",0);
				int mDay = sharedPref.getInt("cfgDay",0);
				int mMonth = sharedPref.getInt("cfgMonth",0);
				int mYear = sharedPref.getInt("cfgYear",0);
				
				Log.d("Dialog1", "Received start id "+mDay_BR+ ": " + mMonth_BR + ": " + mYear_BR+ ": " + mHour+ ": " + mMinute+ ": ");
				
				Calendar c = Calendar.getInstance();
				// cr is the current time, and in this branch it feeds only the log line below.
				final DateTime  cr = new DateTime();
				
				Log.d("Dialog1", "Received start id "+cr.getDayOfMonth()+ ": " + cr.getMonthOfYear() + ": " + cr.getYear()+ ": " + cr.hourOfDay()+ ": " + cr.minuteOfHour()+ ": ");
				
				// cfgMonth is 0-based and Joda needs 1-based. The next alarm is 28 days after the
				// stored cfgDay date, e.g. 3 March becomes 31 March, at cfgHour:cfgMinute.
				final DateTime In = new DateTime(mYear, mMonth+1, mDay, 0, 0);
				DateTime In2 = In.plusDays(28);
				c.set(In2.getYear(), In2.getMonthOfYear()-1, In2.getDayOfMonth());
				c.set(Calendar.HOUR_OF_DAY,mHour);
				c.set(Calendar.MINUTE,mMinute);

				scheduleClient.setAlarmForNotification(c,1);
				
				// Writes the same date and time into cfg*_BR so AlarmService and
				// DateSelector.reset() rebuild this alarm. The hour and minute are the reminder
				// time from cfgHour and cfgMinute.
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt("cfgDay_BR",In2.getDayOfMonth());
				editor.putInt("cfgMonth_BR",In2.getMonthOfYear()-1);
				editor.putInt("cfgYear_BR",In2.getYear());
				editor.putInt("cfgID_BR", 1);
				editor.putInt("cfgHour_BR", mHour);
				editor.putInt("cfgMinute_BR", mMinute);
				editor.putInt("flgInOut_BR", 1);
				editor.commit();	

				dialog.dismiss();
				activity.finish();	
			}
		});

		b.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelNotification(activity,123);
				
				Calendar c = Calendar.getInstance();
				final DateTime  cr = new DateTime();
				
				// Hour plus 1 can reach 24, and the lenient Calendar rolls it over, so 23:15
				// becomes 00:15 on the next day.
				c.set(cr.getYear(), cr.getMonthOfYear()-1, cr.getDayOfMonth());
				c.set(Calendar.HOUR_OF_DAY,cr.getHourOfDay()+1);
				c.set(Calendar.MINUTE,cr.getMinuteOfHour());
				
				SharedPreferences sharedPref = getSharedPreferences(
						"RingReminder", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt("cfgDay_BR",cr.getDayOfMonth());
				editor.putInt("cfgMonth_BR",cr.getMonthOfYear()-1);
				editor.putInt("cfgYear_BR",cr.getYear());
				editor.putInt("cfgID_BR", 0);
				// The stored hour can also be 24. AlarmService and reset() pass it to
				// Calendar.set, which rolls it over in the same way.
				editor.putInt("cfgHour_BR", cr.getHourOfDay()+1);
				editor.putInt("cfgMinute_BR", cr.getMinuteOfHour());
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
	 * Removes a shown notification by id. Both buttons pass 123, which must match the id the
	 * notification was posted with.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
		nMgr.cancel(notifyId);
	}
	
	
	@Override
	protected void onStop() {
		// When our activity is stopped ensure we also stop the connection to the service
		// this stops us leaking our activity into the system *bad*
		if (scheduleClient != null)
			scheduleClient.doUnbindService();
		super.onStop();
	}

}
