package inapppurchase.meldelix.com.stripebillingpluginlibrary

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val email: String? = null,
    val savedCards: List<SavedCard> = emptyList()
)

/**
 * cardNumber holds the card's last four digits.
 */
@Serializable
data class SavedCard(val cardNumber: String)
