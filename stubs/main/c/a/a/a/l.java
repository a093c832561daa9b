package c.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Stand-in for Play Billing's PurchasesUpdatedListener (R8 name c.a.a.a.l).
 */
public interface l {
    void m(h result, List<Purchase> purchases);
}
