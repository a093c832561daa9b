/*
 * After boot completes, restores the enabled notifications, cancels a leftover countdown alarm,
 * optionally starts MainService, and then schedules the next alarm.
 */
package com.renrono.hotspottethering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.accessibility.AppUtils;
import app.accessibility.Prefs;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Any other broadcast action is ignored.
        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {

            // 重现step2通知
            if (Prefs.isStep2TetherOnNotification()) {
                App.buildNotification(context, 101);
            }
            if (Prefs.isApToggleOnNotification()) {
                App.buildNotification(context, 102);
            }

            // 杀掉残留的倒数闹钟
            MainService.cancelCountdown(context, 173);

            if (Prefs.isScheduleTurnOnWhenBooted()) {
                MainService.startServiceWithFlag(context, "1a@b");

                // Hold a reference to the cached view during a short wait
                View v = AppUtils.cachedView;
                // Blocks for about 800 ms (80 sleeps of 10 ms) after starting the service, before
                // the next alarm is scheduled.
                int i = 80;
                while (i-- > 0) {
                    try { Thread.sleep(10); } catch (Exception e) {}
                }
            }

            MainService.scheduleNextAlarm(context, null);
        }
    }
}
