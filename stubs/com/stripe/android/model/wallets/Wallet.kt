// Stand-in for Stripe's Android SDK (not served here; a billing service): the wallet behind a card.
package com.stripe.android.model.wallets

data class Wallet(val walletType: Type) {
    enum class Type { GooglePay }
}
