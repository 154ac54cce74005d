package inapppurchase.meldelix.com.stripebillingpluginlibrary

import com.github.kittinunf.fuel.core.ResponseDeserializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The server's answer to the create-intent request. A true status means the purchase was already
 * completed.
 */
@Serializable
data class HttpResponse(
    val status: Boolean = false,
    val payment_intent_client_secret: String? = null,
    val payment_intent_id: String? = null
) {
    override fun toString(): String = json.encodeToString(this)

    class Deserializer : ResponseDeserializable<HttpResponse> {
        override fun deserialize(content: String): HttpResponse = json.decodeFromString(content)
    }

    companion object {
        private val json = Json { ignoreUnknownKeys = true }
    }
}
