/*
 * Schedules or cancels one alarm that will start NotifyService, keyed by an integer id. The
 * constructor captures the time, id and action flag, and run() applies them to AlarmManager.
 */
package cpm.ringreminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class AlarmTask implements Runnable{
	private final Calendar date;
	private final AlarmManager am;
	private final Context context;
	private final int id;
	private final String flag;

	public AlarmTask(Context context, Calendar date, int id, String flag){
		Log.i("ScheduleService", "Id para notificacion "+ id);
		Log.i("ScheduleService",  "Date "+ date);
		this.context = context;
		this.am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		this.date = date;	
		this.id = id;
		this.flag = flag;
	}

	@Override
	public void run() {
		Log.i("ScheduleService", "Id para notificacion "+ id);
		Log.i("ScheduleService",  "Date "+ date);
		Intent intent = new Intent(context, NotifyService.class);
		intent.putExtra(NotifyService.INTENT_NOTIFY, true);
		intent.putExtra("Second", id);

		// Extras don't count when PendingIntents are matched, so the request code id alone tells
		// alarms apart. A CREATE with an id replaces the earlier alarm with that id, and a CANCEL
		// must use the same id to find it.
		PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, 0);
		if (flag.equals("CANCEL")) {
			am.cancel(pendingIntent);
		}
		if (flag.equals("CREATE")) {
			// RTC fires at the wall-clock time without waking the device, and a flag other than
			// CREATE or CANCEL does nothing.
			am.set(AlarmManager.RTC, date.getTimeInMillis(), pendingIntent);
		}
	}
}
