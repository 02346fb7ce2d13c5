/*
 * Re-arms the pending reminder in the background. Every incoming intent, whatever its action,
 * leads to execute(). execute() reads the cfg*_BR date, time and id from the RingReminder
 * preferences, turns them into a Calendar and hands it to AlarmTask with CREATE.
 */
package cpm.ringreminder;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.util.Calendar;

public class AlarmService extends IntentService  {
	public static final String TAG = "AlarmService";
	public NotificationManager mNM;
	public static final String CREATE = "CREATE";
	public static final String CANCEL = "CANCEL";

	private ScheduleClient scheduleClient;

	private IntentFilter matcher = new IntentFilter();


	public AlarmService() {
		super(TAG);
		matcher.addAction(CREATE);
		matcher.addAction(CANCEL);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		execute();
	}


	private void execute() {
		scheduleClient = new ScheduleClient(this);
		scheduleClient.doBindService();

		SharedPreferences sharedPref = getSharedPreferences(
				"RingReminder", Context.MODE_PRIVATE);
		int day = sharedPref.getInt("cfgDay_BR",0);
		int month = sharedPref.getInt("cfgMonth_BR",0);
		int year = sharedPref.getInt("cfgYear_BR",0);
		int hourOfDay = sharedPref.getInt("cfgHour_BR",0);
		int minute = sharedPref.getInt("cfgMinute_BR",0);
		int notID = sharedPref.getInt("cfgID_BR",0);

		// Month is stored 0-based, matching Calendar. Keys never written read as 0, and seconds
		// and milliseconds keep the current time's values.
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);


		// run() is called directly on this worker thread, and notID decides which scheduled alarm
		// this one replaces.
		AlarmTask task = new AlarmTask(this, c, notID , CREATE);
		task.run();
		scheduleClient.doUnbindService();
	}
}
