package app.accessibility;

import com.renrono.hotspottethering.App;

import java.util.List;

/**
 * First step of the purchase sync: reconciles the records it receives, then queries "subs" and
 * passes itself to SubsRefreshCallback for the second step.
 */
public class SubsQueryCallback implements App.Callback {
    public final ProductGroup.BillingFlow billing;
    public final App.VoidCallback callback;

    public SubsQueryCallback(ProductGroup.BillingFlow billing, App.VoidCallback callback) {
        this.billing = billing;
        this.callback = callback;
    }

    @Override
    public void accept(Object list) {
        List<ProductGroup.PurchaseRecord> records = (List<ProductGroup.PurchaseRecord>) list;
        ProductGroup.BillingFlow.reconcilePurchases(billing, records, new int[0]);
        // then query the subscriptions as well
        billing.executeServiceRequest(new PayListQueryTask(billing, "subs", new SubsRefreshCallback(this)));
    }

}
