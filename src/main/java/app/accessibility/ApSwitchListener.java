/*
 * Reacts to hotspot switching state changes for a HotspotReceiver. Once switching stops, it stores
 * the active hotspot as the system AP. When syncing is on, it clears the assigned flag and
 * schedules a refresh of the owner's hotspot views.
 */
package app.accessibility;

import com.renrono.hotspottethering.MainActivity;
import com.renrono.hotspottethering.HotspotReceiver;

public class ApSwitchListener extends ApStatus.StateCallback {
    public final HotspotReceiver owner;

    public ApSwitchListener(HotspotReceiver owner) {this.owner = owner;}

    @Override
    public void onChanged(int state, boolean isOff) {
        // When switching stops with the hotspot on, the active hotspot config is stored as the system AP.
        if (ApStatus.isStoppedState(state)) {
            Prefs.setSystemApHotspot(WifiProfile.findByKey(Prefs.getActHsId()));
        }

        // The preference defaults to 1, so syncing stays on until a value of zero or less is
        // stored.
        int shouldSync = Prefs.getInt("ApAsSys@1", 1);
        if (shouldSync > 0) {
            Prefs.setApEvrAssigned(false);
            MainActivity activity = owner.activity;
            AppUtils.runDelayed(activity, true, 0, new Runnable() {
                public void run() {
                    owner.activity.refreshHotspotViews();
                }
            });
        }
    }
}
