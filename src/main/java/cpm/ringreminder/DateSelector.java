/*
 * Lets the user pick either the reference date or the reminder time, derives the next alarm from
 * it and writes everything to the RingReminder preferences. The StartFrom extra picks both the
 * dialog shown and the next screen: FirstDate and FirstTime go to FirstTime, while Date and Time
 * go to AppPreferences. Every mode except FirstTime then calls reset(), which cancels alarm ids 0
 * and 1 and sets a new alarm from the stored cfg*_BR values. For that reason each callback commits
 * its writes before calling it.
 */
package cpm.ringreminder;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DateSelector extends FragmentActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";
	private ScheduleClient scheduleClient;
	/**
	 * The launching intent is kept so the callbacks can read StartFrom.
	 */
	Intent intent;
	private NotificationManager mNM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dateselector);
		JodaTimeAndroid.init(this);
		scheduleClient = new ScheduleClient(this);
		scheduleClient.doBindService();

		Calendar calendar = Calendar.getInstance();

		intent = getIntent();
		final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), isVibrate());
		final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true, false);

		// StartFrom must be set; every check calls equals on it. A picker is shown on the first
		// creation only; after recreation the restored one is used (below).
		if (savedInstanceState == null && intent.getStringExtra("StartFrom").equals("FirstDate")) {
			datePickerDialog.setYearRange( 2010, 2028);
			datePickerDialog.setCloseOnSingleTapDay(isCloseOnSingleTapDay());
			datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
		}

		if (savedInstanceState == null && intent.getStringExtra("StartFrom").equals("FirstTime")) {
			timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
		}

		if (savedInstanceState == null && intent.getStringExtra("StartFrom").equals("Date")) {
			datePickerDialog.setYearRange( 2010, 2028);
			datePickerDialog.setCloseOnSingleTapDay(isCloseOnSingleTapDay());
			datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
		}

		if (savedInstanceState == null && intent.getStringExtra("StartFrom").equals("Time")) {
			timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
		}

		// After recreation the fragment manager brings back the open dialog, and its listener is
		// set again to this instance.
		if (savedInstanceState != null) {
			DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager().findFragmentByTag(DATEPICKER_TAG);
			if (dpd != null) {
				dpd.setOnDateSetListener(this);
			}

			TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager().findFragmentByTag(TIMEPICKER_TAG);
			if (tpd != null) {
				tpd.setOnTimeSetListener(this);
			}


		}
	}

	private boolean isVibrate() {
		return false;
	}

	private boolean isCloseOnSingleTapDay() {
		return false;
	}

	private boolean isCloseOnSingleTapMinute() {
		return false;
	}

	/**
	 * Works on midnight dates. daysd is the days from the picked date to today plus one, and a =
	 * daysd % 28. For a of 1 to 27, In = today minus (a-1) is the latest date on or before today
	 * that is a multiple of 28 days from the picked date. In2 is In plus 28, and Out is In plus
	 * 21. Example: picked 30 days ago gives daysd 31 and a 3, so In is today minus 2 and Out is
	 * today plus 19.
	 */
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		final DateTime cD2 = new DateTime(year, month+1, day, 0, 0, 0, 0);
		Days diasTranscurridos;  
		DateTime fechaActual = new DateTime();
		final DateTime cD3 = new DateTime(fechaActual.getYear(),fechaActual.getMonthOfYear(), fechaActual.getDayOfMonth(), 0, 0, 0, 0);
		diasTranscurridos = Days.daysBetween(cD2,cD3);
		int daysd = diasTranscurridos.getDays() + 1;
		int a = daysd % 28; 	
		Log.d("AAAA",String.valueOf(a));
		DateTime In  = cD3.minusDays(a-1); 
		DateTime In2  = In.plusDays(28);
		DateTime Out = cD3.plusDays(22-a);

		int _id = (int) System.currentTimeMillis();
		SharedPreferences sharedPref = getSharedPreferences(
				"RingReminder", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// cfgDay, cfgMonth and cfgYear keep In with a 0-based month. AppPreferences shows this
		// date, and Dialog adds 28 days to it.
		editor.putInt("cfgDay",In.getDayOfMonth());
		editor.putInt("cfgMonth",In.getMonthOfYear()-1);
		editor.putInt("cfgYear",In.getYear());
		editor.putInt("cfgID", _id);
		Calendar c = Calendar.getInstance();
		// a is 0 when daysd is a multiple of 28; for example, picked 27 days ago puts In at
		// tomorrow. a is negative when the picked date is two or more days ahead, since Java's %
		// keeps the sign; picked 5 days ahead gives daysd -4 and In on the picked date. Either way
		// In is not before today, so alarm id 1 goes there.
		if (a <= 0) {		
			c.set(In.getYear(), In.getMonthOfYear()-1, In.getDayOfMonth());
			editor.putInt("cfgDay_BR",In.getDayOfMonth());
			editor.putInt("cfgMonth_BR",In.getMonthOfYear()-1);
			editor.putInt("cfgYear_BR",In.getYear());
			editor.putInt("cfgID_BR", 1);
			editor.commit();	
		} 

		// a of 23 to 27 puts Out 1 to 5 days in the past, so the alarm moves to In2.
		if (a > 22) {
			c.set(In2.getYear(), In2.getMonthOfYear()-1, In2.getDayOfMonth());
			editor.putInt("cfgDay_BR",In2.getDayOfMonth());
			editor.putInt("cfgMonth_BR",In2.getMonthOfYear()-1);
			editor.putInt("cfgYear_BR",In2.getYear());
			editor.putInt("cfgID_BR", 1);
			Log.d("TAG","23 DIAS");
			editor.commit();	
		} 

		// a of 1 to 22 means Out is today or still ahead, so the alarm goes to Out with id 0.
		if (a > 0 && a < 23) {
			c.set(Out.getYear(), Out.getMonthOfYear()-1, Out.getDayOfMonth());
			editor.putInt("cfgDay_BR",Out.getDayOfMonth());
			editor.putInt("cfgMonth_BR",Out.getMonthOfYear()-1);
			editor.putInt("cfgYear_BR",Out.getYear());
			editor.putInt("cfgID_BR", 0);
			editor.commit();
		}

		Log.i("aaa",intent.getStringExtra("StartFrom"));

		// reset() runs after the commits above so it reads the new cfg*_BR values, and finish()
		// closes this picker screen.
		if (intent.getStringExtra("StartFrom").equals("FirstDate")) {
			reset();
			Intent testIntent = new Intent(this, FirstTime.class);
			startActivity(testIntent);
			finish();
		} 
		if (intent.getStringExtra("StartFrom").equals("Date")) {
			reset();
			Intent testIntent2 = new Intent(this, AppPreferences.class);
			startActivity(testIntent2);
			finish();
		}
	}


	/**
	 * Stores the picked time twice: cfgHour and cfgMinute as the reminder time, and cfgHour_BR and
	 * cfgMinute_BR as the time of the pending alarm. In Time mode, reset() moves the stored alarm
	 * date to the new time.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		SharedPreferences sharedPref = getSharedPreferences(
				"RingReminder", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("cfgHour",hourOfDay);
		editor.putInt("cfgMinute",minute);
		editor.putInt("cfgHour_BR",hourOfDay);
		editor.putInt("cfgMinute_BR",minute);
		editor.commit();

		if (intent.getStringExtra("StartFrom").equals("FirstTime")) {
			Intent testIntent = new Intent(this, FirstTime.class);
			startActivity(testIntent);
			finish();
		}
		if (intent.getStringExtra("StartFrom").equals("Time")) {
			reset();
			Intent testIntent2 = new Intent(this, AppPreferences.class);
			startActivity(testIntent2);
			finish();
		}
	}


	/**
	 * The rebuilt Calendar keeps the current seconds and milliseconds, and it is set under the id
	 * in cfgID_BR.
	 */
	public void reset() {
		cancelAll();
		SharedPreferences sharedPref = getSharedPreferences(
				"RingReminder", Context.MODE_PRIVATE);
		Integer D = sharedPref.getInt("cfgDay_BR",0);
		Integer M = sharedPref.getInt("cfgMonth_BR",0);
		Integer Y = sharedPref.getInt("cfgYear_BR",0);
		Integer I = sharedPref.getInt("cfgID_BR",0);
		Integer Hour = sharedPref.getInt("cfgHour_BR",0);
		Integer Min = sharedPref.getInt("cfgMinute_BR",0);

		Calendar cr = Calendar.getInstance();
		cr.set(Y, M, D);
		cr.set(Calendar.HOUR_OF_DAY,Hour);
		cr.set(Calendar.MINUTE,Min);

		scheduleClient.setAlarmForNotification(cr,I);
		Log.d("DateSelector", "Received start id "+D+ ": " + M + ": " + Y+ ": " + Hour+ ": " + Min+ ": " + I);
	}

	/**
	 * The only ids written to cfgID_BR in this code are 0 and 1, so these two calls cover each id
	 * that reset() can schedule. The Calendar passed is just the current time.
	 */
	public void cancelAll(){
		Calendar cr = Calendar.getInstance();
		scheduleClient.cancelAlarm(cr,0);
		scheduleClient.cancelAlarm(cr,1);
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
