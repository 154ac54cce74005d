package inapppurchase.meldelix.com.stripebillingpluginlibrary

import android.os.Looper
import com.stripe.android.paymentsheet.PaymentSheet
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.io.File

/** Test helper: starts a purchase as the example does, plays the user's part, reads what reaches Unity. */
object Checkout {
    fun sampleRequest() = JSONObject(File("samples/request.json").readText())

    fun reset() {
        PaymentSheet.FlowController.offered = null
        PaymentSheet.FlowController.savesPaymentMethod = false
        PaymentSheet.FlowController.completes = false
        ShadowLog.clear()
    }

    fun start(request: Any = sampleRequest(), offered: Any? = null, publishableKey: String = "pk_test_sample"):
        ActivityController<StripeBilling> {
        PaymentSheet.FlowController.offered = offered
        return StartFromUnity.startPurchase(publishableKey, request.toString())
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done], as payments and images answer from other threads. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
    }

    fun awaitMessage(): JSONObject {
        await { messages().isNotEmpty() }
        return messages().single()
    }

    /** Each message sent to Unity, as its envelope. */
    fun messages(): List<JSONObject> = ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG).map {
        JSONObject(it.msg.substringAfter("${StartFromUnity.GAME_OBJECT}.InvokeCallback: "))
    }

    /** A message's data and error, the last message's by default. */
    fun data(message: JSONObject = messages().last()) = JSONObject(message.getString("data"))

    fun error(message: JSONObject = messages().last()) = JSONObject(message.getString("error"))
}
