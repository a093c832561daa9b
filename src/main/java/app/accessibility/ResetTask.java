/*
 * Timer task that reports the current Wi-Fi and network state to its NetworkWatcher.
 */
package app.accessibility;

import java.util.TimerTask;

public class ResetTask extends TimerTask {
    public final AppUtils.NetworkWatcher state;

    public ResetTask(AppUtils.NetworkWatcher state) {
        this.state = state;
    }

    @Override
    public void run() {
        state.onNetworkChanged(AppUtils.isWifiConnected(state.context), AppUtils.isNetworkConnected(state.context, 0));
        // Clearing the field marks that this pending check has run.
        state.refreshTimer = null;
    }
}
