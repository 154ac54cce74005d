package com.obnevex.android

import android.app.Activity
import android.widget.Toast
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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
}
