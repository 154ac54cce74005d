/*
 * Checks that a request unable to start a checkout closes the activity and sends a single
 * OnPurchase message with error code 20001. One case is text that is not JSON; the other is a
 * request with its first vendor removed.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BadRequestTest {

    @Before
    fun setUp() = Checkout.reset()

    @Test
    fun undecodableJsonFails() {
        val activity = Checkout.start("{not json").get()

        assertTrue(activity.isFinishing)
        assertEquals("OnPurchase", Checkout.messages().single().getString("callbackId"))
        assertEquals(20001, Checkout.error().getInt("errorCode"))
        // Even for text that cannot be decoded, a data object with status false is sent.
        assertFalse(Checkout.data().getBoolean("status"))
    }

    @Test
    fun requestWithoutStripeVendorFails() {
        val request = Checkout.sampleRequest()
        // Removing the first vendor leaves the sample without its Stripe vendor. The answer still
        // carries the request's id.
        request.getJSONArray("vendors").remove(0)

        val activity = Checkout.start(request).get()

        assertTrue(activity.isFinishing)
        assertEquals(20001, Checkout.error().getInt("errorCode"))
        assertEquals("req-1", Checkout.data().getString("requestId"))
    }
}
