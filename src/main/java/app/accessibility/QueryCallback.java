/*
 * Links connect to the purchase history query. Once told the connection outcome, it requests the
 * history of skuType through a PurchaseHistoryListener, or reports false with no records.
 */
package app.accessibility;

import com.renrono.hotspottethering.App;

import java.util.List;

/**
 * Queries the purchase history of one SKU type once the billing client is ready.
 */
public class QueryCallback implements App.Callback<Boolean> {
    public final DialogHelpers.DialogBuilder builder;
    public final String skuType;
    public final App.BiCallback<Boolean, List<DialogHelpers.PurchaseRecord>> callback;

    public QueryCallback(DialogHelpers.DialogBuilder builder, String skuType,
                         App.BiCallback<Boolean, List<DialogHelpers.PurchaseRecord>> callback) {
        this.builder = builder;
        this.skuType = skuType;
        this.callback = callback;
    }

    @Override
    public void accept(Boolean ok) {
        if (ok)
            try {
                c.a.a.a.c_2 billingClient = builder.client;
                String type = skuType;
                PurchaseHistoryListener purchaseHistoryListener = new PurchaseHistoryListener(this);
                c.a.a.a.d bnb = (c.a.a.a.d) billingClient;
                // A client that is not ready, or a request that bnb.f refuses with null, is
                // reported straight to the listener with a result and no list.
                if (!bnb.a())
                    purchaseHistoryListener.a(c.a.a.a.u.k, null);
                else if (bnb.f(new c.a.a.a.o(bnb, type, purchaseHistoryListener), 30000L,
                        new c.a.a.a.g0(purchaseHistoryListener), bnb.b()) == null)
                    purchaseHistoryListener.a(bnb.d(), null);
            } catch (Exception e) {
                // Any exception is logged and reported as false with a null list, the same as a
                // failed connection.
                e.printStackTrace();
                if (callback != null) {
                    callback.accept(false, null);
                }
            }
        else if (callback != null) callback.accept(false, null);
    }
}
