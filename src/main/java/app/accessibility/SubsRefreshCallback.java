/*
 * Second stage of the refresh begun by SubsQueryCallback: it reconciles the subscription records
 * into the same billing object, then signals completion.
 */
package app.accessibility;

import com.renrono.hotspottethering.App;

import java.util.List;

public class SubsRefreshCallback implements App.Callback {

    public final SubsQueryCallback listener;

    public SubsRefreshCallback(SubsQueryCallback listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Object list) {
        List<DialogHelpers.PurchaseRecord> records = (List<DialogHelpers.PurchaseRecord>) list;
        DialogHelpers.DialogBuilder.reconcilePurchases(listener.billing, records, new int[0]);
        App.VoidCallback callback = listener.callback;
        // The completion callback is optional, and any exception it throws is swallowed.
        if (null != callback) {
            try {
                callback.execute();
            }catch (Exception ignore){}
        }
    }
}
