/*
 * Each test stores a start date and reminder time of 0:00, builds MainActivity, and advances the
 * main looper two seconds so the 1500 ms ring animation has ended. The ring is then drawn onto a
 * bitmap canvas and read through the shadow canvas: arc 1 is the progress arc (arc 0 the track)
 * and text events 0 and 1 are title and subtitle. The settings test reuses the activity kept in
 * main to pause and resume it.
 */
package cpm.ringreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

/** Jobs 4 and 5: the main screen with its ring and confirm button, and the settings it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

	/**
	 * Kept so a test can pause and resume the same activity after leaving it.
	 */
	private ActivityController<MainActivity> main;

	private MainActivity showMain(Calendar start) {
		saveStart(start);
		// Midnight, so the day of the cycle does not depend on the hour the test runs at.
		prefs.edit().putInt("cfgHour", 0).putInt("cfgMinute", 0).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Two seconds outlasts the 1500 ms animation, so the final progress is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return main.get();
	}

	/** What the ring draws once its animation is over: the progress arc, then title and subtitle. */
	private static ShadowCanvas ring(MainActivity activity) {
		// Only sweep angles, colours and texts are checked, not positions, so any bitmap size
		// does.
		Canvas canvas = new Canvas(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888));
		activity.findViewById(R.id.circularprogressbar4).draw(canvas);
		return shadowOf(canvas);
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void ringShowsDayOfCycle() {
		Calendar start = day(-2);
		MainActivity activity = showMain(start);
		ShadowCanvas ring = ring(activity);
		// A start two days ago makes today day 3 of 21; the expected progress 15 gives a sweep of
		// 54 degrees.
		assertEquals(360 * 15 / 100f, ring.getDrawnArc(1).sweepAngle, 0.01);
		assertEquals("Día 3 (de 21)", ring.getDrawnTextEvent(0).text);
		assertEquals("Ciclo con anillo puesto", ring.getDrawnTextEvent(1).text);
		Calendar removal = day(19);
		// The removal date is the start plus 21 days, day(-2) + 21 = day(19); months print
		// one-based.
		assertEquals("Quitar:\n " + removal.get(Calendar.DAY_OF_MONTH) + "/" + (removal.get(Calendar.MONTH) + 1) + "/"
				+ removal.get(Calendar.YEAR), text(activity, R.id.insertar));
		assertEquals("Insertar: \n" + start.get(Calendar.DAY_OF_MONTH) + "/" + (start.get(Calendar.MONTH) + 1) + "/"
				+ start.get(Calendar.YEAR), text(activity, R.id.sacar));
		// Mid-cycle, with nothing due today, the confirm button stays hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.button3).getVisibility());
	}

	@Test
	public void ringShowsRestWeekAndDaysBeforeStart() {
		// A start 23 days ago puts today on cycle day 24, the third day of the 7-day rest week;
		// progress 43 sweeps 154.8 degrees.
		ShadowCanvas ring = ring(showMain(day(-23)));
		assertEquals(360 * 43 / 100f, ring.getDrawnArc(1).sweepAngle, 0.01);
		// The rest week switches the progress colour to the value checked here.
		assertEquals(0xff00ff00, ring.getDrawnArc(1).paint.getColor());
		assertEquals("Día 3 (de 7)", ring.getDrawnTextEvent(0).text);
		assertEquals("Ciclo de descanso (sin anillo)", ring.getDrawnTextEvent(1).text);

		// With the start still five days ahead, the title reads "Sin anillo".
		ring = ring(showMain(day(5)));
		assertEquals("Sin anillo", ring.getDrawnTextEvent(0).text);
	}

	@Test
	public void confirmButtonOnDueDaySchedulesTheNextAlarmAtTheReminderTime() {
		// Exactly 21 days ago, so today is the removal day.
		Calendar start = day(-21);
		// Due at 9:05 (a reminder an hour later), while the reminder time showMain saves is 0:00.
		saveBR(day(0), 9, 5, 0);
		MainActivity activity = showMain(start);
		Button confirm = (Button) activity.findViewById(R.id.button3);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		assertEquals("Me lo he quitado", confirm.getText().toString());
		confirm.performClick();
		// Confirming schedules insertion id 1 a week later at the saved reminder time 0:00, not at
		// the 9:05 held in the _BR values.
		assertOneAlarm(1, day(7), 0, 0);
		assertBR(1, day(7));
		// The flag set on confirming is what keeps the button hidden when the screen is rebuilt
		// below.
		assertEquals(1, prefs.getInt("flgInOut_BR", -1));

		saveBR(day(0), 9, 5, 0);
		// The same due _BR values no longer show the button, because flgInOut_BR is still 1.
		assertEquals(View.INVISIBLE, showMain(start).findViewById(R.id.button3).getVisibility());

		// Insertion day, for a cycle started 28 days ago or a start picked ahead that is due today.
		for (int insertion : new int[] {-28, 0}) {
			// Clearing the flag makes the button show again for the next case.
			prefs.edit().putInt("flgInOut_BR", 0).commit();
			saveBR(day(0), 9, 5, 1);
			confirm = (Button) showMain(day(insertion)).findViewById(R.id.button3);
			assertEquals("Me lo he puesto", confirm.getText().toString());
			confirm.performClick();
			// Confirming insertion moves the stored start to today.
			assertEquals(day(0).get(Calendar.DAY_OF_MONTH), prefs.getInt("cfgDay", -1));
			// The next removal is set for 21 days after the new start.
			assertOneAlarm(0, day(21), 0, 0);
			assertBR(0, day(21));
		}
	}

	@Test
	public void settingsShowSavedValuesAndOpenPicker() {
		MainActivity activity = showMain(day(-2));
		// Written after the main screen was built, so only the settings screen and the later
		// resume see them.
		prefs.edit().putInt("cfgDay", 3).putInt("cfgMonth", 0).putInt("cfgYear", 2026).putInt("cfgHour", 9)
				.putInt("cfgMinute", 5).commit();
		// This menu item opens the settings screen.
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppPreferences.class.getName(), settings.getComponent().getClassName());

		AppPreferences preferences = Robolectric.buildActivity(AppPreferences.class, settings).setup().get();
		Preference date = preferences.findPreference("insert_date");
		// Month 0 prints as 1; the minute prints with two digits.
		assertEquals("3/1/2026", date.getSummary().toString());
		assertEquals("9:05", preferences.findPreference("insert_hour").getSummary().toString());
		// The listener is called directly and must start the picker in "Date" mode.
		date.getOnPreferenceClickListener().onPreferenceClick(date);
		Intent picker = shadowOf(preferences).getNextStartedActivity();
		assertEquals(DateSelector.class.getName(), picker.getComponent().getClassName());
		assertEquals("Date", picker.getStringExtra("StartFrom"));

		// Back on the main screen it is built again with the new start date.
		main.pause().resume();
		idle();
		// The new start 3/1/2026 plus 21 days gives a removal date of 24/1/2026.
		assertEquals("Quitar:\n 24/1/2026", text(main.get(), R.id.insertar));
	}
}
