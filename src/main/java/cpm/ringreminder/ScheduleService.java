/*
 * The binder's getService returns this same instance, so a client in the same process calls
 * setAlarm directly; each call builds a fresh AlarmTask and runs it synchronously on the caller's
 * thread.
 */
package cpm.ringreminder;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Bound by ScheduleClient; runs AlarmTask with the CREATE or CANCEL flag.
 */
public class ScheduleService extends Service {
	public class ServiceBinder extends Binder {
		ScheduleService getService() {
			return ScheduleService.this;
		}
	}

	private final IBinder mBinder = new ServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setAlarm(Calendar c, int id, String flag) {
		new AlarmTask(this, c, id, flag).run();
	}
}
