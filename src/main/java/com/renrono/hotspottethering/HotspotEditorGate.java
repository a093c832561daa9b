/*
 * Gates an action on the hotspot editor flag, with all the work done in the constructor. The
 * constructor runs the action at once when the flag is set and otherwise shows a two-button
 * dialog.
 */
package com.renrono.hotspottethering;

import app.accessibility.AppUtils;
import app.accessibility.Prefs;

public class HotspotEditorGate {
    final AboutAndPayActivity activity;

    public HotspotEditorGate(final AboutAndPayActivity activity, final Runnable then) {
        this.activity = activity;
        if (Prefs.isHsE1()) {
            then.run();
        } else {
            activity.showTwoButtonDialog(activity.getString(R.string.dlg_title_hotspot_config),
                    activity.getString(R.string.dlg_msg_enable_hsEditor_ask),
                    activity.getString(R.string.btn_no_thanks),
                    null,
                    activity.getString(R.string.btn_ok),
                    new Runnable() {
                @Override
                public void run() {
                    // Confirming only sets the flag and shows a toast. The action passed in is not
                    // run, so the user must tap again to reach it.
                    Prefs.setHsE1(true);
                    AppUtils.showShortToast(activity, activity.getString(R.string.complete));
                }
            });
        }
    }
}
