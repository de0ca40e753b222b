package com.evrotia.goscreenlock.theme.rocketq.getjar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

/**
 * Screen size and scale shared by the lock screen views, which are laid out on a 480x800
 * reference screen, and small helpers they use.
 */
public class Global {
	public static int sScreenWidth = 480;
	public static int sScreenHeight = 800;
	/** Sideways distance in pixels that a fling must cover to change the rocket skin. */
	public static int sFling = 80;

	private static float sScaleX = 1.0f;
	private static float sScaleY = 1.0f;
	private static float sDensity = 1.0f;

	/**
	 * Must run after sScreenWidth and sScreenHeight are set.
	 */
	public static void setScale(Context context) {
		// Scales against the 480x800 reference screen. For example, 720x1280 gives 1.5 and 1.6,
		// and getX(80) gives 120.
		sScaleX = sScreenWidth / 480f;
		sScaleY = sScreenHeight / 800f;
		sDensity = context.getResources().getDisplayMetrics().density;
		// sFling scales with the width; it stays 80 until setScale runs.
		sFling = getX(80);
	}

	public static int getX(float x) {
		return Math.round(x * sScaleX);
	}

	public static int getY(float y) {
		return Math.round(y * sScaleY);
	}

	public static int dip2px(float dip) {
		// Adding 0.5 rounds positive values: 10 dip at density 1.5 gives 15.
		return (int) (dip * sDensity + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimen, and 0 is returned then.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Now, in the given android.text.format.DateFormat pattern ("kk" is the 0-23 hour).
	 */
	public static String getDateTime(String format, Context context) {
		// Formats in the default time zone; the lock screen tests change that zone to fix the hour
		// shown.
		return DateFormat.format(format, System.currentTimeMillis()).toString();
	}

	/**
	 * The drawable of that name, or null. Each call decodes a bitmap of its own, since the views
	 * recycle the bitmaps they are given when they are destroyed.
	 */
	public static Drawable getDrawable(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	public static boolean isNumeric(String str) {
		// Rejects null, "", signs and decimal points. There is no length limit, so a matching
		// string can still be too large for an int.
		return str != null && str.matches("[0-9]+");
	}

	public static boolean isChinese(Context context) {
		return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
	}
}
