package net.garrimex.core.net.http.util;

import net.garrimex.core.net.json.JsonHelper;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONObject;

public abstract class HttpUtil {

    public HttpUtil() {
    }

    /**
     * Read request body
     * @param request request
     * @return byte array of request body
     */
    public static byte[] readRequestBody(Request request) {
        RequestBody requestBody = request.body();
        if (requestBody != null){
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                return buffer.readByteArray();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // A missing body and a failed write both yield an empty array, never null.
        return new byte[0];
    }

    /**
     * Read request body as string
     * @param request request
     * @return String of request body
     */
    public static String readRequestBodyAsString(Request request){
        // Decodes with the platform default charset.
        return new String(readRequestBody(request));
    }

    /**
     * Only if the response and data both are ok it's successful
     *
     * @param response response
     * @return whether the response is successful
     */
    public static boolean isSuccessfulJsonResponse(Response response) {

        if (response.isSuccessful()){

            JSONObject body = JsonHelper.getJsonObject(readResponseBody(response));
            int code = body.optInt("code");

            // Passes when flag is true with code 0 or 200, or when code is 1 whatever the flag.
            // For example, {"flag":false,"code":1} passes and {"flag":true,"code":500} fails. A
            // missing code reads as 0.
            return (body.optBoolean("flag") && (code == 0 || code == 200)) || code == 1;
        }
        return false;
    }

    /**
     * Check if response is encrypted
     *
     * @param response raw response
     * @return is response encrypted
     */
    public static boolean isEncryptedResponse(Response response) {
        try {
            Headers headers = response.headers();
            // peekBody leaves the body unconsumed for later readers. Long.MAX_VALUE removes the
            // size cap, so the whole body is buffered in memory.
            ResponseBody responseBody = response.peekBody(Long.MAX_VALUE);
            MediaType contentType = responseBody.contentType();
            return hasEncryptedBody(contentType, headers);
        } catch (Exception e) {
            // Any failure counts as not encrypted.
            return false;
        }
    }

    /**
     * Check if request is encrypted
     * @param request raw request
     * @return is request encrypted
     */
    public static boolean isEncryptedRequest(Request request){
        try {
            Headers headers = request.headers();
            RequestBody requestBody = request.body();
            if (requestBody != null){
                MediaType contentType = requestBody.contentType();
                return hasEncryptedBody(contentType, headers);
            }
        }catch (Exception e){
            return false;
        }

        return false;

    }

    /**
     * Read full response body
     *
     * @param response response
     * @return Decoded data
     */
    public static String readResponseBody(Response response) {
        try {
            ResponseBody body = response.peekBody(Long.MAX_VALUE);
            // This peeks the body a second time; neither peek consumes it.
            if (isEncryptedResponse(response)) {
                return net.garrimex.core.net.http.util.cypher.a.b(body.bytes());
            } else {
                return body.string();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any failure returns an empty string, which callers cannot tell apart from an empty body.
        return "";
    }


    /**
     * Check whether the body is encrypted
     * @param contentType content type
     * @param headers headers
     * @return whether the body is encrypted
     */
    private static boolean hasEncryptedBody(MediaType contentType, Headers headers){
        if (contentType != null){
            // both the encryption header and an octet-stream content type are required
            boolean hasEncryptionHeaders = headers.get("X-EV") != null;
            // Uses contains rather than equals, so a type with parameters such as a charset still
            // matches.
            boolean isOctetStream = contentType.toString().contains("application/octet-stream");

            if (hasEncryptionHeaders && isOctetStream){
                return true;
            }
        }
        return false;
    }
}
