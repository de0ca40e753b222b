/*
 * Shared intent actions, extras, package names, file and folder names, and millisecond delays used
 * by the helpers in this package.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

/**
 * 各种常量的定义
 */
public class Constants {
	public static final String PACKAGE_LAUNCHER = "com.evrotia.goscreenlock";
	public static final String PACKAGE_THEME = "com.evrotia.goscreenlock.theme";
	public static final String ACTION_TYPE_STRING = "type";
	/**
	 * sendNotification puts this value under the TYPE_DOWNLOAD_LAUNCHER key of the intent that
	 * opens ViewPageActivity.
	 */
	public static final int DOWNLOAD_LAUNCHER = 1;
	public static final String TYPE_DOWNLOAD_LAUNCHER = "type_download_launcher";

	/** GO精灵应用下载链接地址 */
	public static final String DOWNLOAD_MAINAPP_LINK = "http://download.example/soft/golocker/GOLocker(China).apk";
	public static final String ACTION_HIDE_THEME_ICON = "com.evrotia.goscreenlock.action.hide_theme_icon"; // 隐藏主题图标的广播action

	/** 应用下载url地址的key */
	public static final String DOWNLOAD_URL_KEY = "downloadUrl";

	/** GO精灵应用下载文件路径key */
	public static final String DOWNLOAD_FILENAME_KEY = "downloadFileName";

	/**
	 * The marker file is written by writeNotifationData and checked by isNeedBoardcast, both in
	 * the directory returned by getFilePath.
	 */
	public static final String LAUNCEHR_FILE_NAME = "NotificationInfo.txt";
	/* 广告获取的Action */
	public static final String ACTION_LAUNCHER_AD_FIRST = ".action.launcher_ad_first";
	/**
	 * Like the line above, this is a suffix rather than a full action, and scheduleNextCheck adds
	 * the package name in front of it.
	 */
	public static final String ACTION_LAUNCHER_AD_SECOND = ".action.launcher_ad_second";
	/**
	 * The constant TEN_DAYS.
	 */
	public static final long TEN_DAYS = 864000000;
	/**
	 * These are milliseconds: 1200000 is 20 × 60 × 1000, and TEN_DAYS is 10 × 24 × 60 × 60 × 1000.
	 */
	public static final long TWENTY_MINUTES = 1200000;//20*60*1000;

	public static final String ACTION_LAUNCHER_START = "com.evrotia.intent.action.LAUNCHER_START";
	/**
	 * isExistAppByFilter pairs this action with the DEFAULT category.
	 */
	public static final String GO_LOCKER_FOR_THEME_FILTER = "com.evrotia.goscreenlock.theme.filter";
	public static final String GO_LOCKER_PKG_NAME = "com.evrotia.goscreenlock";
	public static final String GO_LOCKER_LAUNCHER_PKG_NAME = "com.gau.go.launker";
	public static final String GO_LAUNCHER_INTENT = "com.gau.go.launcherex.MAIN";
	public static final String LAUNCHER_CATEGORY = "android.intent.category.DEFAULT";
	public static final String LAUNCHER_AD_START_TIME = "launcher_ad_start_time";

	public static final String ACTION_START_MY_THEMES = "com.gau.go.launcherex.action.start_my_themes";
	public static final String ACTION_APPLY_THEME = "com.gau.go.launcherex.action.applyTheme";
	public static final String ACTION_INACTIVE_APPLY_THEME_FLAG = "com.gau.go.launcherex.action.inactive_apply_theme_flag";

	/**
	 * isExitsGOLauncher matches this as a substring of package names, not as an intent action.
	 */
	public static final String ACTION_GOLAUNCHEREX = "com.gau.go.launcherex";
	public static final String ACTION_MYTHEME = "com.gau.go.launcherex.MyThemes.mythemeaction";

	public static final String PKGNAME_STRING = "pkgname";

	/**
	 * The constant THEME_PREVIEW_FOLDER.
	 */
	public static final String THEME_PREVIEW_FOLDER = "preview";

	public static final int CHANGE_THEME = 1;

}
