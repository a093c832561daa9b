/*
 * Completes a subscription check: it reconciles the returned purchase records into the owner's
 * billing object, reports a combined result to the owner's callback, then clears the shared
 * syncing flag.
 */
package app.accessibility;

import com.renrono.hotspottethering.App;

import java.util.List;

public class PurchaseCheckCallback implements App.BiCallback {
    public final Boolean enabled;
    public final DialogHelpers.DialogBuilder.SubsCheckCallback owner;

    public PurchaseCheckCallback(DialogHelpers.DialogBuilder.SubsCheckCallback owner, Boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void accept(Object isOk, Object list) {
        List<DialogHelpers.PurchaseRecord> records = (List<DialogHelpers.PurchaseRecord>) list;
        DialogHelpers.DialogBuilder.reconcilePurchases(owner.billing, records, new int[0]);
        App.Callback callback = owner.callback;
        if (null != callback) {
            try {
                // The result is true only when both enabled and isOk are true; a callback
                // exception is swallowed, so syncing is still reset.
                callback.accept(enabled && (Boolean) isOk);
            } catch (Exception ignore) {
            }
        }
        DialogHelpers.DialogBuilder.syncing = false;
    }
}
