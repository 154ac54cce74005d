/*
 * Plain JUnit tests of HttpUtil over hand-built OkHttp requests and responses. They cover reading
 * request bodies as bytes or text, the rule for a successful JSON answer, when a request or
 * response counts as encrypted, and reading a response body while leaving it readable.
 */
package net.garrimex.core.net.http.util

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class HttpUtilTest {
    private val octetStream = "application/octet-stream"

    /**
     * With no body the builder makes a GET; the X-EV header is added only on request.
     */
    private fun request(body: String? = null, type: String = "application/json", encryptedHeader: Boolean = false) =
        Request.Builder().url("http://127.0.0.1/api")
            .apply { if (encryptedHeader) header("X-EV", "1") }
            .apply { if (body != null) post(body.toRequestBody(type.toMediaType())) }
            .build()

    /**
     * Its request is the body-less one, since only the response is under test.
     */
    private fun response(body: String, code: Int = 200, type: String = "application/json", encryptedHeader: Boolean = false) =
        Response.Builder().request(request()).protocol(Protocol.HTTP_1_1).code(code).message("m")
            .apply { if (encryptedHeader) header("X-EV", "1") }
            .body(body.toResponseBody(type.toMediaType())).build()

    @Test
    fun requestBodyAsBytesAndText() {
        assertArrayEquals("{\"a\":1}".toByteArray(), HttpUtil.readRequestBody(request("{\"a\":1}")))
        assertEquals("{\"a\":1}", HttpUtil.readRequestBodyAsString(request("{\"a\":1}")))
        // No body reads as zero bytes and an empty string, not null.
        assertEquals(0, HttpUtil.readRequestBody(request()).size)
        assertEquals("", HttpUtil.readRequestBodyAsString(request()))
    }

    @Test
    fun jsonSuccessRule() {
        // The table pins outcomes rather than a formula: flag false with code 1 passes while flag
        // false with code 0 fails, code 500 fails even with flag true, and text that is not JSON
        // fails.
        val cases = mapOf(
            """{"flag":true,"code":0}""" to true,
            """{"flag":true,"code":200}""" to true,
            """{"flag":true}""" to true,
            """{"flag":false,"code":1}""" to true,
            """{"code":1}""" to true,
            """{"flag":true,"code":500}""" to false,
            """{"flag":false,"code":0}""" to false,
            "not json" to false,
        )
        for ((body, successful) in cases) {
            assertEquals(body, successful, HttpUtil.isSuccessfulJsonResponse(response(body)))
        }
        // HTTP status 500 fails even with a body the table passes, so the status code is checked
        // as well.
        assertEquals(false, HttpUtil.isSuccessfulJsonResponse(response("""{"flag":true,"code":0}""", code = 500)))
    }

    @Test
    fun encryptedOnlyWithHeaderAndOctetStream() {
        // Encrypted needs both the X-EV header and the octet-stream type; a request with the
        // header but no body is not encrypted.
        assertEquals(true, HttpUtil.isEncryptedResponse(response("x", type = octetStream, encryptedHeader = true)))
        assertEquals(false, HttpUtil.isEncryptedResponse(response("x", type = octetStream)))
        assertEquals(false, HttpUtil.isEncryptedResponse(response("x", encryptedHeader = true)))
        assertEquals(true, HttpUtil.isEncryptedRequest(request("x", octetStream, encryptedHeader = true)))
        assertEquals(false, HttpUtil.isEncryptedRequest(request("x", octetStream)))
        assertEquals(false, HttpUtil.isEncryptedRequest(request("x", encryptedHeader = true)))
        assertEquals(false, HttpUtil.isEncryptedRequest(request(encryptedHeader = true)))
    }

    @Test
    fun responseBodyIsReadWithoutConsumingIt() {
        val plain = response("""{"flag":true}""")
        assertEquals("""{"flag":true}""", HttpUtil.readResponseBody(plain))
        // Reading the body again after readResponseBody still gets the full text, so the helper
        // leaves the body unconsumed; the encrypted case below comes back as its raw text too.
        assertEquals("""{"flag":true}""", plain.body!!.string())

        val encrypted = response("sealed text", type = octetStream, encryptedHeader = true)
        assertEquals("sealed text", HttpUtil.readResponseBody(encrypted))
        assertEquals("sealed text", encrypted.body!!.string())
    }
}
