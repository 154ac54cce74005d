/*
 * Collects one purchase's outcome. The request and product ids are fixed when the result is built,
 * and every other field is set through its setter as the payment goes on. Each toMap call then
 * builds a new map from the current values, leaving out any value not yet known.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary;

import java.util.HashMap;

/**
 * What one purchase came to: filled in as the payment goes on, and sent to Unity as toMap().
 */
public class PurchaseResult
{
    /**
     * Only these two ids are final. The other fields start as null, false or 0 until a setter
     * runs.
     */
    private final String requestId;
    private final String productId;
    private String id;
    private String intentId;
    private String email;
    private String vendor;
    private boolean usingSavedCard;
    private boolean shouldSaveCard;
    /**
     * A value of 0 means no HTTP answer has been recorded yet.
     */
    private int httpStatusCode;
    private HttpResponse httpResponseBody;

    public PurchaseResult(String requestId, String productId)
    {
        this.requestId = requestId;
        this.productId = productId;
    }

    public String getRequestId() { return requestId; }

    public String getProductId() { return productId; }

    /** The payment method's id, or the PayPal nonce. */
    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public void setIntentId(String intentId) { this.intentId = intentId; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getVendor() { return vendor; }

    public void setVendor(String vendor) { this.vendor = vendor; }

    public boolean isUsingSavedCard() { return usingSavedCard; }

    public void setUsingSavedCard(boolean usingSavedCard) { this.usingSavedCard = usingSavedCard; }

    public boolean getShouldSaveCard() { return shouldSaveCard; }

    public void setShouldSaveCard(boolean shouldSaveCard) { this.shouldSaveCard = shouldSaveCard; }

    public void setHttpStatusCode(int httpStatusCode) { this.httpStatusCode = httpStatusCode; }

    public void setHttpResponseBody(HttpResponse httpResponseBody) { this.httpResponseBody = httpResponseBody; }

    /**
     * The response body goes as its JSON text; values not yet known are left out.
     */
    public HashMap<String, Object> toMap()
    {
        // A fresh map is built on every call, so a caller that changes it does not change this
        // result.
        HashMap<String, Object> map = new HashMap<>();
        map.put("requestId", requestId);
        map.put("productId", productId);
        map.put("id", id);
        map.put("intentId", intentId);
        map.put("email", email);
        map.put("vendor", vendor);
        map.put("usingSavedCard", usingSavedCard);
        map.put("shouldSaveCard", shouldSaveCard);
        // A code of 0 counts as unset and gets no key.
        if (httpStatusCode != 0)
        {
            map.put("httpStatusCode", httpStatusCode);
        }
        if (httpResponseBody != null)
        {
            // HttpResponse.toString encodes the body with kotlinx Json, so the map holds a JSON
            // string rather than an object.
            map.put("httpResponseBody", httpResponseBody.toString());
        }
        // Removing null values through the values view also removes their keys, so unset ids,
        // email or vendor never appear. The two booleans are boxed and never null, so they always
        // stay.
        map.values().removeIf(value -> value == null);
        return map;
    }
}
