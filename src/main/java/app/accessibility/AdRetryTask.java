/*
 * Timer task started by AdActivity.scheduleAdRetry 30 s after a native load attempt. It runs on
 * the Timer's own thread and passes an AdRetryRunnable to AppUtils.runDelayed with zero delay.
 */
package app.accessibility;

import android.widget.FrameLayout;

import java.util.TimerTask;

public class AdRetryTask extends TimerTask {
    public final AdActivity activity;
    public final FrameLayout layout;

    public AdRetryTask(AdActivity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void run() {
        AppUtils.runDelayed(activity, true, 0, new AdRetryRunnable(this));
    }
}
