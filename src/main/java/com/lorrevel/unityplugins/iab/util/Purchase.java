/*
 * Parses a purchase's JSON once in the constructor, keeps the raw text so it can be re-emitted
 * unchanged, and exposes the SKU, developer payload and token read from it.
 */
package com.lorrevel.unityplugins.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it in its JSON. */
public class Purchase {
    private final String originalJson;
    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        JSONObject o = new JSONObject(originalJson);
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        // The "token" key wins and "purchaseToken" is the fallback; when neither is present the
        // token is an empty string, not null.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }
}
