/*
 * When run, passes Boolean.FALSE and the stored message to the stored callback; the callback must
 * be non-null.
 */
package app.accessibility;

import com.renrono.hotspottethering.App;

public class ReportRunnable implements Runnable {
    public final App.BiCallback callback;
    public final String message;

    public ReportRunnable(App.BiCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        this.callback.accept(Boolean.FALSE, this.message);
    }
}
