/*
 * Runs ANRWatchDog while Robolectric's main looper is paused. If the test never idles the looper,
 * the main thread looks blocked, and the watchdog reports this once and ends. If the looper is
 * idled in a loop, nothing is reported until the watchdog is interrupted. Each outcome is checked
 * through the log lines under the watchdog's tag and the Crashlytics tag.
 */
package com.obnevex.android

import android.os.Looper
import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The main looper runs its tasks only when the test idles it, so a test that does not idle blocks the main thread. */
@RunWith(RobolectricTestRunner::class)
class ANRWatchDogTest {

    /**
     * Logs are cleared before each test, because every assertion counts log lines.
     */
    @Before
    fun setUp() = ShadowLog.clear()

    private fun crashlytics() = ShadowLog.getLogsForTag("Crashlytics")

    @Test
    fun blockedMainThreadIsReportedOnce() {
        // join returns when the thread ends or after five seconds. isAlive being false then shows
        // the watchdog stopped by itself after reporting.
        val watchDog = ANRWatchDog(100)
        watchDog.start()
        watchDog.join(5000)

        assertFalse(watchDog.isAlive)
        // A single "Reporting ANR" line shows the block is reported once, not on every check.
        assertEquals(listOf("Reporting ANR"), ShadowLog.getLogsForTag(ANRWatchDog.TAG).map { it.msg })
        assertEquals("setString ANR=true", crashlytics().first().msg)
        val report = crashlytics().single { it.throwable != null }.throwable
        assertEquals("ANR detected", report.message)
        // The report carries the main thread's stack. Its last frame matches that thread's, and it
        // includes this test method, which was running there while blocked.
        assertEquals(Looper.getMainLooper().thread.stackTrace.last(), report.stackTrace.last())
        assertTrue(report.stackTrace.any { it.methodName == "blockedMainThreadIsReportedOnce" })
    }

    @Test
    fun mainThreadThatKeepsUpIsNotReportedAndInterruptStops() {
        val watchDog = ANRWatchDog(100)
        watchDog.start()
        // For 600 ms the looper is idled every 5 ms, so the main thread keeps answering and no ANR
        // may be logged.
        val end = System.currentTimeMillis() + 600
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Interrupting stops the watchdog. It then logs one error line and passes the same message
        // to Crashlytics as an exception.
        watchDog.interrupt()
        watchDog.join(5000)

        val logs = ShadowLog.getLogsForTag(ANRWatchDog.TAG)
        assertEquals(listOf("ANR Watchdog stopped"), logs.map { it.msg })
        assertEquals(Log.ERROR, logs.single().type)
        assertEquals("ANR Watchdog stopped", crashlytics().single().throwable.message)
    }

    @Test
    fun freezeMainThreadBlocksIt() {
        // The freeze only runs once the looper is idled, so the timed idle below must take at
        // least 300 ms.
        ANRWatchDog.freezeMainThread(300)

        val started = System.currentTimeMillis()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(System.currentTimeMillis() - started >= 300)
        assertTrue(ShadowLog.getLogsForTag(ANRWatchDog.TAG).single().msg.startsWith("Freezing thread"))
    }
}
