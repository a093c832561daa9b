/*
 * Updates MainActivity's countdown hint from a snapshot of the time left. The hint shows while
 * minutesLeft is positive and is hidden at zero or below.
 */
package app.accessibility;

import android.text.Html;
import android.view.View;

import com.renrono.hotspottethering.MainActivity.CountdownTracker;
import com.renrono.hotspottethering.R;

public class CountdownLabelRunnable implements Runnable {
    public final CountdownTracker parent;
    public final double minutesLeft;
    public final long millis;

    public CountdownLabelRunnable(CountdownTracker parent, double minutesLeft, long millis) {
        this.parent = parent;
        this.minutesLeft = minutesLeft;
        this.millis = millis;
    }

    @Override
    public void run() {
        if (minutesLeft > 0) {
            parent.activity.countdownLeftHint.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            // From one minute on, the value is truncated and then one is added, so 2.4 minutes
            // reads as 3. Below a minute, seconds are shown as 0:SS, so 7000 ms gives 0:07 and
            // 42000 ms gives 0:42.
            if (millis >= 60000) {
                builder.append(((int) minutesLeft + 1)).append(" ")
                        .append(parent.activity.getString(R.string.min));
            } else {
                builder.append("0:").append((millis / 1000) > 9
                        ? (millis / 1000) : ("0" + (millis / 1000)));
            }

            String minsStr = builder.toString();
            String text = parent.activity.getString(R.string.txt_scheduleHint_countdown20ApLeftMin_, minsStr);
            // The text goes through Html.fromHtml, so markup in the string resource is rendered.
            parent.activity.countdownLeftHint.setText(Html.fromHtml(text));
        } else {
            parent.activity.countdownLeftHint.setVisibility(View.GONE);
        }
    }
}
