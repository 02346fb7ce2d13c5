/*
 * Tests the first-run path. launch resolves the launcher intent, checks it points at FirstTime and
 * builds that activity; selector builds DateSelector with a StartFrom extra that chooses the
 * picker. Each picker test finds the picker fragment by tag, selects a value, presses its done
 * button, then checks the stored cfg and _BR values, the single scheduled alarm and which activity
 * starts next.
 */
package cpm.ringreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 3 and 6: first-run screen, date and time pickers, and the alarm they set. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest extends AppTest {

	private FirstTime launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails when the manifest's launcher entry is some other activity.
		assertEquals(FirstTime.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(FirstTime.class, launcher).setup().get();
	}

	/**
	 * Throws if no activity was started, which fails the test.
	 */
	private static String next(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private DateSelector selector(String startFrom) {
		DateSelector selector = Robolectric.buildActivity(DateSelector.class,
				new Intent(app, DateSelector.class).putExtra("StartFrom", startFrom)).setup().get();
		// Idling lets the picker fragment be added before the test looks it up by tag.
		idle();
		return selector;
	}

	@Test
	public void firstTimeContinuesOnlyOnceDateAndTimeAreSaved() {
		FirstTime first = launch();
		// With no date and time saved, the continue button is disabled.
		assertFalse(first.findViewById(R.id.button3).isEnabled());
		// Picking the date opens DateSelector in "FirstDate" mode.
		first.findViewById(R.id.button).performClick();
		Intent picker = shadowOf(first).getNextStartedActivity();
		assertEquals(DateSelector.class.getName(), picker.getComponent().getClassName());
		assertEquals("FirstDate", picker.getStringExtra("StartFrom"));

		// Saving the values and launching again stands in for coming back from the pickers.
		prefs.edit().putInt("cfgDay", 3).putInt("cfgMonth", 0).putInt("cfgYear", 2026).putInt("cfgHour", 9)
				.putInt("cfgMinute", 5).commit();
		first = launch();
		// Month 0 shows as 1 and the minute with two digits.
		assertEquals("3/1/2026", ((Button) first.findViewById(R.id.button)).getText().toString());
		assertEquals("9:05", ((Button) first.findViewById(R.id.button2)).getText().toString());
		assertTrue(first.findViewById(R.id.button3).isEnabled());
		first.findViewById(R.id.button3).performClick();
		assertEquals(MainActivity.class.getName(), next(first));
	}

	@Test
	public void firstTimeForwardsOnceMainHasRun() {
		// The "prefs" file, not "RingReminder", holds the firstRun flag; once it is false
		// FirstTime forwards to the main screen and finishes.
		app.getSharedPreferences("prefs", 0).edit().putBoolean("firstRun", false).commit();
		FirstTime first = launch();
		assertEquals(MainActivity.class.getName(), next(first));
		assertTrue(first.isFinishing());
	}

	@Test
	public void pickedDateStoresCycleAndSchedulesRemoval() {
		// The removal alarm takes its time of day from these _BR values, 9:05.
		prefs.edit().putInt("cfgHour_BR", 9).putInt("cfgMinute_BR", 5).commit();
		DateSelector selector = selector("FirstDate");
		DatePickerDialog picker = (DatePickerDialog) selector.getSupportFragmentManager()
				.findFragmentByTag(DateSelector.DATEPICKER_TAG);
		// Four days ago, so removal falls on day(-4) + 21 = day(17).
		Calendar start = day(-4);
		picker.onDayOfMonthSelected(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();

		assertEquals(start.get(Calendar.DAY_OF_MONTH), prefs.getInt("cfgDay", -1));
		assertEquals(start.get(Calendar.MONTH), prefs.getInt("cfgMonth", -1));
		assertEquals(start.get(Calendar.YEAR), prefs.getInt("cfgYear", -1));
		Calendar removal = day(17);
		assertBR(0, removal);
		Intent notify = shadowOf(assertOneAlarm(0, removal, 9, 5).operation).getSavedIntent();
		assertEquals(NotifyService.class.getName(), notify.getComponent().getClassName());
		// The alarm's intent carries the flag and Second 0, so NotifyService will post the removal
		// reminder.
		assertTrue(notify.getBooleanExtra("com.blundell.tut.service.INTENT_NOTIFY", false));
		assertEquals(0, notify.getIntExtra("Second", -1));
		// In "FirstDate" mode the selector returns to FirstTime.
		assertEquals(FirstTime.class.getName(), next(selector));

		// cancelAll removes the alarm just set.
		selector.cancelAll();
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void pickedDateSchedulesNextInsertionOnceRemovalHasPassed() {
		// Day 22 is the removal day itself, day 23 lies in the rest week.
		for (int cycleDay : new int[] {22, 23}) {
			DateSelector selector = selector("Date");
			DatePickerDialog picker = (DatePickerDialog) selector.getSupportFragmentManager()
					.findFragmentByTag(DateSelector.DATEPICKER_TAG);
			// day(1 - cycleDay) makes today that cycle day, e.g. 22 gives a start 21 days ago.
			Calendar start = day(1 - cycleDay);
			picker.onDayOfMonthSelected(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
			picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
			assertEquals(start.get(Calendar.DAY_OF_MONTH), prefs.getInt("cfgDay", -1));
			// In "Date" mode the selector returns to the settings screen.
			assertEquals(AppPreferences.class.getName(), next(selector));
			if (cycleDay == 22) {
				// On day 22 the removal is due today, id 0.
				assertBR(0, day(0));
				// Hour -1 skips the time check.
				assertOneAlarm(0, day(0), -1, 0);
			} else {
				// On day 23 insertion falls 28 days after the start: day(-22) + 28 = day(6), which
				// is day(29 - 23).
				assertBR(1, day(29 - cycleDay));
				assertOneAlarm(1, day(29 - cycleDay), -1, 0);
			}
		}
	}

	@Test
	public void pickedTimeStoresHourAndReschedules() {
		// An existing insertion reminder three days ahead at 0:00.
		saveBR(day(3), 0, 0, 1);
		DateSelector selector = selector("Time");
		TimePickerDialog picker = (TimePickerDialog) selector.getSupportFragmentManager()
				.findFragmentByTag(DateSelector.TIMEPICKER_TAG);
		((RadialPickerLayout) picker.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(9, 5);
		// The time is set on the radial layout directly, then confirmed with done.
		picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();

		assertEquals(9, prefs.getInt("cfgHour", -1));
		assertEquals(5, prefs.getInt("cfgMinute", -1));
		// Rescheduling keeps the alarm's id and day and takes the new time 9:05.
		assertOneAlarm(1, day(3), 9, 5);
		assertEquals(AppPreferences.class.getName(), next(selector));
	}
}
