/*
 * Sends broadcasts with a fixed unlock action that carry this package's name, plays a short
 * vibration, and collapses the status bar through reflection. The helpers are static and share no
 * state, so they can be called in any order.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.lang.reflect.Method;

public class AppUtil {
	public static void sendUnlock(Context context) {
		Intent intent = new Intent("com.evrotia.goscreenlock.unlock");
		intent.putExtra("theme", context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void sendUnlockWithIntent(Context context, String action,
			String pkg, String cls) {
		// Only the first branch that matches sets the type: 2 for a package and class with no
		// action, 1 whenever an action is given, and 0 otherwise. For example, a package without a
		// class gives 0. All three extras are added even when they are null.
		Intent it = new Intent("com.evrotia.goscreenlock.unlock");
		it.putExtra("theme", context.getPackageName());
		if (action == null && pkg != null && cls != null) {
			it.putExtra("type", 2);
		} else if (action != null) {
			it.putExtra("type", 1);
		} else {
			it.putExtra("type", 0);
		}
		it.putExtra("action", action);
		it.putExtra("pkgname", pkg);
		it.putExtra("classname", cls);
		context.sendBroadcast(it);
	}

	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// With the pattern overload, the first value is the wait before vibrating and the second
		// is the vibration length in milliseconds; a repeat index of -1 plays it once.
		long[] pattern = { 50, 50 };
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * 收起状态栏
	 * 
	 * @param ctx
	 */
	public static final void collapseStatusbar(Context ctx) {
		// The service is looked up by its string name. The first public method named "collapse" is
		// called with no arguments. If there is no service or no such method, nothing happens, and
		// an invocation error is only printed.
		Object service = ctx.getSystemService("statusbar");
		if (service != null) {
			Method collapse = null;
			Method[] methods = service.getClass().getMethods();
			for (Method m : methods) {
				if (m.getName().compareTo("collapse") == 0) {
					collapse = m;
					break;
				}
			}
			if (collapse != null) {
				try {
					collapse.invoke(service, (Object[]) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
