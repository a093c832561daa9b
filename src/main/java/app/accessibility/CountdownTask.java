/*
 * Timer task that, while the countdown hint view exists, gets the ms left until the stored expiry,
 * converts it to minutes and posts CountdownLabelRunnable.
 */
package app.accessibility;

import android.text.format.DateUtils;

import com.renrono.hotspottethering.MainActivity;

import java.util.TimerTask;

public class CountdownTask extends TimerTask {

    public final AppUtils.TimerHolder task;

    public CountdownTask(AppUtils.TimerHolder task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The holder must be a MainActivity.CountdownTracker or this cast throws.
        MainActivity.CountdownTracker tracker = (MainActivity.CountdownTracker) task;
        if (tracker.activity.countdownToggleHint != null) {
            final long diff = Prefs.getScuCd0ApEx().amount - System.currentTimeMillis();
            // Subtracting 1 ms keeps exact minutes just under the whole number: 120000 ms gives
            // 1.99998.
            double minutes = (double) (diff - 1) / (double) DateUtils.MINUTE_IN_MILLIS;
            AppUtils.runDelayed(tracker.activity, true, 0, new CountdownLabelRunnable(tracker, minutes, diff));
        }
    }
}
