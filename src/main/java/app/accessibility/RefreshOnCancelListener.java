/*
 * Rebuilds the hotspot form with its kept state when the password-length list is cancelled,
 * because the security menu had closed the form.
 */
package app.accessibility;

import android.content.DialogInterface;

public class RefreshOnCancelListener implements DialogInterface.OnCancelListener {
    public final SecurityChoiceListener securityChoiceListener;

    public RefreshOnCancelListener(SecurityChoiceListener securityChoiceListener) {
        this.securityChoiceListener = securityChoiceListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        securityChoiceListener.options.editor.build();
    }
}
