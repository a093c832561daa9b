/*
 * Runs when the billing connection attempt reports back. On success it queries purchases of the
 * given type from the holder's client, waiting at most 5000 ms, and turns them into
 * PurchaseRecords for the caller. The callback gets null when not connected or when the result
 * holds no list. Otherwise it gets a list that omits purchases fromPurchase could not convert, so
 * the list may be empty.
 */
package app.accessibility;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.renrono.hotspottethering.App;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import c.b.a.a.d.n.m;

public class PurchaseQueryCallback implements App.Callback {
    public final DialogHelpers.DialogBuilder billingHolder;
    public final String skuType;
    public final App.Callback callback;

    public PurchaseQueryCallback(final DialogHelpers.DialogBuilder billingHolder
            , String skuType, App.Callback callback) {
        this.billingHolder = billingHolder;
        this.skuType = skuType;
        this.callback = callback;
    }

    @Override
    public void accept(Object bResult) {
        // The argument must be a non-null Boolean, or the cast or unboxing here fails.
        final boolean connected = (Boolean) bResult;
        if (connected) {
            c.a.a.a.d client = (c.a.a.a.d) billingHolder.client;
            Purchase.a_2 r;
            // The client check, an empty skuType, a timeout or cancellation, and any other
            // exception from get each build a result with a null second argument. Each of these
            // cases passes its own first argument.
            if (!client.a()) {
                r = new Purchase.a_2(
                        c.a.a.a.u.k, null);
            } else if (TextUtils.isEmpty(skuType)) {
                c.b.a.a.g.g.i.f("BillingClient", "Please provide a valid SKU type.");
                r = new Purchase.a_2(c.a.a.a.u.f, null);
            } else {
                // The same 5000 ms bound is given when submitting the query and when waiting on
                // the future.
                Future future = client.f(new c.a.a.a.n(client
                        , skuType), 5000L, null, client.c_4);
                try {
                    r = (Purchase.a_2) future.get(5000L, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | CancellationException e) {
                    r = new Purchase.a_2(
                            c.a.a.a.u.l, null);
                } catch (Exception e) {
                    r = new Purchase.a_2(
                            c.a.a.a.u.i, null);
                }
            }

            final List<Purchase> subsList = (r == null)? null : r.a;
            if (subsList != null) {
                for (Purchase purchase : subsList) {
                    m.l(DialogHelpers.TAG, "queryPaysByType: ", purchase.toString());
                }
            }

            if (callback != null) {
                List<DialogHelpers.PurchaseRecord> records = null;

                if (subsList != null)  {
                    records = new ArrayList<>();
                    for (Purchase subs : subsList) {
                        DialogHelpers.PurchaseRecord record =
                                DialogHelpers.PurchaseRecord.fromPurchase(subs);
                        if (record != null) {
                            records.add(record);
                        }
                    }
                }

                callback.accept(records);
            }
        } else if (callback != null) {
            callback.accept(null);
        }
    }
}
