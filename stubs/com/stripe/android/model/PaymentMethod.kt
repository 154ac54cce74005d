// Stand-in for Stripe's Android SDK (not served here; a billing service): a payment method as the
// sheet hands it to the create-intent callback.
package com.stripe.android.model

import com.stripe.android.model.wallets.Wallet

data class PaymentMethod(
    val id: String?,
    val type: Type?,
    val card: Card? = null,
) {
    enum class Type { Card, Alipay, AmazonPay, CashAppPay }

    data class Card(
        val last4: String?,
        val country: String? = null,
        val funding: String? = null,
        val wallet: Wallet? = null,
    )
}
