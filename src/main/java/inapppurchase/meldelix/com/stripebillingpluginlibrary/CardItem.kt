/*
 * Shows a Stripe payment option in a ConstraintLayout row that inflates its own layout into
 * itself. The option's label is written into the row's text field through
 * setFromStripePaymentOption.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.stripe.android.paymentsheet.model.PaymentOption
import inapppurchase.meldelix.com.stripebillingpluginlibrary.databinding.CardItemViewBinding

/**
 * The row that shows the chosen payment option; tapping it opens the options again.
 */
class CardItem @JvmOverloads constructor(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Inflating with attachToRoot true makes the layout's views children of this row. Being
     * internal, the binding can be reached from elsewhere in the module.
     */
    internal val binding = CardItemViewBinding.inflate(LayoutInflater.from(context), this, true)

    fun setFromStripePaymentOption(paymentOption: PaymentOption) {
        // The label is shown exactly as Stripe supplies it.
        binding.cardFinalDigitsText.text = paymentOption.label
    }
}
