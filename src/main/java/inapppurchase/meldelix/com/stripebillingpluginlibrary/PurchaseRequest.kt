/*
 * Groups a purchase's vendors, request, product, user and HTTP details into one serializable
 * value.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding accept input that lacks localizations or blocked_methods.
 */
@Serializable
data class PurchaseRequest(
    val vendors: List<Vendor>,
    val request: Request,
    val product: Product,
    val user: User,
    val http: Http,
    val localizations: Localizations? = null,
    val blocked_methods: List<BlockedMethod>? = null
)
