/*
 * Handles a SKU details response by finding the entry whose identifier matches the SKU in the
 * holder's query parameters and handing it to the holder's callback.
 */
package app.accessibility;

import com.android.billingclient.api.SkuDetails;
import com.renrono.hotspottethering.App;

import c.a.a.a.h;
import c.a.a.a.SkuDetailsResponseListener;
import c.b.a.a.d.n.m;

import java.util.List;

public class SkuDetailsListener implements SkuDetailsResponseListener {
    public final SkuQueryCallback holder;

    public SkuDetailsListener(SkuQueryCallback holder) {
        this.holder = holder;
    }

    @Override
    public void a(h connection, List<SkuDetails> details) {
        m.l(DialogHelpers.TAG, "QP>onSkuDetailsResponse", holder.params.sku + ": " + connection.b);

        // pick the details whose sku matches the queried one
        SkuDetails skuDetails = null;
        // If the list is null or holds no match, the callback receives null; with duplicates the
        // first match wins.
        if (null != details) {
            for (SkuDetails detail : details) {
                if (holder.params.sku.equals(detail.a())) {
                    skuDetails = detail;
                    break;
                }
            }
        }

        App.Callback callback = holder.callback;
        if (null != callback) {
            callback.accept(skuDetails);
        }
    }
}
