package host;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * Stands in for the device's Wi-Fi tethering (ConnectivityManager.startTethering/stopTethering,
 * hidden calls Robolectric does not shadow): switches the AP that {@link DeviceHotspot} keeps.
 * Everything else stays with Robolectric's ShadowConnectivityManager.
 */
@Implements(ConnectivityManager.class)
public class Tethering extends ShadowConnectivityManager {
    @Implementation
    protected void startTethering(int type, boolean showProvisioningUi,
                                  ConnectivityManager.OnStartTetheringCallback callback, Handler handler) {
        // Any type switches the Wi-Fi AP and showProvisioningUi is ignored, while Android tethers
        // only what the type names.
        DeviceHotspot.switchAp(true);
        (handler == null ? new Handler(Looper.getMainLooper()) : handler).post(callback::onTetheringStarted);
    }

    @Implementation
    protected void stopTethering(int type) {
        DeviceHotspot.switchAp(false);
    }
}
