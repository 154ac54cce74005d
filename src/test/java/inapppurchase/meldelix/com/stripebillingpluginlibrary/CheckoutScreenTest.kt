/*
 * Checks what the checkout screen shows for the sample request: product texts, localized labels,
 * the prefilled email and two HTML texts with tappable links. Empty descriptions and an absent
 * checkbox text are hidden, and they show again when set later. A product image loads from its
 * URL, and a URL that cannot load hides the image view. Images come from a MockWebServer serving a
 * small PNG. Checkout.await idles the main looper until a load made on another thread has
 * finished.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import android.graphics.Bitmap
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import inapppurchase.meldelix.com.stripebillingpluginlibrary.StripeBillingBridgeTest.Companion.card
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CheckoutScreenTest {

    @Before
    fun setUp() = Checkout.reset()

    @Test
    fun showsProductLocalizedTextsAndEmail() {
        val activity = Checkout.start(offered = card("4242")).get()
        val product = activity.findViewById<ProductView>(R.id.checkout_product_view).binding

        assertEquals("A pile of gems", product.productDescriptionView.text.toString())
        assertEquals("Tax included", product.productTaxDescription.text.toString())
        // With no image loaded, the image view takes no space.
        assertEquals(View.GONE, product.productImageView.visibility)
        assertEquals("Checkout", activity.findViewById<TextView>(R.id.checkout_view).text.toString())
        assertEquals("Pay now", activity.findViewById<TextView>(R.id.pay_now_button).text.toString())
        val email = activity.findViewById<TextInputLayout>(R.id.cc_email_field)
        assertEquals("Email", email.hint.toString())
        assertEquals("player@example.com", email.editText!!.text.toString())
        // Both texts are HTML with one link each. LinkMovementMethod is what makes their URLSpans
        // tappable.
        for ((id, link) in listOf(R.id.terms_consent_text_field to "https://example.com/terms",
                R.id.tos_privacy_acknowledgement_text_view to "https://example.com/privacy")) {
            val view = activity.findViewById<TextView>(id)
            assertEquals(View.VISIBLE, view.visibility)
            assertTrue(view.movementMethod is LinkMovementMethod)
            val spans = (view.text as Spanned).getSpans(0, view.text.length, URLSpan::class.java)
            assertEquals(link, spans.single().url)
        }
    }

    @Test
    fun emptyDescriptionsAndCheckboxTextAreHidden() {
        val request = Checkout.sampleRequest()
        // Empties the product description, then removes the pricing description and the checkbox
        // text, so the matching views should hide.
        request.getJSONObject("product").put("description", "")
        request.getJSONArray("vendors").getJSONObject(0).getJSONObject("product_pricing").remove("description")
        request.getJSONObject("localizations").remove("pre_purchase_checkbox")

        val activity = Checkout.start(request, card("4242")).get()
        val productView = activity.findViewById<ProductView>(R.id.checkout_product_view)!!
        val product = productView.binding

        assertEquals(View.GONE, product.productDescriptionView.visibility)
        assertEquals(View.GONE, product.productTaxDescription.visibility)
        // With both descriptions hidden, the product name uses the product_price_text dimension.
        assertEquals(activity.resources.getDimension(R.dimen.product_price_text), product.productNameView.textSize)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.terms_consent_text_field).visibility)

        // a description set later shows again, with the name at its own size
        productView.productDescription = "A pile of gems"
        // Setting both descriptions makes their views visible again and returns the name to its
        // own size.
        productView.productTaxDescription = "Tax included"
        assertEquals(View.VISIBLE, product.productDescriptionView.visibility)
        assertEquals(View.VISIBLE, product.productTaxDescription.visibility)
        // textSize is in pixels, so 16sp is converted through the activity's display metrics
        // before comparing.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, activity.resources.displayMetrics),
            product.productNameView.textSize)
    }

    @Test
    fun productImageLoadsFromItsUrlAndABadUrlHidesIt() {
        val png = java.io.ByteArrayOutputStream()
        // A 2x2 bitmap is encoded as PNG so the server returns a real image.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val server = MockWebServer()
        // Two responses are queued, one for each load in this test.
        repeat(2) { server.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray()))) }
        val request = Checkout.sampleRequest()
        request.getJSONObject("product").put("imageUrl", server.url("/gems.png").toString())
        val productView = Checkout.start(request, card("4242")).get()
            .findViewById<ProductView>(R.id.checkout_product_view)!!
        val image = productView.binding.productImageView
        Checkout.await { image.drawable != null }
        assertEquals(View.VISIBLE, image.visibility)

        // a hidden image shows again once a new URL loads
        productView.productImageUrl = ""
        // The empty URL set just before hides the image. Clearing the drawable lets the wait below
        // tell when the new URL has loaded and the image is visible again.
        image.setImageDrawable(null)
        productView.productImageUrl = server.url("/gems.png").toString()
        Checkout.await { image.drawable != null && image.visibility == View.VISIBLE }
        assertNotNull(image.drawable)
        assertEquals(View.VISIBLE, image.visibility)
        // Both loads are done, and the bad-URL case below needs no server.
        server.shutdown()

        // This string cannot load as an image, and the failure arrives from another thread. await
        // therefore idles until the view is hidden.
        request.getJSONObject("product").put("imageUrl", "not a url")
        val badImage = Checkout.start(request, card("4242")).get()
            .findViewById<ProductView>(R.id.checkout_product_view)!!.binding.productImageView
        Checkout.await { badImage.visibility == View.GONE }
        assertEquals(View.GONE, badImage.visibility)
    }
}
