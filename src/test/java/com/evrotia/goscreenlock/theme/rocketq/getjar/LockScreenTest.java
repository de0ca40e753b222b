/*
 * Each test builds a RootView in a bare activity through show(), then checks it in one of three
 * ways. It reads the texts drawn, through a Canvas that records drawText calls. It reads the
 * layout params of the rocket and cloud views. Or it reads the broadcasts recorded by the shadow
 * application. Touches go straight to RootView, with an idle after each. tearDown pauses and
 * destroys the root and restores the time zone that setLocalHour changes. Tests about the launch
 * sleep real time as well as idling the looper, because the launch also moves on a thread besides
 * the main one.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.evrotia.goscreenlock.theme.rocketq.getjar.utils.Global;
import com.evrotia.goscreenlock.theme.rocketq.getjar.view.AlphaTextView;
import com.evrotia.goscreenlock.theme.rocketq.getjar.view.ContentView;
import com.evrotia.goscreenlock.theme.rocketq.getjar.view.RocketView;
import com.evrotia.goscreenlock.theme.rocketq.getjar.view.RootView;
import com.evrotia.goscreenlock.theme.rocketq.getjar.view.UnlockView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 1: the lock screen, as the host drives RootView. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LockScreenTest {
	/**
	 * Same action that LockScreenExample's receiver listens for.
	 */
	private static final String ACTION_UNLOCK = "com.evrotia.goscreenlock.unlock";
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Taken when the test object is built, so tearDown can undo setLocalHour.
	 */
	private final TimeZone mZone = TimeZone.getDefault();
	private RootView mRoot;

	@After
	public void tearDown() {
		// Every test calls show() first; without it mRoot would be null here.
		mRoot.onPause();
		mRoot.onDestroy();
		TimeZone.setDefault(mZone);
	}

	@Test
	public void showsTheTimeIn12And24HoursAndHidesTheDateWhenAsked() {
		// With the local hour at 15, the 24-hour clock draws "15", while the 12-hour clock draws
		// "03" and "PM".
		setLocalHour(15);
		show(settings(1, true, 0, 0, 0, 0));
		List<String> texts = drawnTexts();
		assertTrue(texts.contains("15"));
		assertFalse(texts.contains("PM"));
		// The "default" date format is expected to draw as yyyy-MM-dd.
		assertTrue(texts.contains(android.text.format.DateFormat.format("yyyy-MM-dd",
				System.currentTimeMillis()).toString()));

		// A second onStart on the same view applies new settings without rebuilding it.
		mRoot.onStart(settings(0, true, 0, 0, 0, 0));
		texts = drawnTexts();
		assertTrue(texts.contains("03"));
		assertTrue(texts.contains("PM"));

		// A minute tick refreshes the time.
		setLocalHour(16);
		// The tick reaches the view's receiver only when the looper runs, which drawnTexts does
		// first.
		mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertTrue(drawnTexts().contains("04"));

		Bundle noDate = settings(0, false, 0, 0, 0, 0);
		noDate.putString("dateformat", "dd/MM");
		// With the date hidden, this 12-hour clock at 16:00 is also expected to draw no PM label.
		mRoot.onStart(noDate);
		texts = drawnTexts();
		assertFalse(texts.contains(android.text.format.DateFormat.format("dd/MM",
				System.currentTimeMillis()).toString()));
		assertFalse(texts.contains("PM"));
	}

	@Test
	public void monitorUpdatesAndClearsTheCallAndSmsCounters() {
		// Starts with 2 calls and 5 messages.
		show(settings(1, true, 2, 5, 0, 0));
		List<String> texts = drawnTexts();
		assertTrue(texts.contains("2"));
		assertTrue(texts.contains("5"));

		// A monitor Bundle names a counter in "type" and its new value in "param"; "sms" 7
		// replaces 5 and leaves the call count at 2.
		mRoot.onMonitor(monitor("sms", 7));
		texts = drawnTexts();
		assertTrue(texts.contains("7"));
		assertFalse(texts.contains("5"));
		assertTrue(texts.contains("2"));

		// A call count of 0 removes the "2" from what is drawn.
		mRoot.onMonitor(monitor("call", 0));
		texts = drawnTexts();
		assertFalse(texts.contains("2"));
		assertTrue(texts.contains("7"));

		// An SMS update rebuilds both counters; the cleared call counter stays hidden.
		mRoot.onMonitor(monitor("sms", 12));
		assertTrue(drawnTexts().contains("12"));
		// No shown label is left without text, so the hidden call icon is not drawn empty.
		assertEquals(0, blankLabels());
	}

	@Test
	public void showsTheNextAlarmGivenAsEpochMillisAsWeekdayAndTime() throws Exception {
		long alarm = System.currentTimeMillis() + 3600000L;
		// The next alarm is stored as epoch milliseconds in text, one hour ahead, and is expected
		// as weekday and time in the default zone.
		Settings.System.putString(mApp.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "" + alarm);
		show(settings(1, true, 0, 0, 0, 0));
		String expected = new SimpleDateFormat("EE HH:mm").format(new Date(alarm));
		// The alarm text is polled for up to 60 × 100 ms, about 6 s, because it is not drawn at
		// once after show().
		for (int i = 0; i < 60 && !drawnTexts().contains(expected); i++) {
			Thread.sleep(100);
		}
		assertTrue(drawnTexts().contains(expected));
	}

	@Test
	public void chargingShowsTheBatteryLevel() {
		// Charging (state 1) at level 50 draws "50%". A level update redraws it, and state 0
		// removes it.
		show(settings(1, true, 0, 0, 1, 50));
		assertTrue(drawnTexts().contains("50%"));

		mRoot.onMonitor(monitor("batterylevel", 80));
		assertTrue(drawnTexts().contains("80%"));

		mRoot.onMonitor(monitor("batterystate", 0));
		assertFalse(drawnTexts().contains("80%"));
	}

	@Test
	public void rocketPulledPastTheThresholdLaunchesUnlocksAndFades() throws Exception {
		show(settings(1, true, 0, 0, 0, 0));
		pullRocket(100);
		awaitUnlock();
		Intent unlock = unlockIntent();
		assertEquals(mApp.getPackageName(), unlock.getStringExtra("theme"));
		// Type 0 is what a rocket unlock reports.
		assertEquals(0, unlock.getIntExtra("type", -1));
		assertEquals(View.GONE, mRoot.getVisibility());
		Vibrator vibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
		// With isquake true, the unlock vibrates with the pattern 50, 50.
		assertArrayEquals(new long[] { 50, 50 }, shadowOf(vibrator).getPattern());
	}

	@Test
	public void aLaunchAfterThePauseThatFollowsAnUnlockStartsFromRestAndClimbsAgain() throws Exception {
		show(settings(1, true, 0, 0, 0, 0));
		// These params objects are kept across the launch and the restart, so the checks below
		// rely on the views changing these same instances.
		FrameLayout.LayoutParams rocket = rocketPlace();
		FrameLayout.LayoutParams cloud = (FrameLayout.LayoutParams) find(mRoot, UnlockView.class)
				.getChildAt(1).getLayoutParams();
		pullRocket(100);
		awaitUnlock();

		// The host hides the lock screen, then shows it again.
		mRoot.onPause();
		// Clears the first unlock, so awaitUnlock waits for a new broadcast.
		shadowOf(mApp).clearBroadcastIntents();
		mRoot.onStart(settings(1, true, 0, 0, 0, 0));
		mRoot.onResume();
		idle();
		// After pause, onStart and onResume, the rocket is back at rest (bottom margin -3) and the
		// cloud at left margin 0.
		assertArrayEquals(new int[] { 0, 0, 0, -3 }, new int[] { rocket.leftMargin, rocket.topMargin,
				rocket.rightMargin, rocket.bottomMargin });
		assertEquals(0, cloud.leftMargin);

		pullRocket(100);
		awaitUnlock();
		assertEquals(View.GONE, mRoot.getVisibility());
		// The second launch climbs to at least the screen height, as the first one did.
		assertTrue(rocket.bottomMargin >= Global.sScreenHeight);
	}

	@Test
	public void pausingDuringTheLaunchStopsTheRocketAndDestroyingLeavesItsThreadQuiet() throws Exception {
		show(settings(1, true, 0, 0, 0, 0));
		pullRocket(100);
		// 50 ms into the launch, the pause must stop the climb: after 1 s the bottom margin is
		// still under 20.
		Thread.sleep(50);
		mRoot.onPause();
		Thread.sleep(1000);
		assertTrue(rocketPlace().bottomMargin < 20);

		final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions from any thread, so one thrown by the launch after onDestroy fails
		// the test instead of going unseen.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			mRoot.onResume();
			pullRocket(100);
			Thread.sleep(50);
			mRoot.onDestroy();
			Thread.sleep(300);
		} finally {
			// Restored in finally, so other tests keep the usual handler.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		// Comparing against an empty list puts any collected exceptions in the failure message.
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	@Test
	public void rocketLetGoEarlySpringsBackWithoutUnlocking() throws Exception {
		show(settings(1, true, 0, 0, 0, 0));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) skins().getLayoutParams();
		int x = mRoot.getWidth() / 2;
		int y = mRoot.getHeight() - 60;
		long down = SystemClock.uptimeMillis();
		touch(down, 0, MotionEvent.ACTION_DOWN, x, y);
		touch(down, 50, MotionEvent.ACTION_MOVE, x, y + 50);
		// A 50 px drag moves the skins to a bottom margin of -10, and letting go returns it to 0.
		assertEquals(-10, params.bottomMargin);
		touch(down, 100, MotionEvent.ACTION_UP, x, y + 50);
		assertEquals(0, params.bottomMargin);

		// Gives any launch 300 ms of real time plus an idle; no unlock must follow, and the root
		// stays VISIBLE.
		Thread.sleep(300);
		idle();
		assertNull(unlockIntent());
		assertEquals(View.VISIBLE, mRoot.getVisibility());
	}

	@Test
	public void sidewaysFlingChangesTheRocketSkin() {
		show(settings(1, true, 0, 0, 0, 0));
		ViewFlipper skins = skins();
		int y = mRoot.getHeight() - 60;
		long down = SystemClock.uptimeMillis();
		touch(down, 0, MotionEvent.ACTION_DOWN, 400, y);
		touch(down, 30, MotionEvent.ACTION_MOVE, 300, y);
		// From x 400 to 150 is 250 px leftward, well past the 80 px fling distance at this 480
		// width, so skin 1 shows. The reverse fling returns to skin 0.
		touch(down, 60, MotionEvent.ACTION_UP, 150, y);
		assertEquals(1, skins.getDisplayedChild());

		down = SystemClock.uptimeMillis() + 1000;
		touch(down, 0, MotionEvent.ACTION_DOWN, 150, y);
		touch(down, 30, MotionEvent.ACTION_MOVE, 250, y);
		touch(down, 60, MotionEvent.ACTION_UP, 400, y);
		assertEquals(0, skins.getDisplayedChild());
	}

	private void show(Bundle settings) {
		Activity window = Robolectric.buildActivity(Activity.class).setup().get();
		mRoot = new RootView(window);
		window.setContentView(mRoot);
		// The order the host follows: onStart with settings, then onResume, then an idle so posted
		// work has run.
		mRoot.onStart(settings);
		mRoot.onResume();
		idle();
	}

	private static Bundle settings(int time24, boolean date, int call, int sms, int batteryState,
			int batteryLevel) {
		Bundle data = new Bundle();
		data.putInt("istime24", time24);
		data.putBoolean("isdisplaydate", date);
		data.putString("dateformat", "default");
		data.putBoolean("isquake", true);
		data.putInt("call", call);
		data.putInt("sms", sms);
		data.putInt("batterystate", batteryState);
		data.putInt("batterylevel", batteryLevel);
		return data;
	}

	private static Bundle monitor(String type, int param) {
		Bundle data = new Bundle();
		data.putString("type", type);
		data.putInt("param", param);
		return data;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The default time zone set so that the local hour is the given one. */
	private static void setLocalHour(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		// Example: the UTC hour is 20 and 3 is wanted, giving ((3 - 20) % 24 + 24) % 24 = 7, so
		// GMT+7 (20 + 7 = 27, which is 3).
		int offset = ((hour - utc) % 24 + 24) % 24;
		// Offsets from 15 to 23 become -9 to -1; for example 20 gives GMT-4, so the zone stays
		// within GMT-9 to GMT+14.
		TimeZone.setDefault(TimeZone.getTimeZone(offset > 14 ? "GMT" + (offset - 24) : "GMT+" + offset));
	}

	/** How many shown labels of the lock screen have no text, such as a counter icon without its count. */
	private int blankLabels() {
		// Only direct children of ContentView are counted.
		ViewGroup content = find(mRoot, ContentView.class);
		int blank = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			View label = content.getChildAt(i);
			if (label instanceof AlphaTextView && label.isShown()
					&& TextUtils.isEmpty(((AlphaTextView) label).getText())) {
				blank++;
			}
		}
		return blank;
	}

	/** Every text the lock screen draws. */
	private List<String> drawnTexts() {
		// Runs pending messages first, so updates that were just sent are drawn.
		idle();
		final List<String> texts = new ArrayList<String>();
		Bitmap bitmap = Bitmap.createBitmap(mRoot.getWidth(), mRoot.getHeight(), Bitmap.Config.ARGB_8888);
		// Only the drawText(String, float, float, Paint) overload is recorded; text drawn through
		// any other overload is missed.
		mRoot.draw(new Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private void touch(long down, long after, int action, float x, float y) {
		// Every event shares the gesture's down time and is followed by an idle, so the view has
		// handled it before the next event.
		mRoot.dispatchTouchEvent(MotionEvent.obtain(down, down + after, action, x, y, 0));
		idle();
	}

	/**
	 * The same drag as LockScreenExample: four moves to the given distance, then release at 300
	 * ms.
	 */
	private void pullRocket(int distance) {
		int x = mRoot.getWidth() / 2;
		int y = mRoot.getHeight() - 60;
		long down = SystemClock.uptimeMillis();
		touch(down, 0, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 4; i++) {
			touch(down, i * 50, MotionEvent.ACTION_MOVE, x, y + distance);
		}
		touch(down, 300, MotionEvent.ACTION_UP, x, y + distance);
	}

	/** Waits until the launched rocket has unlocked and the lock screen has faded out. */
	private void awaitUnlock() throws InterruptedException {
		// At most 100 rounds of 50 ms of real sleep plus 100 ms of looper time; it stops once the
		// broadcast is recorded and the root is GONE.
		for (int i = 0; i < 100 && (unlockIntent() == null || mRoot.getVisibility() != View.GONE); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The rocket's place in UnlockView, which the launch moves. */
	private FrameLayout.LayoutParams rocketPlace() {
		return (FrameLayout.LayoutParams) find(mRoot, RocketView.class).getLayoutParams();
	}

	private Intent unlockIntent() {
		// Returns the first matching broadcast recorded since the last clear, or null when none
		// was recorded.
		for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
			if (ACTION_UNLOCK.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	/** The flipper of the three rocket skins. */
	private ViewFlipper skins() {
		// RocketView's first child is the flipper of skins.
		return (ViewFlipper) find(mRoot, RocketView.class).getChildAt(0);
	}

	/**
	 * Searches depth-first in child order and returns the first match. The cast assumes the
	 * matched type is a ViewGroup.
	 */
	private static ViewGroup find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return (ViewGroup) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ViewGroup found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
