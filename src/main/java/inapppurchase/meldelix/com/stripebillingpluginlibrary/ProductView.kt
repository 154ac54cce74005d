/*
 * ProductView is a layout that shows one product's image, name, description, price and tax note,
 * filled in through properties. Each setter stores the value and updates its bound view at once.
 * An empty description or tax note hides that view, and the description also switches the name
 * between two text sizes. A non-empty image URL is downloaded and decoded off the main thread,
 * then the bitmap is posted back to the main thread; any failure hides the image view instead.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import inapppurchase.meldelix.com.stripebillingpluginlibrary.databinding.ProductViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.Default
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Passing this with attachToParent true makes the inflated layout this view's own children.
     */
    internal val binding = ProductViewBinding.inflate(LayoutInflater.from(context), this, true)

    /** The name's size from the layout, restored when a description is shown again. */
    private val productNameTextSize = binding.productNameView.textSize

    var productImageUrl = ""
        /**
         * An empty URL hides the image view. Otherwise a load starts, and the view only becomes
         * VISIBLE once a bitmap has been set.
         */
        set (imageUrl) {
            field = imageUrl

            if (imageUrl.isEmpty()) {
                this.binding.productImageView.visibility = GONE
            } else {
                try {
                    // Each assignment starts its own coroutine on Default, so when two URLs are
                    // set in quick succession, the load that finishes last decides the image.
                    CoroutineScope(Default).launch {
                        // failures inside the coroutine are not seen by the surrounding try
                        try {
                            // An unparsable string makes the URL constructor throw, and that error
                            // lands in the inner catch.
                            val bitmap = getImageFromURL(java.net.URL(imageUrl))
                            loadImageIntoImageView(bitmap)
                        } catch (e : Exception) {
                            Log.w(LOG_TAG, "Could not load image: $e")
                            // Views may only be changed on the main thread, so hiding the image on
                            // failure switches to Main.
                            withContext(Main) {
                                this@ProductView.binding.productImageView.visibility = GONE
                            }
                        }
                    }
                } catch (e : Exception) {
                    // This catch only sees errors raised while launching, not those inside the
                    // coroutine.
                    Log.w(LOG_TAG, "Could not load image: $e")
                    this.binding.productImageView.visibility = GONE
                }
            }
        }

    var productName = ""
        set(name) {
            field = name
            this.binding.productNameView.text = name
        }

    var productDescription = ""
        set (description) {
            field = description

            // For example, "" shows the name at the product_price_text size, and a later "Pro"
            // restores the layout's original name size.
            when {
                description.isEmpty() -> {
                    this.binding.productDescriptionView.visibility = GONE
                    // without a description, the name is shown at the price's text size
                    this.binding.productNameView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.product_price_text)
                    )
                }
                else -> {
                    this.binding.productDescriptionView.text = description
                    this.binding.productDescriptionView.visibility = VISIBLE
                    // textSize is read in pixels, so COMPLEX_UNIT_PX restores it without scaling
                    // it again.
                    this.binding.productNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, productNameTextSize)
                }
            }
        }

    var productPrice = ""
        set (price) {
            field = price
            this.binding.productPriceView.text = price
        }

    var productTaxDescription = ""
        set (taxDescription) {
            field = taxDescription
            // As with the description, an empty tax note hides its view instead of showing blank
            // text.
            when {
                taxDescription.isEmpty() -> {
                    this.binding.productTaxDescription.visibility = GONE
                }
                else ->  {
                    this.binding.productTaxDescription.text = taxDescription
                    this.binding.productTaxDescription.visibility = VISIBLE
                }
            }
        }

    private suspend fun getImageFromURL(url: java.net.URL) : Bitmap {
        return withContext(IO) {
            // readBytes holds the whole response in memory before decoding begins.
            val stream = url.readBytes()
            BitmapFactory.decodeByteArray(stream, 0, stream.size)
        }
    }

    private suspend fun loadImageIntoImageView(bitmap : Bitmap) : ProductViewBinding {
        return withContext(Main) {
            // The bitmap is set and the view made visible on Main, because the caller runs on
            // Default.
            this@ProductView.binding.productImageView.setImageBitmap(bitmap)
            this@ProductView.binding.productImageView.visibility = VISIBLE
            this@ProductView.binding
        }
    }

    companion object {
        private const val LOG_TAG = "ProductView"
    }
}
