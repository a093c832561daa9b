/*
 * Activity that toggles the hotspot on launch and closes at once. onCreate uses a stored stepper
 * counter: while it is above zero it is decremented and the hotspot is toggled directly, otherwise
 * MainActivity is opened; toggleHotspot ends with a toast describing the outcome.
 */
package com.renrono.hotspottethering;

import android.content.Intent;
import android.os.Bundle;

import app.sql.cache.EnumTables;

import app.accessibility.AdActivity;
import app.accessibility.ApStatus;
import app.accessibility.AppUtils;
import app.accessibility.Prefs;

public class APToggleActivity extends AdActivity {

    public static void toggleHotspot(AdActivity activity, boolean launchedOrStop) {
        boolean granted = App.isPermissionGranted(activity);
        int textResId = R.string.toast_toggle_for_you;
        if (launchedOrStop) {
            App.outsideToggleRequested = true;
            activity.startActivity(new Intent(activity
                    , MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (granted) {
            int state = App.hotspotManager.getApState();
            int realState = App.hotspotManager.getSysApState();
            // The toggle is refused when the local-hotspot preference is on, the system state is
            // 13 or 3 and the manager is not at 83; only the incompatibility message is shown.
            if (Prefs.isLocalHotspotToggle()
                    && (realState == 13
                    || realState == 3)
                    && (state != 83)) {
                textResId = R.string.errMsg_localHotspot_incompatible;
            } else {
                // Depending on the current state a service is started, with a flag or only if
                // needed, followed by a short pause.
                if (ApStatus.isApState(state)) {
                    MainService.startServiceWithFlag(activity, "waitAP021WF");
                    // Pauses before toggleAp below, giving the started service time to act.
                    AppUtils.pauseBriefly();
                } else if (ApStatus.isApOffOrDisabling(state)) {
                    MainService.startServiceIfNeeded(activity, true);
                    AppUtils.pauseBriefly();
                }
                int realAPState = App.hotspotManager.toggleAp();
                realAPState = EnumTables.apStateFromCode(realAPState);
                App.showToggleNotification(activity);
                // The message follows the state before the toggle: indices 1, 3, 6 and 8 use text
                // from the new system state, 11 and 13 use local-hotspot texts, others keep the
                // default.
                switch (EnumTables.zeroBased(
                          EnumTables.apStateFromCode(state))) {
                    case 1:
                    case 3:
                    case 6:
                    case 8:
                        textResId = EnumTables.toggleStatusTextRes(realAPState);
                        break;
                    case 11:
                        textResId = R.string.txt_toggle_status_enabling_local;
                        break;
                    case 13:
                        textResId = R.string.txt_toggle_status_disabling_local;
                        break;
                }
                App.showToggleNotification(activity);
            }
        } else {
            // Without permission the direct-toggle preference, all settings and notiFS are reset,
            // and the toast asks for permission.
            Prefs.setDirect2ToggleOnStart(false);
            App.resetAllSettings(activity);
            Prefs.putInt2("notiFS", 0);
        }
        String msg = granted ? activity.getString(textResId)
                : activity.getString(R.string.toast_hint_permission);
        AppUtils.showLongToast(activity, msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean reduceCount = false;
        int mCount = Prefs.getStepperCounter();
        // Example: a counter of 2 is stored as 1 and the hotspot is toggled directly; at 0 nothing
        // is stored and MainActivity opens.
        if (mCount > 0) {
            mCount--;
            Prefs.setStepperCounter(mCount);
            reduceCount = true;
        }
        toggleHotspot(this, !reduceCount);
        finish();
    }
}
