package inapppurchase.meldelix.com.stripebillingpluginlibrary

import kotlinx.serialization.Serializable

/**
 * Texts shown on the checkout screen; pre_purchase_checkbox and pre_purchase_consent are HTML.
 */
@Serializable
data class Localizations(
    val checkout: String? = null,
    val email: String? = null,
    val pay_now: String? = null,
    val merchant: String? = null,
    val pre_purchase_checkbox: String? = null,
    val pre_purchase_consent: String = "",
    val email_error: String? = null,
    val email_invalid_error: String? = null
)
