/*
 * OK button of the notice that only WPA2 is allowed in system mode. Pressing it reshows the form
 * with the type left unchanged.
 */
package app.accessibility;

import android.content.DialogInterface;

public class RefreshOnClickListener implements DialogInterface.OnClickListener {
    public final SecurityChoiceListener securityChoiceListener;

    public RefreshOnClickListener(SecurityChoiceListener securityChoiceListener) {
        this.securityChoiceListener = securityChoiceListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        securityChoiceListener.options.editor.build();
    }
}
