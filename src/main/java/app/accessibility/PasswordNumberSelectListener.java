/*
 * Handles a pick in the password-length list by generating a password of that length into the
 * editor's profile. An open profile becomes type 1 so that the password is used. It then rebuilds
 * the form and shows the length in a toast.
 */
package app.accessibility;

import android.content.DialogInterface;

import com.renrono.hotspottethering.R;

import app.accessibility.AppUtils.Option;

import java.util.List;

public class PasswordNumberSelectListener implements DialogInterface.OnClickListener {
    public final SecurityChoiceListener securityChoiceListener;
    public final List items;
    public final PasswordGenerator generator;

    public PasswordNumberSelectListener(SecurityChoiceListener securityChoiceListener, List items, PasswordGenerator generator) {
        this.securityChoiceListener = securityChoiceListener;
        this.items = items;
        this.generator = generator;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // SecurityChoiceListener builds items with Integer lengths from range.min to range.max, so
        // the value at which is the length.
        int newPasswordLength = (Integer) ((Option) this.items.get(which)).value;
        securityChoiceListener.options.editor.currentConfig.password = generator.generate(newPasswordLength);
        if (securityChoiceListener.options.editor.currentConfig.type == -1) {
            securityChoiceListener.options.editor.currentConfig.type = 1;
        }
        securityChoiceListener.options.editor.build();
        AdActivity activity = securityChoiceListener.options.editor.getActivity();
        AppUtils.showShortToast(activity,
                securityChoiceListener.options.editor.context.getString(R.string.toast_psw_made_, "" + newPasswordLength));
    }
}
