package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Billing's Purchase, members under the R8 names the app calls: the JSON a, its
 * signature b, the parsed JSON c_4; a() the purchase token, b() the signature, c() the SKUs.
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

    public String a() {
        return c_4.optString("token", c_4.optString("purchaseToken"));
    }

    public String b() {
        return b;
    }

    public ArrayList<String> c() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = c_4.optJSONArray("productIds");
        if (ids != null)
            for (int i = 0; i < ids.length(); i++)
                skus.add(ids.optString(i));
        else if (c_4.has("productId"))
            skus.add(c_4.optString("productId"));
        return skus;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + a;
    }

    /**
     * Stand-in for Play Billing's Purchase.PurchasesResult: the purchases a and the result b.
     */
    public static class a_2 {
        public final List<Purchase> a;
        public final c.a.a.a.h b;

        public a_2(c.a.a.a.h result, List<Purchase> purchases) {
            this.b = result;
            this.a = purchases;
        }
    }
}
