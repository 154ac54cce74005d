// Stand-in for the Crashlytics SDK (not served here): reports are written to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static final String LOG_TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(LOG_TAG, "logException", throwable);
    }

    public static void setString(String key, String value) {
        Log.i(LOG_TAG, "setString " + key + "=" + value);
    }
}
