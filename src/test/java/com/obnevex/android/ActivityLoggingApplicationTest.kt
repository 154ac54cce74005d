/*
 * Checks that the manifest's application class is ActivityLoggingApplication. It also checks that
 * the class logs one line per activity lifecycle callback, in order. Each line is the callback
 * name, a colon and the activity's class name.
 */
package com.obnevex.android

import android.app.Activity
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ActivityLoggingApplicationTest {

    @Test
    fun manifestApplicationLogsEachLifecycleEvent() {
        assertEquals(ActivityLoggingApplication::class.java, RuntimeEnvironment.getApplication().javaClass)

        // Driving one plain Activity through every step, including saving state, yields exactly
        // the seven events listed below.
        Robolectric.buildActivity(Activity::class.java).setup().pause().saveInstanceState(Bundle()).stop().destroy()

        val events = listOf("Created", "Started", "Resumed", "Paused", "SaveInstanceState", "Stopped", "Destroyed")
        assertEquals(events.map { "onActivity$it:android.app.Activity" },
            ShadowLog.getLogsForTag(ActivityLoggingApplication.TAG).map { it.msg })
    }
}
