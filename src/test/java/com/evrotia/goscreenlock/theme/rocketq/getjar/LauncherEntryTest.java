/*
 * Covers both branches of GOScreenLockInstallDialog. With no lock screen app installed, the alert
 * shows the install message, and its positive button opens the download link and finishes the
 * activity. With the app installed, the activity starts the theme screen with its package name and
 * finishes without a dialog.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: the launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class LauncherEntryTest {

	@Test
	public void lockScreenAppAbsentOffersItsDownload() {
		// Robolectric's package manager starts without the lock screen package, so the dialog
		// branch runs.
		Activity activity = Robolectric.buildActivity(GOScreenLockInstallDialog.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.install_message), shadowOf(dialog).getMessage());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's dismissal after a button click is posted, so the looper must run before the
		// dismiss listener has finished the activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Uri.parse(Constants.DOWNLOAD_MAINAPP_LINK), download.getData());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lockScreenAppPresentOpensIt() {
		PackageInfo locker = new PackageInfo();
		locker.packageName = Constants.GO_LOCKER_PKG_NAME;
		// Installing a package under the lock screen app's name is what isExistLocker looks for.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(locker);

		Activity activity = Robolectric.buildActivity(GOScreenLockInstallDialog.class).setup().get();
		// The theme screen intent is the first started activity; no dialog was built.
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Constants.GO_LOCKER_FOR_THEME_FILTER, open.getAction());
		assertTrue(open.hasCategory(Intent.CATEGORY_DEFAULT));
		assertEquals(activity.getPackageName(), open.getStringExtra(Constants.PKGNAME_STRING));
		assertTrue(activity.isFinishing());
	}
}
