/*
 * Runnable that calls markStart on its CareState, so the call can be posted or scheduled.
 */
package app.accessibility;

import com.renrono.hotspottethering.OreoAccessor;

public class CallbackRunner implements Runnable {

    public final OreoAccessor.CareState cs;

    public CallbackRunner(OreoAccessor.CareState cs) {
        this.cs = cs;
    }

    @Override
    public void run() {
        cs.markStart();
    }
}
