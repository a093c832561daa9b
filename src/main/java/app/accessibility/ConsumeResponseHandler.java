/*
 * Handles the response to consuming a purchase record the same way the acknowledge handler does.
 * When the verifier accepts the result, payConfirmed=true is written into the payload, the record
 * is saved and the optional callback gets true. Otherwise only the callback is told false.
 */
package app.accessibility;

import com.renrono.hotspottethering.App;

import org.json.JSONException;

import c.b.a.a.d.n.m;

public class ConsumeResponseHandler implements c.a.a.a.j {
    public final DialogHelpers.DialogBuilder verifier;
    public final App.Callback callback;
    public final DialogHelpers.PurchaseRecord purchase;

    public ConsumeResponseHandler(final DialogHelpers.DialogBuilder verifier
            , App.Callback callback, DialogHelpers.PurchaseRecord purchase) {
        this.verifier = verifier;
        this.callback = callback;
        this.purchase = purchase;
    }

    public void a(c.a.a.a.h h1, String purchaseToken) {
        final DialogHelpers.DialogBuilder verifier = this.verifier;
        final DialogHelpers.PurchaseRecord purchase = this.purchase;
        final App.Callback callback = this.callback;

        m.l(DialogHelpers.TAG,"checkP>onConsumeResponse", h1.b);
        if (DialogHelpers.DialogBuilder.isOkResult(verifier, h1)) {
            try {
                purchase.payload.put("payConfirmed", true);
            } catch (JSONException e) {}

            // A JSONException from the put is ignored, so the record is saved even without the
            // flag.
            DialogHelpers.PurchaseRecord.saveRecord(purchase);
            if (callback != null) {
                callback.accept(true);
            }
        } else if (callback != null) {
            callback.accept(false);
        }
    }
}
