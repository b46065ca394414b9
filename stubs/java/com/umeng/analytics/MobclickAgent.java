// Plain stand-in for the Umeng analytics agent: sends nothing anywhere, it only writes each page
// visit and event to the Android log under the tag "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + nameOf(context));
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + nameOf(context));
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> attributes,
			int value) {
		Log.i(TAG, "onEventValue " + eventId + " " + attributes + " value=" + value);
	}

	private static String nameOf(Context context) {
		return (context == null) ? "null" : context.getClass().getSimpleName();
	}
}
