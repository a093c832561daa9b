/*
 * A Runnable that, when run, calls showFaq on the AdActivity it was built with, so the call can be
 * scheduled or posted.
 */
package app.accessibility;

/**
 * Opens the FAQ about the remaining counter ("what is this") for its activity.
 */
public class ShowFaqRunnable implements Runnable {
    public final AdActivity activity;

    public ShowFaqRunnable(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showFaq();
    }
}
