/*
 * Checks three ComponentUtils helpers against Robolectric's shadows: when the broadcast is needed,
 * how the next check is scheduled as an alarm, and which uid is read for the theme.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 5: the helpers that callers use. */
@RunWith(RobolectricTestRunner.class)
public class ComponentUtilsTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void needsTheBroadcastOnlyWithStorageNoLockerAndNoMarkerFile() {
		// Before storage is set to mounted, the answer is false.
		assertFalse(ComponentUtils.isNeedBoardcast(mApp));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(ComponentUtils.isNeedBoardcast(mApp));

		String path = ComponentUtils.getFilePath(mApp);
		// Writing the marker file into the path returned by getFilePath is enough to make the
		// answer false again.
		ComponentUtils.writeNotifationData(path, mApp);
		assertFalse(ComponentUtils.isNeedBoardcast(mApp));

		// Deleting the file also proves the marker exists under LAUNCEHR_FILE_NAME in that folder.
		// Removing it leaves the installed lock screen app as the only reason for false.
		assertTrue(new File(path, Constants.LAUNCEHR_FILE_NAME).delete());
		PackageInfo locker = new PackageInfo();
		locker.packageName = Constants.GO_LOCKER_PKG_NAME;
		shadowOf(mApp.getPackageManager()).installPackage(locker);
		assertFalse(ComponentUtils.isNeedBoardcast(mApp));
	}

	@Test
	public void schedulesTheNextCheckAsAWakeUpAlarm() {
		// Times taken before and after the call bracket the trigger, so the delay must be added to
		// the wall-clock time of the call.
		long before = System.currentTimeMillis();
		ComponentUtils.scheduleNextCheck(mApp, Constants.TWENTY_MINUTES, Constants.ACTION_LAUNCHER_AD_FIRST);
		long after = System.currentTimeMillis();

		AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + Constants.TWENTY_MINUTES);
		assertTrue(alarm.getTriggerAtMs() <= after + Constants.TWENTY_MINUTES);
		// The action is the package name followed by the suffix, so each theme package schedules
		// an action of its own.
		assertEquals(mApp.getPackageName() + Constants.ACTION_LAUNCHER_AD_FIRST,
				shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void getUidReadsTheThemeUid() {
		// Expects the uid stored for this theme, compared as a string.
		assertEquals("1031", ComponentUtils.getUid(mApp));
	}
}
