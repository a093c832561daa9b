package com.android.billingclient.api;

import org.json.JSONObject;

/**
 * Stand-in for Play Billing's SkuDetails, members under the R8 names the app calls: the parsed
 * JSON b; a() the SKU, b() its type, c() the package name it is sold under.
 */
public class SkuDetails {
    public final JSONObject b;

    /**
     * No check here; the library throws when the SKU is empty.
     */
    public SkuDetails(JSONObject json) {
        this.b = json;
    }

    public String a() {
        return b.optString("productId");
    }

    public String b() {
        return b.optString("type");
    }

    public String c() {
        return b.optString("packageName");
    }
}
