/*
 * Turns purchase history records into DialogHelpers.PurchaseRecord objects, each flagged
 * payHistoryRecord in its payload, and passes the list with an isOkResult verdict to the query
 * callback.
 */
package app.accessibility;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.renrono.hotspottethering.App;

import c.a.a.a.h;
import c.a.a.a.PurchaseHistoryResponseListener;
import c.b.a.a.d.n.m;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PurchaseHistoryListener implements PurchaseHistoryResponseListener {
    public final QueryCallback historyCallback;

    public PurchaseHistoryListener(QueryCallback historyCallback) {
        this.historyCallback = historyCallback;
    }

    @Override
    public void a(h connection, List<PurchaseHistoryRecord> list) {
        List<DialogHelpers.PurchaseRecord> _list = new ArrayList<>();
        // A null or empty history still yields an empty list, and the callback is called anyway.
        if (null != list && list.size() > 0) {
            for (PurchaseHistoryRecord record : list) {
                m.l(DialogHelpers.TAG, "syncPaysByType", "PurchaseHistoryRecord=" + record);
                DialogHelpers.PurchaseRecord purchaseRecord;
                try {
                    purchaseRecord = new DialogHelpers.PurchaseRecord(record.a);
                    purchaseRecord.payload.put("payHistoryRecord", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A record whose JSON cannot be parsed is added as null, so the list keeps one
                    // entry per history record.
                    purchaseRecord = null;
                }
                _list.add(purchaseRecord);
            }
        }
        // With no callback the converted list is dropped.
        App.BiCallback callback = historyCallback.callback;
        if (null != callback) {
            callback.accept(DialogHelpers.DialogBuilder.isOkResult(historyCallback.builder, connection), _list);
        }
    }
}
