package inapppurchase.meldelix.com.stripebillingpluginlibrary

/**
 * Exception that indicates that a purchase failed due to a network error.
 */
class PurchaseNetworkException(message : String) : Exception(message)
