/*
 * Checks how the checkout screen mirrors the option the stubbed flow controller reports. A card
 * shows its masked digits along with the email field and pay button. PayPal replaces the label and
 * hides the email field, and no option finishes the activity with an error.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import android.view.View
import com.stripe.android.paymentsheet.PaymentSheet
import inapppurchase.meldelix.com.stripebillingpluginlibrary.StripeBillingBridgeTest.Companion.card
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentOptionTest {

    @Before
    fun setUp() = Checkout.reset()

    @Test
    fun chosenOptionShowsInCardRow() {
        val activity = Checkout.start(offered = card("4242")).get()
        val cardRow = activity.findViewById<CardItem>(R.id.currently_selected_card)
        val email = activity.findViewById<View>(R.id.cc_email_field)
        val payNow = activity.findViewById<View>(R.id.pay_now_button)

        // Four middle dots then the last four digits, the label the stub's labelOf builds for a
        // plain card.
        assertEquals("\u00b7\u00b7\u00b7\u00b74242", cardRow.binding.cardFinalDigitsText.text.toString())
        assertEquals(View.VISIBLE, cardRow.visibility)
        assertEquals(View.VISIBLE, email.visibility)
        assertTrue(payNow.isEnabled && payNow.visibility == View.VISIBLE)

        // Changed before the click because the stub reads offered when presenting options; idle()
        // then lets its main-thread post reach the screen.
        PaymentSheet.FlowController.offered = PaymentSheet.FlowController.EXTERNAL_PAYPAL
        cardRow.performClick()
        Checkout.idle()

        assertEquals("PayPal", cardRow.binding.cardFinalDigitsText.text.toString())
        assertEquals(View.GONE, email.visibility)
        assertTrue(payNow.isEnabled)
        assertTrue(Checkout.messages().isEmpty())
    }

    @Test
    fun noOptionCancels() {
        val activity = Checkout.start(offered = null).get()

        assertTrue(activity.isFinishing)
        assertEquals(20000, Checkout.error().getInt("errorCode"))
    }
}
