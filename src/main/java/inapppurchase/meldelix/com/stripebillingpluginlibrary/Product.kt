/*
 * Serializable shapes for a request id and the product shown at checkout. Only the product's image
 * URL and description are optional.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import kotlinx.serialization.Serializable

@Serializable
data class Request(val id: String)

@Serializable
data class Product(
    val id: String,
    val name: String,
    val imageUrl: String? = null,
    val description: String = ""
)
