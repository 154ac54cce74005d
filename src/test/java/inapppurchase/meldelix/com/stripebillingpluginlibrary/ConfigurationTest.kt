/*
 * Checks how the request's vendors, headers and localizations configure the PaymentSheet
 * FlowController, read back through FlowController.current. The settings checked are amount and
 * currency, customer, Google Pay, address collection, PayPal as an external method, merchant name
 * and default email. Vendors or attributes that are missing leave their parts of the configuration
 * out. An empty publishable key makes the checkout fail after five attempts to configure.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheet.BillingDetailsCollectionConfiguration.AddressCollectionMode
import com.stripe.android.paymentsheet.PaymentSheet.GooglePayConfiguration.Environment
import inapppurchase.meldelix.com.stripebillingpluginlibrary.StripeBillingBridgeTest.Companion.card
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {

    @Before
    fun setUp() = Checkout.reset()

    @Test
    fun everyVendorConfiguresTheSheet() {
        Checkout.start(offered = card("4242"))
        val sheet = PaymentSheet.FlowController.current!!
        val configuration = sheet.configuration!!

        // The intent's mode is 499 in usd. Google Pay gets the same amount and currency together
        // with the "500 Gems" label.
        assertEquals(PaymentSheet.IntentConfiguration.Mode.Payment(499, "usd"), sheet.intentConfiguration!!.mode)
        assertEquals(PaymentSheet.CustomerConfiguration("cus_sample", "ek_sample"), configuration.customer)
        assertEquals(PaymentSheet.GooglePayConfiguration(Environment.Test, "US", "usd", 499, "500 Gems"),
            configuration.googlePay)
        assertEquals(AddressCollectionMode.Full, configuration.billingDetailsCollectionConfiguration!!.address)
        assertEquals(listOf("external_paypal"), configuration.externalPaymentMethods)
        assertEquals("Sample Merchant", configuration.merchantDisplayName)
        assertEquals("player@example.com", configuration.defaultBillingDetails!!.email)
    }

    @Test
    fun missingVendorsAndAttributesLeaveTheirPartsOut() {
        val request = Checkout.sampleRequest()
        val vendors = request.getJSONArray("vendors")
        // Without this vendor, externalPaymentMethods ends up empty.
        vendors.remove(3) // BRAINTREE
        val stripe = vendors.getJSONObject(0)
        // Without the ephemeral key no customer is configured, even though the customer id is
        // still present.
        stripe.getJSONObject("attributes").remove("stripe_ephemeral_key")
        // Setting zip_required to false is enough to turn address collection to Never here.
        stripe.getJSONObject("metadata").put("zip_required", false)
        // With appId "live-app", Google Pay runs in Production instead of Test.
        request.getJSONObject("http").getJSONObject("headers").put("appId", "live-app")
        // Without a localized merchant name, "Example Merchant" is shown.
        request.getJSONObject("localizations").remove("merchant")

        Checkout.start(request, card("4242"))
        val configuration = PaymentSheet.FlowController.current!!.configuration!!

        assertNull(configuration.customer)
        assertEquals(Environment.Production, configuration.googlePay!!.environment)
        assertEquals(AddressCollectionMode.Never, configuration.billingDetailsCollectionConfiguration!!.address)
        assertTrue(configuration.externalPaymentMethods.isEmpty())
        assertEquals("Example Merchant", configuration.merchantDisplayName)

        // Once the Google wallet vendor is also gone, googlePay is null.
        vendors.remove(1) // GOOGLE_WALLET_STRIPE
        Checkout.start(request, card("4242"))
        assertNull(PaymentSheet.FlowController.current!!.configuration!!.googlePay)
    }

    @Test
    fun fifthFailedConfigurationFails() {
        // With an empty key every attempt to configure fails. After the fifth failure the checkout
        // closes and sends 20001.
        val activity = Checkout.start(publishableKey = "").get()

        // Counting the logged failures proves there were exactly five attempts.
        assertEquals(5, ShadowLog.getLogsForTag("StripeBilling").count { it.msg.startsWith("paymentSheet failed to configure") })
        assertTrue(activity.isFinishing)
        assertEquals(20001, Checkout.error().getInt("errorCode"))
    }
}
