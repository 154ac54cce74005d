package inapppurchase.meldelix.com.stripebillingpluginlibrary

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Where the payment intent is created: body is POSTed to url with headers.
 */
@Serializable
data class Http(
    val url: String,
    val headers: Headers = Headers(),
    val body: HttpBody
)

/**
 * Every header of the request is sent as given; appId also picks Google Pay's environment.
 */
@Serializable(with = Headers.HeadersSerializer::class)
class Headers(private val values: Map<String, String> = emptyMap()) {
    val appId: String?
        get() = values["appId"]

    fun toMap(): Map<String, String> = values

    object HeadersSerializer : KSerializer<Headers> {
        private val mapSerializer = MapSerializer(String.serializer(), String.serializer())
        override val descriptor: SerialDescriptor = SerialDescriptor("Headers", mapSerializer.descriptor)
        override fun serialize(encoder: Encoder, value: Headers) = mapSerializer.serialize(encoder, value.values)
        override fun deserialize(decoder: Decoder) = Headers(mapSerializer.deserialize(decoder))
    }
}

/**
 * The device's details are passed on to the server as the request gives them.
 */
typealias DeviceInfo = kotlinx.serialization.json.JsonObject
