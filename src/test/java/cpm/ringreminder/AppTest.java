/*
 * Base for the Robolectric tests. Before each test setUpApp fetches the application and its
 * "RingReminder" preferences and registers ScheduleService's binder, so a bindService call from
 * the app or a test reaches that service. The helpers then either write the stored values the app
 * reads (saveStart, saveBR) or check what it left behind: the alarms in the shadow AlarmManager,
 * found by their PendingIntent request code, and the stored _BR values. day builds the midnight
 * dates that the tests compare against.
 */
package cpm.ringreminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** What every test needs: the app, its stored values, its alarms, and ScheduleService's binder. */
abstract class AppTest {
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("RingReminder", Context.MODE_PRIVATE);
		// The host's part: Robolectric hands bindService the binder that the test registers.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScheduleService.class),
				Robolectric.setupService(ScheduleService.class).onBind(null));
	}

	/**
	 * Runs everything queued on the main looper, such as service connection callbacks and dialog
	 * work, before the test checks results.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	ScheduledAlarm alarm(int id) {
		for (ScheduledAlarm alarm : alarms()) {
			// The request code of the alarm's PendingIntent is the reminder id, 0 or 1.
			if (shadowOf(alarm.operation).getRequestCode() == id) {
				return alarm;
			}
		}
		// Fails the test naming the id instead of returning null.
		throw new AssertionError("no alarm " + id);
	}

	/** Today moved by the given days, at midnight. */
	static Calendar day(int days) {
		Calendar c = Calendar.getInstance();
		// Hour, minute and second are cleared but milliseconds keep their current value; the
		// asserts compare calendar fields only, so that does not matter.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// add rolls over months and years, e.g. day(-2) on 1 March of a non-leap year gives 27
		// February.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	void saveStart(Calendar start) {
		// Months are stored zero-based, as Calendar.MONTH returns them.
		prefs.edit().putInt("cfgDay", start.get(Calendar.DAY_OF_MONTH)).putInt("cfgMonth", start.get(Calendar.MONTH))
				.putInt("cfgYear", start.get(Calendar.YEAR)).commit();
	}

	void saveBR(Calendar date, int hour, int minute, int id) {
		prefs.edit().putInt("cfgDay_BR", date.get(Calendar.DAY_OF_MONTH)).putInt("cfgMonth_BR", date.get(Calendar.MONTH))
				.putInt("cfgYear_BR", date.get(Calendar.YEAR)).putInt("cfgHour_BR", hour).putInt("cfgMinute_BR", minute)
				.putInt("cfgID_BR", id).commit();
	}

	/** The one alarm set: its request code, its day and, where hour is not -1, its time of day. */
	ScheduledAlarm assertOneAlarm(int id, Calendar date, int hour, int minute) {
		// Exactly one alarm must be scheduled, so a stale alarm left beside the new one fails
		// here.
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarm(id);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(date.get(Calendar.YEAR), at.get(Calendar.YEAR));
		// Year plus day of year identifies the day without comparing milliseconds.
		assertEquals(date.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		if (hour != -1) {
			assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(minute, at.get(Calendar.MINUTE));
		}
		return alarm;
	}

	/** Stored _BR values: id and day. */
	void assertBR(int id, Calendar date) {
		// The -1 default makes a missing key fail rather than match.
		assertEquals(id, prefs.getInt("cfgID_BR", -1));
		assertEquals(date.get(Calendar.DAY_OF_MONTH), prefs.getInt("cfgDay_BR", -1));
		assertEquals(date.get(Calendar.MONTH), prefs.getInt("cfgMonth_BR", -1));
		assertEquals(date.get(Calendar.YEAR), prefs.getInt("cfgYear_BR", -1));
	}
}
