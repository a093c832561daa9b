/*
 * Completes an acknowledge request for one purchase record. When the verifier's isOkResult accepts
 * the response, payConfirmed=true is written into the record's JSON payload, the record is saved,
 * and the optional callback gets true. Any other response leaves the record untouched and gives
 * the callback false.
 */
package app.accessibility;

import com.renrono.hotspottethering.App;

import org.json.JSONException;

import c.b.a.a.d.n.m;

public class AcknowledgeResponseHandler implements c.a.a.a.b_2 {
    public final DialogHelpers.DialogBuilder verifier;
    public final App.Callback callback;
    public final DialogHelpers.PurchaseRecord purchase;

    public AcknowledgeResponseHandler(final DialogHelpers.DialogBuilder verifier, App.Callback callback, DialogHelpers.PurchaseRecord purchase) {
        this.verifier = verifier;
        this.callback = callback;
        this.purchase = purchase;
    }

    @Override
    public void a(c.a.a.a.h result) {
        final DialogHelpers.DialogBuilder verifier = this.verifier;
        final DialogHelpers.PurchaseRecord purchase = this.purchase;
        final App.Callback callback = this.callback;

        m.l(DialogHelpers.TAG,"checkP>onAcknowledgePurchaseResponse", result.b);
        // Success is judged by DialogBuilder.isOkResult from the verifier and the response. The
        // record is saved only after the flag is put, so the stored copy carries the confirmation.
        if (DialogHelpers.DialogBuilder.isOkResult(verifier, result)) {
            try {
                purchase.payload.put("payConfirmed", true);
            } catch (JSONException e) {}

            DialogHelpers.PurchaseRecord.saveRecord(purchase);
            if (callback != null) {
                callback.accept(true);
            }
        } else if (callback != null) {
            callback.accept(false);
        }
    }
}
