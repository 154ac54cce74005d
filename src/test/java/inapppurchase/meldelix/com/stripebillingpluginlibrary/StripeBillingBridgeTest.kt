/*
 * Checks the Unity entry point. A purchase opens the StripeBilling activity with key, game object,
 * callbacks and the request JSON as extras and shows the product, while a missing Unity activity
 * only logs. Its card() helper is shared by the payment tests.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import com.stripe.android.model.PaymentMethod
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StripeBillingBridgeTest {

    @Before
    fun setUp() = Checkout.reset()

    @Test
    fun purchaseOpensCheckoutWithProduct() {
        val request = Checkout.sampleRequest().toString()
        val activity = Checkout.start(request, card("4242")).get()

        val extras = activity.intent.extras!!
        assertEquals("pk_test_sample", extras.getString(StripeBilling.PUBLISHABLE_KEY_KEY))
        assertEquals(StartFromUnity.GAME_OBJECT, extras.getString(StripeBilling.GAME_OBJECT_NAME_KEY))
        assertEquals(StartFromUnity.CALLBACKS, extras.getString(StripeBilling.CALLBACKS_KEY))
        // Compared as the exact string, so the request arrives as the same text Unity passed.
        assertEquals(request, extras.getString(StripeBilling.JSON_KEY))
        val product = activity.findViewById<ProductView>(R.id.checkout_product_view)!!
        assertEquals("500 Gems", product.binding.productNameView.text.toString())
        assertEquals("$4.99", product.binding.productPriceView.text.toString())
        assertTrue(Checkout.messages().isEmpty())
    }

    @Test
    fun purchaseWithoutUnityActivityLogsAndStartsNothing() {
        // With no Unity activity the bridge has nothing to start from.
        UnityPlayer.currentActivity = null

        StripeBillingBridge(StartFromUnity.GAME_OBJECT, StartFromUnity.CALLBACKS)
            .purchase("pk_test_sample", Checkout.sampleRequest().toString())

        assertEquals("UnityPlayer activity is not available",
            ShadowLog.getLogsForTag("StripeBillingBridge").last().msg)
        // No intent was started on the application either.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertTrue(Checkout.messages().isEmpty())
    }

    companion object {
        /**
         * card("4242") gives PaymentMethod("pm_4242", Card, Card("4242", "US", "credit")); US
         * credit is the default the other tests pay with, and blockedCardFailsWithoutPost
         * overrides it.
         */
        fun card(last4: String, country: String = "US", funding: String = "credit") =
            PaymentMethod("pm_$last4", PaymentMethod.Type.Card, PaymentMethod.Card(last4, country, funding))
    }
}
