package app.accessibility;

public class DeferredRunnable implements Runnable {
    public final AutomationService owner;
    public final Runnable onDone;

    public DeferredRunnable(AutomationService _owner, Runnable _onDone) {
        owner = _owner;
        onDone = _onDone;
    }

    @Override
    public void run()
    {
        // A null onDone does nothing. Otherwise onDone is posted through the owning service.
        if (onDone != null) {
            AppUtils.post(owner, true, 0, onDone);
        }
    }
}
