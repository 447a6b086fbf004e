/*
 * Holds owned purchases and raw SKU detail JSON strings in lists that same-package code fills
 * directly, and turns both back into one JSON object with "purchases" and "skuDetails" arrays.
 */
package com.lorrevel.unityplugins.iab.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The owned purchases and the SKU details that a query read from the store. */
public class Inventory {
    final List<Purchase> purchases = new ArrayList<>();
    final List<String> skuDetails = new ArrayList<>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }

    /**
     * Every stored string is parsed again here, so one malformed purchase or detail string makes
     * the whole call throw JSONException.
     */
    public JSONObject getJson() throws JSONException {
        JSONArray owned = new JSONArray();
        for (Purchase p : purchases) owned.put(new JSONObject(p.getOriginalJson()));
        JSONArray details = new JSONArray();
        for (String d : skuDetails) details.put(new JSONObject(d));
        return new JSONObject().put("purchases", owned).put("skuDetails", details);
    }
}
