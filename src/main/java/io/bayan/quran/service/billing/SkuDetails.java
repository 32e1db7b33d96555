/*
 * Holds the fields of one store product description parsed from a JSON string, and keeps the raw
 * text for toString.
 */
package io.bayan.quran.service.billing;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
	String mTitle;
    String productId;
    String type;
    String price;
    String description;
    String json;
    String itemType;

    /**
     * Missing keys become empty strings through optString; only malformed JSON throws
     * JSONException. The type argument is stored in itemType, separately from the JSON's own type
     * field.
     */
    public SkuDetails(String type, String jsonSkuDetails) throws JSONException {
        itemType = type;
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        this.type = o.optString("type");
        price = o.optString("price");
        mTitle = o.optString("title");
        description = o.optString("description");
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + json;
    }
}
