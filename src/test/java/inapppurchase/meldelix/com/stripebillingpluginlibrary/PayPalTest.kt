/*
 * Runs the checkout activity under Robolectric with PayPal chosen as the external option, while a
 * MockWebServer answers every Braintree call. The Base64 client token written into the request's
 * vendor at index 3 points Braintree at /configuration on that server. The configuration it
 * returns points the client API back at the same server, so tokenizing lands on the
 * /paypal_accounts branch of the dispatcher. Failure tests click pay and read the error sent
 * towards Unity. Browser-return tests deliver a deep link through pause, newIntent and resume,
 * then await the message that follows.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import com.braintreepayments.api.PayPalBrowserReturn
import com.stripe.android.paymentsheet.PaymentSheet
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** Braintree is the real library; its server here is a MockWebServer that the client token points at. */
@RunWith(RobolectricTestRunner::class)
class PayPalTest {
    private val server = MockWebServer()
    /**
     * Read by the dispatcher on every request; setting it false before checkout makes each
     * Braintree call, the configuration fetch included, answer 404.
     */
    private var braintreeUp = true

    @Before
    fun setUp() {
        Checkout.reset()
        server.start()
        val configuration = JSONObject().put("clientApiUrl", server.url("/client_api").toString())
            .put("environment", "development").put("merchantId", "m1").put("paypalEnabled", true)
            .put("paypal", JSONObject().put("displayName", "Sample").put("currencyIsoCode", "USD")).toString()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when {
                // Checked first, so the down switch overrides every path below.
                !braintreeUp -> MockResponse().setResponseCode(404)
                request.path!!.startsWith("/configuration") -> MockResponse().setBody(configuration)
                // The nonce and email here are what the approval test expects back as id and
                // email.
                request.path!!.contains("/paypal_accounts") -> MockResponse().setResponseCode(201).setBody(
                    """{"paypalAccounts":[{"nonce":"nonce-1","details":{"email":"payer@example.com"}}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    @After
    fun tearDown() = server.shutdown()

    private fun request(): JSONObject {
        val request = Checkout.sampleRequest()
        val clientToken = JSONObject().put("configUrl", server.url("/configuration").toString())
            .put("authorizationFingerprint", "fp").toString()
        request.getJSONArray("vendors").getJSONObject(3).getJSONObject("attributes")
            .put("token", Base64.encodeToString(clientToken.toByteArray(), Base64.NO_WRAP))
        return request
    }

    /**
     * The default is evaluated on each call, so every checkout gets a fresh request.
     */
    private fun checkout(request: JSONObject = request()): ActivityController<StripeBilling> =
        Checkout.start(request, PaymentSheet.FlowController.EXTERNAL_PAYPAL)

    @Test
    fun payPalEndsInFailureWithoutBraintreeServer() {
        braintreeUp = false
        val activity = checkout().get()

        activity.findViewById<View>(R.id.pay_now_button).performClick()

        val error = Checkout.error(Checkout.awaitMessage())
        assertEquals(20001, error.getInt("errorCode"))
        assertTrue(error.getString("errorMessage").isNotEmpty())
        assertEquals("BRAINTREE", Checkout.data().getString("vendor"))
    }

    @Test
    fun missingBraintreePricingFails() {
        val request = request()
        request.getJSONArray("vendors").getJSONObject(3).getJSONObject("product_pricing").remove("charge_amount")
        val activity = checkout(request).get()

        activity.findViewById<View>(R.id.pay_now_button).performClick()

        // Read without awaitMessage, unlike the server-down case.
        assertEquals(20001, Checkout.error().getInt("errorCode"))
        assertEquals("Could not find braintree product pricing, failing purchase", Checkout.error().getString("errorMessage"))
    }

    /** The browser returns to the app; onResume hands the return to Braintree. */
    private fun browserReturns(path: String): JSONObject {
        val controller = checkout()
        val scheme = "${controller.get().packageName}.braintree"
        PayPalBrowserReturn.pending(controller.get(), scheme)
        // Pause, newIntent, resume is how Android hands a new intent to a running activity; the
        // pending return is recorded first so it is in place when onResume runs.
        controller.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://onetouch/v1/$path"))).resume()
        return Checkout.awaitMessage()
    }

    @Test
    fun browserReturnWithApprovalCompletesPurchase() {
        val message = browserReturns("success?token=EC-1&PayerID=P1")

        // An empty error string marks success, as in UnityHelperTest.
        assertEquals("", message.getString("error"))
        val result = Checkout.data(message)
        assertTrue(result.getBoolean("status"))
        assertEquals("nonce-1", result.getString("id"))
        assertEquals("payer@example.com", result.getString("email"))
    }

    @Test
    fun browserReturnWithCancelCancels() {
        val message = browserReturns("cancel")

        assertEquals(20000, Checkout.error(message).getInt("errorCode"))
    }
}
