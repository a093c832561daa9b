/*
 * Receives the system hotspot state broadcast and a local action, reads the state from
 * App.hotspotManager and passes it to every registered StateListener, then refreshes the toggle
 * notification. With the local-hotspot toggle preference on, a system broadcast goes on only when
 * the mapped system state is 12; the manager is then reset and 81 is passed on.
 */
package com.renrono.hotspottethering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sql.cache.EnumTables;

import app.accessibility.ApStatus;
import app.accessibility.Prefs;
import app.accessibility.LogStore;

import c.b.a.a.d.n.m;

import java.util.HashSet;
import java.util.Set;

public class APStateReceiver extends BroadcastReceiver {

    /**
     * Callback notified with the state code computed in onReceive.
     */
    public static abstract class StateListener {
        public abstract void onStateChanged(int state);
    }

    public boolean registered;
    /**
     * Static set shared by every receiver instance; a listener added twice is kept once.
     */
    public static Set<StateListener> listeners = new HashSet<>();

    public static final String TAG = APStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean isSystemAction = "android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action);
        boolean isLocalAPSelfAction = "oreoLOapStCg".equals(action);
        m.l(TAG, "onReceive", "isSystemAction?" + isSystemAction
                + "; isLocalAPSelfAction" + isLocalAPSelfAction);
        if (!isSystemAction && !isLocalAPSelfAction) return;
        ApStatus hotspotManager = App.hotspotManager;
        // Nothing happens until the hotspot manager exists and reports ready.
        if (hotspotManager == null || !hotspotManager.isReady()) return;
        int state = App.hotspotManager.getApState();
        if (Prefs.isLocalHotspotToggle() && isSystemAction) {
            int realState = -1;
            try {
                realState = App.hotspotManager.getSysApState();
                m.l(TAG, "onReceive", "action=" + action + ", realState=" + realState);
            } catch (Exception e) {
                m.p(TAG, "onReceive", "->getSysAPState err:" + e.getMessage());
            }
            // If getSysApState throws, realState stays -1 and the broadcast is ignored, as is any
            // code of zero or less.
            if (realState <= 0) return;
            realState = EnumTables.apStateFromCode(realState);
            // on API 26+ both groups of states map onto the same five codes
            if (App.isApi26Plus) {
                switch (EnumTables.zeroBased(realState)) {
                    case 0:
                    case 5:
                        realState = 11;
                        break;
                    case 1:
                    case 6:
                        realState = 12;
                        break;
                    case 2:
                    case 7:
                        realState = 13;
                        break;
                    case 3:
                    case 8:
                        realState = 14;
                        break;
                    default:
                        realState = 15;
                        break;
                }
            }
            if (realState != 12) return;
            // Only a manager state of 83 records the terminated message; failures there are caught
            // so the reset still runs.
            if (state == 83) {
                try {
                    LogStore.logMessage(context, "TAG_EXTRA_INFO"
                            , context.getString(R.string.txt_localAP_terminated));
                } catch (Exception e) {
                    m.p(TAG, "onReceive.AppLog.w", "log&broadcast err:" + e.getMessage());
                }
            }
            // reset hotspot state
            App.hotspotManager.setState(12, false);
            state = 81;
        }
        m.l(TAG, "onReceive", "action=" + action + ", state=" + state);
        // For off or disabling states MainService.cancelCountdown runs with 171, and on API 26+
        // the stored system hotspot preference is cleared.
        if (ApStatus.isApOffOrDisabling(state)) {
            MainService.cancelCountdown(context, 171);
            if (App.isApi26Plus)
                Prefs.setSystemApHotspot(null); // reset only for 26+
        }
        // Each listener's exception is swallowed so the rest are still told and the notification
        // is still refreshed.
        for (StateListener listener : listeners) {
            try {
                listener.onStateChanged(state);
            }catch (Exception ignore){}
        }
        App.showToggleNotification(context);
    }
}
