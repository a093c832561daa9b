/*
 * Turns a Boolean into a call on the second callback: true forwards isOkResult for a type chosen
 * from the dialog's client, false forwards null.
 */
package app.accessibility;

import app.accessibility.DialogHelpers.DialogBuilder;
import com.renrono.hotspottethering.App;

public class ConnectionCallback implements App.Callback {
    public final DialogBuilder dialog;
    public final App.Callback callback;

    public ConnectionCallback(DialogBuilder dialog, App.Callback callback) {
        super();
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void accept(Object param) {
        // param must be a non-null Boolean; a null value fails on unboxing.
        if ((Boolean) param) {
            c.a.a.a.d clientInfo = (c.a.a.a.d) dialog.client;

            // When a() is false the type is u.k; otherwise h picks u.j over u.m.
            c.a.a.a.h type = !clientInfo.a() ? c.a.a.a.u.k : (clientInfo.h ? c.a.a.a.u.j : c.a.a.a.u.m);

            if (callback != null)
                callback.accept(DialogBuilder.isOkResult(dialog, type));

        } else {
            if (callback != null)
                callback.accept(null);
        }
    }
}
