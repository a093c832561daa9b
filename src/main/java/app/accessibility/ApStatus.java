/*
 * Switches the hotspot and tracks its state; the static helpers and nested classes use
 * App.hotspotManager's state, callbacks and handler. start registers a receiver so that both the
 * platform AP broadcast and the local broadcast sent by setState lead to refresh. refresh reads
 * the current state and hands it to every waiting StateCallback. A callback leaves the list when
 * its condition is met, when its 30-second timeout fires, or when stop runs.
 * Prefs.isLocalHotspotToggle chooses which hotspot is switched and which one the state and info
 * getters report. Platform methods are found by reflection from names held in string resources,
 * and their failures are caught and reported.
 */
package app.accessibility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.R;

import app.sql.cache.EnumTables;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Switches and watches the Wi-Fi hotspot. State codes are EnumTables.apStateCode values: 10-14 the
 * system AP, 0-4 the same on old platforms, 80-84 the in-app local-only hotspot. The system AP is
 * switched through the platform calls the rf_* strings name, the local-only hotspot through
 * WifiManager.startLocalOnlyHotspot; changes arrive as WIFI_AP_STATE_CHANGED or "oreoLOapStCg".
 */
public class ApStatus {
    public static final String TAG = "ApSt";

    public final Context context;
    /**
     * Null when the constructor's lookup fails; getSavedHotspot checks it before anything else.
     */
    public Method setWifiApEnabledMethod;
    /**
     * Set only by start; nothing here clears it.
     */
    public boolean ready;
    /** Ordinal (EnumTables) of the local-only hotspot state; 12 is disabled (81). */
    public int apStateCode = 12;
    /**
     * Held while the local-only hotspot runs; stopLocalHotspot ends the hotspot by closing it.
     */
    public WifiManager.LocalOnlyHotspotReservation reservation;
    /**
     * Built in onStarted from the reservation's configuration, and cleared by stopLocalHotspot.
     */
    public HotspotInfo localInfo;
    /**
     * Timeouts, StateWaiter polls and the local-only hotspot callbacks are all posted to the main
     * thread through this handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Waiting StateCallbacks, in registration order. */
    public final List<StateCallback> callbacks = new ArrayList<>();

    public static class HotspotInfo {
        public final String name, password, details;

        public HotspotInfo(String name, String password, String details) {
            this.name = name;
            this.password = password;
            this.details = details;
        }
    }

    public ApStatus(Context context) {
        // The application context is kept, so neither the receiver nor the later getString calls
        // hold an activity.
        this.context = context.getApplicationContext();
        try {
            // Looked up once; the method name comes from a string resource, and its parameters are
            // a WifiConfiguration and a boolean.
            setWifiApEnabledMethod = WifiManager.class.getDeclaredMethod(
                    this.context.getString(AppUtils.tetherEnableApString), WifiConfiguration.class, boolean.class);
        } catch (Exception e) {
            // Not on this platform: API 26+ switches by tethering.
            setWifiApEnabledMethod = null;
        }
    }

