package inapppurchase.meldelix.com.stripebillingpluginlibrary

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StripeBillingBridgeTest {

    @Before
    fun setUp() = Checkout.reset()

    @Test
    fun purchaseOpensCheckoutWithProduct() {
        val activity = Checkout.start(Checkout.sampleRequest().toString()).get()

        val product = activity.findViewById<ProductView>(R.id.checkout_product_view)
        assertEquals("500 Gems", product.binding.productNameView.text.toString())
        assertEquals("$4.99", product.binding.productPriceView.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.checkout_layout).visibility)
    }
}
