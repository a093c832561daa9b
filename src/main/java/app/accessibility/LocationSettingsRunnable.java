/*
 * Opens the system location settings screen from the given activity. It then reports false with an
 * empty message to the callback straight away, without waiting for the user to return.
 */
package app.accessibility;

import android.content.Intent;

import com.renrono.hotspottethering.App;

public class LocationSettingsRunnable implements Runnable {
    public final BaseActivity2 activity;
    public final App.BiCallback callback;

    public LocationSettingsRunnable(final BaseActivity2 tutorialActivity, final App.BiCallback biCallback) {
        activity = tutorialActivity;
        callback = biCallback;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        // The callback is called without a null check, so it must be non-null.
        callback.accept(Boolean.FALSE, "");
    }
}
