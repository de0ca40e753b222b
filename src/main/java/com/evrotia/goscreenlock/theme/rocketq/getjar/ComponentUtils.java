/*
 * Static helpers for a theme package: they enable or disable its components, read an id from a raw
 * resource, post a notification that opens ViewPageActivity, schedule a delayed broadcast, and
 * load preview bitmaps. isNeedBoardcast ties several of them together. It first needs a directory
 * from getFilePath, then returns false if isExistLocker or isExitsGOLauncher finds a matching app,
 * and otherwise checks for the marker file that writeNotifationData creates in that same
 * directory. The class has no fields, so nothing is kept between calls.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.evrotia.goscreenlock.theme.rocketq.getjar.guide.ViewPageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ComponentUtils {
	/**
	 * DONT_KILL_APP changes the component state without stopping the app's running process, and
	 * enableComponent below reverses the change for the same package and class pair.
	 */
	public static void disableComponent(Context context, String pkg, String cls) {
		ComponentName componentName = new ComponentName(pkg, cls);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	public static void enableComponent(Context context, String pkg, String cls) {
		ComponentName componentName = new ComponentName(pkg, cls);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Reads one chunk of at most 64 bytes, keeps only the rsize bytes actually read, decodes them
	 * with the default charset and trims whitespace, so anything past 64 bytes is cut off. If the
	 * read throws IOException, the method returns "200" instead.
	 */
	public static String getUid(Context context) {
		InputStream istr = context.getResources()
				.openRawResource(R.raw.uid);
		byte[] buffers = new byte[64];
		int rsize = 0;
		try {
			rsize = istr.read(buffers);
			byte[] temp = new byte[rsize];
			for (int i = 0; i < rsize; i++) {
				temp[i] = buffers[i];
			}
			String uid = new String(temp);
			return uid.trim();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				istr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "200";
	}

	/**
	 * The tap opens ViewPageActivity in a new task, with the TYPE_DOWNLOAD_LAUNCHER extra set to
	 * DOWNLOAD_LAUNCHER. Posting under notificationId replaces an earlier notification that has
	 * the same id. Any exception is printed and swallowed, so the caller gets no sign of failure.
	 */
	public static void sendNotification(Context context, int icon, CharSequence tickerText, int notificationId) {
		try {
			Intent notificationIntent = new Intent(context, ViewPageActivity.class);
			notificationIntent.putExtra(Constants.TYPE_DOWNLOAD_LAUNCHER, Constants.DOWNLOAD_LAUNCHER);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Log.d("tlog", "sendNotification start");
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
			notification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name), context.getResources().getString(
					R.string.notification_content), contentIntent);
			// FLAG_AUTO_CANCEL removes the notification once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(notificationId, notification);
			Log.d("tlog", "sendNotification end");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the external storage root plus a fixed folder name, ending in a slash so a file name
	 * can be appended directly. Returns null when storage is not mounted.
	 */
	public static String getFilePath(Context mContext) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return Environment.getExternalStorageDirectory().getPath() + "/GOLockerTheme/";
		} else {
			return null;
		}
	}

	// 在指定时间后发送 包名+actionString 的广播
	public static void scheduleNextCheck(Context context, long scheduleTime, String actionString) {
		// The action is the package name followed by actionString, for example
		// "<package>.action.launcher_ad_first", and it fires scheduleTime milliseconds from now
		// with RTC_WAKEUP. An equal intent with the same request code 1 gives the same
		// PendingIntent, so a repeat call for one action replaces its pending alarm.
		try {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			long triggerTime = System.currentTimeMillis() + scheduleTime;
			Log.d("tlog", "action : " + context.getApplicationInfo().packageName + actionString);
			Intent alarmIntent = new Intent(context.getApplicationInfo().packageName + actionString);
			PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), 1, alarmIntent, 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("tlog", "scheduleNext end");
	}

	// 向SD卡中写入记录本应用包名的文件
	public static boolean writeNotifationData(String path, Context context) {

		// Creates the directory chain, then overwrites the LAUNCEHR_FILE_NAME file with this app's
		// package name; this is the marker that isNeedBoardcast looks for. The method returns true
		// even if opening or writing the file fails, because those exceptions are only printed.
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		File fileInfo = new File(path, Constants.LAUNCEHR_FILE_NAME);
		try {
			FileOutputStream fos = new FileOutputStream(fileInfo);
			String pname = context.getApplicationInfo().packageName;
			Log.d("tlog", "LauncherReceiver: " + context.getApplicationInfo().packageName);
			fos.write(pname.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;

	}

	/**
	 * 检测用户是否安装GO精灵
	 */
	public static boolean isExistLocker(Context context) {
		// The checks run in order and stop at the first match: first an activity answering
		// GO_LOCKER_FOR_THEME_FILTER, then either of two package names.
		if (isExistAppByFilter(Constants.GO_LOCKER_FOR_THEME_FILTER, context) || 
				isExistAppByPkgName(Constants.GO_LOCKER_PKG_NAME, context) ||
				isExistAppByPkgName(Constants.GO_LOCKER_LAUNCHER_PKG_NAME, context)) {
			return true;
		}
		return false;
	}

	/**
	 * 检测该包名所对应的应用是否存在
	 * 
	 * @param pkgName
	 */
	private static boolean isExistAppByPkgName(String pkgName, Context context) {
		// createPackageContext throws NameNotFoundException when no package by that name is
		// installed.
		try {
			context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// 发生该异常说明没有找到该包名所对应的应用
			return false;
		}
	}

	/**
	 * 检测该Intent所对应的应用是否存在
	 * 
	 * @param strIntent
	 */
	private static boolean isExistAppByFilter(String strIntent, Context context) {
		// Because CATEGORY_DEFAULT is added, only activities whose filter declares that category
		// as well as the action are counted, and a single match is enough.
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(strIntent);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否安装GO桌面
	 * 
	 * @param context
	 */
	public static boolean isExitsGOLauncher(Context context) {
		// Tries the launcher action first and only falls back to the package-name scan of home
		// activities when nothing resolves.
		Intent intent = new Intent(Constants.GO_LAUNCHER_INTENT);
		intent.addCategory(Constants.LAUNCHER_CATEGORY);
		boolean result = isExitLauncher(context, intent);
		if (!result) {

			result = isExitLauncherByPackage(context, Constants.ACTION_GOLAUNCHEREX);

		}
		return result;
	}

	/**
	 * 判断是否有包名包含指定字符串的桌面应用
	 */
	private static boolean isExitLauncherByPackage(Context context, String pakage) {

		// Matches by substring, so any home activity whose package name contains pakage, including
		// a longer name that extends it, counts as a match.
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);

		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

		for (int i = 0, size = list.size(); i < size; i++) {
			ResolveInfo resolveInfo = list.get(i);
			if (resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null
					&& resolveInfo.activityInfo.packageName.contains(pakage)) {
				return true;
			}
		}

		return false;

	}

	/**
	 * 判断安装GO桌面Launcher的Intent
	 * 
	 * @param context
	 * @param intent
	 */
	private static boolean isExitLauncher(Context context, Intent intent) {

		// Returns true at the first entry that has an activity with a package name, and false for
		// an empty list.
		PackageManager pm = context.getPackageManager();

		boolean hasExit = false;

		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ResolveInfo resolveInfo = list.get(i);

				if (resolveInfo != null) {

					if (resolveInfo.activityInfo != null) {
						if (resolveInfo.activityInfo.packageName != null) {
							hasExit = true;
							return hasExit;
						}
					}
				}
			}
		}

		return hasExit;
	}

	/**
	 * Returns true only when all four conditions hold: storage is mounted, no locker is found, no
	 * launcher is found, and the marker file is absent. The string concatenation relies on
	 * getFilePath ending in a slash. Once writeNotifationData has created the marker, the result
	 * stays false.
	 */
	public static boolean isNeedBoardcast(Context context) {
		// 获取SD卡文件路径
		String path = getFilePath(context);
		Log.d("tlog", "path : " + path);
		if (path == null) {	//可能SD卡没有挂载
			return false;
		}
		// 已安装GO精灵
		if (isExistLocker(context)) {
			return false;
		} else if (isExitsGOLauncher(context)) {
			return false;
		} else {

			final String filePath = path + Constants.LAUNCEHR_FILE_NAME;
			File file = new File(filePath);
			if (file.exists()) {
				// 文件已写入
				return false;
			} else {
				return true;
			}

		}
	}

	/**
	 * Uses the names in the preview assets folder, or the detail_preview string array when the
	 * listing fails or is empty. Only names containing "preview" are kept, so "preview1.png" stays
	 * and "bg.png" is dropped.
	 */
	private static ArrayList<String> getPreviewList(final Context context) {
		String[] files = null;
		try {
			files = context.getAssets().list(Constants.THEME_PREVIEW_FOLDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (files == null || files.length == 0) {
			try {
				int id = getThemeResId(context, "array", "detail_preview");
				files = context.getResources().getStringArray(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ArrayList<String> list = new ArrayList<String>();
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].contains("preview")) {
					list.add(files[i]);
				}
			}
		}
		return list;
	}

	/**
	 * getIdentifier returns 0 for an unknown "package:type/name", and callers then fail on that 0
	 * and catch the error.
	 */
	private static int getThemeResId(final Context context, final String defType, final String idName) {
		Resources resources = context.getResources();
		int id = 0;
		try {
			id = resources.getIdentifier(context.getPackageName() + ":" + defType + "/" + idName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Returns null instead of throwing when resId is 0 or does not name a raw resource.
	 */
	private static InputStream getThemeRawInputStream(final Context context, final int resId) {
		Resources resources = context.getResources();
		InputStream inputStream = null;
		try {
			inputStream = resources.openRawResource(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * Opens the image from the first source that works, in this order: the preview assets folder,
	 * the assets root, then a raw resource named file. If none opens, the decode step fails on the
	 * null stream, the error is caught, and null is returned.
	 */
	private static Bitmap getPreViewImage(final Context context, final String file) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(Constants.THEME_PREVIEW_FOLDER + "/" + file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (inputStream == null) {
			try {
				inputStream = context.getAssets().open(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (inputStream == null) {
			int id = getThemeResId(context, "raw", file);
			inputStream = getThemeRawInputStream(context, id);
		}
		try {
			final BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass with inJustDecodeBounds fills in only the image size and returns no
			// bitmap; the stream is then rewound for the second pass, which decodes the image.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, opt);
			inputStream.reset();
			opt.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Skips images that fail to load, so the result may be shorter than the name list or empty,
	 * but it is never null.
	 */
	public static ArrayList<Bitmap> getPreviewBitmaps(final Context context) {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		ArrayList<String> list = getPreviewList(context);
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Bitmap bitmap = getPreViewImage(context, list.get(i));
				if (bitmap != null) {
					bitmaps.add(bitmap);
				}
			}
		}
		return bitmaps;
	}

}