    public void start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getString(AppUtils.apStateChangedString));
        filter.addAction("oreoLOapStCg");
        // Both the platform AP action and the app's own "oreoLOapStCg" from setState end in
        // refresh. Changes to the local-only hotspot therefore reach StateCallbacks the same way
        // as changes to the system AP.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        }, filter);
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public WifiManager getWifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    // <editor-fold desc="State">

    /** The state code of the hotspot the toggle works on: the local-only one in private mode. */
    public int getApState() {
        // The state and the info follow the same preference, so changing the preference changes
        // which hotspot every getter reports.
        if (Prefs.isLocalHotspotToggle()) {
            return EnumTables.apStateCode(apStateCode);
        }
        return getSysApState();
    }

    /** The system AP state as the platform reports it, or -1 when it cannot be read. */
    public int getSysApState() {
        try {
            WifiManager wm = getWifiManager();
            // The getter name is also a string resource. Any failure to find or call it yields -1,
            // which none of the is* predicates accepts.
            Method method = wm.getClass().getMethod(context.getString(AppUtils.tetherApStateString));
            return (Integer) method.invoke(wm);
        } catch (Exception e) {
            c.b.a.a.d.n.m.p(TAG, "getSysApState", "err:" + e);
            return -1;
        }
    }

    /** Stores the local-only hotspot state (an EnumTables ordinal), announcing it when asked. */
    public void setState(int ordinal, boolean broadcast) {
        // Stored before broadcasting, so the refresh the broadcast triggers reads the new value.
        apStateCode = ordinal;
        if (broadcast) {
            // Sent even when the value has not changed, so every setState with true causes a
            // refresh.
            context.sendBroadcast(new Intent("oreoLOapStCg"));
        }
    }

    /** enabling or enabled */
    public static boolean isApState(int state) {
        // The three families run in parallel: in 10-14, 0-4 and 80-84, the offsets 0 to 3 mean
        // disabling, disabled, enabling and enabled. Offset 4 (14, 4, 84) falls in none of these
        // predicates.
        return state == 12 || state == 13 || state == 2 || state == 3 || state == 82 || state == 83;
    }

    /** disabling or disabled */
    public static boolean isApOffOrDisabling(int state) {
        return state == 10 || state == 11 || state == 0 || state == 1 || state == 80 || state == 81;
    }

    public static boolean isApOn(int state) {
        return state == 13 || state == 3 || state == 83;
    }

    public static boolean isApOff(int state) {
        return state == 11 || state == 1 || state == 81;
    }

    /** switching has stopped with the hotspot settled on */
    public static boolean isStoppedState(int state) {
        return isApOn(state);
    }

    public static boolean isHotspotActive() {
        return isApOn(App.hotspotManager.getApState());
    }

    /** The QR code can show the running hotspot when its name and password are known. */
    public static boolean canShareQr() {
        // True whenever getHotspotInfo returns an object, even if its name or password is null.
        return App.hotspotManager.getHotspotInfo() != null;
    }

    public static String getApSsid(Context context, String def) {
        HotspotInfo info = App.hotspotManager.getHotspotInfo();
        // def is returned both when there is no info and when the info has no name.
        return info == null || info.name == null ? def : info.name;
    }

    // </editor-fold>

    // <editor-fold desc="Hotspot info">

    public HotspotInfo getLocalHotspotInfo() {
        return localInfo;
    }

    public HotspotInfo getHotspotInfo() {
        if (Prefs.isLocalHotspotToggle()) {
            return getLocalHotspotInfo();
        }
        // on API 26+ the system AP is what OreoAccessor last assigned to it
        WifiProfile saved = App.isApi26Plus ? Prefs.getSystemApHotspot() : getSavedHotspot();
        // Keys of -100 or below give null. The profile getSavedHotspot builds has key -1 and
        // passes, with empty details.
        return saved == null || saved.key <= -100 ? null : new HotspotInfo(saved.name, saved.password, "");
    }

    /**
     * The system AP configuration as a profile; WifiProfile.MINUS_101 when it cannot be read, null
     * when the platform cannot switch the AP with a configuration (API 26+).
     */
    public WifiProfile getSavedHotspot() {
        if (setWifiApEnabledMethod == null) {
            return null;
        }
        try {
            WifiManager wm = getWifiManager();
            Method method = wm.getClass().getMethod(context.getString(AppUtils.tetherWifiConfString));
            WifiConfiguration conf = (WifiConfiguration) method.invoke(wm);
            // A configuration with no SSID is reported the same way as a failed read.
            if (conf == null || conf.SSID == null) {
                return WifiProfile.MINUS_101;
            }
            WifiProfile profile = new WifiProfile(-1, conf.SSID, conf.preSharedKey);
            // type is -1 when the configuration allows KeyMgmt.NONE, which means an open network,
            // and 1 otherwise.
            profile.type = conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE) ? -1 : 1;
            return profile;
        } catch (Exception e) {
            c.b.a.a.d.n.m.p(TAG, "getSavedHotspot", "err:" + e);
            return WifiProfile.MINUS_101;
        }
    }

    // </editor-fold>

    // <editor-fold desc="Switching">

    /** The toggle: switches the hotspot off when it is on or enabling, else on; returns the new state. */
    public int toggleAp() {
        // Decides by isApState: a hotspot still enabling (12) is switched off, and any other code,
        // including -1 or 14, leads to turnOnAp.
        if (isApState(getApState())) {
            turnOffAp();
        } else {
            turnOnAp();
        }
        // Read immediately. For the local-only hotspot it reflects the setState made at the start;
        // for the system AP it is whatever the platform reports at that moment.
        return getApState();
    }

    public void turnOnAp() {
        c.b.a.a.d.n.m.n(TAG, "turnOnAp", "local?" + Prefs.isLocalHotspotToggle());
        if (Prefs.isLocalHotspotToggle()) {
            startLocalHotspot();
        } else {
            setSystemAp(true);
        }
    }

    public void turnOffAp() {
        c.b.a.a.d.n.m.n(TAG, "turnOffAp", "local?" + Prefs.isLocalHotspotToggle());
        if (Prefs.isLocalHotspotToggle()) {
            stopLocalHotspot();
        } else {
            setSystemAp(false);
        }
    }

    /** Wi-Fi back on after the AP went off. */
    public void restoreWifi() {
        try {
            getWifiManager().setWifiEnabled(true);
        } catch (Exception e) {
            c.b.a.a.d.n.m.p(TAG, "restoreWifi", "err:" + e);
        }
    }

    /** Reads the state again and hands it to the waiting StateCallbacks. */
    public void refresh() {
        int state = getApState();
        c.b.a.a.d.n.m.l(TAG, "refresh", "state=" + state);
        // Iterates over a copy because dispatch may call finish, which removes the callback from
        // the list; iterating the live list would throw ConcurrentModificationException.
        for (StateCallback callback : new ArrayList<>(callbacks)) {
            callback.dispatch(state);
        }
    }

    /** Stops waiting: every StateCallback still waiting ends as timed out. */
    public void stop() {
        int state = getApState();
        // Walks a copy for the same reason as refresh, since finish removes each callback from the
        // live list.
        for (StateCallback callback : new ArrayList<>(callbacks)) {
            callback.finish(state, true);
        }
    }

    public final void setSystemAp(boolean on) {
        try {
            // From API 26 on, tethering is started through ConnectivityManager with the arguments
            // 0 and false, a tethering callback and the main handler. The parameter types are
            // resolved with Class.forName from string resources.
            if (App.isApi26Plus) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (on) {
                    Method method = cm.getClass().getMethod(context.getString(AppUtils.tetherOreoStartString), int.class, boolean.class,
                            Class.forName(context.getString(AppUtils.tetherOreoType1String)),
                            Class.forName(context.getString(AppUtils.tetherOreoType2String)));
                    method.invoke(cm, 0, false, new ConnectivityManager.OnStartTetheringCallback() {
                        @Override
                        public void onTetheringFailed() {
                            c.b.a.a.d.n.m.p(TAG, "tether", "failed");
                        }
                    }, handler);
                } else {
                    cm.getClass().getMethod(context.getString(AppUtils.tetherOreoStopString), int.class).invoke(cm, 0);
                }
            } else {
                WifiManager wm = getWifiManager();
                if (on) {
                    // Wi-Fi is turned off only when switching on; switching off leaves it off
                    // until restoreWifi is called.
                    wm.setWifiEnabled(false);
                }
                // Passes null as the configuration, together with the on flag.
                setWifiApEnabledMethod.invoke(wm, null, on);
            }
        } catch (Exception e) {
            c.b.a.a.d.n.m.p(TAG, "setSystemAp", on + " err:" + e);
        }
    }

    public final void startLocalHotspot() {
        // The state moves to 13 and is announced before the platform answers. onStarted,
        // onStopped, onFailed or a thrown exception then settles it at 14 or 12.
        setState(13, true);
        try {
            getWifiManager().startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation res) {
                    reservation = res;
                    String name, password;
                    // From API 30 on, SoftApConfiguration is read; older versions read the
                    // reservation's deprecated WifiConfiguration.
                    if (App.isApi30Plus) {
                        name = res.getSoftApConfiguration().getSsid();
                        password = res.getSoftApConfiguration().getPassphrase();
                    } else {
                        name = res.getWifiConfiguration().SSID;
                        password = res.getWifiConfiguration().preSharedKey;
                    }
                    // details holds two lines: the SSID label and name, then the password label
                    // and password.
                    localInfo = new HotspotInfo(name, password,
                            context.getString(R.string.txt_hs_ssid) + " " + name + "\n"
                                    + context.getString(R.string.txt_password) + " " + password);
                    setState(14, true);
                }

                @Override
                public void onStopped() {
                    reservation = null;
                    setState(12, true);
                }

                @Override
                public void onFailed(int reason) {
                    c.b.a.a.d.n.m.p(TAG, "localAP", "failed:" + reason);
                    setState(12, true);
                }
            }, handler);
        } catch (Exception e) {
            c.b.a.a.d.n.m.p(TAG, "startLocalHotspot", "err:" + e);
            setState(12, true);
        }
    }

    public final void stopLocalHotspot() {
        // With no reservation held, the info is still cleared, the state still drops to 12 and the
        // broadcast is still sent.
        if (reservation != null) {
            reservation.close();
            reservation = null;
        }
        localInfo = null;
        setState(12, true);
    }

    // </editor-fold>

    /**
     * Waits for the hotspot to reach a state; registers itself when made. onApOn()/onApOff() (or
     * onReady()/isRequired() for on, check() for any state) return true to end the wait, which then
     * reports onStateChanged(state, false); after timeoutMs it reports onStateChanged(state, true).
     */
    public static abstract class StateCallback {
        /**
         * Posted by the constructor; if no dispatch ends the wait within 30000 ms, it finishes
         * with the state at that moment and timedOut true.
         */
        public final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                finish(App.hotspotManager.getApState(), true);
            }
        };

        public StateCallback() {
            // Creating the object is enough to start waiting; there is no separate register call.
            App.hotspotManager.callbacks.add(this);
            App.hotspotManager.handler.postDelayed(timeout, 30000);
        }

        public boolean onApOn() { return false; }

        public boolean onApOff() { return false; }

        public boolean onReady() { return false; }

        public boolean isRequired() { return false; }

        public boolean check() { return false; }

        public void onChanged(int state, boolean isOff) {}

        public void onStateChanged(int state, boolean timedOut) {}

        public final void dispatch(int state) {
            // onChanged hears every dispatched state before the end is decided, with isOff true
            // only for 11, 1 or 81.
            onChanged(state, isApOff(state));
            // check can end the wait in any state; onApOn, onReady and isRequired are asked only
            // in an on state, and onApOff only in an off state. Because of short-circuiting, for
            // state 13 with check false and onApOn true, onReady is never called.
            boolean done = check()
                    || (isApOn(state) && (onApOn() || onReady() || isRequired()))
                    || (isApOff(state) && onApOff());
            if (done) {
                finish(state, false);
            }
        }

        public final void finish(int state, boolean timedOut) {
            // remove returns false once the callback has left the list, so a late timeout, a
            // second dispatch or stop cannot report a second time.
            if (App.hotspotManager.callbacks.remove(this)) {
                App.hotspotManager.handler.removeCallbacks(timeout);
                onStateChanged(state, timedOut);
            }
        }
    }

    /** Polls every step ms until the hotspot is off (onState(elapsed, false)) or timeout ms pass (true). */
    public static abstract class StateWaiter implements Runnable {
        public final int timeout, step;
        public int elapsed;

        public StateWaiter(int timeout, int step) {
            this.timeout = timeout;
            this.step = step;
            // The first check runs one step after construction, not immediately.
            App.hotspotManager.handler.postDelayed(this, step);
        }

        public abstract void onState(int elapsed, boolean timedOut);

        @Override
        public void run() {
            // elapsed counts steps, not real time. For example, with timeout 1000 and step 300,
            // checks run at 300, 600, 900 and 1200, and the report at 1200 is timed out.
            elapsed += step;
            // The off check comes first, so a hotspot that goes off on the last step reports false
            // even when elapsed has reached the timeout.
            if (isApOff(App.hotspotManager.getApState())) {
                onState(elapsed, false);
            } else if (elapsed >= timeout) {
                onState(elapsed, true);
            } else {
                App.hotspotManager.handler.postDelayed(this, step);
            }
        }
    }
}
