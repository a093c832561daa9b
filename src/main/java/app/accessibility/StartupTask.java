/*
 * Runnable that creates an ApStatus.StateCallback and then calls App.hotspotManager.refresh. The
 * callback's check schedules owner.applySettings on the editor's activity with zero delay and
 * returns true.
 */
package app.accessibility;

import com.renrono.hotspottethering.App;

public class StartupTask implements Runnable {
    public final HotspotEditor owner;

    public StartupTask(HotspotEditor _owner) {
        owner = _owner;
    }

    @Override
    public void run() {
        new ApStatus.StateCallback() {
            @Override
            public boolean check() {
                AppUtils.runDelayed(owner.getActivity(), true, 0, () -> owner.applySettings());
                return true;
            }
        };
        App.hotspotManager.refresh();
    }
}
