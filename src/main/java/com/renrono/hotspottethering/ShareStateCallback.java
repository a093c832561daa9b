/*
 * Receives share-connection events for ScheduleActivity: errors always produce a toast, start and
 * close produce one only when the message is conf1ws, and server progress is ignored.
 */
package com.renrono.hotspottethering;

import app.accessibility.AppUtils;
import app.accessibility.NetworkHelper;

public class ShareStateCallback extends NetworkHelper.NetworkCondition {

    public final ScheduleActivity owner;

    public ShareStateCallback(ScheduleActivity activity, NetworkHelper conn,
            int progressDelay, boolean progressEnabled) {
        // NetworkCondition is an inner class of NetworkHelper, so its constructor must be invoked
        // on the conn instance.
        conn.super(progressDelay, progressEnabled);
        owner = activity;
    }

    @Override
    public void onError(int requestCode, String message) {
        AppUtils.showShortToast(owner, "Sorry, something goes wrong: " + message);
    }

    @Override
    public void onClosed(int requestCode, String message) {
        if ("conf1ws".equals(message))
            AppUtils.showShortToast(owner, owner.getString(R.string.recExtra_stoppedByUser));
    }

    @Override
    public void onServerEvent(int requestCode, int percent) {}

    @Override
    public void onStarted(int requestCode, String message) {
        if ("conf1ws".equals(message))
            AppUtils.showShortToast(owner, owner.getString(R.string.fShare_config_dlgMsg_running));
    }
}
