package inapppurchase.meldelix.com.stripebillingpluginlibrary

/**
 * Exception for an error the purchase service reported; the message is the raw response body.
 */
class IapServiceException(message: String) : Exception(message)
