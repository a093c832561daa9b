/*
 * An App.VoidCallback run from HotspotEditor's accessibility link.
 */
package app.accessibility;

import com.renrono.hotspottethering.App;

/**
 * The editor's accessibility link: keeps the typed inputs, hides the editor and opens the
 * accessibility settings, where the service that assigns name and password is turned on.
 */
public class StartupCallback implements App.VoidCallback {
    public final HotspotEditor host;

    public StartupCallback(HotspotEditor hotspotEditor) {
        this.host = hotspotEditor;
    }

    @Override
    public void execute() {
        // The inputs are copied into the config before dismissDialog, while the dialog still holds
        // them, so nothing typed is lost when the settings screen opens.
        HotspotEditor.syncConfigFromInputs(host);
        host.dismissDialog(false);
        AppUtils.openAccessibilitySettings(host.getActivity());
    }
}
