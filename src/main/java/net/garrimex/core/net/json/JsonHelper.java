package net.garrimex.core.net.json;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * Parses a JSON object
     * @param json JSON text
     * @return the parsed object, or an empty one when the text is not a JSON object
     */
    public static JSONObject getJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
