package inapppurchase.meldelix.com.stripebillingpluginlibrary

/**
 * Exception for a card that the request's blocked_methods refuse; errorCode goes to Unity.
 */
class BlockedPaymentMethodException(val errorCode: Int, message: String) : Exception(message)
