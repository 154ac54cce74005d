// Stand-in for Stripe's Android SDK (not served here; a billing service): the create-intent answer.
package com.stripe.android.paymentsheet

sealed class CreateIntentResult {
    data class Success(val clientSecret: String) : CreateIntentResult()
    data class Failure(val cause: Exception, val displayMessage: String? = null) : CreateIntentResult()
}
