package com.braintreepayments.api

import android.content.Context
import android.net.Uri
import org.json.JSONObject

/** Test helper: records the pending PayPal browser switch that the Braintree SDK keeps while the browser is open. */
object PayPalBrowserReturn {
    fun pending(context: Context, returnUrlScheme: String) {
        val metadata = JSONObject()
            .put("payment-type", "single-payment")
            .put("approval-url", "http://127.0.0.1/checkout?token=EC-1")
            .put("success-url", "$returnUrlScheme://onetouch/v1/success")
        BrowserSwitchPersistentStore.getInstance().putActiveRequest(
            BrowserSwitchRequest(BraintreeRequestCodes.PAYPAL, Uri.parse("http://127.0.0.1/checkout?token=EC-1"),
                metadata, returnUrlScheme, null, true),
            context)
    }
}
