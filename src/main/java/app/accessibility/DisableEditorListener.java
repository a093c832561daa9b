/*
 * Syncs inputs and dismisses the editor, then asks whether to disable the hotspot editor.
 */
package app.accessibility;

import android.content.DialogInterface;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.MainActivity;
import com.renrono.hotspottethering.R;

public class DisableEditorListener implements App.VoidCallback {
    public final HotspotEditor host;
    public final MainActivity activity;

    public DisableEditorListener(HotspotEditor hotspotEditor, MainActivity mainActivity) {
        this.host = hotspotEditor;
        this.activity = mainActivity;
    }

    @Override
    public void execute() {
        HotspotEditor.syncConfigFromInputs(host);
        host.dismissDialog(false);
        // Without an activity after dismissal, no dialog is shown.
        if (host.getActivity() == null) return;
        AppUtils.showConfirmDialog(host.getActivity(), "",
                host.context.getString(R.string.dlg_msg_disable_hsEditor_ask),
                new DialogInterface.OnClickListener() {//onKeep
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keeping the editor rebuilds it.
                        host.build();
                    }
                },
                new DialogInterface.OnClickListener() {//onRemove
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing clears both editor flags and then redraws the hotspot views so
                        // they reflect the change.
                        Prefs.setHsE1(false);
                        Prefs.setApEvrAssigned(false);
                        activity.refreshHotspotViews();
                        // Unpaid builds also get an alert explaining how to enable the editor
                        // again.
                        if (!App.isPaidVersion())
                            host.getActivity().showAlert(host.context.getString(R.string.dlg_msg_enable_hsEditor_hint));
                    }
                });
    }
}
