/*
 * Binding is asynchronous: mBoundService stays null until onServiceConnected runs on the main
 * looper, so setAlarmForNotification and cancelAlarm only work after that callback, and call it
 * before will throw. Both forward to ScheduleService.setAlarm, differing only in the flag.
 */
package cpm.ringreminder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Binds a screen to ScheduleService, which sets and cancels the reminder alarms through AlarmTask.
 */
public class ScheduleClient {
	private ScheduleService mBoundService;
	private final Context mContext;
	private boolean mIsBound;

	public ScheduleClient(Context context) {
		mContext = context;
	}

	public void doBindService() {
		// Remembers whether the bind was accepted, so unbinding is only tried after a successful
		// bind.
		mIsBound = mContext.bindService(new Intent(mContext, ScheduleService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((ScheduleService.ServiceBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			// Calls made after a disconnect fail until a new connection arrives.
			mBoundService = null;
		}
	};

	public void setAlarmForNotification(Calendar c, int id) {
		mBoundService.setAlarm(c, id, AlarmService.CREATE);
	}

	public void cancelAlarm(Calendar c, int id) {
		mBoundService.setAlarm(c, id, AlarmService.CANCEL);
	}

	public void doUnbindService() {
		if (mIsBound) {
			mContext.unbindService(mConnection);
			mIsBound = false;
		}
	}
}
