package app.accessibility;

public class CallbackRunner implements Runnable {

    public final AutomationService.CareState cs;

    public CallbackRunner(AutomationService.CareState cs) {
        this.cs = cs;
    }

    @Override
    public void run() {
        // Wraps markStart so it can be handed over as a Runnable.
        cs.markStart();
    }
}
