package com.lorrevel.unityplugins.iab.util;

import android.content.Context;
import android.util.Log;

/** The billing plug-in's log: errors always, debug lines once enabled, each prefixed with the app's package. */
public class LogHelper {
    private static String prefix = "";
    private static boolean debug = false;

    public static void init(Context context) {
        prefix = "[" + context.getPackageName() + "] ";
    }

    public static void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public static void logDebug(String message, String tag) {
        if (debug) Log.d(tag, prefix + message);
    }

    public static void logError(String message, String tag) {
        Log.e(tag, prefix + message);
    }
}
