/*
 * Tests that MultipleInstallBroadcastReceiver forwards an install-referrer broadcast to the
 * receiver classes named as keys in its manifest meta-data. Receivers that throw or cannot be
 * found are logged and passed over, and missing meta-data is logged instead. Before each
 * broadcast, the receiver's meta-data is swapped in through Robolectric's package manager.
 * Forwarded intents collect in a shared list that setUp empties.
 */
package com.obnevex.android

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MultipleInstallBroadcastReceiverTest {
    /** Stand for other SDKs' install-referrer receivers. */
    class RecordingReceiver : BroadcastReceiver() {
        /**
         * Intents are recorded at companion level, so the test can read them whichever instance
         * received them.
         */
        override fun onReceive(context: Context, intent: Intent) { received += intent }
    }

    class FailingReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = throw IllegalStateException("broken SDK")
    }

    companion object {
        /**
         * The list is shared by all tests, so setUp must clear it.
         */
        val received = mutableListOf<Intent>()
    }

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        received.clear()
        ShadowLog.clear()
    }

    private fun sendInstallReferrer(metaData: Bundle?) {
        val packageManager = shadowOf(context.packageManager)
        val component = ComponentName(context, MultipleInstallBroadcastReceiver::class.java)
        // Reads the receiver's registered info, replaces only its meta-data and registers it
        // again. This lets each test choose what the receiver sees.
        val info = context.packageManager.getReceiverInfo(component, PackageManager.GET_META_DATA)
        packageManager.addOrUpdateReceiver(info.apply { this.metaData = metaData })
        // The intent is limited to this package and carries a referrer extra that the forwarded
        // intent must keep.
        context.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.packageName)
            .putExtra("referrer", "utm_source=test"))
        // Broadcasts are delivered on the main looper, so it must be idled before any assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun broadcastReachesEveryNamedReceiverPastFailures() {
        // Only the keys matter: a receiver that throws and a class that does not exist sit beside
        // the recording receiver. The recording receiver must still get the intent.
        sendInstallReferrer(Bundle().apply {
            putString(FailingReceiver::class.java.name, "")
            putString("com.example.MissingReceiver", "")
            putString(RecordingReceiver::class.java.name, "")
        })

        assertEquals("utm_source=test", received.single().getStringExtra("referrer"))
        // The failure lines are compared as a set, so their order does not matter.
        val failures = ShadowLog.getLogsForTag("InstallBroadcaster").map { it.msg }.filter { it.startsWith("Failed") }
        assertEquals(setOf("Failed broadcast to " + FailingReceiver::class.java.name,
            "Failed broadcast to com.example.MissingReceiver"), failures.toSet())
    }

    @Test
    fun missingMetaDataIsLogged() {
        // With null meta-data, nothing is forwarded and exactly one line is logged.
        sendInstallReferrer(null)

        assertTrue(received.isEmpty())
        assertEquals("Failed to get metadata", ShadowLog.getLogsForTag("InstallBroadcaster").single().msg)
    }
}
