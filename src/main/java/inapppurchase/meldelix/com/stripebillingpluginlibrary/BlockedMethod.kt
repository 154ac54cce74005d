package inapppurchase.meldelix.com.stripebillingpluginlibrary

import kotlinx.serialization.Serializable

/**
 * Cards of this country whose funding (e.g. "PREPAID") is in type are refused.
 */
@Serializable
data class BlockedMethod(
    val country: String,
    val type: List<String> = emptyList()
)
