/*
 * Calls loadAdInto again with the activity and layout held by its AdRetryTask.
 */
package app.accessibility;

public class AdRetryRunnable implements Runnable {
    public final AdRetryTask task;

    public AdRetryRunnable(AdRetryTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.loadAdInto(task.layout);
    }
}
