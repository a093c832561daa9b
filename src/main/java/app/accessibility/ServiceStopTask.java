/*
 * Runnable that calls stop on the shared App.hotspotManager each time it runs.
 */
package app.accessibility;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.HotspotReceiver;

public class ServiceStopTask implements Runnable {
    public ServiceStopTask(HotspotReceiver receiver) {
    }

    @Override
    public void run() {
        App.hotspotManager.stop();
    }
}
