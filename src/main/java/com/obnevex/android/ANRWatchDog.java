/*
 * Detects a stalled main thread and reports it to Crashlytics once. The watchdog thread posts a
 * ticker to the main looper, sleeps for the timeout, and repeats while the ticker has run in the
 * meantime. If the counter is unchanged after a sleep, it records an exception carrying the main
 * thread's stack, and the thread ends.
 */
package com.obnevex.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class ANRWatchDog extends Thread {
    public static final String TAG = "ANRWatchDog";
    private final static int DEFAULT_ANR_TIMEOUT = 5000;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final int timeoutInterval;
    /**
     * Only the ticker on the main thread writes this, and the watchdog thread reads it, hence
     * volatile. The modulo keeps it in 0..9, and each cycle posts one ticker, so a single run
     * always makes it differ from lastTick (9 becomes 0).
     */
    private volatile int tick = 0;
    private final Runnable ticker = new Runnable() {
        @Override public void run() {
            tick = (tick + 1) % 10;
        }
    };

    public ANRWatchDog() {
        this(DEFAULT_ANR_TIMEOUT);
    }

    public ANRWatchDog(int timeoutInterval) {
        this.timeoutInterval = timeoutInterval;
    }

    @Override public void run() {
        setName("|ANR-WatchDog|");

        int lastTick;
        do {
            lastTick = tick;
            uiHandler.post(ticker);
            try {
                // An interrupt during the sleep logs an error and ends the watchdog without an ANR
                // report.
                Thread.sleep(timeoutInterval);
            } catch (InterruptedException e) {
                Crashlytics.log(Log.ERROR, TAG, "ANR Watchdog stopped");
                RuntimeException runtimeException = new RuntimeException("ANR Watchdog stopped");
                runtimeException.initCause(e);
                Crashlytics.logException(runtimeException);
                return;
            }
        }
        while (tick != lastTick);

        // We've been blocked on main thread: report the ANR with the main thread's stack.
        Crashlytics.log(Log.ERROR, TAG, "Reporting ANR");
        Crashlytics.setString("ANR", "true");
        RuntimeException runtimeException = new RuntimeException("ANR detected");
        runtimeException.setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
        Crashlytics.logException(runtimeException);
    }

    /**
     * Blocks the main thread for delayInMs by posting a sleep to it; a delay longer than
     * timeoutInterval leaves the tick unchanged across a cycle, so a running watchdog reports.
     */
    public static void freezeMainThread(final long delayInMs)
    {
        Handler mainHandler = new Handler (Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override public void run() {
                Log.e(TAG, "Freezing thread " + Thread.currentThread().getName(), new RuntimeException());
                try {
                    Thread.sleep(delayInMs);
                } catch (InterruptedException e) {}
            }
        });
    }
}
