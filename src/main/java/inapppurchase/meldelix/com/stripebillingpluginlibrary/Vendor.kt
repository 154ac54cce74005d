package inapppurchase.meldelix.com.stripebillingpluginlibrary

import kotlinx.serialization.Serializable

/**
 * One way to pay, named by the server (STRIPE, GOOGLE_WALLET_STRIPE, BRAINTREE, ...), with its own
 * pricing, attributes and metadata.
 */
@Serializable
data class Vendor(
    val name: String,
    val product_pricing: ProductPricing = ProductPricing(),
    val attributes: VendorAttributes = VendorAttributes(),
    val metadata: VendorMetadata = VendorMetadata()
)

/**
 * stripe_amount is in the currency's smallest unit; total is the price text shown; charge_amount is
 * what Braintree charges.
 */
@Serializable
data class ProductPricing(
    val stripe_amount: Long? = null,
    val currency: String = "",
    val total: String? = null,
    val description: String? = null,
    val charge_amount: Double? = null
)

@Serializable
data class VendorAttributes(
    val stripe_customer_id: String? = null,
    val stripe_ephemeral_key: String? = null,
    val payment_intent_client_secret: String? = null,
    val token: String? = null
)

@Serializable
data class VendorMetadata(
    val address_required: Boolean = false,
    val zip_required: Boolean = false
)
