/*
 * Watches battery-level broadcasts and starts MainService with a flag when the level crosses a
 * scheduled low or high limit in the matching direction.
 */
package app.accessibility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrono.hotspottethering.MainService;

public class BatteryReceiver extends BroadcastReceiver {

    /**
     * Starts at -1, and a broadcast with no level extra also reads -1. The first reading can
     * therefore never count as falling, but it can match the high limit.
     */
    public int lastLevel = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra("level", -1);
        if (level == lastLevel) return;
        // Triggers only on an exact hit while moving. Example: with limit 20, a change from 21 to
        // 20 fires, but a jump from 21 to 19 does not.
        if (level < lastLevel && level == Prefs.getScheduleTurnOffLowBatteryLimit()
                && (Prefs.isScheduleTurnOffWhenLowBattery() || Prefs.isT0Ap4LBat())) {
            MainService.startServiceWithFlag(context, "0a@lBat");
            AppUtils.pauseBriefly();
        } else if (level > lastLevel && level == Prefs.getScheduleTurnOnHighBatteryLimit()
                && (Prefs.isScheduleTurnOnWhenHighBattery() || Prefs.isT1Ap4HBat())) {
            MainService.startServiceWithFlag(context, "1a@hBat");
            AppUtils.pauseBriefly();
        }
        lastLevel = level;
    }

}
