package app.accessibility;

/**
 * Opens the FAQ about the remaining counter ("what is this") for its activity.
 */
public class ServiceRunner implements Runnable {
    public final AdActivity activity;

    public ServiceRunner(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showFaq();
    }
}
