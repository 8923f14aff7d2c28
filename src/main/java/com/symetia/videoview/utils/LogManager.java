package com.symetia.videoview.utils;

import android.util.Log;

/**
 * Log output for the app and its libraries, written only while DEBUG is on.
 */
public class LogManager {
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }
}
