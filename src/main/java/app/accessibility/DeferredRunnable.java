/*
 * Runnable that passes onDone to AppUtils.runDelayed with the owner, true and a zero delay. A null
 * onDone does nothing.
 */
package app.accessibility;

import com.renrono.hotspottethering.OreoAccessor;

public class DeferredRunnable implements Runnable {
    public final OreoAccessor owner;
    public final Runnable onDone;

    public DeferredRunnable(OreoAccessor _owner, Runnable _onDone) {
        owner = _owner;
        onDone = _onDone;
    }

    @Override
    public void run()
    {
        if (onDone != null) {
            AppUtils.runDelayed(owner, true, 0, onDone);
        }
    }
}
