/*
 * Runs when the security menu is cancelled, for example with back. It reshows the hotspot form
 * with its kept, unsaved state.
 */
package app.accessibility;

import android.content.DialogInterface;

public class SecurityCancelOnCancelListener implements DialogInterface.OnCancelListener {
    public final SecurityOptionsListener securityOptionsListener;

    public SecurityCancelOnCancelListener(SecurityOptionsListener securityOptionsListener) {
        this.securityOptionsListener = securityOptionsListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        securityOptionsListener.editor.build();
    }
}
