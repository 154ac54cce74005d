// Stand-in for Stripe's Android SDK (not served here; a billing service): the option shown for a choice.
package com.stripe.android.paymentsheet.model

data class PaymentOption(val label: String)
