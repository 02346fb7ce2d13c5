/*
 * Posts the reminder notification when an alarm starts this service with the INTENT_NOTIFY extra
 * set to true, then stops. The "Second" extra picks the kind, and the posted notification opens
 * the matching prompt when tapped and then clears itself.
 */
package cpm.ringreminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the alarm that AlarmTask sets. Second 0 is the removal reminder (notification 123,
 * opening Dialog), Second 1 the insertion reminder (notification 345, opening Dialog2).
 */
public class NotifyService extends Service {
	/**
	 * Key of the boolean extra the starting intent must set to true; without it nothing is posted.
	 */
	public static final String INTENT_NOTIFY = "com.blundell.tut.service.INTENT_NOTIFY";

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent.getBooleanExtra(INTENT_NOTIFY, false)) {
			// A missing "Second" extra counts as 0, the removal reminder.
			showNotification(intent.getIntExtra("Second", 0));
		}
		// Stops after each start, and START_NOT_STICKY keeps the system from restarting it with no
		// intent.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void showNotification(int id) {
		// Any value other than 0 is treated as the insertion reminder.
		boolean removal = id == 0;
		Intent dialog = new Intent(this, removal ? Dialog.class : Dialog2.class);
		// Using the id as request code keeps the two PendingIntents distinct, so one kind does not
		// replace the other's target.
		PendingIntent contentIntent = PendingIntent.getActivity(this, id, dialog, 0);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(removal ? "Es hora de quitarte el anillo" : "Es hora de ponerte el anillo")
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A fixed id per kind means a second reminder of the same kind replaces the first rather
		// than stacking.
		mNM.notify(removal ? 123 : 345, notification);
	}
}
