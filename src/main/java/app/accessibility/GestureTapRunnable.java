/*
 * Taps a screen point through the accessibility gesture API when run. It first asks the optional
 * callback whether a click of kind 2 may proceed. The tap is a single one-point stroke dispatched
 * on the owning service. Completion is reported to the callback as true and cancellation as false.
 */
package app.accessibility;

import com.renrono.hotspottethering.OreoAccessor;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.graphics.Path;

import com.renrono.hotspottethering.App;

public class GestureTapRunnable implements Runnable {
    public final OreoAccessor owner;
    public final OreoAccessor.ActionCallback callback;
    public final float x;
    public final float y;

    public GestureTapRunnable(final OreoAccessor service, final OreoAccessor.ActionCallback actionCallback, float pointX, final float pointY) {
        this.owner = service;
        this.callback = actionCallback;
        this.x = pointX;
        this.y = pointY;
    }

    @Override
    public void run() {
        OreoAccessor.ActionCallback actionCallback = this.callback;
        boolean allowed = true;
        // A null callback counts as permission; only a non-null callback answering false stops the
        // tap.
        if (!(actionCallback == null || actionCallback.canClick(2))) {
            allowed = false;
        }
        c.b.a.a.d.n.m.p(OreoAccessor.TAG, "clkRc", "@pt(" + this.x + "," + this.y + ") ?" + allowed + "\n\t for: " + this.callback);
        // Gesture dispatch needs API 24. Below that level nothing is dispatched and the callback
        // never hears back, even when allowed is true.
        if (allowed && App.isApi24Plus) {
            GestureDescription.Builder builder = new GestureDescription.Builder();
            Path path = new Path();
            // Moving to and drawing to the same point gives a zero-length path, which the stroke
            // turns into a tap at (x, y).
            path.moveTo(this.x, this.y);
            path.lineTo(this.x, this.y);
            // The stroke starts 1 ms after dispatch and lasts 1 ms.
            builder.addStroke(new GestureDescription.StrokeDescription(path, 1, 1));
            GestureDescription gesture = builder.build();
            AccessibilityService.GestureResultCallback resultCallback = new AccessibilityService.GestureResultCallback() {
                @Override
                public void onCancelled(GestureDescription gestureDescription) {
                    super.onCancelled(gestureDescription);
                    OreoAccessor.ActionCallback actionCallback = GestureTapRunnable.this.callback;
                    if (actionCallback != null) {
                        actionCallback.onClicked(2, false);
                    }
                }

                @Override
                public void onCompleted(GestureDescription gestureDescription) {
                    super.onCompleted(gestureDescription);
                    OreoAccessor.ActionCallback actionCallback = GestureTapRunnable.this.callback;
                    if (actionCallback != null) {
                        actionCallback.onClicked(2, true);
                    }
                }
            };
            // With a null handler, the result callback is delivered on the main thread.
            this.owner.dispatchGesture(gesture, resultCallback, null);
        }
    }
}
