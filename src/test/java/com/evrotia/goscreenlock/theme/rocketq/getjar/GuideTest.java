/*
 * Checks the guide activity twice. Started plainly, it shows three previews that a fling steps
 * through. Started from the intent saved in the notification sent by ComponentUtils, it also shows
 * a download button that opens the download link.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.evrotia.goscreenlock.theme.rocketq.getjar.guide.ViewPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 4: the guide, and the notification that opens it. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsThePreviewsOneAtATimeAndAFlingTurnsThem() {
		Activity guide = Robolectric.buildActivity(ViewPageActivity.class).setup().get();
		// android.R.id.content holds the activity's LinearLayout, whose child 0 is the flipper.
		ViewGroup content = (ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		ViewFlipper previews = (ViewFlipper) content.getChildAt(0);
		// Three preview images, and only one child in the layout because a plain start has no
		// download button.
		assertEquals(3, previews.getChildCount());
		assertEquals(1, content.getChildCount());

		long down = SystemClock.uptimeMillis();
		// Down at x 300 and up at x 50, so e1.getX() - e2.getX() = 250 > 0 and showNext moves the
		// flipper from child 0 to child 1.
		guide.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 200, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, 200, 200, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 50, 200, 0));
		assertEquals(1, previews.getDisplayedChild());
	}

	@Test
	public void openedFromTheNotificationItOffersTheDownload() {
		// Id 7 is how the shadow NotificationManager finds this notification again below.
		ComponentUtils.sendNotification(mApp, R.drawable.icon, "ticker", 7);
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(7);
		assertEquals(mApp.getString(R.string.app_name),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(mApp.getString(R.string.notification_content),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// FLAG_AUTO_CANCEL means a tap on the notification removes it.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// Starting the activity with the intent saved in the PendingIntent stands for tapping the
		// notification, and its extra is what makes the button appear.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		Activity guide = Robolectric.buildActivity(ViewPageActivity.class, opened).setup().get();
		ViewGroup content = (ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		// Child 1 is the button, added after the flipper.
		View download = content.getChildAt(1);
		assertEquals(guide.getString(R.string.download), ((Button) download).getText().toString());
		download.performClick();
		// The click starts an ACTION_VIEW intent for the download link.
		Intent view = shadowOf(guide).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(Constants.DOWNLOAD_MAINAPP_LINK), view.getData());
	}
}
