package inapppurchase.meldelix.com.stripebillingpluginlibrary

import android.app.Activity
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.stripe.android.paymentsheet.PaymentSheet
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.io.File

/** Test helper: starts a purchase the way Unity does and reads what reaches Unity. */
object Checkout {
    const val GAME_OBJECT = "IAPManager"
    const val CALLBACKS = "OnInit|OnProducts|OnPurchase|OnRestore|OnFinish|OnLog|OnUser"

    fun sampleRequest() = JSONObject(File("samples/request.json").readText())

    fun reset() {
        // Braintree's analytics run on WorkManager, which an app's startup provider would start.
        val configuration = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
            WorkManagerTaskExecutor(configuration.taskExecutor), true))
        PaymentSheet.FlowController.offered = null
        PaymentSheet.FlowController.savesPaymentMethod = false
        PaymentSheet.FlowController.completes = false
        ShadowLog.clear()
    }

    /** Unity's part: a current activity, the bridge, purchase(); then the activity it asked for. */
    fun start(request: String, publishableKey: String = "pk_test_sample"): ActivityController<StripeBilling> {
        val unityActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = unityActivity
        StripeBillingBridge(GAME_OBJECT, CALLBACKS).purchase(publishableKey, request)
        val intent = shadowOf(unityActivity).nextStartedActivity
        return Robolectric.buildActivity(StripeBilling::class.java, intent).setup().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Each message sent to Unity, as its envelope. */
    fun messages(): List<JSONObject> = ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG).map {
        JSONObject(it.msg.substringAfter("$GAME_OBJECT.InvokeCallback: "))
    }

    fun lastError(): JSONObject = JSONObject(messages().last().getString("error"))
}
