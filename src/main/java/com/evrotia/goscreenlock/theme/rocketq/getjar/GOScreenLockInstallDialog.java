/*
 * Has no layout of its own. If the lock screen app is present, it starts that app's theme screen
 * with this package's name and finishes at once. Otherwise it shows an alert whose positive button
 * opens the download link. The dialog's dismiss listener finishes the activity, so either button,
 * or back, ends it.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The launcher entry: opens the host lock screen app on this theme when it is installed, else
 * offers its download.
 */
public class GOScreenLockInstallDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ComponentUtils.isExistLocker(this)) {
			Intent intent = new Intent(Constants.GO_LOCKER_FOR_THEME_FILTER);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(Constants.PKGNAME_STRING, getPackageName());
			startActivity(intent);
			finish();
			// Without this return, the dialog would still be built and shown after finish().
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name)
				.setMessage(R.string.install_message)
				.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clicking the button also dismisses the dialog, which runs the dismiss
						// listener below; LauncherEntryTest checks isFinishing after the click.
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(Constants.DOWNLOAD_MAINAPP_LINK)));
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}
}
