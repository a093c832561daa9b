/*
 * Starts the main service when a Bluetooth device connects or disconnects. Each direction needs
 * its own preference to be on and the device to pass that direction's address list. The receiver
 * checks Bluetooth permissions first, then logs the action and device. Discovery,
 * disconnect-request and all other actions are ignored. Connection starts the service with flag
 * "1a@btcn" and disconnection with "0a@btdc", each followed by a brief pause.
 */
package app.accessibility;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.MainService;

import java.util.Set;

public class BluetoothReceiver extends BroadcastReceiver {
    public static final String tag = BluetoothReceiver.class.getSimpleName();

    // An empty set allows every device
    public boolean isAllowedDevice(BluetoothDevice bluetoothDevice, Set<String> set) {
        // A non-empty set needs an exact, case-sensitive match between one entry and the device's
        // address string.
        if (set.size() == 0) {
            return true;
        }
        for (String address : set) {
            if (address.equals(bluetoothDevice.getAddress())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice bluetoothDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        // The permission check comes before any use of the device, so without Bluetooth access the
        // broadcast is only logged.
        if (!App.PermissionGroup.BT_ACCESS.hasAllPermissions(context)) {
            c.b.a.a.d.n.m.p(tag, "onReceive", "No access!" + action);
            return;
        }
        c.b.a.a.d.n.m.p(tag, "onReceive", "action=" + action);
        StringBuilder sb = new StringBuilder();
        sb.append("device(name:");
        // Name and address fall back to null, so a broadcast with no device extra can still be
        // logged.
        sb.append(bluetoothDevice == null ? null : bluetoothDevice.getName());
        sb.append(", mac:");
        sb.append(bluetoothDevice != null  ? bluetoothDevice.getAddress() : null);
        c.b.a.a.d.n.m.p(tag, "onReceive", bluetoothDevice == null ? "null device" : sb.toString());
        if ("android.bluetooth.device.action.FOUND".equals(action)) {
            return;
        }
        if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action)) {
            // Either of two preferences turns on the connect trigger, and the device must also be
            // in the connect list, or that list must be empty.
            if ((Prefs.isTurnOnBtConnectActive(context) || Prefs.isT1Ap4BtC(context))
                    && isAllowedDevice(bluetoothDevice, Prefs.getScheduleBtTriggerDevices())) {
                MainService.startServiceWithFlag(context, "1a@btcn");
                AppUtils.pauseBriefly();
                return;
            }
            return;
        } else if (!"android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
            if ("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED".equals(action)) {
                return;
            }
            if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
                // This mirrors the connect path but uses the disconnect preferences and the
                // separate disconnect device list.
                if ((Prefs.isScheduleTurnOffBtActive(context) || Prefs.isT0Ap4BtDc(context))
                        && isAllowedDevice(bluetoothDevice, Prefs.getScheduledBtDisconnectDevices())) {
                    MainService.startServiceWithFlag(context, "0a@btdc");
                    AppUtils.pauseBriefly();
                    return;
                }
                return;
            }
            return;
        } else {
            return;
        }
    }
}
