package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Billing's Purchase, members under the R8 names the app calls: the JSON a, its
 * signature b, the parsed JSON c_4; a() the purchase token ("purchaseToken"), b() the signature,
 * c() the SKU ("productId"), none when the JSON has no SKU.
 */
public class Purchase {
    public final String a;
    public final String b;
    public final JSONObject c_4;

    public Purchase(String json, String signature) throws JSONException {
        this.a = json;
        this.b = signature;
        this.c_4 = new JSONObject(json);
    }

    /**
     * Reads only purchaseToken; the library first tries a token key and falls back to this one.
     */
    public String a() {
        return c_4.optString("purchaseToken");
    }

    public String b() {
        return b;
    }

    /**
     * Reads only productId; the library also reads a productIds array when one is present.
     */
    public ArrayList<String> c() {
        ArrayList<String> skus = new ArrayList<>();
        if (c_4.has("productId"))
            skus.add(c_4.optString("productId"));
        return skus;
    }

    /**
     * Stand-in for Play Billing's Purchase.PurchasesResult: the purchases a.
     */
    public static class a_2 {
        public final List<Purchase> a;

        public a_2(c.a.a.a.h result, List<Purchase> purchases) {
            this.a = purchases;
        }
    }
}
