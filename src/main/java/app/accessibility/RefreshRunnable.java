/*
 * Runnable that refreshes the hotspot views of the activity owned by a HotspotReceiver each time
 * it runs.
 */
package app.accessibility;

import com.renrono.hotspottethering.HotspotReceiver;

public class RefreshRunnable implements Runnable {
    public final HotspotReceiver parent;

    public RefreshRunnable(HotspotReceiver parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.refreshHotspotViews();
    }
}
