/*
 * Handles a pick in the security menu built by SecurityOptionsListener. Entries below
 * groupsStartIndex set currentConfig.type. Later entries are actions keyed by their Integer value:
 * 66 makes a quick 8-character password, 10000 and up opens a length list for an owned group, 88
 * opens a purchase, and 99 opens the FAQ. All paths except purchase and FAQ end in a build() that
 * reshows the form.
 */
package app.accessibility;

import android.content.DialogInterface;

import com.renrono.hotspottethering.R;

import app.accessibility.AppUtils.Option;

import java.util.ArrayList;
import java.util.List;

public class SecurityChoiceListener implements DialogInterface.OnClickListener {
    public final SecurityOptionsListener options;
    public final List items;
    public final String title;
    public final int groupsStartIndex;
    public final List groups;

    public SecurityChoiceListener(SecurityOptionsListener securityOptionsListener, List options, String title, int groupsStartIndex, List groups) {
        this.options = securityOptionsListener;
        this.items = options;
        this.title = title;
        this.groupsStartIndex = groupsStartIndex;
        this.groups = groups;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        int encType = (Integer) ((Option) items.get(which)).value;

        // In system mode, index 0 is the open entry. Open is refused with a notice, and the type
        // stays 1 as SecurityOptionsListener set it.
        if (which == 0 && options.editor.systemHotspotMode) {
            AppUtils.showOkDialog(
                    options.editor.getActivity(),
                    title,
                    options.editor.context.getString(R.string.dlg_msg_password_only_wpa),
                    new RefreshOnClickListener(this)
            );
        } else if (which < groupsStartIndex) {
            options.editor.currentConfig.type = encType;
            options.editor.build();
        } else if (encType == 66) {
            PasswordGenerator generator = new PasswordGenerator(options, null, -1, groups);
            options.editor.currentConfig.password = generator.generate(8);
            if (options.editor.currentConfig.type == -1) {
                options.editor.currentConfig.type = 1;
            }
            options.editor.build();
            AdActivity activity = options.editor.getActivity();
            AppUtils.showShortToast(activity,
                    options.editor.context.getString(R.string.toast_psw_made_, "" + generator.range.max));
        } else if (encType >= 10000) {
            // Recovers the group index from the code; for example, 10002 gives groups.get(2). The
            // length list runs from min to max inclusive and preselects min. Its pick, negative
            // button and cancel all rebuild the form.
            int idx = encType - 10000;
            PasswordGenerator generator = new PasswordGenerator(options, (DialogHelpers) groups.get(idx), idx, groups);
            List<Option> options2 = new ArrayList<>();
            for (int i = generator.range.min; i <= generator.range.max; i++) {
                options2.add(new Option(String.valueOf(i), i));
            }
            AppUtils.showSingleChoiceDialogWithCancel(
                    options.editor.getActivity(),
                    options.editor.context.getString(R.string.dlg_title_psw_make_number),
                    options2, 0,
                    new PasswordNumberSelectListener(this, options2, generator),
                    new RefreshOnNegativeListener(this)
            ).setOnCancelListener(new RefreshOnCancelListener(this));
        } else if (encType == 88) {
            options.editor.getActivity().getPurchaseHelper().new BuyDialog(options.editor.getActivity(), 4, true).show();
        } else if (encType == 99) {
            options.editor.getActivity().openFaq(7);
            options.editor.dismissDialog(true);
        }
    }
}
