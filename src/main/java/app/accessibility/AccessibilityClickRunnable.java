package app.accessibility;

import com.renrono.hotspottethering.OreoAccessor;

import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityClickRunnable implements Runnable {
    public final AccessibilityNodeInfo node;
    public final OreoAccessor.ActionCallback callback;

    public AccessibilityClickRunnable(final OreoAccessor service, final OreoAccessor.ActionCallback actionCallback, final AccessibilityNodeInfo nodeInfo) {
        this.callback = actionCallback;
        this.node = nodeInfo;
    }

    @Override
    public void run() {
        final OreoAccessor.ActionCallback actionCallback = this.callback;
        boolean z = true;
        // A null callback counts as permission to click. Kind 1 marks node clicks, while gesture
        // taps use kind 2.
        if (!(actionCallback == null || actionCallback.canClick(1))) {
            z = false;
        }
        c.b.a.a.d.n.m.p(OreoAccessor.TAG, "clkN", "should?" + z + "\n\tto: " + this.node + "\n\tfor: " + this.callback);
        if (z) {
            // The result is reported only when a callback exists. When clicking is refused,
            // onClicked is never called.
            boolean performAction = this.node.performAction(16);
            OreoAccessor.ActionCallback actionCallback2 = this.callback;
            if (actionCallback2 != null) {
                actionCallback2.onClicked(1, performAction);
            }
        }
    }
}
