package c.a.a.a;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

/**
 * Stand-in for Play Billing's PurchaseHistoryResponseListener.
 */
public interface PurchaseHistoryResponseListener {
    void a(h result, List<PurchaseHistoryRecord> records);
}
