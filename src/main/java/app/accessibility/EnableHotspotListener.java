/*
 * Dismisses the editor dialog, sets the Wp2Km preference to -1, then applies the primary toggle on
 * the host's activity.
 */
package app.accessibility;

import com.renrono.hotspottethering.App;

public class EnableHotspotListener implements App.VoidCallback {
    public final HotspotEditor host;

    public EnableHotspotListener(HotspotEditor hotspotEditor) {
        this.host = hotspotEditor;
    }

    @Override
    public void execute() {
        host.dismissDialog(true);
        Prefs.setWp2Km(-1);
        App.applyPrimaryToggle(host.getActivity());
    }
}
