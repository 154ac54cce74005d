/*
 * Checks the three ways to cancel checkout: back, a tap outside the sheet and the cancel button.
 * Each one finishes the activity with error code 20000. All three do nothing while a payment
 * option is loading, and hiding the bottom sheet also closes checkout.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import inapppurchase.meldelix.com.stripebillingpluginlibrary.StripeBillingBridgeTest.Companion.card
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CancelTest {

    @Before
    fun setUp() = Checkout.reset()

    private val cancelWays = listOf<(StripeBilling) -> Unit>(
        { it.onBackPressedDispatcher.onBackPressed() },
        { it.findViewById<View>(R.id.touch_outside).performClick() },
        { it.findViewById<View>(R.id.cancel_button).performClick() },
    )

    @Test
    fun backTapOutsideAndCancelButtonCancel() {
        for (cancel in cancelWays) {
            // Each way needs a fresh start and clean logs, because the previous activity has
            // already finished and sent its message.
            Checkout.reset()
            val activity = Checkout.start(offered = card("4242")).get()

            cancel(activity)

            assertTrue(activity.isFinishing)
            assertEquals(20000, Checkout.error().getInt("errorCode"))
        }
    }

    @Test
    fun cancelDoesNothingWhileLoading() {
        val activity = Checkout.start(offered = card("4242")).get()
        // Tapping the selected card starts loading. Every cancel way is then ignored and no
        // message reaches Unity.
        activity.findViewById<View>(R.id.currently_selected_card).performClick()

        cancelWays.forEach { it(activity) }

        assertFalse(activity.isFinishing)
        assertTrue(Checkout.messages().isEmpty())
    }

    @Test
    fun hiddenSheetClosesCheckout() {
        val activity = Checkout.start(offered = card("4242")).get()

        BottomSheetBehavior.from(activity.findViewById<View>(R.id.checkout_layout)!!).state =
            BottomSheetBehavior.STATE_HIDDEN
        // The hidden state takes effect only after the main looper runs, so the looper is idled
        // before the check.
        Checkout.idle()

        assertTrue(activity.isFinishing)
    }
}
