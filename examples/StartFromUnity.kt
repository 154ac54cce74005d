package inapppurchase.meldelix.com.stripebillingpluginlibrary

import android.app.Activity
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * Starts the plug-in as the game does, under Robolectric (the Android host), and prints each message
 * sent to Unity:
 *
 *     mvn test -Dtest=StartFromUnity -Drequest=samples/request.json
 *
 * No one picks a payment option in the Stripe stand-in, so the checkout ends cancelled (20000).
 */
@RunWith(RobolectricTestRunner::class)
class StartFromUnity {

    @Test
    fun start() {
        val request = File(System.getProperty("request") ?: "samples/request.json").readText()
        startPurchase(System.getProperty("publishableKey") ?: "pk_test_sample", request)
        ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG).forEach { println(it.msg) }
    }

    companion object {
        const val GAME_OBJECT = "IAPManager"
        const val CALLBACKS = "OnInit|OnProducts|OnPurchase|OnRestore|OnFinish|OnLog|OnUser"

        /** Unity's part: a current activity, the bridge, purchase(); then the activity it asked for. */
        fun startPurchase(publishableKey: String, request: String): ActivityController<StripeBilling> {
            // The host's part: an app's startup provider starts WorkManager, which Braintree uses.
            val configuration = Configuration.Builder().build()
            WorkManagerImpl.setDelegate(WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                WorkManagerTaskExecutor(configuration.taskExecutor), true))

            val unityActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
            UnityPlayer.currentActivity = unityActivity
            StripeBillingBridge(GAME_OBJECT, CALLBACKS).purchase(publishableKey, request)
            val intent = shadowOf(unityActivity).nextStartedActivity
            return Robolectric.buildActivity(StripeBilling::class.java, intent).setup()
                .also { shadowOf(Looper.getMainLooper()).idle() }
        }
    }
}
