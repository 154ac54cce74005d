package inapppurchase.meldelix.com.stripebillingpluginlibrary

import kotlinx.serialization.Serializable

/**
 * One error object of the purchase service. The no-argument form, a generic failure, stands for a
 * body that could not be read.
 */
@Serializable
data class ServiceExceptionBody(
    val code: Int = BillingUtils.STRIPE_PURCHASE_FAILED,
    val message: String = ""
)
