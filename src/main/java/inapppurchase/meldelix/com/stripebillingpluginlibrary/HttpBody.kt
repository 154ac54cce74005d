/*
 * Serializable request body holding the client id, device info and optional game SKU; the private
 * purchase fields stay null or false until fromPurchaseResult copies them from a PurchaseResult.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import kotlinx.serialization.Serializable

@Serializable
data class HttpBody (
        val client_id: Int,
        val device: DeviceInfo,
        val game_sku: String? = null){
    private var card_to_charge: String? = null
    private var payment_source_id: String? = null
    private var product_id: String? = null
    private var request_id: String? = null
    private var receipt_email: String? = null
    private var save_card: Boolean = false
    private var vendor: String? = null

    fun fromPurchaseResult(purchaseResult: PurchaseResult) {
        // The id fills only one field: card_to_charge for a saved card, otherwise
        // payment_source_id, so the other keeps its prior value, which is null on a fresh body.
        if (purchaseResult.isUsingSavedCard()) {
            card_to_charge = purchaseResult.getId()
        } else {
            payment_source_id = purchaseResult.getId()
        }
        product_id = purchaseResult.getProductId()
        request_id = purchaseResult.getRequestId()
        receipt_email = purchaseResult.getEmail()
        save_card = purchaseResult.getShouldSaveCard()
        vendor = purchaseResult.getVendor()
    }
}
