/*
 * When run, passes the stored action to AppUtils.runDelayed on the owning service with the
 * arguments true and 0. The action and service are captured at construction.
 */
package app.accessibility;

import com.renrono.hotspottethering.OreoAccessor;

public class PanelToggleRunnable implements Runnable {
    public final OreoAccessor owner;
    public final Runnable action;

    public PanelToggleRunnable(final OreoAccessor service, final Runnable runnable) {
        this.owner = service;
        this.action = runnable;
    }

    @Override
    public void run() {
        AppUtils.runDelayed(this.owner, true, 0, this.action);
    }
}
