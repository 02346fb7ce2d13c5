/*
 * Tests the reminder flow without waiting for real time. fire sets an alarm through a bound
 * ScheduleClient, fires it with the shadow AlarmManager and runs NotifyService with the intent
 * that alarm started. The Dialog and Dialog2 prompts are built as activities and their AlertDialog
 * buttons clicked, idling the main looper after each step so queued work completes. Results are
 * read from posted notifications, the single scheduled alarm and the stored _BR values.
 */
package cpm.ringreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 7 to 11: the alarm's notification, the two prompts it opens, and the alarm after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppTest {

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Lets the alarm go off and runs the service that its PendingIntent starts. */
	private void fire(int id) {
		// A new client per call; it is never unbound, which the test does not need.
		ScheduleClient client = new ScheduleClient(app);
		client.doBindService();
		// Without this idle onServiceConnected has not run and setAlarmForNotification hits a null
		// service.
		idle();
		// Clearing earlier starts makes the next started service the one the fired alarm sent.
		shadowOf(app).clearStartedServices();
		client.setAlarmForNotification(day(1), id);
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(id));
		Intent started = shadowOf(app).getNextStartedService();
		// startCommand passes flags 0 and start id 1 into onStartCommand, which posts the
		// notification.
		Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1);
	}

	/**
	 * Clicks a button of the most recent AlertDialog and lets its work finish.
	 */
	private static void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** Alarm id, about an hour from now. */
	private void assertAlarmInAnHour(int id) {
		// Two minutes of slack covers the time the test takes between scheduling and this check.
		long inAnHour = System.currentTimeMillis() + 3600 * 1000;
		assertTrue(Math.abs(alarm(id).triggerAtTime - inAnHour) < 120 * 1000);
	}

	@Test
	public void alarmPostsTheReminderThatOpensItsPrompt() {
		fire(0);
		// 123 is the removal notification's id, 345 below the insertion one's.
		Notification removal = shadowOf(notifications()).getNotification(123);
		assertEquals(Dialog.class.getName(),
				shadowOf(removal.contentIntent).getSavedIntent().getComponent().getClassName());
		fire(1);
		Notification insertion = shadowOf(notifications()).getNotification(345);
		assertEquals(Dialog2.class.getName(),
				shadowOf(insertion.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void removalPromptRemindsInAnHourThenSchedulesInsertionAtTheReminderTime() {
		saveStart(day(-21));
		saveBR(day(0), 9, 5, 0);
		// Reminder time equals the due time, so the follow-up alarm can be checked at 9:05.
		prefs.edit().putInt("cfgHour", 9).putInt("cfgMinute", 5).commit();
		Robolectric.setupActivity(Dialog.class);
		idle();
		// Declining keeps the removal id 0 and only sets a reminder an hour later.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertAlarmInAnHour(0);
		assertEquals(0, prefs.getInt("cfgID_BR", -1));

		// The reminder an hour later opens the prompt again; the next cycle keeps the reminder time.
		fire(0);
		Activity dialog = Robolectric.setupActivity(Dialog.class);
		idle();
		click(DialogInterface.BUTTON_POSITIVE);
		// Accepting clears the removal notification posted by fire.
		assertNull(shadowOf(notifications()).getNotification(123));
		// Insertion follows a week later at the reminder time 9:05.
		assertOneAlarm(1, day(7), 9, 5);
		assertBR(1, day(7));
		assertEquals(9, prefs.getInt("cfgHour_BR", -1));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void insertionPromptStartsNextCycleOrRemindsInAnHour() {
		// Cycle started 28 days ago, or a start picked ahead that is due today: both start today.
		for (int start : new int[] {-28, 0}) {
			saveStart(day(start));
			prefs.edit().putInt("cfgHour", 9).putInt("cfgMinute", 5).commit();
			Activity dialog = Robolectric.setupActivity(Dialog2.class);
			idle();
			// Accepting starts the cycle today in both cases.
			click(DialogInterface.BUTTON_POSITIVE);
			assertEquals(day(0).get(Calendar.DAY_OF_MONTH), prefs.getInt("cfgDay", -1));
			// The next removal is set 21 days after today.
			assertOneAlarm(0, day(21), 9, 5);
			assertBR(0, day(21));
			assertTrue(dialog.isFinishing());
		}

		// The loop left the start at today; declining sets insertion id 1 an hour later and keeps
		// today as the stored due day.
		Robolectric.setupActivity(Dialog2.class);
		idle();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertAlarmInAnHour(1);
		assertBR(1, day(0));
	}

	@Test
	public void lateInsertionPromptMovesReminderAWeekOnlyOnTheDueDay() {
		// Using the current hour and minute makes the due time now.
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		saveStart(day(-28));
		Dialog2 dialog = Robolectric.setupActivity(Dialog2.class);
		idle();
		// Saved after setup, then infoDialog2 is called to show a fresh prompt; with the due day
		// yesterday, accepting sets no alarm and leaves the prompt open.
		saveBR(day(-1), hour, minute, 1);
		dialog.infoDialog2(dialog, "", "");
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(alarms().isEmpty());
		assertBR(1, day(-1));
		assertFalse(dialog.isFinishing());

		// Due today: accepting moves the insertion reminder exactly a week on at the same time and
		// closes the prompt.
		saveBR(day(0), hour, minute, 1);
		dialog.infoDialog2(dialog, "", "");
		click(DialogInterface.BUTTON_POSITIVE);
		assertOneAlarm(1, day(7), hour, minute);
		assertBR(1, day(7));
		assertTrue(dialog.isFinishing());

		dialog = Robolectric.setupActivity(Dialog2.class);
		idle();
		dialog.infoDialog2(dialog, "", "");
		click(DialogInterface.BUTTON_NEGATIVE);
		// Declining a late prompt sets a reminder an hour later with id 0 and today as the due
		// day.
		assertAlarmInAnHour(0);
		assertBR(0, day(0));
	}

	@Test
	public void bootSetsTheStoredAlarmAgain() {
		// A stored insertion reminder three days ahead at 9:05.
		saveBR(day(3), 9, 5, 1);
		// The boot broadcast reaches BootReceiver, which starts AlarmService.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
		// Runs the started IntentService's work on this thread, which sets the alarm again from
		// the stored values.
		Robolectric.buildIntentService(AlarmService.class, started).create().handleIntent();
		assertOneAlarm(1, day(3), 9, 5);
	}
}
