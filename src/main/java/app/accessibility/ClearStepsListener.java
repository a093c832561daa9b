/*
 * Copies the editor inputs into the config and dismisses the editor, then asks whether to clear
 * the steps. The first listener rebuilds the editor. The second empties the stored tutorials,
 * shows a toast and, when the editor belongs to MainActivity, refreshes its hotspot views.
 */
package app.accessibility;

import android.content.DialogInterface;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.MainActivity;
import com.renrono.hotspottethering.R;

import java.util.ArrayList;

public class ClearStepsListener implements App.VoidCallback {
    public final HotspotEditor host;

    public ClearStepsListener(HotspotEditor hotspotEditor) {
        this.host = hotspotEditor;
    }

    @Override
    public void execute() {
        // Inputs are synced before the dialog is dismissed.
        HotspotEditor.syncConfigFromInputs(host);
        host.dismissDialog(false);
        AppUtils.showConfirmDialog(host.getActivity(), "",
                host.context.getString(R.string.dlg_msg_clear_steps_ask), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        host.build();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Prefs.setOreoTutorials(new ArrayList<>());
                        AdActivity activity = host.getActivity();
                        String hint = host.context.getString(R.string.hint_steps_clear);
                        AppUtils.showLongToast(activity, hint);
                        // The cast is only reached when mainActivityHost is true.
                        if (host.mainActivityHost)
                            ((MainActivity) host.getActivity()).refreshHotspotViews();
                    }
                });
    }
}
