package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's PurchaseHistoryRecord: the purchase JSON a (R8 name).
 */
public class PurchaseHistoryRecord {
    public final String a;

    /**
     * Takes no signature and parses nothing, unlike the library's constructor.
     */
    public PurchaseHistoryRecord(String json) {
        this.a = json;
    }
}
