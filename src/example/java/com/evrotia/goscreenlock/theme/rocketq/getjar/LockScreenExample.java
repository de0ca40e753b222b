/*
 * Acts as the host lock screen app would, running under Robolectric, and prints what the theme
 * sends back. A receiver registered for the purchase-state and unlock actions prints each answer.
 * DialogActivity is started with an id, and the label of each pay option in its dialog is printed.
 * Then a RootView is put into a bare activity, started with a settings Bundle and resumed, saved
 * as a PNG, and its rocket is dragged down. The main looper is idled after each phase so that
 * posted work has run before the next step reads any state.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.rocketq.getjar.view.RootView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the host lock screen app's part, and no more: asks the theme whether it is bought, then
 * shows its lock screen, pulls the rocket and prints what the theme answers. Not a test; the
 * README's start command runs it under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenExample {

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// One receiver serves both actions; the answer it prints is chosen by which extra the
		// intent carries.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A purchase answer carries "paid", while an unlock carries "type" instead; -1 is
				// printed when neither extra is present.
				String answer = intent.hasExtra("paid") ? " paid=" + intent.getBooleanExtra("paid", false)
						: " type=" + intent.getIntExtra("type", -1);
				System.out.println("host got " + intent.getAction() + " theme="
						+ intent.getStringExtra("theme") + answer);
			}
		}, filter("com.evrotia.goscreenlock.theme.purchase_state", "com.evrotia.goscreenlock.unlock"));

		// 1. The purchase check, as the host starts it.
		Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("id", "host-example"))
				.setup();
		// Runs the main looper's pending messages, so a dialog shown from a posted message exists
		// before getLatestDialog looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// When no dialog is showing, the option listing is skipped.
		if (dialog != null && dialog.isShowing()) {
			LinearLayout options = (LinearLayout) dialog.findViewById(R.id.dialog_content);
			// Only LinearLayout children count as option rows. Child 1 of each row is cast to
			// TextView as its label, so any other view in that slot would throw
			// ClassCastException.
			for (int i = 0; i < options.getChildCount(); i++) {
				View row = options.getChildAt(i);
				if (row instanceof LinearLayout) {
					System.out.println("pay option: " + ((TextView) ((LinearLayout) row).getChildAt(1)).getText());
				}
			}
		}

		// 2. The lock screen in a window.
		Activity window = Robolectric.buildActivity(Activity.class).setup().get();
		RootView root = new RootView(window);
		// Attaching the root to the window gets it measured and laid out, and the width and height
		// used below depend on that.
		window.setContentView(root);
		Bundle settings = new Bundle();
		// 0 selects the 12-hour clock with AM/PM. The rest means: date shown, vibration on, one
		// missed call, two messages, and charging at 50%.
		settings.putInt("istime24", 0);
		settings.putBoolean("isdisplaydate", true);
		settings.putString("dateformat", "default");
		settings.putBoolean("isquake", true);
		settings.putInt("call", 1);
		settings.putInt("sms", 2);
		settings.putInt("batterystate", 1);
		settings.putInt("batterylevel", 50);
		// Same order as LockScreenTest.show: onStart with the settings, then onResume, then an
		// idle.
		root.onStart(settings);
		root.onResume();
		shadowOf(Looper.getMainLooper()).idle();

		// createBitmap throws for a zero size, so this needs the layout to be done; the
		// w480dp-h800dp qualifier gives the window its size.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory. If the target folder does not exist,
		// FileOutputStream throws FileNotFoundException.
		File file = new File("target/lockscreen.png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());

		// Pull the rocket down past the threshold and let go.
		int x = root.getWidth() / 2;
		// The touch starts 60 px above the bottom edge, on the rocket. A 100 px pull is past the
		// launch threshold, whereas LockScreenTest shows that a 50 px pull springs back.
		int y = root.getHeight() - 60;
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			// Four moves, 50 ms apart, all to the same point 100 px below the start; the finger is
			// released at 300 ms.
			root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x, y + 100, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, y + 100, 0));
		// Polls at most 100 times, each round being 50 ms of real sleep plus 50 ms of looper time,
		// so about 5 s of real time. The loop stops as soon as the root is no longer VISIBLE.
		for (int i = 0; i < 100 && root.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		// Only GONE counts as faded; INVISIBLE would also print "still shown".
		System.out.println("lock screen " + (root.getVisibility() == View.GONE ? "faded out" : "still shown"));

		// Pause before destroy, in the same order as LockScreenTest's tearDown.
		root.onPause();
		root.onDestroy();
	}

	/**
	 * Builds one filter that matches every given action, so a single receiver gets them all.
	 */
	private static IntentFilter filter(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		return filter;
	}
}
