/*
 * Negative button of the security menu. Pressing it reshows the hotspot form with the profile as
 * it was synced before the menu opened.
 */
package app.accessibility;

import android.content.DialogInterface;

public class SecurityCancelListener implements DialogInterface.OnClickListener {
    public final SecurityOptionsListener securityOptionsListener;

    public SecurityCancelListener(SecurityOptionsListener securityOptionsListener) {
        this.securityOptionsListener = securityOptionsListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        securityOptionsListener.editor.build();
    }
}
