/*
 * Runnable that, each time it runs, has the given MainActivity process its intent actions again
 * through handleIntentActions.
 */
package app.accessibility;

import com.renrono.hotspottethering.MainActivity;

public class ActivityRefresher implements Runnable {
    public final MainActivity activity;
    public ActivityRefresher(MainActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.handleIntentActions();
    }
}
