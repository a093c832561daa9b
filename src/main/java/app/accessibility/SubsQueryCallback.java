/*
 * First stage of a purchase refresh: it reconciles the received records into the billing object,
 * then starts a subs query whose result goes to SubsRefreshCallback.
 */
package app.accessibility;

import com.renrono.hotspottethering.App;

import java.util.List;

public class SubsQueryCallback implements App.Callback {
    public final DialogHelpers.DialogBuilder billing;
    public final App.VoidCallback callback;

    /**
     * The VoidCallback is held here for SubsRefreshCallback, which runs it after the second stage.
     */
    public SubsQueryCallback(DialogHelpers.DialogBuilder billing, App.VoidCallback callback) {
        this.billing = billing;
        this.callback = callback;
    }

    @Override
    public void accept(Object list) {
        List<DialogHelpers.PurchaseRecord> records = (List<DialogHelpers.PurchaseRecord>) list;
        DialogHelpers.DialogBuilder.reconcilePurchases(billing, records, new int[0]);
        // then query the subscriptions as well
        billing.connect(new PurchaseQueryCallback(billing, "subs", new SubsRefreshCallback(this)));
    }

}
