// Stand-in for Stripe's Android SDK (not served here; a billing service): its exception types.
package com.stripe.android.core.exception

open class StripeException(message: String? = null) : Exception(message)

/** No Stripe server could be reached. */
class APIConnectionException(message: String? = null) : StripeException(message)

class LocalStripeException(message: String? = null) : StripeException(message)
