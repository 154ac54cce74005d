/*
 * Checks the envelopes UnityHelper sends towards Unity, each logged under the UnityPlayer tag as
 * "<game object>.InvokeCallback: {json}". Each carries a callbackId, a data object with status and
 * any extra fields, and an error part. Errors carry errorCode and errorMessage, success leaves
 * error empty, and logs put level, code, message and tag in the error part. Native exceptions map
 * to codes by type.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import android.os.RemoteException
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UnityHelperTest {

    @Before
    fun setUp() = Checkout.reset()

    private val game = StartFromUnity.GAME_OBJECT

    @Test
    fun messagesAreEnvelopesToInvokeCallback() {
        UnityHelper.UnitySendErrorMessage(game, "OnPurchase", 20001, "failed", hashMapOf<String, Any>("productId" to "p"))
        // Null data still yields a data object with status true.
        UnityHelper.UnitySendSuccessMessage(game, "OnPurchase", null)
        UnityHelper.UnitySendLogMessage(game, "OnLog", "Tag", UnityHelper.LOG_LEVEL_WARN, 7, "careful")

        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").all { it.msg.startsWith("$game.InvokeCallback: {") })
        // Takes the first three messages in send order.
        val (error, success, log) = Checkout.messages()
        assertEquals("OnPurchase", error.getString("callbackId"))
        val errorData = Checkout.data(error)
        assertFalse(errorData.getBoolean("status"))
        assertEquals("p", errorData.getString("productId"))
        val errorJson = Checkout.error(error)
        assertEquals(20001, errorJson.getInt("errorCode"))
        assertEquals("failed", errorJson.getString("errorMessage"))

        assertTrue(Checkout.data(success).getBoolean("status"))
        assertEquals("", success.getString("error"))

        assertEquals("OnLog", log.getString("callbackId"))
        val logJson = Checkout.error(log)
        assertEquals(UnityHelper.LOG_LEVEL_WARN, logJson.getInt("logLevel"))
        assertEquals(7, logJson.getInt("logCode"))
        assertEquals("careful", logJson.getString("logMessage"))
        assertEquals("Tag", logJson.getString("logTag"))
    }

    @Test
    fun nativeExceptionsMapToCodes() {
        // JSONException gives 10002, RemoteException 10001 and any other exception 10000; for
        // JSONException the message starts "exceptionName=org.json.JSONException" and ends "
        // Diagnostics=none".
        val cases = listOf(JSONException("bad") to 10002, RemoteException("gone") to 10001, IllegalStateException("x") to 10000)
        for ((exception, code) in cases) {
            UnityHelper.UnitySendNativeException(game, "OnLog", exception)

            val error = Checkout.error()
            assertEquals(code, error.getInt("errorCode"))
            assertTrue(error.getString("errorMessage").startsWith("exceptionName=" + exception.javaClass.canonicalName))
            assertTrue(error.getString("errorMessage").endsWith(" Diagnostics=none"))
            // Exceptions are sent as failures, status false.
            assertFalse(Checkout.data().getBoolean("status"))
        }
    }
}
