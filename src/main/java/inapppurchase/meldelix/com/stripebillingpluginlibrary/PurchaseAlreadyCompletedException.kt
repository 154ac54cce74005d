package inapppurchase.meldelix.com.stripebillingpluginlibrary

/**
 * Exception that indicates that the attempted purchase has already been completed
 */
class PurchaseAlreadyCompletedException : Exception()
