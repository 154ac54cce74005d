/*
 * Checks that ToastHelper.makeText shows a toast with the given text and duration on the activity
 * Unity holds as current. It also checks that a call made from another thread shows its toast once
 * the main looper runs.
 */
package com.obnevex.android

import android.app.Activity
import android.os.Looper
import android.widget.Toast
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToastHelperTest {

    @Test
    fun toastShowsOnUnityActivity() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()

        ToastHelper.makeText("Saved", Toast.LENGTH_LONG)

        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }

    @Test
    fun toastFromUnityThreadShowsOnMainThread() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // The call comes from a separate thread standing for Unity's. The toast appears only after
        // the main looper is idled, which shows the call is handed over to the main thread.
        val unityThread = Thread { ToastHelper.makeText("Saved", Toast.LENGTH_SHORT) }
        unityThread.start()
        unityThread.join()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }
}
