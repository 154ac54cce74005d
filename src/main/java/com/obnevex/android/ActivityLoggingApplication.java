/*
 * Leaves a Crashlytics log line for each activity lifecycle event in the app, so crash reports
 * carry the recent sequence of screens being created, started, resumed, paused, saved, stopped and
 * destroyed. The application registers one stateless callbacks object when it is created, and the
 * callbacks only log.
 */
package com.obnevex.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class ActivityLoggingApplication extends Application
{
    public static final String TAG = "ActivityLifecycle";

    /**
     * Each callback logs at INFO under TAG the event name and the activity's class name relative
     * to the app package, e.g. "onActivityResumed:" followed by that name; the bundles are
     * ignored.
     */
    private static final class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Crashlytics.log(Log.INFO, TAG, "onActivityCreated:" + activity.getLocalClassName());
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
            Crashlytics.log(Log.INFO, TAG, "onActivityDestroyed:" + activity.getLocalClassName());
        }
        @Override
        public void onActivityPaused(Activity activity) {
            Crashlytics.log(Log.INFO, TAG, "onActivityPaused:" + activity.getLocalClassName());
        }
        @Override
        public void onActivityResumed(Activity activity) {
            Crashlytics.log(Log.INFO, TAG, "onActivityResumed:" + activity.getLocalClassName());
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            Crashlytics.log(Log.INFO, TAG, "onActivitySaveInstanceState:" + activity.getLocalClassName());
        }
        @Override
        public void onActivityStarted(Activity activity) {
            Crashlytics.log(Log.INFO, TAG, "onActivityStarted:" + activity.getLocalClassName());
        }
        @Override
        public void onActivityStopped(Activity activity) {
            Crashlytics.log(Log.INFO, TAG, "onActivityStopped:" + activity.getLocalClassName());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here because Application.onCreate runs before any activity is created, so the
        // events of every activity are covered.
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
    }
}
