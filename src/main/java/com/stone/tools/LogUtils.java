/*
 * Wraps android Log calls behind the compile-time DEBUG flag. Because it is false, every d, i, w,
 * e and http call returns before logging. http joins the class name and message on two lines and
 * forwards them to e under the tag "http", so it passes the same gate twice.
 */
package com.stone.tools;

import android.util.Log;

/**日志类**/
public class LogUtils {
	
	private static final boolean DEBUG = false;

	public static void d(String tag, String message) {
		if (!DEBUG)
			return;
		Log.d(tag, message);
	}

	public static void d(String tag, String message, Throwable exception) {
		if (!DEBUG)
			return;
		Log.d(tag, message, exception);
	}

	public static void i(String tag, String message) {
		if (!DEBUG)
			return;
		Log.i(tag, message);
	}

	public static void i(String tag, String message, Throwable exception) {
		if (!DEBUG)
			return;
		Log.i(tag, message, exception);
	}

	public static void w(String tag, String message) {
		if (!DEBUG)
			return;
		Log.w(tag, message);
	}

	public static void w(String tag, String message, Throwable exception) {
		if (!DEBUG)
			return;
		Log.w(tag, message, exception);
	}

	public static void e(String tag, String message) {
		if (!DEBUG)
			return;
		Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable exception) {
		if (!DEBUG)
			return;
		Log.e(tag, message, exception);
	}
	
	public static void http(String className, String message) {
		if (!DEBUG)
			return;
		e("http", className +"\n"+message);
	}

	public static String makeLogTag(Class<?> cls) {
		// Does not check DEBUG, so tags are built whatever the flag is set to.
		return "Androidpn_" + cls.getSimpleName();
	}

}
