package c.a.a.a;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stand-in for Play Billing's purchase history request (R8 name c.a.a.a.o): answers the purchases
 * of the type in the stand-in store's history, none unless a test added one.
 */
public class o implements Callable<Void> {
    public final String type;
    public final PurchaseHistoryResponseListener listener;

    public o(d client, String type, PurchaseHistoryResponseListener listener) {
        this.type = type;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (String json : d.jsonOf(d.history, type))
            records.add(new PurchaseHistoryRecord(json));
        listener.a(u.j, records);
        return null;
    }
}
