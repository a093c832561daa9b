package app.accessibility;

import com.renrono.hotspottethering.App;

public class StartupTask implements Runnable {
    public final EditorHost owner;

    public StartupTask(EditorHost _owner) {
        owner = _owner;
    }

    @Override
    public void run() {
        // applySettings is posted only when check() runs. refresh() is called immediately either
        // way.
        new NetUtils.Condition() {
            @Override
            public boolean check() {
                AppUtils.post(owner.getActivity(), true, 0, () -> owner.applySettings());
                return true;
            }
        };
        App.hotspotManager.refresh();
    }
}
