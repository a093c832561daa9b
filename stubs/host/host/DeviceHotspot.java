package host;

import android.content.Intent;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stands in for the device's Wi-Fi hotspot, which Robolectric does not shadow: keeps the system AP
 * state for WifiManager.getWifiApState, runs a local-only hotspot for startLocalOnlyHotspot (on the
 * same soft AP, so its state changes too), and sends android.net.wifi.WIFI_AP_STATE_CHANGED
 * (wifi_state, previous_wifi_state) on each change, as the platform does. ConnectivityManager's tethering calls switch it through {@link Tethering}.
 * Wi-Fi on/off and the AP configuration stay with Robolectric's ShadowWifiManager.
 */
@Implements(WifiManager.class)
public class DeviceHotspot extends ShadowWifiManager {
    /** WifiManager.WIFI_AP_STATE_*: 10 disabling, 11 disabled, 12 enabling, 13 enabled, 14 failed. Tests set it. */
    public static int apState = 11;

    @RealObject WifiManager real;

    /** Moves the AP to a state and announces it. */
    public static void setApState(int state) {
        int previous = apState;
        apState = state;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_AP_STATE, state)
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_AP_STATE, previous));
    }

    /** Enabling now, enabled (or disabling, disabled) once the main looper runs. */
    public static void switchAp(boolean on) {
        setApState(on ? 12 : 10);
        new Handler(Looper.getMainLooper()).post(() -> setApState(on ? 13 : 11));
    }

    @Implementation
    protected int getWifiApState() {
        return apState;
    }

    @Implementation
    protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
        // The SSID and passphrase are fixed here, where Android generates random ones for each
        // local-only hotspot; there is also no permission check and onFailed is never called,
        // while Android throws SecurityException without location permission.
        SoftApConfiguration conf = new SoftApConfiguration.Builder().setSsid("AndroidShare_4321")
                .setPassphrase("q7fk2mzx", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
        // closing the reservation takes the soft AP down; a left-over one is not closed by the GC
        WifiManager.LocalOnlyHotspotReservation reservation = real.new LocalOnlyHotspotReservation(conf) {
            @Override
            public void close() {
                switchAp(false);
            }

            @Override
            protected void finalize() {
            }
        };
        switchAp(true);
        (handler == null ? new Handler(Looper.getMainLooper()) : handler).post(() -> callback.onStarted(reservation));
    }
}
