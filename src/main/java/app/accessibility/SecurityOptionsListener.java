/*
 * Opens the security menu from the password label. It saves the typed text, hides the keyboard and
 * closes the form while keeping its state, then lists the security types followed by password
 * actions. SecurityChoiceListener handles a pick, and both SecurityCancelListener and
 * SecurityCancelOnCancelListener rebuild the form when the menu is dismissed.
 */
package app.accessibility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renrono.hotspottethering.R;

import app.accessibility.AppUtils.Option;

import java.util.ArrayList;
import java.util.List;

public class SecurityOptionsListener implements View.OnClickListener {
    public final HotspotEditor editor;

    public SecurityOptionsListener(HotspotEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        HotspotEditor.syncConfigFromInputs(editor);
        Activity activity = editor.getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(editor.passwordInput.getWindowToken(), 0);
        }
        // Uses false so that currentConfig, which was just synced, survives for the rebuild.
        editor.dismissDialog(false);
        String title = editor.context.getString(R.string.dlg_title_security);
        List<Option> options = new ArrayList<>();
        int selected = 0;

        options.add(new Option(editor.context.getString(R.string.option_psw_open), -1));

        // System mode forces the profile to type 1 before listing, so only Open and WPA2 are
        // offered, and WPA2 at index 1 is preselected by the check below.
        if (editor.systemHotspotMode) {
            editor.currentConfig.type = 1;
            selected = 0;
        } else {
            options.add(new Option(editor.context.getString(R.string.option_psw_wpa1), 0));
            selected = editor.currentConfig.type == 0 ? options.size() - 1 : 0;
        }
        options.add(new Option(editor.context.getString(R.string.option_psw_wpa2), 1));
        // In the legacy list, type 0 preselects index 1, type 1 preselects index 2, and any other
        // type preselects Open at index 0.
        selected = editor.currentConfig.type == 1 ? options.size() - 1 : selected;
        // entries from here on are password actions, not security types
        int groupsStartIndex = options.size();
        options.add(new Option(editor.context.getString(R.string.option_psw_8char), 66));
        PasswordGenerator generator;
        // Adds one option per owned group. Its code is 10000 plus the index, which lets
        // SecurityChoiceListener look the group up again in the same list.
        List<DialogHelpers> groups = editor.getActivity().getPurchaseHelper().ownedPswGroups();
        for (int i = 0, size = groups.size(); i < size; i++) {
            generator = new PasswordGenerator(this, groups.get(i), i, groups);
            options.add(new Option(generator.label, generator.rangeCode));
        }
        DialogHelpers group = DialogHelpers.findById(4);

        // Group 4 adds a purchase entry (88), labelled with its range, only while it has expired.
        if (group != null && group.isExpired()) {
            generator = new PasswordGenerator(this, group, -1, groups);
            options.add(new Option(generator.label, 88));
        }
        options.add(new Option(editor.context.getString(R.string.option_psw_about), 99));

        AlertDialog dialog = AppUtils.showSingleChoiceDialogWithCancel(
                editor.getActivity(),
                title,
                options,
                selected,
                new SecurityChoiceListener(this, options, title, groupsStartIndex, groups),
                new SecurityCancelListener(this));
        // Cancelling is allowed, and the cancel listener reshows the form so that it is never left
        // closed.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new SecurityCancelOnCancelListener(this));
    }
}
