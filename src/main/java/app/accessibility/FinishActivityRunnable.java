/*
 * Runnable that finishes the given activity and discards any exception that finish throws.
 */
package app.accessibility;

public class FinishActivityRunnable implements Runnable {
    public final BaseActivity2 activity;

    public FinishActivityRunnable(BaseActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.finish();
        } catch (Exception e) {
        }
    }
}
