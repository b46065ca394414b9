package com.debugTools;

import android.util.Log;

/** Debug output of the app, written to the Android log. */
public class debugTool {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
