package host;

import app.accessibility.AppUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the phone's network interfaces, which Robolectric leaves to the machine's own: the
 * hotspot or Wi-Fi address that AppUtils.getLocalIpAddress finds there. Here it is this machine's
 * loopback, so the URL the app shows can be opened. Tests set address (null: no address). Needs
 * instrumentedPackages "app.accessibility.AppUtils" in the test's Config.
 */
@Implements(AppUtils.class)
public class LocalAddress {
    public static String address = "127.0.0.1";

    @Implementation
    protected static AppUtils.IpInfo getLocalIpAddress() {
        AppUtils.IpInfo info = new AppUtils.IpInfo();
        info.address = address;
        return info;
    }
}
