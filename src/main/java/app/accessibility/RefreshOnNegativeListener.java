/*
 * Negative button of the password-length list. Pressing it reshows the hotspot form without
 * changing the password.
 */
package app.accessibility;

import android.content.DialogInterface;

public class RefreshOnNegativeListener implements DialogInterface.OnClickListener {
    public final SecurityChoiceListener securityChoiceListener;

    public RefreshOnNegativeListener(SecurityChoiceListener securityChoiceListener) {
        this.securityChoiceListener = securityChoiceListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        securityChoiceListener.options.editor.build();
    }
}
