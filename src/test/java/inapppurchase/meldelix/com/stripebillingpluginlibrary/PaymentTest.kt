/*
 * Pays through the checkout activity with the request's http.url aimed at a MockWebServer and the
 * method picked by the stubbed flow controller, then reads the one message sent towards Unity.
 * pay() starts checkout, optionally types an email, clicks pay and awaits. respond() queues a
 * canned server answer, optionally tagged with an Error-Category header. Tests pin the POST's
 * headers and body, how each server answer maps to an error code, retries on server errors,
 * service errors, blocked cards, and wallet or other methods that never post. Stub flags such as
 * completes and savesPaymentMethod are set before pay().
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.wallets.Wallet
import com.stripe.android.paymentsheet.PaymentSheet
import inapppurchase.meldelix.com.stripebillingpluginlibrary.StripeBillingBridgeTest.Companion.card
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        Checkout.reset()
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    /** Chooses [method], pays, and returns the message that reached Unity. */
    private fun pay(method: Any, email: String? = null, request: JSONObject = Checkout.sampleRequest()): JSONObject {
        // Overwrites the url in whatever request is passed, so every POST from pay() goes to this
        // server's /purchase.
        request.getJSONObject("http").put("url", server.url("/purchase").toString())
        val activity = Checkout.start(request, method).get()
        // With no email given the field keeps whatever checkout prefilled; the first test expects
        // a receipt_email without typing one.
        email?.let { activity.findViewById<TextInputLayout>(R.id.cc_email_field).editText!!.setText(it) }
        activity.findViewById<View>(R.id.pay_now_button).performClick()
        return Checkout.awaitMessage()
    }

    /**
     * MockWebServer serves queued answers in order, one per request.
     */
    private fun respond(code: Int, body: String, errorCategory: String? = null) = server.enqueue(
        MockResponse().setResponseCode(code).setBody(body)
            .apply { errorCategory?.let { setHeader("Error-Category", it) } })

    @Test
    fun newCardPaysThroughTheServerIntent() {
        respond(202, """{"payment_intent_client_secret":"pi_1_secret","payment_intent_id":"pi_1"}""")
        // A 202 carrying both secret and intent id leads on to confirmation, which the stub passes
        // only when completes is true.
        PaymentSheet.FlowController.completes = true

        val message = pay(card("1111"))

        val post = server.takeRequest()
        assertEquals("POST", post.method)
        assertEquals("YOUR_TEST_APP_ID_1", post.getHeader("appId"))
        assertEquals("Bearer sample", post.getHeader("Authorization"))
        val body = JSONObject(post.body.readUtf8())
        assertEquals(7, body.getInt("client_id"))
        assertEquals("android", body.getJSONObject("device").getString("os"))
        // With the save flag off, the new card goes out as payment_source_id; the saved-card test
        // below expects the opposite pair.
        assertEquals("pm_1111", body.getString("payment_source_id"))
        assertFalse(body.has("card_to_charge"))
        assertEquals("gems_500", body.getString("product_id"))
        assertEquals("req-1", body.getString("request_id"))
        assertEquals("player@example.com", body.getString("receipt_email"))
        assertEquals("STRIPE", body.getString("vendor"))
        assertEquals("", message.getString("error"))
        val result = Checkout.data(message)
        assertTrue(result.getBoolean("status"))
        assertEquals("pi_1", result.getString("intentId"))
        assertEquals("pm_1111", result.getString("id"))
    }

    @Test
    fun emailIsCheckedBeforeAnyPost() {
        val request = Checkout.sampleRequest()
        request.getJSONObject("http").put("url", server.url("/purchase").toString())
        val activity = Checkout.start(request, card("1111")).get()
        val email = activity.findViewById<TextInputLayout>(R.id.cc_email_field)

        // Empty and malformed entries each show their own field error on click; neither reaches
        // the server or sends a message.
        for ((entered, shown) in listOf("" to "Enter your email", "player@" to "This email is not valid")) {
            email.editText!!.setText(entered)
            activity.findViewById<View>(R.id.pay_now_button).performClick()
            assertEquals(shown, email.error.toString())
        }
        Checkout.idle()
        assertEquals(0, server.requestCount)
        assertTrue(Checkout.messages().isEmpty())
    }

    @Test
    fun serverAnswersOtherThanNewIntent() {
        // Traced: 200 with status true gives 20002, and 200 without it gives 20001. A 202 lacking
        // secret or id gives 20001. A complete 202 with completes still false makes the stub fail
        // confirmation with its APIConnectionException, giving 20003 and that exception's text. A
        // 404 gives 20003 with the body as message.
        val cases = listOf(
            Triple(MockResponse().setResponseCode(200).setBody("""{"status":true}"""), 20002, null),
            Triple(MockResponse().setResponseCode(200).setBody("{}"), 20001, "Unexpected response status code 200"),
            Triple(MockResponse().setResponseCode(202).setBody("{}"), 20001,
                "Response status was 202 but no client secret or intent id attached."),
            Triple(MockResponse().setResponseCode(202).setBody("""{"payment_intent_client_secret":"s","payment_intent_id":"pi"}"""),
                20003, "No Stripe server confirmed the payment"),
            Triple(MockResponse().setResponseCode(404).setBody("not here"), 20003, "not here"),
        )
        for ((response, code, text) in cases) {
            Checkout.reset()
            server.enqueue(response)
            val message = pay(card("1111"))
            assertEquals(code, Checkout.error(message).getInt("errorCode"))
            text?.let { assertEquals(it, Checkout.error(message).getString("errorMessage")) }
        }
    }

    @Test
    fun serverErrorsAreTriedThreeTimesWithGrowingWaits() {
        // Three 503 answers: the test expects exactly three POSTs, at least 3000 ms in total and
        // the last body as message; it bounds only the sum of the waits, not each one.
        repeat(3) { respond(503, "busy") }

        val started = System.currentTimeMillis()
        val message = pay(card("1111"))

        assertEquals(3, server.requestCount)
        assertTrue(System.currentTimeMillis() - started >= 3000)
        assertEquals(20003, Checkout.error(message).getInt("errorCode"))
        assertEquals("busy", Checkout.error(message).getString("errorMessage"))
    }

    @Test
    fun serviceErrorsSendTheirOwnCodeAndMessage() {
        // With Error-Category set, a list's first element supplies code and message and the rest
        // are ignored. An element with no code gives 20001 with the whole body, and an unreadable
        // body gives 20001 with an empty message.
        val stripeBody = """[{"stripe":{"code":"card_declined"}}]"""
        val cases = listOf(
            """[{"code":29001,"message":"Limit reached"},{"code":1,"message":"other"}]""" to (29001 to "Limit reached"),
            stripeBody to (20001 to stripeBody),
            "unreadable" to (20001 to ""),
        )
        for ((body, expected) in cases) {
            Checkout.reset()
            respond(400, body, "InAppPurchase.serviceException")
            val message = pay(card("1111"))
            assertEquals(expected.first, Checkout.error(message).getInt("errorCode"))
            assertEquals(expected.second, Checkout.error(message).getString("errorMessage"))
        }
    }

    @Test
    fun noAnswerIsANetworkError() {
        val request = Checkout.sampleRequest()
        // Shut down before paying so no server answers the POST.
        server.shutdown()

        val message = pay(card("1111"), request = request.put("http",
            request.getJSONObject("http").put("url", "http://127.0.0.1:${server.port}/purchase")))

        assertEquals(20003, Checkout.error(message).getInt("errorCode"))
    }

    @Test
    fun savedCardIsChargedAndSaveChoiceSent() {
        respond(202, """{"payment_intent_client_secret":"s","payment_intent_id":"pi"}""")
        // Saving turns on card_to_charge, save_card and usingSavedCard in place of
        // payment_source_id.
        PaymentSheet.FlowController.savesPaymentMethod = true

        val message = pay(card("4242"))

        val body = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("pm_4242", body.getString("card_to_charge"))
        assertFalse(body.has("payment_source_id"))
        assertTrue(body.getBoolean("save_card"))
        assertTrue(Checkout.data(message).getBoolean("usingSavedCard"))
    }

    @Test
    fun blockedCardFailsWithoutPost() {
        // The expected message joins country then funding, here XX and prepaid; the check runs
        // before any POST.
        val message = pay(card("1111", country = "XX", funding = "prepaid"))

        assertEquals(29024, Checkout.error(message).getInt("errorCode"))
        assertEquals("Blocked payment method: XX prepaid", Checkout.error(message).getString("errorMessage"))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun walletAndOtherMethodsUseTheirVendorsIntent() {
        // A card with a Google Pay wallet counts as a wallet, not a plain card.
        val googlePayCard = PaymentMethod("pm_g", PaymentMethod.Type.Card,
            PaymentMethod.Card("1111", wallet = Wallet(Wallet.Type.GooglePay)))
        val cases = listOf(
            googlePayCard to "GOOGLE_WALLET_STRIPE",
            PaymentMethod("pm_a", PaymentMethod.Type.Alipay) to "ALIPAY_STRIPE",
        )
        for ((method, vendor) in cases) {
            Checkout.reset()
            PaymentSheet.FlowController.completes = true
            val result = Checkout.data(pay(method))
            assertTrue(result.getBoolean("status"))
            assertEquals(vendor, result.getString("vendor"))
            // Holds although no POST is made, so these secrets come from no server answer.
            assertTrue(result.getString("intentId").endsWith("_secret_sample"))
        }
        for ((type, text) in listOf(PaymentMethod.Type.AmazonPay to "No intent secret provided",
                null to "Payment method type is null")) {
            Checkout.reset()
            val message = pay(PaymentMethod("pm_x", type))
            assertEquals(20001, Checkout.error(message).getInt("errorCode"))
            assertEquals(text, Checkout.error(message).getString("errorMessage"))
        }
        // Counted over all four cases: none of them posts.
        assertEquals(0, server.requestCount)
    }
}
